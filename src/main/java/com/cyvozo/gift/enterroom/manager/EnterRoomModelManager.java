/*
 * Single instance in front of one EnterRoomModelStore. loadResources hands the work to the
 * RxExecutors.Io executor, which initializes ExecutorPools before the store refreshes its list, so
 * the caller does not wait. getResFile reads the store directly, and a miss there can send a new
 * list request.
 */
package com.cyvozo.gift.enterroom.manager;

import com.quavatro.cyvozo.base.utils.concurrent.ExecutorPools;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;

import java.io.File;

/**
 * 加载资源文件
 */
public class EnterRoomModelManager {

  private static final EnterRoomModelManager instance = new EnterRoomModelManager();

  private final EnterRoomModelStore store = new EnterRoomModelStore();

  private EnterRoomModelManager() {
  }

  public static EnterRoomModelManager getInstance() {
    return instance;
  }

  public void loadResources() {
    RxExecutors.Io.execute(new Runnable() {
      @Override
      public void run() {
      	//在 Io 线程中执行
        ExecutorPools.init();
     
        store.refresh();
      }
    });
  }

  /**
   * 获取指定资源id的资源文件
   *
   * @return 返回null，代表存在请求失败，或是没有对应id的资源
   */
  public File getResFile(int resId) {
    return store.getFile(resId);
  }
}
