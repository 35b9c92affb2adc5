/*
 * Shows a GreetSettingFragment inside the activity_greet_setting layout and passes key presses on
 * to it. onCreate sets the layout first and then calls showFragment, which creates the fragment,
 * stores it in the field and commits a replace into the container. onKeyDown hands every key event
 * to that fragment and always returns false.
 */
package com.quavatro.cyvozo.business.imchat.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.fragment.GreetSettingFragment;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

@ActivityConfig(immersive = true, transparentStatusBar = true, darkStatusBarIcons = true)
public class GreetSettingActivity extends CyvoZoBaseActivity implements View.OnClickListener {

    /**
     * Holds the fragment created in showFragment; it stays null until onCreate has run, and
     * onKeyDown reads it.
     */
    GreetSettingFragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greet_setting);
        showFragment();

    }

    private void showFragment(){
        fragment = new GreetSettingFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The container id comes from com.cyvozo.gift.R, so the layout set in onCreate must hold a
        // view with that id, or the FragmentManager fails when it runs the transaction.
        fragmentTransaction.replace(com.cyvozo.gift.R.id.container,fragment);
        // Because the replace is on the back stack, a back press can pop this transaction and
        // leave the container empty instead of closing the activity.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The instanceof check is also false when the field is null, so key events that arrive
        // before showFragment has run are ignored.
        if (fragment instanceof GreetSettingFragment){
            fragment.handleKeyEvent(keyCode,event);
        }
        // super.onKeyDown is not called, so the activity's default key handling is skipped, and
        // false reports the event as not handled.
        return false;
    }

    @Override
    public void onClick(View view) {
    }

}
