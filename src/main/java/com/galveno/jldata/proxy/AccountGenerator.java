/*
 * Creates a random account name and password, each prefixed with "data_", using the generateRandom
 * helper and one shared SecureRandom. The account part mixes in IdKeeper's pid and gid, so
 * IdKeeper.init must have set them. The password part is always seven characters before its final
 * "6".
 */
package com.galveno.jldata.proxy;

import java.security.SecureRandom;

public class AccountGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    public final String account;
    public final String password;

    public AccountGenerator() {
        account = "data_" + generateRandom(10, true);
        password = "data_" + generateRandom(7, false) + "6";
    }

    private String generateRandom(int limit, boolean bind) {
        StringBuilder num = new StringBuilder();
        num.append("9;");
        if (bind) {
            num.append(IdKeeper.INSTANCE.pid);
            // The first "1" in gid is dropped and then every "0" is removed; gid "1203" becomes
            // "203" and then "23".
            num.append(IdKeeper.INSTANCE.gid.replaceFirst("1", "").replace("0", ""));
        }
        int padCount;
        // Random digits pad the string up to limit characters; a longer string gets no padding and
        // is not cut.
        if (num.length() < limit) {
            padCount = limit - num.length();
            for (int i = 0; i < padCount; i++) {
                num.append(RANDOM.nextInt(10));
            }
        }
        int shift = 0;
        char ch;
        for (int i = 0; i < num.length(); i++) {
            ch = num.charAt(i);
            shift = 0;
            // The first five characters are always shifted; later ones only when shift <= 16 (17 of 30
            // values). For example, '0' with shift=0 becomes 'a', and with shift=16 it becomes 'q'.
            if (i > 4) {
                shift = RANDOM.nextInt(30);
            }
            if (shift <= 16) {
                ch += '1';
                num.setCharAt(i, ch += shift);
            }

        }
        return num.toString();

    }
}
