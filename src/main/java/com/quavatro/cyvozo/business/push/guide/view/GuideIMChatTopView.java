/*
 * Top banner for the chat screen that prompts the user to enable notifications. It inflates its
 * layout into itself and handles both the close icon and the open button. A close tap is tracked;
 * an open tap opens settings and is tracked only while notifications are off. Either tap then
 * resets the push guide trigger type and asks the owner, through TopViewCloseListener, to remove
 * the banner.
 */
package com.quavatro.cyvozo.business.push.guide.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.push.guide.PushGuideManager;
import com.quavatro.cyvozo.business.push.guide.navigation.PushGuideNavigator;
import com.quavatro.cyvozo.common.util.NotificationUtil;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessPushClose;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessPushOpen;
import com.quavatro.cyvozo.tracker.Trackers;

public class GuideIMChatTopView extends FrameLayout implements View.OnClickListener {

    public interface TopViewCloseListener {
        void topViewClose();
    }

    private TopViewCloseListener listener;

    /**
     * The listener is called on every click with no null check, so it must be non-null.
     */
    public GuideIMChatTopView(Context context, TopViewCloseListener l) {
        super(context);
        this.listener = l;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_guide_imchat_top, this);
        ImageView close = (ImageView) findViewById(R.id.rightClose);
        close.setOnClickListener(this);
        Button open = (Button) findViewById(R.id.open_button);
        open.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightClose:
                Trackers.getInstance().sendTrackData(new TrackMessPushClose());
                break;
            case R.id.open_button:
                // When notifications are already on, the open button skips settings and tracking
                // and only closes the banner below.
                if (!NotificationUtil.isNotificationEnabled(getContext())) {
                    PushGuideNavigator.openNotificationSettings(getContext());
                    Trackers.getInstance().sendTrackData(new TrackMessPushOpen());
                }
                break;

        }
        PushGuideManager.resetTriggerType();
        listener.topViewClose();
    }
}
