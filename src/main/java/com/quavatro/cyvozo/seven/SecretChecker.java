/*
 * Exposes one lazily created, process-wide checker whose matches call passes the token and digits
 * straight to a single shared Secret instance.
 */
package com.quavatro.cyvozo.seven;

public class SecretChecker {
    private static SecretChecker instance;
    private static final Secret secret = new Secret();

    private SecretChecker() {
    }

    public static synchronized SecretChecker getInstance() {
        if (instance == null) {
            instance = new SecretChecker();
        }
        return instance;
    }

    public boolean matches(String token, String digits) {
        return secret.abc(token, digits);
    }
}
