/*
 * Status badge for a chat message: updateStatus reads the message's UI status code and shows
 * either the fail icon or the sending progress bar. Any other code hides the whole badge.
 */
package com.quavatro.cyvozo.business.imchat.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.ui.commons.message.UiMessage;

public class MessageStatusView extends FrameLayout {
    private ImageView failIcon;
    private ProgressBar sendingProgress;

    public MessageStatusView(Context context) {
        this(context, null);
    }

    public MessageStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.message_status_layout,
                this, true);
        failIcon = (ImageView) view.findViewById(R.id.msg_fail);
        sendingProgress = (ProgressBar) view.findViewById(R.id.msg_sending);
    }

    /**
     * A null message leaves the current visibility untouched.
     */
    public void updateStatus(UiMessage msg) {
        if (msg == null) {
            return;
        }
        int msgStatus = msg.getMsgUiStatus();
        // Only codes 5 and 4 make the badge visible, each with exactly one child shown; 0 and
        // every other code hide the frame and leave the children as they were.
        switch (msgStatus) {
            case 5: // failed
                setVisibility(View.VISIBLE);
                failIcon.setVisibility(View.VISIBLE);
                sendingProgress.setVisibility(View.GONE);
                break;
            case 4: // sending
                setVisibility(View.VISIBLE);
                failIcon.setVisibility(View.GONE);
                sendingProgress.setVisibility(View.VISIBLE);
                break;
            case 0:
                setVisibility(View.GONE);
                break;
            default:
                setVisibility(View.GONE);
                break;
        }
    }
}
