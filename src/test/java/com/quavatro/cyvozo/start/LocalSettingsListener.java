package com.quavatro.cyvozo.start;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Keeps the server settings (README, "Server addresses") pointed at this machine for every test (surefire
 * listener, pom.xml): the Application that Robolectric creates for each test starts its own requests and
 * connections, and without a setting they would go to the addresses that the code names. A test that sets a
 * setting for a server of its own and clears it afterwards gets the local value back for the next test.
 * Nothing listens on port 9 here, so those start-up requests fail at once. AppStart chooses its own settings, so
 * the local values are taken away again before it runs.
 */
public class LocalSettingsListener extends RunListener {
    private static final String[][] SETTINGS = {
            {"cyvozo.api.host", "http://127.0.0.1:9"},
            {"app.domains", "127.0.0.1:9"},
            {"wellara.conn.address", "127.0.0.1:9"},
    };

    @Override
    public void testStarted(Description description) {
        boolean start = description.getTestClass() == AppStart.class;
        for (String[] setting : SETTINGS) {
            String value = System.getProperty(setting[0]);
            if (start && setting[1].equals(value)) {
                System.clearProperty(setting[0]);
            } else if (!start && value == null) {
                System.setProperty(setting[0], setting[1]);
            }
        }
    }
}
