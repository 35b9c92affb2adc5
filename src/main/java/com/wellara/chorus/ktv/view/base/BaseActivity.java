package com.wellara.chorus.ktv.view.base;

/**
 * Base of the chorus screens that dialogs take as their owner.
 */
public class BaseActivity extends BaseNotFixBatteryActivity {
}
