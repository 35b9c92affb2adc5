package com.quavatro.cyvozo.conn;

import android.app.Application;
import android.content.Context;

import com.quavatro.cyvozo.conn.config.ConnConfigManager;
import com.quavatro.cyvozo.conn.config.SaIpManager;
import com.quavatro.cyvozo.conn.config.UaIpManager;
import com.quavatro.cyvozo.conn.session.SessionHolder;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.user.UserListener;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.HostProvider;
import com.wellara.conn.core.address.RemoteAddress;
import com.wellara.conn.core.uint.UIntFactory;

import java.util.List;

/**
 * The long connection of the app: its addresses come from the servers' connection config (fetched
 * periodically once the app is created); the user's access connection runs while a user is logged
 * in.
 */
public class ConnComponent extends LifeCycleComponent {

    /**
     * The config's addresses, except that those of the "wellara.conn.address" setting are used
     * instead whenever it is set (as ConnectionManager's default provider does).
     */
    private static final HostProvider HOSTS = new HostProvider() {
        @Override
        public List<RemoteAddress> uaHosts() {
            List<RemoteAddress> setting = ConnectionManager.settingHosts();
            return setting.isEmpty() ? UaIpManager.getHosts() : setting;
        }

        @Override
        public List<RemoteAddress> saHosts(int slot) {
            List<RemoteAddress> setting = ConnectionManager.settingHosts();
            return setting.isEmpty() ? SaIpManager.getHosts(slot) : setting;
        }
    };

    private final UserListener userListener = new UserListener() {
        @Override
        public void onLogin() {
            startUserConnection("login");
        }

        @Override
        public void onLogout() {
            ConnectionManager.getInstance().stopUa();
            SessionHolder.reset();
        }
    };

    @Override
    public void initServices(Context context) {
        super.initServices(context);
        ConnectionManager.setHostProvider(HOSTS);
    }

    @Override
    public void start() {
        super.start();
        ConnConfigManager.start();
        // A network change with a network at hand (InkeReceiver) takes the long connections over at once.
        SDKToolkit.setNetworkChangeHandler(() -> ConnectionManager.getInstance().reconnect("network changed"));
        UserManager.getInstance().addListener(userListener);
        if (UserManager.getInstance().isLogin()) {
            startUserConnection("app start");
        }
    }

    private static void startUserConnection(String reason) {
        int uid = UserManager.getInstance().getUid();
        AppLogger.info("ConnComponent: start access connection of %d (%s)", uid, reason);
        ConnectionManager.getInstance().startUa(UIntFactory.of(uid), reason);
    }
}
