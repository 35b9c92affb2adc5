/*
 * Provides one lazily created instance that classifies ages as minor and supplies a default birth
 * date string.
 */
package com.quavatro.cyvozo.user.safety;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 未成年人审查
 */
public class AgeVerifier {
    private static class InstanceHolder {
        private static final AgeVerifier INSTANCE = new AgeVerifier();
    }

    public static AgeVerifier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AgeVerifier() {
    }

    public boolean isMinor(int age) {
        // With the check always enabled this reduces to age under 18, so 17 is a minor and 18 is
        // not.
        return isBirthCheckEnabled() && age < 18;
    }

    public String getDefaultBirthDate() {
        Calendar calendar = Calendar.getInstance();
        if (calendar != null) {
            // Keeps today's month and day twenty years back; the lenient Calendar rolls a leap day
            // with no match in that year forward to the next day.
            calendar.set(calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        }

        return ContextUtils.getString(R.string.phone_login_setting_birth_hint);
    }

    private boolean isBirthCheckEnabled() {
        return true;
    }
}
