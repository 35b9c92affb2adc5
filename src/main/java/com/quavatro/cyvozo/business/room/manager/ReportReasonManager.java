/*
 * Keeps two cached lists of report reasons, one per type, in a lazily created singleton.
 * getReasons returns the current list and starts a fetch through LiveNetManager when that list is
 * empty, and refresh does the same for both types. Only successful responses reach the step that
 * replaces a cached list, so a failed fetch leaves the list as it was.
 */
package com.quavatro.cyvozo.business.room.manager;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.entity.ReportReasonModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class ReportReasonManager {
    private List<String> typeOneReasons = new ArrayList<>();
    private List<String> typeTwoReasons = new ArrayList<>();
    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile ReportReasonManager instance;

    public static ReportReasonManager getInstance() {
        if (ReportReasonManager.instance == null) {
            synchronized (ReportReasonManager.class) {
                if (ReportReasonManager.instance == null) {
                    ReportReasonManager.instance = new ReportReasonManager();
                }
            }
        }
        return ReportReasonManager.instance;
    }

    private ReportReasonManager() {
    }

    public void refresh() {
        loadReasons(true);
        loadReasons(false);
    }

    // Only fetches when the cached list for this type is still empty
    private void loadReasons(final boolean typeTwo) {
        if (!isReasonsEmpty(typeTwo)) {
            return;
        }
        // Type two is requested as "2" and type one as "1".
        LiveNetManager.getReportReasons(typeTwo ? "2" : "1").filter(new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object obj) {
                return isValid((ModelHttpResponse) obj);
            }

            public Boolean isValid(ModelHttpResponse<ReportReasonModel> data) {
                return data != null && data.isSuccess();
            }
        }).doOnNext(new Action1<Object>() {
            @Override
            public void call(Object obj) {
                applyReasons((ModelHttpResponse) obj);
            }

            public void applyReasons(ModelHttpResponse<ReportReasonModel> data) {
                ReportReasonModel model = data.getResultEntity();
                if (model == null) {
                    return;
                }
                if (typeTwo) {
                    // The list is replaced, not merged, and becomes null if the response carries
                    // no reasons.
                    ReportReasonManager.this.typeTwoReasons = model.reasons;
                } else {
                    ReportReasonManager.this.typeOneReasons = model.reasons;
                }
            }
        }).subscribe(new DefaultSubscriber("RoomUserInfoDialog setData()"));
    }

    private boolean isReasonsEmpty(boolean typeTwo) {
        List<String> list = typeTwo ? typeTwoReasons : typeOneReasons;
        return CollectionUtils.isEmpty(list);
    }

    /**
     * Returns the list reference held at call time. A fetch started here does not change that
     * returned list, because applyReasons assigns a new list to the field instead of filling the
     * old one.
     */
    public List<String> getReasons(boolean typeTwo) {
        if (isReasonsEmpty(typeTwo)) {
            loadReasons(typeTwo);
        }
        return typeTwo ? typeTwoReasons : typeOneReasons;
    }
}
