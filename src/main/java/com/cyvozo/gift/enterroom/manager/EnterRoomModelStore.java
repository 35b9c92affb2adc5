/*
 * Keeps a map from enter-room resource id to a local animation file, filled from a resource list
 * fetched over HTTP and cached on disk. requestList sends the cached list's version, or 0 when
 * there is no cache. listCallback passes a usable response to updateCache, which chooses the new
 * or the cached list for preloadResources. For each item that qualifies, downloadResource runs an
 * Rx chain. The chain skips ids already in memory and reuses an extracted folder if one exists.
 * Otherwise it downloads and unzips into resDir, then records the .svga file found there.
 */
package com.cyvozo.gift.enterroom.manager;

import rx.schedulers.Schedulers;

import com.cyvozo.gift.common.CachePaths;
import com.cyvozo.gift.common.FileUtils;
import com.cyvozo.gift.common.ZipUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.common.util.EncodeUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.user.cache.ModelFileCache;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.download.DownloadManager;
import com.quavatro.cyvozo.network.download.DownloadResponse;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 请求进场特效资源文件，并存储在内存、磁盘。
 * <p/>
 */
public class EnterRoomModelStore {
  private static final int resourceType = 1;
  /**
   * Retries allowed after the first attempt: the counter starts at 0 and a retry starts only while
   * it is below this limit, so a resource gets at most 4 download attempts.
   */
  private static final int maxRetries = 3;

  /**
   * Written on the io scheduler inside downloadResource and read by callers through getFile, so it
   * is a concurrent map.
   */
  private final Map<Integer, File> resFiles = new ConcurrentHashMap<>();

  private final ModelFileCache<EnterRoomListModel> modelCache = new ModelFileCache<>(CachePaths.enterRoomResourcePath, EnterRoomListModel.class);
  private String resDir = StorageDirs.getEnterRDir();
  private HttpCallback<ModelHttpResponse<EnterRoomListModel>> listCallback = new HttpCallback<ModelHttpResponse<EnterRoomListModel>>() {

    @Override
    public void onSuccess(ModelHttpResponse<EnterRoomListModel> httpResp) {
      // Null, failed or data-less responses are ignored, which leaves the memory map and the disk
      // cache unchanged.
      boolean available = httpResp != null && httpResp.isSuccess() && httpResp.getData() != null;
      if (!available) {
        return;
      }

      EnterRoomListModel enterRoomListModel = httpResp.getData();
      updateCache(enterRoomListModel);
    }

    @Override
    public void onFail(int errCode, String errMsg) {

    }
  };

  public EnterRoomModelStore() {
    super();
  }

  /**
   * 刷新
   */
  public void refresh() {
    requestList();
  }

  /**
   * 请求资源列表
   */
  private void requestList() {

    EnterRoomListModel enterRoomListModel = modelCache.read();
    int version = getVersion(enterRoomListModel);
    sendRequest(listCallback, version);
  }

  private int getVersion(EnterRoomListModel model) {
    return model != null ? model.version : 0;
  }

  private void updateCache(EnterRoomListModel listModel) {
    //空列表兼容
    if (listModel != null && !CollectionUtils.isEmpty(listModel.resource)) {
      EnterRoomListModel old = modelCache.read();
      AppLogger.log("update verify res,服务端版本号：" + listModel.version + "  本地缓存版本号：" + getVersion(old));
      //相同version，使用本地缓存
      if (old != null && listModel.version == old.version) {
        preloadResources(old.resource);
      } else {
        // Any other version, including the case where no cache exists yet, overwrites the disk
        // copy before preloading.
        modelCache.write(listModel);
        //版本变更，更新缓存
        preloadResources(listModel.resource);
      }
    } else {
      //服务端返回空列表，使用本地缓存
      EnterRoomListModel old = modelCache.read();
      if (old != null) {
        preloadResources(old.resource);
      }
    }
  }

  private void preloadResources(ArrayList<EnterRoomResListModel.EnterRoomResItem> images) {
    if (CollectionUtils.isEmpty(images)) {
      return;
    }

    for (EnterRoomResListModel.EnterRoomResItem res : images) {

      boolean availableForAnimation = res.resType == 3 && res.bzType == 4; //排除意外的其他类型

      if (!availableForAnimation) {
        continue;
      }

      // Each qualifying item starts its own independent chain with a retry count of 0.
      downloadResource(res.resId, res.pic, 0);
    }
  }

