/*
 * Static checks that classify a URL by its scheme. The string-based methods return false for null
 * or empty input, parse with Uri.parse and compare the scheme exactly with TextUtils.equals. If
 * parsing throws, they print the stack trace and return false. The comparison is case-sensitive,
 * so a scheme written as HTTPS does not match https. isAlipayUri works the same way but takes an
 * already parsed Uri.
 */
package com.quavatro.cyvozo.mechanism.helper2;

import android.net.Uri;
import android.text.TextUtils;

public class UriSchemes {

    public static boolean isBliveLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            // A URL without a scheme gives a null scheme, which TextUtils.equals treats as
            // unequal, so the result is false.
            return TextUtils.equals(uri.getScheme(), "blive");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isHttpLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Both plain and secure web schemes count as web links.
            return TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isWeixinLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            return TextUtils.equals(uri.getScheme(), "weixin");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isTaobaoLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Either of the two schemes is accepted.
            return TextUtils.equals(scheme, "taobao") || TextUtils.equals(scheme, "tbopen");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes a parsed Uri, so only a null check is needed and there is no parsing to guard.
     */
    public static boolean isAlipayUri(Uri uri) {
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        return TextUtils.equals("alipays", scheme);
    }

    public static boolean isTmallLink(String url) {
        if (TextUtils.isEmpty(url)) return false;
        try {
            // Same check as the others, only written in one line.
            String scheme = Uri.parse(url).getScheme();
            return TextUtils.equals("tmall", scheme);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
