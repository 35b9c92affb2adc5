package com.wellara.chorus.utils;

/**
 * Phone numbers by dialling code.
 */
public final class PhoneNumberUtils {
    private PhoneNumberUtils() {
    }

    /**
     * Digits of a national number: 11 for 86 (China), 10 for 1, 81 and 886, 9 for 61, 8 for 852
     * and others.
     */
    public static int getMaxLength(String countryCode) {
        String code = countryCode == null ? "" : countryCode.replace("+", "");
        switch (code) {
            case "86":
                return 11;
            case "1":
            case "81":
            case "886":
                return 10;
            case "61":
                return 9;
            default:
                return 8;
        }
    }
}
