/*
 * Supplies the home feed with a recently viewed list: loadPage fetches content through
 * HomeContentNetManager.getRecentContent, maps the response on a new thread and delivers the list
 * on the Android main thread. parseResponse keeps the latest response body in resultModel, which
 * clear and clearResult reset to null. It then turns that body's past_view entries into ListItem
 * rows through buildPastViewItems.
 */
package com.quavatro.cyvozo.business.main.home.model;

import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.feed.contract.FeedRepository;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeContentResultModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeRecentRepository implements FeedRepository {

    /**
     * Last response body that carried data; it is kept until clear() runs or a later response with
     * data replaces it.
     */
    private HomeContentResultModel resultModel;

    public HomeRecentRepository() {
    }

    @Override
    public void clear() {
        clearResult();
    }

    private void clearResult(){
        this.resultModel = null;
    }

    @Override
    public Observable<ArrayList<ListItem>> loadPage(int page) {
        // The work runs on Schedulers.newThread() and results come back on the Android main thread, so
        // subscribers can touch views directly.
        return requestContent(page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }


    private Observable<ArrayList<ListItem>> requestContent(final int page){
        // Parsing runs on Schedulers.newThread() rather than on the thread that delivered the response.
        return HomeContentNetManager.getRecentContent()
                .observeOn(Schedulers.newThread())
                .map(new Func1<ModelHttpResponse<HomeContentResultModel>, ArrayList<ListItem>>() {
                    @Override
                    public ArrayList<ListItem> call(final ModelHttpResponse<HomeContentResultModel> response) {
                        return parseResponse(response);
                    }
                });
    }


    /**
     * A null response or null data returns an empty list and leaves resultModel as it was, because
     * clearResult only runs after that check. Otherwise only past_view is turned into rows; lives
     * is not read here.
     */
    private ArrayList<ListItem> parseResponse(ModelHttpResponse<HomeContentResultModel> response){
        ArrayList<ListItem> items = new ArrayList<>();
        if(response == null || response.getData() == null){
            return items;
        }
        clearResult();
        resultModel = response.getData();
        if(!CollectionUtils.isEmpty(resultModel.past_view)){
            items.addAll(buildPastViewItems(resultModel.past_view));
        }
        return items;
    }


    private ArrayList<ListItem> buildPastViewItems(final ArrayList<LiveModel> list){
        ArrayList<ListItem> items = new ArrayList<>();
        if(CollectionUtils.isEmpty(list)){
            return items;
        }
        for (LiveModel model : list){
            // Each live becomes one row with the fixed type argument 4, in list order, so a list
            // of three lives yields three rows.
            items.add(new ListItem(4, model));
        }
        return items;
    }

}
