/*
 * Process-wide singleton that runs search history reads and writes for the current user off the
 * main thread. saveSearch and clearHistory build an Rx chain on the io scheduler and subscribe at
 * once with a DefaultSubscriber, so they return before the work finishes. loadHistory only returns
 * its chain, which queries nothing until the caller subscribes, and it delivers the list on the
 * Android main thread. saveSearch reads the uid when it builds the record; the other two read it
 * when the io work runs.
 */
package com.quavatro.cyvozo.business.user.search.model.facade;

import android.text.TextUtils;

import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SearchHistoryManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile SearchHistoryManager instance;

    private SearchHistoryFacade facade;

    private SearchHistoryManager() {
        facade = new SearchHistoryFacade();
    }

    public static SearchHistoryManager getInstance() {
        if (instance == null) {
            synchronized (SearchHistoryManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating a manager.
                if (instance == null) {
                    instance = new SearchHistoryManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存一条历史记录
     *
     * @param title 历史标题
     */
    public void saveSearch(String title) {
        // Blank titles are dropped here, before any thread switch.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        SearchHistoryModel historyModel = new SearchHistoryModel();
        // Current time keeps otherId nonzero, as the DAO requires; it and millisecond come from
        // separate clock reads.
        historyModel.otherId = System.currentTimeMillis();
        // If the uid is 0 the DAO refuses the record, and the false result only reaches the
        // subscriber.
        historyModel.uid = UserManager.getInstance().getUid();
        historyModel.title = title;
        historyModel.millisecond = System.currentTimeMillis();

        // Runs facade.saveHistory on an io thread; the boolean outcome goes only to the
        // DefaultSubscriber, so the caller gets no result.
        Observable.just(historyModel)
                .map(new Func1() {
                    @Override
                    public Object call(Object model) {
                        return save((SearchHistoryModel) model);
                    }

                    public Boolean save(SearchHistoryModel model) {
                        return facade.saveHistory(model);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber("saveSearchHistory"));
    }

    /**
     * rx封装查询数据库最新{@code searchhistory}的方法
     */
    public Observable<List<SearchHistoryModel>> loadHistory() {
        // The emitted string only starts the chain; query ignores it and reads the uid itself.
        return Observable.just("")
                .map(new Func1() {
                    @Override
                    public Object call(Object param) {
                        return query((String) param);
                    }

                    public List<SearchHistoryModel> query(String param) {
                        return facade.queryHistory(UserManager.getInstance().getUid());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * rx封装删除数据库中{@code searchhistory}的方法
     */
    public void clearHistory() {
        // doOnNext performs the delete as a side effect on the io thread, and the immediate
        // subscribe starts it.
        Observable.just("")
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object param) {
                        clear((String) param);
                    }

                    public void clear(String param) {
                        facade.deleteHistory(UserManager.getInstance().getUid());
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber("deleteSearchHistorys"));
    }
}
