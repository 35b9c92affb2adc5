/*
 * Acts as a pass-through screen opened from a push. It reports a click when a PushModel is
 * attached, then either routes the push link or starts the activity named by the PUSH_TO_WHERE
 * extra, and it finishes itself on every path.
 */
package com.quavatro.cyvozo.business.push.passthrough;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMChatContactsActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMGreetActivity;
import com.quavatro.cyvozo.business.push.PushTracker;
import com.quavatro.cyvozo.business.router.RouterRegistry;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

// 穿透消息中转
public class PushTransActivity extends CyvoZoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_push);

        Intent intent = this.getIntent();
        if (intent == null) {
            finish();
            return;
        }
        PushModel pm = (PushModel) intent.getSerializableExtra("PUSH_MODEL");

        if (pm != null) {
            PushTracker.trackClick(pm);
        }

        Bundle bundle = intent.getExtras();
        String where = intent.getStringExtra("PUSH_TO_WHERE");
        if (TextUtils.isEmpty(where)) {
            finish();
            return;
        }

        // For the greet, contacts and audio-room screens, a non-empty link wins over the named
        // class and is routed with source "push"; without a link these fall through to the class
        // start below.
        if ((IMGreetActivity.class.getCanonicalName().equals(where) || IMChatContactsActivity.class.getCanonicalName().equals(where) || AudioRoomActivity.class.getCanonicalName().equals(where))
                && pm != null && !TextUtils.isEmpty(pm.link)) {
            RouterRegistry.routeUrl(this, pm.link, "push");
            finish();
        } else {
            Class<?> c = null;
            try {
                // An unknown class name is only logged, so nothing starts and the activity just
                // finishes.
                c = Class.forName(where);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Intent i = null;
            if (c != null) {
                // The copy keeps the incoming action, data and extras; only the target class
                // changes.
                i = new Intent(intent);
                i.setClass(this, c);
            }
            if (i != null) {
                i.putExtras(bundle);
                this.startActivity(i);
            }
            finish();
        }
    }
}
