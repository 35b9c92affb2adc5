/*
 * Screen for choosing which verification badge to display. Entries arrive through the ViewParam,
 * non-null ones are copied, and a default entry with id -1 is put at the top. Tapping an entry
 * runs selectItem, which marks it as the only selected one and at once sends its id to the
 * presenter's switchMedal; onMedalSwitched then shows a toast. The same presenter loads banners
 * for onBannersLoaded. With no entries, only the empty view is shown and no list adapter is
 * created.
 */
package com.quavatro.cyvozo.business.user.portrait.view;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastManager;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel;
import com.quavatro.cyvozo.business.main.home.ui.adapter.BannerAdapter;
import com.quavatro.cyvozo.business.user.portrait.PortraitCallbacks;
import com.quavatro.cyvozo.business.user.portrait.presenter.BannerPresenter;
import com.quavatro.cyvozo.business.user.portrait.adapter.UserVerifySelectAdapter;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.zhpan.bannerview.BannerViewPager;

import java.util.ArrayList;

public class UserVerifyView extends CyvoZoBaseView implements PortraitCallbacks.BannerCallback {
    private LinearLayout emptyView;
    private RecyclerView verifyList;

    private BannerViewPager bannerView;
    private ArrayList<UserModel.VerifyInfo> verifyInfos = new ArrayList<>();
    private UserVerifySelectAdapter adapter;

    /**
     * Stays -1 until an entry is picked, which is also the id of the default entry.
     */
    private int selectedId = -1;
    private BannerPresenter presenter;

    public UserVerifyView(Context context, ViewParam param) {
        super(context);
        // Parsing must come before onViewHidden, which checks verifyInfos to choose between the
        // empty view and the list.
        parseParam(param);
        onViewHidden();
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();

        this.setContentView(R.layout.activity_select_verify);

        bannerView = findViewById(com.wellara.chorus.R.id.banner_view);

        presenter = new BannerPresenter(this);
        presenter.loadBanners();

        verifyList = findViewById(R.id.verity_list);
        emptyView = findViewById(com.wellara.chorus.R.id.ll_empty);

        // Returning here leaves the list without an adapter or layout manager, while banners still
        // load.
        if (CollectionUtils.isEmpty(verifyInfos)) {
            emptyView.setVisibility(VISIBLE);
            return;
        }

        emptyView.setVisibility(GONE);

        addDefaultItem();

        verifyList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        adapter = new UserVerifySelectAdapter(getContext(), verifyInfos);
        adapter.setHasStableIds(true);
        adapter.setOnItemClickListener(new UserVerifySelectAdapter.VerifySelectListener() {
            @Override
            public void onSelect(int pos) {
                selectItem(pos);
            }
        });
        verifyList.setAdapter(adapter);
    }

    private void parseParam(ViewParam param) {
        // When data is null, verifyInfos stays the initial empty list; otherwise null elements are
        // dropped while copying.
        ArrayList<UserModel.VerifyInfo> medals = (ArrayList<UserModel.VerifyInfo>) param.data;
        if (medals != null) {
            verifyInfos = new ArrayList<UserModel.VerifyInfo>();
            for (UserModel.VerifyInfo info : medals)
                if (info != null) {
                    verifyInfos.add(info);
                }
        }
    }

    private boolean hasSelected() {
        if (verifyInfos == null || verifyInfos.isEmpty()) {
            return false;
        }

        for (UserModel.VerifyInfo info : verifyInfos) {
            if (info.is_selected) {
                return true;
            }
        }
        return false;
    }

    private void addDefaultItem() {
        if (verifyInfos.isEmpty()) {
            return;
        }

        // Entry for showing no verification; selected when nothing else is
        UserModel.VerifyInfo verifyInfo = new UserModel.VerifyInfo();
        verifyInfo.id = -1;
        verifyInfo.reason = "默认";
        verifyInfo.expire_at_str = "永久有效";
        // hasSelected runs before the insert, so the new entry is selected only when no incoming
        // entry is. Example: three entries, none flagged, give the default entry is_selected true.
        verifyInfo.is_selected = !hasSelected();

        verifyInfos.add(0, verifyInfo);
    }

    private void selectItem(int position) {
        for (int i = 0; i < verifyInfos.size(); i++) {
            UserModel.VerifyInfo info = verifyInfos.get(i);
            if (i == position) {
                info.is_selected = true;
                selectedId = info.id;
            } else {
                info.is_selected = false;
            }
        }
        adapter.notifyDataSetChanged();
        // Each tap is saved at once with no confirm step, and tapping the default entry sends -1.
        saveSelected();
    }

    @Override
    public void onBannersLoaded(ArrayList<BannerItemModel> data) {
        if (data == null || data.isEmpty()) {
            bannerView.setVisibility(GONE);
            return;
        }

        bannerView.setVisibility(VISIBLE);
        // Each load replaces the pager's adapter and recreates it with the new list.
        BannerAdapter bannerAdapter = new BannerAdapter("verify");
        bannerView.setAdapter(bannerAdapter);
        bannerView.create(data);
    }

    @Override
    public void onMedalSwitched() {
        ToastManager.getInstance(getContext()).showToast("设置成功");
    }

    private void saveSelected() {
        Log.e("VerifySetting", "set selected verify id = " + selectedId);

        presenter.switchMedal(selectedId);
    }
}