  /**
   * 将预加载的资源下载到本地磁盘，并尝试加载到内存。
   */
  private void downloadResource(int resId, String url, int currentRetries) {

    /*
     * 校验
     * 加载/解压
     * 更新到内存缓存
     */

    Observable.just(resId)
        .observeOn(Schedulers.io())
        //假如内存中存在，跳过，下次再处理
        .filter(new Func1<Integer, Boolean>() {
          @Override
          public Boolean call(Integer resId) {
            // Uses peekFile rather than getFile so this check never starts another list request.
            File file = peekFile(resId);
            boolean notInMemory = file == null;
            //内存中不存在，则有机会更新(更新该次执行中用不到，但是下次执行会用到)
            return notInMemory;
          }})

        //校验是否需要下载，若存在本地，则直接更新到 resFiles 内存中。
        .filter(new Func1<Integer, Boolean>() {
          @Override
          public Boolean call(Integer resId) {
            // A folder extracted on an earlier run fills the request without downloading.
            // getLocalFile deletes a folder that has no .svga file, so such a folder falls through
            // to a new download.
            File local = getLocalFile(url);
            //存在本地
            if (local != null && local.exists()) {
              //更新到内存缓存以备消费
              putFile(resId, local);
              return false;
            }

            return true;
          }})

        //下载，有可能失败
        .flatMap(new Func1<Integer, Observable<DownloadResponse>>() {
          @Override
          public Observable<DownloadResponse> call(Integer integer) {
            ReqDonwloadParam param = new ReqDonwloadParam(url);
            param.folder = StorageDirs.getV2ResourceDownDir();
            // The download is named by the encoded URL. The unzip target reuses that name under
            // resDir, which is exactly the folder buildFile computes for the same URL.
            param.fileName = EncodeUtils.encode(url);
            return DownloadManager.download(param);
          }})

        //过滤失败的结果，但是有机会重试
        .filter(new Func1<DownloadResponse, Boolean>() {
          @Override
          public Boolean call(DownloadResponse response) {
            boolean success = response != null && response.isSuccess();
            if (!success) {
              int retryCount = retryCount();
              // Each failure starts a whole new chain for the same resource with the counter
              // raised by one. Counters 0, 1 and 2 each schedule a retry, and a failure at 3 ends
              // it. The new chain checks memory and disk again before it downloads.
              if (retryCount < maxRetries) {
                downloadResource(resId, url, retryCount + 1);
              }
            }

            return success;
          }

          private int retryCount() {
            return currentRetries;
          }})

        //下载成功，则拼装 File
        .map(new Func1<DownloadResponse, File>() {
          @Override
          public File call(DownloadResponse response) {
            return new File(StorageDirs.getV2ResourceDownDir(), response.getFileName());
          }})

        //过滤解压操作前的错误文件
        .filter(new Func1<File, Boolean>() {
          @Override
          public Boolean call(File file) {
            return file != null && file.exists();
          }})

        //解压或拷贝到目标路径，有可能失败，不过无可用重试方案
        .filter(new Func1<File, Boolean>() {
          @Override
          public Boolean call(File file) {

            try {
              // A false return or an IOException stops the chain here, so the resource stays out
              // of memory until a later preload.
              return ZipUtils.unzip(file.getAbsolutePath(), resDir + File.separator + file.getName());
            } catch (IOException e) {
              e.printStackTrace();
              return false;
            }
          }})
        //更新到内存缓存
        .doOnNext(new Action1<File>() {
          @Override
          public void call(File f) {
            // Looks the file up again through getLocalFile, so the map stores the .svga file
            // inside the extracted folder and not the downloaded archive.
            File local = getLocalFile(url);
            if (local != null && local.exists()) {
              putFile(resId, local);
            }
          }})

        //输出日志
        .subscribe(new DefaultSubscriber("loadEnterRAnimRes to memory..."));
  }

  private File buildFile(String url) {
    String encode = EncodeUtils.encode(url);
    File file = new File(resDir, encode);
    return file;
  }

  private File getLocalFile(String url) {
    File file = buildFile(url);
    boolean fileExist = FileUtils.isExistingDir(file.getAbsolutePath());
    if (fileExist) {
      String svgaFilePath = FileUtils.findSvgaFile(file.getAbsolutePath());
      if (StringUtils.isEmpty(svgaFilePath)) {
        // A folder with no usable .svga path is deleted and reported missing, so the next preload
        // downloads it again.
        FileUtils.deleteRecursively(file);
        return null;
      }

      File svgaFile = new File(svgaFilePath);
      if (!svgaFile.exists()) {
        FileUtils.deleteRecursively(file);
        return null;
      } else {
        //返回 svga 文件
        return svgaFile;
      }
    } else {
      return null;
    }
  }

  public void putFile(int resId, File file) {
    resFiles.put(resId, file);
  }

  public File getFile(int resId) {

    if (resFiles.size() == 0) {
      requestList(); //内存中没有，重新请求列表
    }

    File file = resFiles.get(resId);
    // A miss returns null at once. The list request only refills the map for later calls, so
    // callers get null until a later call finds the file.
    if (file == null) {
      requestList(); //内存中没有，重新请求列表
    }
    return file;
  }

  private File peekFile(int resId) {
    if (resFiles.size() == 0) {
      return null;
    }

    File file = resFiles.get(resId);
    if (file == null) {
      return null;
    }
    return file;
  }

  private void sendRequest(HttpCallback<ModelHttpResponse<EnterRoomListModel>> callback, int version) {
    EnterRoomResParam params = new EnterRoomResParam();
    params.version = String.valueOf(version);

    RxHttp.request(params, new ModelHttpResponse<EnterRoomListModel>(EnterRoomListModel.class), callback, (byte) 0).subscribe();
  }

  /**
   * Request parameters for the common resource endpoint; version is the only field set, as a
   * decimal string.
   */
  @UrlBuilder.RequestInfo(
      path = "App_HOST/api/resource/common",
      builder = InkeDefaultURLBuilder.class
  )
  public class EnterRoomResParam extends ParamEntity {
    public String version;
  }

  /**
   * Shape of the list both on disk and from the network: a version number and the items under a
   * field named resource.
   */
  private static class EnterRoomListModel extends BaseModel {

    private static final long serialVersionUID = 1;
    public ArrayList<EnterRoomResListModel.EnterRoomResItem> resource;
    public int version;
  }
}
