/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass each incoming intent to the IWXAPI,
 * which calls back onReq or onResp. onResp acts on responses of type 5, reporting the result for
 * the current static orderId and payReportId, and every response finishes the activity. On API 26
 * only, when the window is translucent or floating, orientation requests are neutralised. The
 * stored orientation is reset by reflection before super.onCreate, and later
 * setRequestedOrientation calls are ignored.
 */
package com.wellara.chorus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;

import com.cyvozo.gift.giftwall.event.GiftWallEvent;
import com.cyvozo.gift.giftwall.event.PaySuccessEvent;
import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppUtils;
import com.quavatro.cyvozo.business.commercial.pay.model.PayCtrl;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI  wxApi;

    /**
     * Static, and read but not written in this class. They must hold the current order and report
     * ids before the response arrives, and they keep their values across instances.
     */
    public static String orderId = "";
    public static String payReportId = "";


    public void onCreate(Bundle savedInstanceState) {
        //android 8.0,present透明Activity,横竖屏切换问题的代码补丁
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isWindowTranslucentOrFloating()) {
            // This must happen before super.onCreate, because the platform's onCreate checks the
            // stored orientation.
            boolean result = resetScreenOrientation();
            Logger.i("onCreate fixOrientation when Oreo, result = " + result);
        }
        super.onCreate(savedInstanceState);
        // Created on every onCreate; onNewIntent relies on this having run.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent matches the one being handled.
        this.setIntent(intent);
        wxApi.handleIntent(intent, this);

    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Same test as in onCreate: on API 26 a translucent or floating activity drops the request
        // instead of applying it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isWindowTranslucentOrFloating()) {
            Logger.i("avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only responses of type 5 are acted on; any other type falls straight through to
        // finish().
        if (resp.getType() == 5) {
            if (resp.errCode == 0) {
                // Success path: submits the order status with "0" as the status, shows a toast,
                // posts a GiftWallEvent carrying the order id and a PaySuccessEvent, then reports
                // success to PayTracker.
                PayCtrl.submitPaymentStatus(String.valueOf(orderId), String.valueOf(0), "").subscribe();
                ToastUtil.show(AppUtils.getString(R.string.el));
                GiftWallEvent event = new GiftWallEvent();
                event.orderId = orderId;
                EventBus.getDefault().post(event); //微信充币回调
                EventBus.getDefault().post(new PaySuccessEvent()); //微信充币回调
                com.quavatro.cyvozo.track.PayTracker.reportSuccess(payReportId, "weixin");
                Logger.d("userid:" + UserManager.getInstance().getUid() + "currentOrderId:" + orderId + "currencyType:" + PayCtrl.getCurrencyCode());
            } else if (resp.errCode == -2) {
                ToastUtil.show(AppUtils.getString(R.string.eo));
                com.quavatro.cyvozo.track.PayTracker.reportFailure(payReportId, "weixin", resp.errCode + "", AppUtils.getString(R.string.eo));
            } else {
                ToastUtil.show(AppUtils.getString(R.string.ed));
                // Other codes share one toast and map to fixed reason labels; codes not listed are
                // reported with the same label as -5.
                switch (resp.errCode) {
                    case -1:
                        com.quavatro.cyvozo.track.PayTracker.reportFailure(payReportId, "weixin", resp.errCode + "", "sdk_err_comm");
                        break;
                    case -4:
                        com.quavatro.cyvozo.track.PayTracker.reportFailure(payReportId, "weixin", resp.errCode + "", "sdk_err_auth_denied");
                        break;
                    case -3:
                        com.quavatro.cyvozo.track.PayTracker.reportFailure(payReportId, "weixin", resp.errCode + "", "sdk_err_sent_failed");
                        break;
                    case -5:
                        com.quavatro.cyvozo.track.PayTracker.reportFailure(payReportId, "weixin", resp.errCode + "", "sdk_err_unsupport");
                        break;
                    default:
                        com.quavatro.cyvozo.track.PayTracker.reportFailure(payReportId, "weixin", resp.errCode + "", "sdk_err_unsupport");
                }
            }
        }
        // Runs for every response, so the activity is closed after a single callback.
        this.finish();
    }


    /**
     * 判断当前activity是不是透明或悬浮的
     */
    private boolean isWindowTranslucentOrFloating() {
        // Defaults to false, so any reflection failure, such as a missing class, field or method,
        // counts as an opaque window and the workaround is skipped.
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            // Reads the internal Window attributes from this activity's theme; the array is
            // recycled in finally even if invoke throws.
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            try {
                Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
                m.setAccessible(true);
                isTranslucentOrFloating = (boolean) m.invoke(null, ta);
                m.setAccessible(false);
            } finally {
                ta.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * 将当前activity的屏幕方向重置为未指定
     */
    private boolean resetScreenOrientation() {
        try {
            // Writes this activity's private ActivityInfo directly. If the field cannot be read,
            // the method returns false and the orientation is left unchanged.
            Field mActivityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            mActivityInfoField.setAccessible(true);
            ActivityInfo mActivityInfo = (ActivityInfo) mActivityInfoField.get(this);
            mActivityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            mActivityInfoField.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
