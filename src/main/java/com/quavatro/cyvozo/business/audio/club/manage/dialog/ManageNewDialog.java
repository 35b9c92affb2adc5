/*
 * Shows an audio club's seat-management bottom sheet and acts as the view side of the club
 * presenter contract. showSeatMenu stores the presenter, shows the spinner and asks the presenter
 * to reload. Data comes back through showApplyList or showUsers, which first filter it into the
 * linkUsers, applyUsers and memberUsers fields and then rebuild the shared rows list.
 * refreshAdapter gives rows to the adapter once and later only notifies it, so rows must stay the
 * same list instance. showSeatState patches mute flags on existing rows without rebuilding the
 * list.
 */
package com.quavatro.cyvozo.business.audio.club.manage.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.business.audio.club.AudioLogger;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.audio.club.manage.ClubManageContract.ClubManagePresenter;
import com.quavatro.cyvozo.business.audio.club.manage.ClubManageContract.ClubManageView;
import com.quavatro.cyvozo.business.audio.club.manage.ui.ManageAdapter;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.club.msg.HostAudioLinkInfo;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ManageNewDialog extends CustomBottomSheetDialog implements ClubManageView {

    private RecyclerView recyclerView;
    private ManageAdapter adapter;
    private ClubManagePresenter presenter;
    /**
     * Held by reference and null until the first showApplyList; getApplyCount and isApplying treat
     * null as empty.
     */
    private List<LinkApplyUserEntity> applyUsers;
    /**
     * Created on first build, then cleared and refilled in place; the adapter keeps this exact
     * instance, so assigning a new list here would leave the adapter showing the old rows.
     */
    private ArrayList<ListItem> rows = null;
    private WeakReference<Context> contextRef;
    private List<AudioLinkInfo> linkUsers = new ArrayList<>();
    private SparseArray<Integer> linkUserIds = new SparseArray<>();
    private List<UserModel> memberUsers = new ArrayList<>();
    /**
     * Starts as an empty wrapper so the host row always has data; its linkInfo is set only while
     * the current user is among the linked users.
     */
    private HostAudioLinkInfo hostLinkInfo = new HostAudioLinkInfo();
    private ProgressBar mProgressBar;


    /**
     * The layout must be set before initViews, because initViews looks up views in it; the context
     * is kept weakly for getHostContext.
     */
    public ManageNewDialog(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
        setContentView(R.layout.inke_layout_club_manage_new);
        initViews();
    }

    /**
     * Construction is deferred until get() is called, and each get() builds a new dialog for the
     * captured context.
     */
    public static Supplier<ClubManageView> createProvider(Context ctx) {
        return new Supplier<ClubManageView>() {
            @Override
            public ClubManageView get() {
                return create();
            }

            private ClubManageView create() {
                return new ManageNewDialog(ctx);
            }
        };
    }

    /**
     * The adapter is created here but attached only in refreshAdapter, once rows exist; the
     * spinner stays hidden until showSeatMenu.
     */
    protected void initViews() {
        recyclerView = findViewById(com.wellara.chorus.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new BottomSpaceDecoration());
        adapter = new ManageAdapter(getContext());
        mProgressBar = (ProgressBar)findViewById(com.cyvozo.gift.R.id.progress_loading);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showSeatMenu(ClubManagePresenter presenter, boolean isSteal) {
        this.presenter = presenter;
        if (this.presenter != null) {
            if (mProgressBar != null){
                mProgressBar.setVisibility(View.VISIBLE);
            }
            presenter.reload(isSteal);
            adapter.setPresenter(this.presenter);
        }
    }

    @Override
    public void showApplyList(List<LinkApplyUserEntity> users, List<AudioLinkInfo> linkUsers, List<UserModel> memberUsers, boolean assignMic) {
        updateLinkUsers(linkUsers);
        this.applyUsers = users;
        updateMembers(memberUsers);
        if (assignMic) {
            buildSimpleRows();
        } else {
            buildNormalRows();
        }
    }

    /**
     * 获取连麦中的用户数据
     */
    private void updateLinkUsers(List<AudioLinkInfo> users) {
        // Empty input clears the linked list and detaches the host's link, so the host row shows
        // the off-seat state.
        if (CollectionUtils.isEmpty(users)) {
            linkUsers.clear();
            if (hostLinkInfo  != null){
                hostLinkInfo.linkInfo = null;
            }
            return;
        }
        linkUsers.clear();
        if (hostLinkInfo  != null){
            hostLinkInfo.linkInfo = null;
        }
        int size = users.size();
        for (int i = 0; i < size; i++) {
            AudioLinkInfo audioLinkInfo = users.get(i);
            if (audioLinkInfo != null) {
                AudioLogger.log("linkUsers", "headerLinkUsers mute" + audioLinkInfo.mute + " u:" + String.valueOf(audioLinkInfo.u));
                // The current user's entry goes into hostLinkInfo, not linkUsers, so it appears
                // only in the host row; entries with a null user are dropped.
                if (audioLinkInfo.u != null && audioLinkInfo.u.id == UserManager.getInstance().getUid()) {
                    hostLinkInfo = new HostAudioLinkInfo(audioLinkInfo);
                } else if (audioLinkInfo.u != null) {
                    linkUserIds.append(audioLinkInfo.u.id, audioLinkInfo.u.id);
                    linkUsers.add(audioLinkInfo);
                }
            }
        }
    }

    // Row types are ManageAdapter's view types: 1 host, 2 link header, 3 apply, 4 linked user,
    // 6 member title with back, 7 member, 8 member title, 9 footer.
    private void buildNormalRows() {
        // Example: 2 linked users, 1 applicant and 3 members give host, header with count 1, 2
        // linked rows, 1 apply row, member title, 3 members and footer, which is 10 rows.
        if (rows == null) {
            rows = new ArrayList<>();
        }
        rows.clear();
        rows.add(new ListItem(1, hostLinkInfo));
        // getLinkCount includes applicants, so the header and both lists appear when either linked
        // users or applicants exist.
        if (getLinkCount() > 0) {
            rows.add(new ListItem(2, getApplyCount()));
            addLinkRows();
            addApplyRows();
        }
        // In this layout, no members means no member title either.
        addMemberRows(false);
        rows.add(new ListItem(9, 1));
        refreshAdapter();
    }

    /**
     * Member-only layout: the back title is always added here, so size greater than 1 means at
     * least one member row, and only then is the footer added; with no members just the title
     * shows.
     */
    private void buildSimpleRows() {
        if (rows == null) {
            rows = new ArrayList<>();
        }
        rows.clear();
        addMemberRows(true);
        if (rows.size() > 1) {
            rows.add(new ListItem(9, 1));
        }
        refreshAdapter();
    }

    /**
     * Example: 2 linked users plus 1 applicant give 3.
     */
    private int getLinkCount() {
        return (CollectionUtils.isEmpty(linkUsers) ? 0 : linkUsers.size()) + getApplyCount();
    }

    private int getApplyCount() {
        return CollectionUtils.isEmpty(applyUsers) ? 0 : applyUsers.size();
    }

    private void addLinkRows() {
        if (CollectionUtils.isEmpty(linkUsers)) {
            return;
        }
        int size = linkUsers.size();
        for (int i = 0; i < size; i++) {
            AudioLinkInfo linkUser = linkUsers.get(i);
            if (linkUser != null) {
                rows.add(new ListItem(4, linkUser));
            }
        }
    }

    private void addApplyRows() {
        if (CollectionUtils.isEmpty(applyUsers)) {
            return;
        }
        int size = applyUsers.size();
        for (int i = 0; i < size; i++) {
            LinkApplyUserEntity applyUser = applyUsers.get(i);
            if (applyUser != null) {
                rows.add(new ListItem(3, applyUser));
            }
        }
    }

    /**
     * The title is type 6 in the simple layout and type 8 in the normal one; members are checked
     * again against the current user and current applicants when rows are built.
     */
    private void addMemberRows(boolean isSimple) {
        int size = memberUsers.size();
        if (size == 0 && !isSimple) {
            return;
        }
        rows.add(new ListItem(isSimple ? 6 : 8, 1));
        for (int i = 0; i < size; i++) {
            UserModel memberUser = memberUsers.get(i);
            if (memberUser != null && memberUser.id != UserManager.getInstance().getUid() && !isApplying(memberUser)) {
                rows.add(new ListItem(7, memberUsers.get(i)));
            }
        }
    }

    /**
     * Rebuilds memberUsers from scratch, using applyUsers and linkUsers as they are at call time;
     * showUsers therefore filters against the previous showApplyList data.
     */
    private void updateMembers(List<UserModel> users) {
        memberUsers.clear();
        if (CollectionUtils.isEmpty(users)) {
            return;
        }
        for (UserModel user : users) {
            if (user.id != UserManager.getInstance().getUid() && !isApplying(user) && !isLinked(user)) {
                memberUsers.add(user);
            }
        }
    }

    private boolean isApplying(UserModel user) {
        if (CollectionUtils.isEmpty(applyUsers)) {
            return false;
        }
        for (LinkApplyUserEntity entity : applyUsers) {
            if (user.id == entity.id) {
                return true;
            }
        }
        return false;
    }

    private boolean isLinked(UserModel user) {
        if (CollectionUtils.isEmpty(linkUsers)) {
            return false;
        }
        for (AudioLinkInfo linkInfo : linkUsers) {
            // Reading linkInfo.u relies on updateLinkUsers, which adds only entries whose user is
            // non-null.
            if (user.id == linkInfo.u.id) {
                return true;
            }
        }
        return false;
    }

    private void refreshAdapter() {
        // The first call attaches the adapter with rows; later calls work only because rows is the
        // same instance mutated in place, so notifyDataSetChanged is enough. The spinner is hidden
        // after every rebuild.
        if (recyclerView.getAdapter() == null) {
            adapter.setItems(rows);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (mProgressBar != null){
            mProgressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public Context getHostContext() {
        // May return null once the context has been collected.
        return contextRef.get();
    }

    @Override
    public void onApplyFailed() {

    }

    @Override
    public void showMicOn() {

    }

    @Override
    public void showMicOff() {

    }

    @Override
    public void showMicClosed() {

    }

    @Override
    public void showUsers(List<UserModel> users) {
        updateMembers(users);
        buildSimpleRows();
    }

    @Override
    public void showSeatState(int mute, int uid) {
        AudioLogger.log("linkUsers", "refreshMute mute:" + mute + " uid:" + uid);
        if (adapter == null || CollectionUtils.isEmpty(rows)) {
            return;
        }
        if (uid == UserManager.getInstance().getUid()) {
            updateHostMute(mute);
        } else {
            updateLinkMute(mute, uid);
        }
    }

    /**
     * The mute value is stored even when the host row is not shown, as in the member-only layout,
     * so the next normal rebuild picks it up.
     */
    private void updateHostMute(int mute) {
        if (hostLinkInfo == null || hostLinkInfo.linkInfo == null) {
            return;
        }
        hostLinkInfo.linkInfo.mute = mute;
        // The host row sits at position 0 only in the layout built by buildNormalRows.
        if (rows.get(0).getType() != 1) {
            return;
        }
        // Replacing the item at position 0 and notifying only that position re-binds the host row
        // alone.
        rows.set(0, new ListItem(1, hostLinkInfo));
        adapter.notifyItemChanged(0);
    }

    /**
     * Scans every row and notifies each matching type-4 row; the AudioLinkInfo changed here is the
     * same object held in linkUsers, so a later rebuild keeps the new mute value.
     */
    private void updateLinkMute(int mute, int uid) {
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            ListItem linkListItems = rows.get(i);
            if (linkListItems.getType() == 4 && linkListItems.getData() instanceof AudioLinkInfo) {
                if (((AudioLinkInfo) linkListItems.getData()).u.id == uid) {
                    ((AudioLinkInfo) linkListItems.getData()).mute = mute;
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void dismissDialog() {

    }

    /**
     * Adds 80dp of bottom space under the last item only, which is the footer whenever one was
     * added.
     */
    private class BottomSpaceDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = (int) AndroidUnit.DP.toPx(80);
            }
        }
    }
}
