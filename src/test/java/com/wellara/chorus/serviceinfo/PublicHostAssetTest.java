package com.wellara.chorus.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quavatro.cyvozo.base.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Until a service info is fetched, the chorus requests find their server urls in the shipped public_host.json. */
@RunWith(RobolectricTestRunner.class)
public class PublicHostAssetTest {

    @Before
    public void setUp() {
        ResourceUtils.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ResourceUtils.setContext(null);
    }

    @Test
    public void requestKeysResolveToTheLocalServer() {
        ServiceInfoManager manager = ServiceInfoManager.getInstance();
        assertEquals("http://127.0.0.1:8080/mf/hall/list", manager.getServerUrl("MF_HALL_LIST"));
        assertEquals("http://127.0.0.1:8080/serviceinfo/info", manager.getServerUrl("LIVE_SERVICEINFO"));
        assertEquals("", manager.getServerUrl("NO_SUCH_KEY"));
        assertFalse(manager.isSwitchOn(true, "ast_switch"));
    }
}
