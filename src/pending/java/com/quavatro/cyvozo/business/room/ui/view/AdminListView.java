/*
 * Shows the current room's admin list under a count header and lets a long press remove an admin
 * after a confirmation dialog. initView registers on EventBus, asks AdminManager to load the list
 * and binds the adapter to the list the manager already holds. An ImChatEvent of type
 * "ADMIN_LIST_CHANGE" refreshes both the count and the adapter. Removal goes through AdminManager,
 * using the id of RoomManager's current live.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtil;
import com.quavatro.cyvozo.base.utils.ActivityUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.imchat.event.ImChatEvent;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.adapter.AdminListAdapter;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.DeleteDataConfirmDialog;
import com.quavatro.cyvozo.mechanism.AdminManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AdminListView extends CyvoZoBaseView implements AdapterView.OnItemLongClickListener, View.OnClickListener {

    private ListView listView;
    private AdminListAdapter adapter;
    private ArrayList<UserModel> users;
    private ImageButton backButton;
    private TextView titleView;
    private TextView adminNumView;

    public AdminListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdminListView(Context context) {
        super(context);
    }

    // 用于控件的初始化
    @Override
    public void initView() {
        super.initView();

        // The guard prevents a second registration; the matching unregister is in
        // onDetachedFromWindow.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setContentView(R.layout.admin_list);
        AdminManager.getInstance().loadAdminList();

        this.adminNumView = (TextView) findViewById(R.id.adminNum);

        backButton = (ImageButton) findViewById(com.wellara.chorus.R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(ActivityUtils.getString(R.string.room_roomuser_managelist));
        listView = (ListView) findViewById(R.id.adminlist);
        // This is whatever the manager holds right after the load request. A null list is replaced
        // with an empty one so the adapter and long-press lookups have a list, and the delete hint
        // appears only when at least one admin is present.
        users = AdminManager.getInstance().getAdminList();
        if (users == null) {
            users = new ArrayList<UserModel>();
        } else {
            if (users != null && users.size() != 0)
                ToastUtil.show(ActivityUtils.getString(R.string.room_longclick_delete));
        }
        adapter = new AdminListAdapter(users, getContext());

        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
    }


    /**
     * Replaces this view's own click listener on the back button; it must run after initView,
     * which assigns backButton.
     */
    public void setClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // users is reassigned from the manager in refreshAdapter, the same source the adapter is
        // given, so the position indexes the list last shown.
        final UserModel user = users.get(position);
        final DeleteDataConfirmDialog deleteDialog = new DeleteDataConfirmDialog(getContext(), user);
        deleteDialog.setOnDeleteConfirmListener((dlg, data) -> deleteAdmin(dlg, data));
        deleteDialog.show();
        return true;
    }

    /**
     * Reached through the confirmation dialog's listener; null data returns without dismissing the
     * dialog.
     */
    private static void deleteAdmin(Dialog dialog, Object obj) {
        UserModel user = (UserModel) obj;
        if (user == null)
            return;

        AdminManager.getInstance().removeAdmin(user.id, RoomManager.ins().currentLive.id);
        dialog.dismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);

        super.onDetachedFromWindow();
    }

    public void refreshAdminNum() {
        if (this.adminNumView == null)
            return;
        if (!CollectionUtils.isEmpty(AdminManager.getInstance().getAdminList())) {
            // The count and maximum come from AdminManager, e.g. 3 admins with a maximum of 5 show
            // "(3/5)" after the label; a null or empty list shows 0.
            this.adminNumView.setText("当前管理员" + " (" + AdminManager.getInstance().getAdminList().size() + "/" + AdminManager.getInstance().getMaxAdminCount() + ")");
        } else {
            this.adminNumView.setText("当前管理员" + " (" + 0 + "/" + AdminManager.getInstance().getMaxAdminCount() + ")");
        }
    }

    public void onEventMainThread(ImChatEvent event) {
        if ("ADMIN_LIST_CHANGE".equals(event.type)) {
            refreshAdminNum();
            refreshAdapter();
        }
    }

    private void refreshAdapter() {
        // users is updated even when the adapter is not yet created.
        users = AdminManager.getInstance().getAdminList();
        if (this.adapter == null)
            return;
        this.adapter.setData(AdminManager.getInstance().getAdminList());
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }
}
