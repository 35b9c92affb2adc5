/*
 * Entry activity for WeChat SDK callbacks. onCreate creates and registers the IWXAPI, hands the
 * launch intent to it and finishes, so it shows no UI of its own. onReq opens a mini program for
 * show-message requests. onResp turns login results into a "get_weixin_code" BundleEntry on
 * EventBus and all other results into EventManager posts under 50000, some with toasts. On Android
 * 8.0 with a translucent or floating theme, it clears the requested orientation through reflection
 * and drops later orientation requests.
 */
package com.wellara.chorus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.event.BundleEntry;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.wechat.WxMiniProgramLauncher;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Reassigned on every onCreate. onNewIntent uses whichever instance was created last.
     */
    private static IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle bundle) {
        // Android 8.0 rejects a fixed orientation for translucent or floating activities. The
        // stored orientation is therefore reset to unspecified before super.onCreate applies it.
        // The check matches only API 26, not later releases.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            AppLogger.info("onCreate fixOrientation when Oreo, result = " + this.resetScreenOrientation());
        }
        super.onCreate(bundle);
        wxApi = WXAPIFactory.createWXAPI(ContextUtils.getContext(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // A window feature must be requested before any content is set. This activity never sets
        // content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        wxApi.handleIntent(WXEntryActivity.this.getIntent(), this);
        WXEntryActivity.this.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WXEntryActivity.this.setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Same condition as in onCreate. On 8.0 with a translucent theme, a requested orientation
        // is logged and dropped instead of applied.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && WXEntryActivity.this.isTranslucent()) {
            AppLogger.info("avoid calling setRequestedOrientation when Oreo.");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq req) {
        // Pay requests only close the activity. Other request types are ignored.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                WxMiniProgramLauncher.openMiniProgram(this, (ShowMessageFromWX.Req) req);
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                WXEntryActivity.this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            // Each listed login error posts the event with a null bundle, so subscribers read null
            // as a failed login. Success serializes the response into a bundle. Any other code
            // posts nothing.
            case ConstantsAPI.COMMAND_SENDAUTH:
                AppLogger.debug("onresp::COMMAND_SENDAUTH::resp.errCode" + resp.errCode);
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    case BaseResp.ErrCode.ERR_SENT_FAILED:
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                    case BaseResp.ErrCode.ERR_COMM:
                        EventBus.getDefault().post(new BundleEntry("get_weixin_code", null));
                        break;
                    case BaseResp.ErrCode.ERR_OK: // Success
                        Bundle bundle = new Bundle();
                        resp.toBundle(bundle);
                        EventBus.getDefault().post(new BundleEntry("get_weixin_code", bundle));
                        break;
                    default:

                        break;
                }
                break;
            // Message and pay results only close the activity. Their error codes are reported in
            // the block below.
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                WXEntryActivity.this.finish();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                WXEntryActivity.this.finish();
                break;
            default:
                break;
        }

        // Every non-login response is reported by errCode. For example, ERR_USER_CANCEL shows a
        // toast and posts 2 with "user cancelled sharing", ERR_OK posts 1 with "share succeeded",
        // and an unlisted code shows a toast and posts 4 with "unknown error".
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    EventManager.getInstance().post(50000, -5, 0, "");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastUtils.show(ContextUtils.getString(R.string.u9));
                    EventManager.getInstance().post(50000, 3, 0, "微信认证失败");
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    EventManager.getInstance().post(50000, -3, 0, "");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL: // Cancel
                    ToastUtils.show(ContextUtils.getString(R.string.u3));
                    EventManager.getInstance().post(50000, 2, 0, "用户取消分享");
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    EventManager.getInstance().post(50000, -1, 0, "");
                    break;
                case BaseResp.ErrCode.ERR_OK: // Success
                    EventManager.getInstance().post(50000, 1, 0, "分享成功");
                    break;
                default:
                    // Default Error
                    ToastUtils.show(ContextUtils.getString(R.string.ua));
                    EventManager.getInstance().post(50000, 4, 0, "未知错误");
                    break;
            }
        }
    }

    /**
     * Reads the hidden Window styleable array to get the theme's attributes and asks ActivityInfo
     * whether they mark a translucent or floating window. Any reflection failure yields false,
     * which skips the orientation workaround. The TypedArray is recycled even if the invoke
     * throws.
     */
    private boolean isTranslucent() {
        boolean result = false;
        try {
            Class styleableClass = Class.forName("com.android.internal.R$styleable");
            Field field = styleableClass.getField("Window");
            int[] stylableArray = (int[]) field.get(null);
            TypedArray typedArray = obtainStyledAttributes(stylableArray);
            try {
                Method isTranslucentOrFloating = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
                isTranslucentOrFloating.setAccessible(true);
                result = (boolean) isTranslucentOrFloating.invoke(null, typedArray);
                isTranslucentOrFloating.setAccessible(false);
            } finally {
                typedArray.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Writes unspecified into the private ActivityInfo held by Activity. Returns false when the
     * field cannot be reached, and onCreate only logs that result.
     */
    private boolean resetScreenOrientation() {
        boolean success = false;
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;

    }
}
