package com.wellara.chorus.ktv.view.base;

import android.os.Bundle;
import android.view.WindowManager;

import com.wellara.chorus.R;

/**
 * Base of room screens: keeps the screen on and gives the room fragment its container (id
 * content).
 */
public class BaseRoomActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ktv_room);
    }
}
