/*
 * Maps numeric error codes from account, login, playback and network operations to localized
 * strings from resources. Each listed code returns its own string. Any code from 19 through 33
 * shares one server-connection message. Every other code returns an empty string, never null, so
 * an unknown code leaves nothing to show.
 */
package com.quavatro.cyvozo.mechanism.helper2;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;

public class ErrorMessages {

    public static String getErrorMessage(int error) {
        switch (error) {
            // Case order does not matter because the switch dispatches by value. 41 and 18 lie
            // outside the 19 to 33 range and have their own messages.
            case 41:
                return ContextUtils.getString(R.string.request_service_canceled);
            case 900:
                return ContextUtils.getString(R.string.account_email_need_activation);
            case 902:
                return ContextUtils.getString(R.string.account_email_activated);
            case 903:
                return ContextUtils.getString(R.string.account_mobile_need_activation);
            case 904:
                return ContextUtils.getString(R.string.account_need_activation);
            case 905:
                return ContextUtils.getString(R.string.account_mobile_activated);
            case 906:
                return ContextUtils.getString(R.string.account_mobile_used);
            case 907:
                return ContextUtils.getString(R.string.account_captcha_invalid);
            case 908:
                return ContextUtils.getString(R.string.account_eeail_used);
            case 909:
                return ContextUtils.getString(R.string.account_smscode_request_toomuch);
            case 601:
                return ContextUtils.getString(R.string.login_name_exist);
            case 602:
                return ContextUtils.getString(R.string.login_name_no_exist);
            case 603:
                return ContextUtils.getString(R.string.account_user_pass_error);
            case 604:
                return ContextUtils.getString(R.string.login_session_timeout);
            case 1302:
                return ContextUtils.getString(R.string.account_photo_over_max);
            case 18:
                return ContextUtils.getString(R.string.play_fail_disk_full);
            case 1401:
                return ContextUtils.getString(R.string.login_nick_name_exist);
            case 200101:
                return ContextUtils.getString(R.string.modify_chance_runout);
            default:
                // The range is inclusive: 25 gives the network error string, while 34 falls
                // through to the empty string.
                if (error >= 19 && error <= 33) {
                    return ContextUtils.getString(R.string.network_connect_server_error);
                }
                return "";
        }
    }
}
