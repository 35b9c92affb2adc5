/*
 * One row of the room's public chat that shows a PublicMessage as text: either a follow prompt
 * with an arrow, or the message content. initViews binds the views, hides the arrow and caps the
 * text width at three quarters of the shorter screen side. setData then chooses the text and the
 * arrow visibility. A tap posts a PublicMessageFlagged event on EventBus and, for follow prompts,
 * also starts the follow action. onClick reads message.followHintModel, so a message must have
 * been set first.
 */
package com.quavatro.cyvozo.mechanism.chatter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.room.entity.FollowHintModel;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

public class RoomChatterFooterView extends CustomBaseViewLinear implements View.OnClickListener {

    private PublicMessage message;
    private TextView contentView;
    private ImageView arrowView;

    public RoomChatterFooterView(Context context) {
        super(context);
    }

    public RoomChatterFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomChatterFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_public_chat_msg_foot;
    }

    @Override
    protected void initViews() {
        this.contentView = (TextView) findViewById(R.id.txt_chat_content);
        this.arrowView = (ImageView) findViewById(R.id.txt_chat_content_arrow);
        this.arrowView.setVisibility(View.GONE);
        setOnClickListener(this);
        // Using the shorter side keeps the cap the same in portrait and landscape. For example, a
        // 1080 by 1920 screen gives minPx 1080 and a max width of 810.
        int minPx = ContextUtils.getDisplayMetrics().widthPixels > ContextUtils.getDisplayMetrics().heightPixels ? ContextUtils.getDisplayMetrics().heightPixels : ContextUtils.getDisplayMetrics().widthPixels;
        int maxWidth = (int) (0.75f * minPx);
        this.contentView.setMaxWidth(maxWidth);
        // Text stays empty until setData provides some.
        this.contentView.setText("");
    }

    public void setData(PublicMessage message) {
        // A null message is stored, and the previous text and arrow state stay as they were.
        this.message = message;
        if (this.message != null) {
            if (this.message.followHintModel != null) {
                FollowHintModel model = this.message.followHintModel;
                // An empty or null tip falls back to the default follow_hint_tips string.
                if (TextUtils.isEmpty(model.tip)) {
                    this.contentView.setText(ContextUtils.getResources().getString(R.string.follow_hint_tips));
                } else {
                    this.contentView.setText(model.tip);
                }
                this.arrowView.setVisibility(View.VISIBLE);
            } else {
                this.arrowView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(this.message.content)) {
                    this.contentView.setText(this.message.content);
                } else {
                    this.contentView.setText(ContextUtils.getResources().getString(R.string.room_be_sendmanager));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Posted for every tap and before any follow action. The follow call below runs only for
        // follow-prompt messages.
        de.greenrobot.event.EventBus.getDefault().post(new PublicMessageFlagged(this.message, true));
        if (this.message.followHintModel != null) {
            UserInfoCtrl.followClick("3", getContext());
        }
    }

}
