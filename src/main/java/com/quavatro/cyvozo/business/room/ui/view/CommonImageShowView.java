/*
 * Hosts the full-screen image pager and the selection logic for a CommonShowActivity. initViews
 * builds the adapter and registers this view as the page-change listener and as the adapter and
 * pager callback. setParam must come after initViews, because it uses the adapter and the index
 * views. The source string picks the mode: "from_choice" pages the gallery manager's media and
 * keeps a selection capped at nine together with the pre-selected count, while "from_create" and
 * "from_feed" page the passed items with a top or bottom index label. Results return through
 * activity.setResult with the "select_data" extra and code 100 or 101, followed by finish.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.ui.toast.ToastUtil;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.ActivityUtils;
import com.quavatro.cyvozo.business.room.ui.activity.CommonShowActivity;
import com.quavatro.cyvozo.business.room.ui.adapter.CommonImageShowAdapter;
import com.quavatro.cyvozo.business.room.ui.bean.CommonShowParam;
import com.quavatro.cyvozo.business.room.ui.listener.CommonShowCallback;
import com.quavatro.cyvozo.business.user.account.ui.view.UserInkeViewPager;
import com.quavatro.cyvozo.common.widget.gallery.GalleryManager;
import com.quavatro.cyvozo.common.widget.gallery.GalleryMediaItem;

import java.util.ArrayList;
import java.util.List;

public class CommonImageShowView extends CustomBaseViewRelative implements ViewPager.OnPageChangeListener, CommonShowCallback {

    private CommonImageShowAdapter adapter;
    private TextView indexView;
    private TextView bottomIndexView;

    /**
     * Changes only through onPageSelected, so it stays 0 until the pager reports a selection.
     */
    private int currentPosition = 0;
    private UserInkeViewPager viewPager;
    private String source;
    private int preSelectedCount = 0;   //预选了几份
    /**
     * Items picked in this session, in the order they were picked; that order gives the 1-based
     * number passed to the activity in refreshSelection.
     */
    private ArrayList<GalleryMediaItem> selectedItems = new ArrayList<>();

    public CommonImageShowView(Context context) {
        super(context);
    }

    public CommonImageShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_image_show;
    }

    @Override
    public void initViews() {
        this.indexView = (TextView) this.findViewById(R.id.image_index);
        this.bottomIndexView = (TextView) this.findViewById(R.id.image_index_bottom);
        this.viewPager = (UserInkeViewPager) this.findViewById(com.cyvozo.gift.R.id.view_pager);

        this.adapter = new CommonImageShowAdapter(getContext(), ActivityUtils.getDisplayMetrics().widthPixels, ActivityUtils.getDisplayMetrics().heightPixels);
        this.adapter.setListener(this);
        this.viewPager.setImageCallbak(this);
        this.viewPager.setAdapter(adapter);
        this.viewPager.addOnPageChangeListener(this);
        // Keeps two pages on each side of the current one bound.
        this.viewPager.setOffscreenPageLimit(2);

        // On API 23 and above, the top index is moved down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.indexView.getLayoutParams();
            layoutParams.topMargin += StatusBarUtils.getStatusBarHeight(ActivityUtils.getAppContext());
            this.indexView.setLayoutParams(layoutParams);
        }
    }

    private CommonShowActivity activity;

    public void setParam(CommonShowActivity activity, CommonShowParam param) {
        this.activity = activity;
        this.source = param.source;
        indexView.setVisibility(View.GONE);
        bottomIndexView.setVisibility(View.GONE);

        // param.source must be non-null, since it is compared with equals here and again in later
        // methods.
        if (param.source.equals("from_choice")) {
            this.preSelectedCount = param.preSelectedCount;
            // Choice mode ignores param.items and pages the gallery manager's list; both index
            // labels stay hidden.
            adapter.setItems(GalleryManager.getInstance().getMediaItems(false));
            viewPager.setCurrentItem(param.currentIndex);
            selectedItems.addAll(param.selectedItems);
            refreshSelection();
        } else {
            this.adapter.setItems(param.items);
            this.viewPager.setCurrentItem(param.currentIndex);
            // The labels are 1-based: index 0 with 5 items shows "1/5". Both are set, but only the
            // one matching the source is made visible.
            this.indexView.setText((param.currentIndex + 1) + "/" + adapter.getItems().size());
            this.bottomIndexView.setText((param.currentIndex + 1) + "/" + adapter.getItems().size());
            if (param.source.equals("from_create")) { //create
                this.indexView.setVisibility(View.VISIBLE);
            }
            if (param.source.equals("from_feed")) { //from feed
                this.bottomIndexView.setVisibility(View.VISIBLE);
            }
        }
    }

    public GalleryMediaItem getItem() {
        return this.adapter.getItems().get(this.currentPosition);
    }

    public void removeCurrent() {
        List<GalleryMediaItem> selectItems = new ArrayList<>();
        selectItems.addAll(adapter.getItems());
        // Example: removing index 2 of 5 leaves 4 items and moves the pager to page 1. Removing
        // index 0 stays on page 0 and resets the labels to "1/4" directly, since the pager may
        // report no new selection.
        int relativePos = currentPosition % adapter.getItems().size();
        // Removing the only item closes the viewer, returning selectedItems with code 100.
        if (selectItems.size() == 1) {
            selectItems.remove(relativePos);
            Intent intent = new Intent();
            CommonShowParam param = new CommonShowParam();
            param.selectedItems = selectedItems;
            intent.putExtra("select_data", param);
            activity.setResult(100, intent);
            activity.finish();
        } else {
            selectItems.remove(relativePos);
            adapter.setItems(selectItems);
            if (relativePos != 0) {
                viewPager.setCurrentItem(relativePos - 1);
            } else {
                viewPager.setCurrentItem(0);
                indexView.setText("1" + "/" + adapter.getItems().size());
                bottomIndexView.setText("1" + "/" + adapter.getItems().size());

            }
        }
    }

    /**
     * Only appends flagged items not already present, comparing with contains; it never removes
     * any, so deselection is handled in toggleSelect before the flag flips.
     */
    private void updateSelectedItems() {
        for (int i = 0; i < adapter.getItems().size(); i++) {
            GalleryMediaItem item = adapter.getItems().get(i);
            if (item.isSelected && !selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.currentPosition = position;
        // The label is the position modulo the size, plus one; for example, position 7 with 5
        // items shows "3/5".
        this.indexView.setText((this.currentPosition % adapter.getItems().size() + 1) + "/" + adapter.getItems().size());
        this.bottomIndexView.setText((this.currentPosition % adapter.getItems().size() + 1) + "/" + adapter.getItems().size());

        refreshSelection();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public String getUrl() {
        return null;
    }

    /**
     * Deselecting removes the item first. Selecting is refused with a toast when the session picks
     * reach 9, or when picks plus preSelectedCount reach 9 (for example 6 pre-selected and 3
     * picked). After the flag flips, updateSelectedItems appends a newly selected item at the end.
     */
    public void toggleSelect() {
        if (adapter.getItems().get(currentPosition).isSelected) {
            selectedItems.remove(adapter.getItems().get(currentPosition));
        } else {
            if(selectedItems.size() == 9 || preSelectedCount + selectedItems.size() == 9){
                ToastUtil.show("最多选择9张图片");
                return;
            }
        }
        adapter.getItems().get(currentPosition).isSelected = !(adapter.getItems().get(currentPosition).isSelected);
        updateSelectedItems();
        refreshSelection();
    }

    private void refreshSelection() {
        // With no items, nothing is reported to the activity.
        if (adapter.getItems().size() == 0) return;
        // type 2 is a video
        boolean isVideo = (adapter.getItems().get(currentPosition).type == 2);
        if (selectedItems.size() == 0) {
            // With no picks, the order number sent to the activity is 0.
            activity.updateSelection(isVideo, adapter.getItems().get(currentPosition).isSelected, 0, selectedItems.size());
        } else {
            // indexOf plus one gives the 1-based pick order, or 0 when the current item is not
            // picked: with picks [A, B], page B sends 2 and an unpicked page C sends 0.
            activity.updateSelection(isVideo, adapter.getItems().get(currentPosition).isSelected, selectedItems.indexOf(adapter.getItems().get(currentPosition)) + 1, selectedItems.size());
        }
    }

    public void confirmSelect() {
        Intent intent = new Intent();
        CommonShowParam param = new CommonShowParam();
        // Create mode returns every remaining page, including any removals made in this session;
        // other modes return only the picks. Both use code 100.
        if (source.equals("from_create")) {
            param.selectedItems = adapter.getItems();
        } else {
            param.selectedItems = selectedItems;
        }
        intent.putExtra("select_data", param);
        activity.setResult(100, intent);
        activity.finish();
    }

    public void confirmResult() {
        Intent intent = new Intent();
        CommonShowParam param = new CommonShowParam();

        // On a video page with nothing picked and nothing pre-selected, only that video is
        // returned, unless its durationLimit flag is set, in which case a toast is shown and
        // nothing is returned. Otherwise the current picks are returned.
        if (getItem().type == 2) {
            if (this.selectedItems.size() == 0 && this.preSelectedCount == 0) {
                boolean isVideoOverSize = false;
                GalleryMediaItem mediaItem = getItem();
                if ((mediaItem != null) && mediaItem.durationLimit) {
                    isVideoOverSize = true;
                }

                if (isVideoOverSize) {
                    ToastUtil.show(ActivityUtils.getString(R.string.issue_video_duration_tips));
                    return;
                }
                ArrayList<GalleryMediaItem> list = new ArrayList<>();
                list.add(getItem());
                param.selectedItems = list;
            } else {
                param.selectedItems = selectedItems;
            }
        } else {
            // On a non-video page with no picks, nothing happens and the viewer stays open.
            if (this.selectedItems.size() == 0) {
                return;
            }
            param.selectedItems = selectedItems;
        }
        intent.putExtra("select_data", param);
        // This path always uses code 101, which separates it from confirmSelect and removeCurrent,
        // both of which use 100.
        activity.setResult(101, intent);
        activity.finish();
    }

    @Override
    public void onControlsToggled(boolean visible) {
        // In feed mode a tap closes the viewer instead of toggling the controls.
        if (this.source.equals("from_feed")) {
            this.activity.finish();
            return;
        }
        this.activity.setActionBarVisible(visible);
        if (visible) {
            // In choice mode the top index stays hidden; in the other modes it follows the toggle.
            if (this.source.equals("from_choice")) {
                this.indexView.setVisibility(View.GONE);
            } else {
                this.indexView.setVisibility(View.VISIBLE);
            }
        } else {
            this.indexView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLongClick() {
        activity.showMoreMenu();
    }

    @Override
    public void onClose() {
        this.activity.finish();
    }

}
