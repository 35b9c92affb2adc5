/*
 * Lifecycle component that maps route names to UriHandler instances in UriRouter when the
 * application is created. It also offers routeUrl, which sends a URI to UriRouter when that router
 * can handle it. Otherwise the same URI goes to DeepLinkRouter. Registration is tied to
 * onAppCreate, so the mappings exist only after that callback has run.
 */
package com.quavatro.cyvozo.business.router;

import app.router.UriRouter;

import android.app.Application;
import android.content.Context;

import com.quavatro.cyvozo.business.link.DeepLinkRouter;
import com.quavatro.cyvozo.business.route.handler.AudioRoomHandler;
import com.quavatro.cyvozo.business.route.handler.ActionRouteHandler;
import com.quavatro.cyvozo.business.route.handler.ChargeHandler;
import com.quavatro.cyvozo.business.route.handler.EventRouteHandler;
import com.quavatro.cyvozo.business.route.handler.GroupChatRouteHandler;
import com.quavatro.cyvozo.business.route.handler.HomeRouteHandler;
import com.quavatro.cyvozo.business.route.handler.MengxinHandler;
import com.quavatro.cyvozo.business.route.handler.MessageListHandler;
import com.quavatro.cyvozo.business.route.handler.PersonalHomeHandler;
import com.quavatro.cyvozo.business.route.handler.PkPrivilegeRouteHandler;
import com.quavatro.cyvozo.business.route.handler.PrivateChatHandler;
import com.quavatro.cyvozo.business.route.handler.RedPacketHandler;
import com.quavatro.cyvozo.business.route.handler.UserFriendshipRouteHandler;
import com.quavatro.cyvozo.business.route.handler.WebHandler;
import com.quavatro.cyvozo.business.route.handler.ZmxyHandler;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;

/** 负责新路由的生命周期初始化等工作 */
public class RouterRegistry extends LifeCycleComponent {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onAppCreate(Application application) {
        super.onAppCreate(application);
        // Registration runs after the parent's onAppCreate has finished.
        registerRoutes();
    }

    /** 注册所有业务分组 */
    private void registerRoutes() {
        // Each call binds one route name to one handler instance, which then serves every URI
        // routed under that name.
        UriRouter.register("zmxy", new ZmxyHandler());
        UriRouter.register("audioroom", new AudioRoomHandler());
        UriRouter.register("privatemsg", new PrivateChatHandler());
        UriRouter.register("personalhome", new PersonalHomeHandler());
        UriRouter.register("charge", new ChargeHandler());
        UriRouter.register("web", new WebHandler());
        UriRouter.register("message", new MessageListHandler());
        // The name constants are read from the handler classes so each route name sits next to its
        // handler.
        UriRouter.register(MengxinHandler.MENGXIN_ROUTE, new MengxinHandler());
        UriRouter.register("hometab", new HomeRouteHandler());
        UriRouter.register(RedPacketHandler.REDPACKET_ROUTE, new RedPacketHandler());
        // Names here differ from their handler classes, for example "found" goes to
        // EventRouteHandler and "giftwall" to ActionRouteHandler.
        UriRouter.register("found", new EventRouteHandler());
        UriRouter.register("friendshipdetail", new UserFriendshipRouteHandler());
        UriRouter.register("groupchat", new GroupChatRouteHandler());
        UriRouter.register("pkmvpprivilege", new PkPrivilegeRouteHandler());
        UriRouter.register("giftwall", new ActionRouteHandler());
    }

    /**
     * Returns whichever router's result applies. The same context, full URI string and source go
     * to both routers unchanged.
     */
    public static boolean routeUrl(Context context, String allUri, String source) {
        // canHandle alone picks the path, so a URI it rejects never reaches the handlers
        // registered above.
        if (UriRouter.canHandle(allUri)) {
            AppLogger.info("kwt:使用新统跳处理");
            return UriRouter.route(context, allUri, source);
        } else {
            AppLogger.info("kwt:新统跳无法处理，使用旧统跳");
            return DeepLinkRouter.route(context, allUri, source);
        }
    }
}
