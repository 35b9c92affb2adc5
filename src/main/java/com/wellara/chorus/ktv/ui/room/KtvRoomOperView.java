/*
 * A bottom bar of room actions. setOnOperBtnClickListener gives the like, chat and share buttons
 * and the chat entry area one shared listener, which tells them apart by view. While the bar is
 * attached to a window it listens on EventBus for ChatClickableEvent and switches whether the chat
 * button can be clicked. setData only stores the LiveModel in a protected field.
 */
package com.wellara.chorus.ktv.ui.room;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.event.ChatClickableEvent;
import com.wellara.chorus.ktv.model.LiveModel;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;

import de.greenrobot.event.EventBus;

/**
 * 底部操作按钮
 */
public class KtvRoomOperView extends CustomBaseViewRelative {

    /**
     * 点赞
     */
    public ImageView likeButton;

    /**
     * 留言
     */
    public ImageView chatButton;

    /**
     * 分享
     */
    private ImageView shareButton;

    /**
     * 写消息区域
     */
    private View chatLayout;

    /**
     * 房间信息
     */
    protected LiveModel liveModel = null;

    protected Handler handler = new Handler();

    public KtvRoomOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected final void initViews() {
        likeButton = (ImageView) findViewById(R.id.img_like);
        chatButton = (ImageView) findViewById(R.id.img_chat);
        shareButton = (ImageView) findViewById(R.id.ktv_share_iv);
        chatLayout = findViewById(R.id.chat_layout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ktv_room_bottom_operview;
    }


    /**
     * 设置房间信息
     */
    public void setData(LiveModel mLiveMode) {
        this.liveModel = mLiveMode;
    }

    /**
     * A null listener returns early, so the listeners already set stay in place; any view not yet
     * found is skipped.
     */
    public void setOnOperBtnClickListener(OnClickListener operBtnClickListener) {
        if (operBtnClickListener == null) {
            return;
        }

        if (chatButton != null) {
            chatButton.setOnClickListener(operBtnClickListener);
        }

        if (likeButton != null) {
            likeButton.setOnClickListener(operBtnClickListener);
        }

        if (shareButton != null) {
            shareButton.setOnClickListener(operBtnClickListener);
        }

        if (chatLayout != null) {
            chatLayout.setOnClickListener(operBtnClickListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check stops a second registration when the view is attached again,
        // which EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The onEventMainThread name makes EventBus deliver this on the main thread, so the button can
     * be changed directly. Calling View.setOnClickListener makes a view clickable again, so a
     * later setOnOperBtnClickListener undoes a disable sent here.
     */
    public void onEventMainThread(ChatClickableEvent event) {
        if (chatButton == null) {
            return;
        }
        if (!event.enable) {
            chatButton.setClickable(false);
        } else {
            chatButton.setClickable(true);
        }
    }
}
