package com.quavatro.cyvozo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.quavatro.cyvozo.business.commercial.pay.PaymentNavigator;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.mechanism.route.UserModelRouter;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.creator.CurrentCreatorProvider;
import com.quavatro.cyvozo.mechanism.servicecenter.http.HttpServiceApi;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.servicecenter.message.MessageService;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationListener;
import com.quavatro.cyvozo.mechanism.servicecenter.userinfo.UserModelCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebServiceMarker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.plugins.RxJavaHooks;

/**
 * The app's start wiring in phases: InKeApplication.attachBaseContext runs ComponentCenter.initComponents, and the services
 * the components register are there for the code that looks them up in ServiceCenter.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentCenterTest {

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    @Test
    public void applicationStartRegistersComponentServices() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof InKeApplication);

        LoginService login = ServiceCenter.get(LoginService.class);
        assertNotNull(login);
        // One login implementation answers both contracts.
        assertSame(login, ServiceCenter.get(LoginCallback.class));

        assertTrue(ServiceCenter.get(MessageService.class) instanceof PaymentNavigator);
        // Memoized: every lookup gets the same navigator.
        assertSame(ServiceCenter.get(MessageService.class), ServiceCenter.get(MessageService.class));

        assertNotNull(ServiceCenter.get(WebServiceMarker.class));
        assertNotNull(ServiceCenter.get(HttpServiceApi.class));
        assertNotNull(ServiceCenter.get(UserRelationListener.class));
        // A release build (not debuggable, as here) registers the route services too.
        assertTrue(ServiceCenter.get(UserModelCallback.class) instanceof UserModelRouter);
    }

    @Test
    public void attachPhaseRegistersTheRoomCreatorProvider() {
        // The second phase (after the privacy agreement) attaches the components; the room component registers
        // the provider of the current room there.
        ComponentCenter.registerLifecycle(RuntimeEnvironment.getApplication());
        assertSame(RoomManager.ins(), ServiceCenter.get(CurrentCreatorProvider.class));
    }
}
