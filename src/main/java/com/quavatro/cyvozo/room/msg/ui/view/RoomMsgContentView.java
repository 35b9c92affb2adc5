package com.quavatro.cyvozo.room.msg.ui.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.groupchat.RoomGroupChatDialog;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRoomMsgClick;
import com.quavatro.cyvozo.room.msg.model.IMRoomPopMsg;
import com.quavatro.cyvozo.tracker.Trackers;

public class RoomMsgContentView extends LinearLayout {

    DismissListener listener;

    Context context;

    ItemHolder downItem;
    ItemHolder upItem;

    boolean isFirst = true;
    boolean flipped = false;
    private int touchStartX;
    private int touchStartY;

    public RoomMsgContentView(Context context, DismissListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initViews();
    }

    void initViews() {
        LayoutInflater.from(context).inflate(R.layout.inke_layout_msg_view, this);
        downItem = new ItemHolder((ViewGroup) findViewById(R.id.layout_item_down));
        upItem = new ItemHolder((ViewGroup) findViewById(R.id.layout_item_up));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                touchStartX = x;
                touchStartY = y;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int dx = x - touchStartX;
                int dy = y - touchStartY;
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > 0 && listener != null) {
                        listener.doDismiss();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);

    }

    void slideIn(View view) {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder marginTop = PropertyValuesHolder.ofFloat("translationY", view.getHeight(), 0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, alpha, marginTop);
        animator.setDuration(200);
        animator.start();

    }

    void slideOut(View view) {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        PropertyValuesHolder marginTop = PropertyValuesHolder.ofFloat("translationY", 0f, -view.getHeight());
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, alpha, marginTop);
        animator.setDuration(200);
        animator.start();
    }

    public void showMsg(IMRoomPopMsg model) {
        if (isFirst) {
            upItem.bind(model);
            isFirst = false;
            return;
        }

        if (flipped) {
            upItem.bind(model);
            slideIn(upItem.getView());
            slideOut(downItem.getView());
        } else {
            downItem.bind(model);
            slideIn(downItem.getView());
            slideOut(upItem.getView());
        }
        flipped = !flipped;
    }

    class ItemHolder {
        SimpleDraweeView avatar;
        TextView nameView;
        TextView contentView;
        ViewGroup container;

        ItemHolder(ViewGroup itemview) {
            this.container = itemview;
            avatar = (SimpleDraweeView) itemview.findViewById(R.id.iv_user_ava);
            nameView = (TextView) itemview.findViewById(com.wellara.chorus.R.id.tv_user_name);
            contentView = (TextView) itemview.findViewById(R.id.tv_msg_content);
        }

        View getView() {
            return container;
        }

        void bind(IMRoomPopMsg model) {
            if (model == null || model.alert == null || model.userId <= 0) {
                if (listener != null) listener.doDismiss();
                return;
            }

            avatar.setImageURI(model.alert.image);
            nameView.setText(model.alert.title);
            contentView.setText(model.alert.body);
            if (model.peerType == 2) {
                container.setOnClickListener(view -> onGroupClick(model, view));
            } else {
                container.setOnClickListener(view -> onItemClick(model, view));
            }

        }
        private void onGroupClick(IMRoomPopMsg model, View view) {
            RoomGroupChatDialog.Companion.show(RoomMsgContentView.this.getContext(), model.userId);
        }
        private void onItemClick(IMRoomPopMsg model, View view) {
            DMGT.gotoIMChat(RoomMsgContentView.this.context, model.userId, model.peerType, false, true);
            if (listener != null) listener.doDismiss();
            trackClick();
        }
    }

    private void trackClick() {
        if (RoomManager.ins().getCurrentLive() == null) return;
        TrackRoomMsgClick click = new TrackRoomMsgClick();
        click.live_id = RoomManager.ins().getCurrentLive().id;
        click.show_id = RoomManager.ins().getCurrentLive().show_id + "";
        Trackers.getInstance().sendTrackData(click);
    }

    public interface DismissListener {
        void doDismiss();
    }
}
