package com.quavatro.cyvozo.atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The common parameters every request carries: what the builder sets reaches them on apply, the
 * query form URL-encodes smid and logid, and the map form keeps the raw values.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonParamsTest {

    @Test
    public void builderValuesReachQueryAndMap() {
        DeviceInfoManager manager = DeviceInfoManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        manager.createBuilder()
                .setChannel("c01")
                .setClientVersion("1.2.3")
                .setUserIds("42", "sid9")
                .setSessionId("sm 1")
                .setLogId("a&b")
                .setDeviceId("dev12")
                .apply();

        CommonParams params = manager.getParams();
        String query = params.toString();
        assertTrue(query, query.startsWith("lc=c01&cv=1.2.3&"));
        assertTrue(query, query.contains("&uid=42&sid=sid9&"));
        assertTrue(query, query.contains("&devi=dev12&"));
        assertTrue(query, query.contains("&smid=sm+1&"));
        assertTrue(query, query.contains("&logid=a%26b&"));
        assertTrue(query, query.contains("&osversion=android_" + android.os.Build.VERSION.SDK_INT + "&"));

        Map<String, String> map = params.toMap();
        assertEquals("42", map.get("uid"));
        assertEquals("sm 1", map.get("smid"));

        // a later builder that sets only the log id leaves the rest as they were
        manager.createBuilder().setLogId("next").apply();
        assertEquals("next", manager.getParams().toMap().get("logid"));
        assertEquals("c01", manager.getParams().toMap().get("lc"));
    }
}
