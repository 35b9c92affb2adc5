/*
 * Turns link strings into in-app navigation. route is the entry point. Custom blive links go to
 * routeUri, which reads the pname query value, falling back to live and then to user plus type,
 * and calls navigation helpers directly. Web links open in the in-app browser. buildPushIntent
 * reads the same parameters from a push payload's link, but it builds an Intent for the push
 * transit activity instead of navigating, and names the real target screen in an extra. The parse
 * helpers turn missing or non-numeric query values into fixed ints so the switches can compare
 * them.
 */
package com.quavatro.cyvozo.business.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.router.UriRouter;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.CharSequenceUtils;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.business.commercial.util.AppInstallUtils;
import com.quavatro.cyvozo.business.imchat.activity.IMChatContactsActivity;
import com.quavatro.cyvozo.business.imchat.activity.IMGreetActivity;
import com.quavatro.cyvozo.business.main.ui.MainActivity;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.business.push.passthrough.PushTransActivity;
import com.quavatro.cyvozo.business.room.util.StringCallDispatch;
import com.quavatro.cyvozo.business.user.account.UserProfileActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserInfoEditNewActivity;
import com.quavatro.cyvozo.business.user.account.ui.UserSettingActivity;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackManager;
import com.quavatro.cyvozo.business.user.follow.ui.UserListActivity;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.helper2.UriSchemes;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.log.StartupTracker;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.message.MessageService;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.search.ui.SearchActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 深度链接路由解析
 */

public class DeepLinkRouter {


    /**
     * 经过路由映射
     */
    public static boolean route(Context context, String link, String defaultFromParam) {


        // A null context or empty link cannot be routed, so the caller gets false before any
        // scheme check.
        if (context == null || StringUtils.isEmpty(link)) {
            return false;
        }

        // The scheme checks run in this order, so a link accepted by the blive check never reaches
        // the others. Shopping links go to the external app only when that package is installed;
        // otherwise they fall through to the http check.
        if (UriSchemes.isBliveLink(link)) {
            //blive://?pname=xxx&param1=aaa&param2=bbb
            return routeUri(context, link, defaultFromParam);
        } else if (UriSchemes.isTaobaoLink(link) && AppInstallUtils.isAppInstalled(context, "com.taobao.taobao")) {
            //淘宝
            DMGT.openUriViewNewTask(context, link);
            // The link is handed to the installed app, and false is returned to the caller.
            return false;
        } else if (UriSchemes.isTmallLink(link) && AppInstallUtils.isAppInstalled(context, "com.taobao.taobao")) {
            //天猫
            DMGT.openUriViewNewTask(context, link);
            return false;
        } else if (UriSchemes.isHttpLink(link)) {
            // Any http link that reaches here opens in the in-app browser and counts as handled.
            openWebLink(context, link, defaultFromParam);
            return true;
        } else {
            return false;
        }
    }

    /**
     * uri中有没有pname参数
     */
    private static boolean hasPnameParam(String link) {
        // getQueryParameter returns null for an absent parameter, which counts as empty here, so
        // the result is true only for a non-empty pname value.
        Uri uri = Uri.parse(link);
        String pname = uri.getQueryParameter("pname");
        return !CharSequenceUtils.isEmpty((CharSequence) pname);
    }

    //链接是否是 blive开头
    private static boolean isBliveLink(String link) {
        // Only the prefix is tested, so any text starting with blive passes, with or without
        // "://".
        return !CharSequenceUtils.isEmpty((CharSequence) link) && link.startsWith("blive");
    }

    /**
     * blive://pname=xxx&aaaa=bbb
     * blive://?pname=xxx&aaaa=bbb
     * <p/>
     * blive://pname=xxx&aaa=bbb&from=XML
     * <p/>
     * blive是自定义协议解析不正确
     */
    public static Uri toUri(String link) {
        if (isBliveLink(link) && !hasPnameParam(link)) {
            return Uri.parse(link.replace("blive://", "blive://?"));
        }

        return Uri.parse(link);
    }

    /**
     * 标准化一下
     */
    public static String normalizeLink(String link) {
        String realLink = link;
        if (link.startsWith("blive") && !link.contains("blive://?")) {
            realLink = link.replace("blive://", "blive://?");
        }

        return realLink;
    }

    /**
     * @return 是否已被拦截路由
     */
    public static boolean routeUri(Context context, String link, String defaultFromParam) {

        // Same guard as route, since routeUri is public and may be called directly with any link.
        if (context == null || StringUtils.isEmpty(link)) {
            return false;
        }

        // toUri first repairs a blive link missing its "?", so every getQueryParameter call below
        // reads the real query.
        Uri uri = toUri(link);
        final String pname = uri.getQueryParameter("pname");
        String from = uri.getQueryParameter("from"); // 处理from
        final String option = uri.getQueryParameter("option");
        // A missing or empty from in the link is replaced by the caller's default, and that value
        // is passed on to the room, web and dispatcher targets.
        if (TextUtils.isEmpty(from)) {
            from = defaultFromParam;
        }
        // from is reassigned above, so it is not effectively final; the anonymous callback below
        // captures this copy instead.
        final String fromCopy = from;
        UriRouter uriRouter = null;

        if (uriRouter != null && uriRouter.canHandle(pname)) {
            uriRouter.dispatch(context, pname, uri, from);

            return true;
        }

        // These parameters are read up front whatever pname is, and most are used by only one
        // branch.
        final String live = uri.getQueryParameter("live");
        final String audioLiveId = uri.getQueryParameter("audioliveid"); //语聊房间id
        final String audioUser = uri.getQueryParameter("audiouser");

        final String productid = uri.getQueryParameter("productid");
        final String money = uri.getQueryParameter("money");
        final String num = uri.getQueryParameter("num");
        final String record = uri.getQueryParameter("record");
        final String user = uri.getQueryParameter("user");
        final String tabKey = uri.getQueryParameter("tab_key");
        final String feedId = uri.getQueryParameter("feedid");

        String flag = uri.getQueryParameter("flag");
        String sicretFeedId = uri.getQueryParameter("feedId");
        // parseUserId maps a missing or non-numeric value to -1, which the branches below treat as
        // no user.
        int userId = parseUserId(user);
        int auidoUserId = parseUserId(audioUser);


        //话题参数
        String topic = uri.getQueryParameter("topic");

        //私信类型 msgtype
        String msgtype = uri.getQueryParameter("msgtype");
        // Example: msgtype "2" becomes 0, while "1", a missing value or any other text becomes 1.
        int msgType = parseMsgType(msgtype);

        String tab = uri.getQueryParameter("tab");

        // Precedence: a non-empty pname wins. live is checked only without pname, and a valid user
        // id with a type is used only when both are absent.
        if (!StringUtils.isEmpty(pname)) {
            final Context finalContext = context;
            switch (pname) {
                // Cases that break instead of returning reach the shared return true after the
                // switch.
                case "livestream": // 房间
                    break;

                case "audioroom":
                    if (!StringUtils.isEmpty(audioLiveId)) {

                        String finalPage = uri.getQueryParameter("finalpage");
                        int shareUid = 0;
                        // A missing share_uid gives Integer.parseInt(null), which throws
                        // NumberFormatException just like non-numeric text, so shareUid stays 0 in
                        // both cases.
                        try {
                            shareUid = Integer.parseInt(uri.getQueryParameter("share_uid"));
                        } catch (NumberFormatException e) {
                        }
                        boolean homePage = "home".equalsIgnoreCase(finalPage);
                        int finalShareUid = shareUid;
                        // The callback receives a liveId and enters that room. It passes the
                        // link's option value as owner_id, the from value looked up through
                        // FromRegistry, and the captured share id.
                        StringCallDispatch.invokeIfNotEmpty(new StringCallDispatch.StringCallback() {
                            @Override
                            public void accept(String liveId) {
                                Bundle options = new Bundle();
                                options.putString("owner_id", option);
                                DMGT.enterRoomByLiveId(finalContext, liveId, FromRegistry.INSTANCE.getByValue(fromCopy), finalShareUid, options);
                            }
                        }, audioLiveId, auidoUserId);

                    }
                    // The link counts as handled even when audioliveid is empty and nothing is
                    // opened.
                    return true;


                case "wake":
                    String channel = uri.getQueryParameter("channel");
                    // channel is null when the link has none, and it is passed on as read.
                    StartupTracker.trackStartupWithChannel(3, channel);
                    break;

                case "recommend":
                    // The whole original link, not the normalized one, is handed to the main
                    // screen.
                    DMGT.openMainFromPush(context, link);
                    break;

                //热门tab
                case "hallhot":
                    // Each hall case passes a fixed tab code to openMainToHall. buildPushIntent
                    // uses the same codes for push_to_hall, so the two must change together.
                    DMGT.openMainToHall(context, 4);
                    return true;

                //关注tab
                case "hallfollow":
                    DMGT.openMainToHall(context, 7);
                    return true;

                //发现tab
                case "halldiscovery":
                    DMGT.openMainToHall(context, 21);
                    return true;

                //新人tab
                case "hallnew":
                    DMGT.openMainToHall(context, 8);
                    return true;

                //个人中心tab
                case "personalcenter":
                    DMGT.openMainToHall(context, 13);
                    return true;


                //个人主页
                case "personalhome":
                    // A missing or bad user value leaves userId at -1, so nothing opens, yet the
                    // link is still reported as handled.
                    if (userId != -1) {
                        DMGT.openUserProfileFrom(context, userId, "web");
                    }
                    return true;

                //搜索
                case "search":
                    DMGT.searchByKeyword(context, "");
                    return true;

                //编辑个人资料
                case "profileedit":
                    DMGT.openUserInfoEdit(context, "", "uc");
                    return true;

                //我的钱包
                case "myincome":
                    DMGT.openMyGain(context);
                    return true;

                //小象币充值
                case "charge":
                    // No screen is opened here; the charge request is sent as a tagged message
                    // through MessageService.
                    ServiceCenter.get(MessageService.class).sendWithTag(context, "uc", "click_charge");
                    return true;

                //设置
                case "setting":
                    DMGT.openUserSetting(context);
                    return true;

                //消息列表
                case "message":
                    // Only the exact string "2" selects the greeting list; a missing or different
                    // tab value opens the contacts list.
                    if ("2".equals(tab)) {//招呼
                        DMGT.openIMGreet(context, "push");
                    } else {
                        DMGT.openIMChatContacts(context, "push", "0");
                    }
                    return true;

                //私信房
                case "privatemsg":
                    // msgType comes from parseMsgType, and userId may be -1 when the link has no
                    // valid user.
                    BlackManager.getInstance().gotoChatRoom(context, userId, msgType);
                    return true;

                //粉丝列表
                case "fans":
                    // Both list cases use the logged-in user's uid, never the user value from the
                    // link.
                    DMGT.openUserList(context, "type_fans", UserManager.getInstance().getUid());
                    return true;

                //关注列表
                case "following":
                    DMGT.openUserList(context, "type_follows", UserManager.getInstance().getUid());
                    return true;

                //话题详情
                case "topicDetail": {
                    String topicId = uri.getQueryParameter("topicId");
                    String topicName = uri.getQueryParameter("topicName");
                    return true;
                }

                // These names are reported as handled without any navigation.
                case "rn":
                case "rn_ranklist":
                case "rn_favor":
                case "recent":
                    break;


                case "customerservice":
                    DMGT.stubHome(context);
                    return true;

                case "tab":
                    DMGT.openMainHallTab(context, tabKey);
                    return true;

                case "web":
                    // url is read as a single query value, so any query of its own must be
                    // percent-encoded inside the link or its pairs split off as separate
                    // parameters.
                    String weblink = uri.getQueryParameter("url");
                    if (UriSchemes.isHttpLink(weblink)) {
                        WebKitParam param = null;
                        // The one-argument WebKitParam is used only when the url's host matches
                        // the domain list. An empty list, a non-matching host or an exception
                        // during the check all give the two-argument form with false.
                        ArrayList<String> domains = TemplateManager.getInstance().getSafeWebDomains();
                        if (!CollectionUtils.isEmpty(domains)) {
                            try {
                                if (isHostInDomains(weblink, domains)) {
                                    param = new WebKitParam(weblink);
                                }
                            } catch (Exception e) {
                                param = new WebKitParam(weblink, false);
                                e.printStackTrace();
                            }
                        }
                        if (param == null) {
                            param = new WebKitParam(weblink, false);
                        }
                        // The resolved from value, taken from the link or the caller's default, is
                        // attached to whichever param was built.
                        param.setFrom(from);
                        InKeWebActivity.openLink(context, param);
                    }
                    // true is returned even when url is not an http link and nothing opens.
                    return true;
                case "taxesIdentityAuthentication":
                    // This case falls out of the switch to the shared return true.
                    DMGT.openUploadAuth(finalContext);
                    break;

                case "none":
                default:
                    // "none" and any unknown pname report not handled, so the caller can try
                    // something else.
                    return false;
            }
            return true;
        } else if (!StringUtils.isEmpty(live)) {
            // live is passed as read, with the web source taken from FromRegistry.
            DMGT.openLiveRoom(context, live, FromRegistry.INSTANCE.getWeb());
            return true;
        } else if (userId != -1) {
            // A missing or non-numeric type gives -1 and ends routing with false.
            int type = parseTypeCode(uri.getQueryParameter("type"));
            if (type == -1) {
                return false;
            }

            boolean result = true;
            // Only 0, 1, 4 and 5 are handled here. Other codes, such as 3, which buildPushIntent
            // does handle, return false.
            switch (type) {
                case 0:
                case 1: // 推给主站，在主站处理
                    DMGT.openMainFromPush(context, link);
                    break;
                case 4:
                    DMGT.openMainToHall(context, 4);
                    break;
                case 5:
                    // 跳转到个人主页
                    DMGT.openUserProfileDefault(context, userId);
                    break;
                default:
                    result = false;
                    break;
            }

            return result;
        }

        return false;
    }

    private static boolean isHostInDomains(String link, ArrayList<String> domains) {
        // getHost returns null for a link with no host, and TextUtils.isEmpty treats null as
        // empty.
        String host = Uri.parse(link).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Both sides are lowercased with Locale.US so the comparison ignores case without
        // locale-specific rules.
        host = host.toLowerCase(Locale.US);
        for (String domain : domains) {
            // Empty entries in the list are skipped.
            if (TextUtils.isEmpty(domain)) {
                continue;
            }
            String d = domain.toLowerCase(Locale.US);
            // A host matches a domain exactly or as a subdomain, and the required dot keeps a
            // suffix from matching inside a label. Example: domain "example.com" matches
            // "example.com" and "m.example.com" but not "badexample.com".
            if (host.equals(d) || host.endsWith("." + d)) {
                return true;
            }
        }
        return false;
    }

    private static void openWebLink(Context context, String link, String defaultFromParam) {
        // A switch on a String throws NullPointerException for null, so defaultFromParam must be
        // non-null here; route passes it through unchanged.
        switch (defaultFromParam) {
            case "ticker":
                // For the "ticker" source, the link becomes a RequestParams with new=1 added. The
                // WebKitParam is then built from an empty string plus those params instead of from
                // the plain link.
                RequestParams params = new RequestParams(link);
                params.addParam("new", 1);
                WebKitParam p = new WebKitParam("", params);
                p.setFrom(defaultFromParam);
                InKeWebActivity.openLink(context, p);
                break;
            default:
                // Every other source opens the link as given.
                WebKitParam param = new WebKitParam(link);
                param.setFrom(defaultFromParam);
                InKeWebActivity.openLink(context, param);
                break;
        }
    }


    public static int parseTypeCode(String typeStr) {
        // Returns -1 for empty or non-numeric input, and callers treat -1 as no type. Example: "5"
        // gives 5, while "5a" gives -1.
        if (StringUtils.isEmpty(typeStr)) {
            return -1;
        }
        try {
            return Integer.parseInt(typeStr);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Same rules as parseTypeCode; a number beyond int range also throws and gives -1.
     */
    public static int parseUserId(String userStr) {
        if (StringUtils.isEmpty(userStr)) {
            return -1;
        }
        try {
            return Integer.parseInt(userStr);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int parseMsgType(String msgtype) {
        // Defaults to 1, and only the value 2 maps to 0. So "2" gives 0, while "1", "7" or "x"
        // give 1.
        if (StringUtils.isEmpty(msgtype)) {
            return 1;
        }
        try {
            int type = Integer.parseInt(msgtype);
            if (type == 1) {
                return 1;
            }
            if (type == 2) {
                return 0;
            }

            return 1;
        } catch (Exception e) {
            return 1;
        }
    }

    public static String getUrlParam(String url, String paramName) {
        // The result starts as "" but becomes null when the parameter is absent, since
        // getQueryParameter returns null then. Only empty input or an exception leaves "".
        String from = "";
        try {
            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(paramName)) {
                return "";
            }
            if (!url.contains("//?")) {
                url = url.replace("//", "//?");
            }
            Uri uri = Uri.parse(url);
            from = uri.getQueryParameter(paramName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return from;
    }

    /**
     * 构建推送路由的intent
     */
    public static Intent buildPushIntent(Context context, PushModel model) {
        // A null model leaves link null, which the guard below turns into a null result.
        String link = null;
        if (model != null) {
            link = model.link;
        }
        if (context == null || StringUtils.isEmpty(link)) {
            return null;
        }
        Intent intent = null;
        String weblink;
        // Web links skip parameter parsing. The intent goes to PushTransActivity with the
        // browser's class name in PUSH_TO_WHERE and the WebKitParam in WEBKIT_PARAMS.
        if (UriSchemes.isHttpLink(link)) {
            WebKitParam param = new WebKitParam(link);
            intent = new Intent(context, PushTransActivity.class);
            intent.putExtra("PUSH_TO_WHERE", InKeWebActivity.class.getCanonicalName());
            Bundle bundle = new Bundle();
            bundle.putSerializable("WEBKIT_PARAMS", param);
            intent.putExtras(bundle);
            // This path returns before the shared step at the end, so the model is attached here
            // and no data Uri is set.
            intent.putExtra("PUSH_MODEL", model);
            return intent;
        }

        // replaceFirst inserts "?" after the first "//" only. The rewritten link is also what goes
        // into user_from_push and into the intent data below.
        if (!link.contains("//?")) {
            link = link.replaceFirst("//", "//?");
        }
        Uri uri = Uri.parse(link);
        final String pname = uri.getQueryParameter("pname");
        final String live = uri.getQueryParameter("live");

        final String user = uri.getQueryParameter("user");

        int userId = parseUserId(user);
        final String record = uri.getQueryParameter("record");
        final String topic = uri.getQueryParameter("topic");

        String msgtype = uri.getQueryParameter("msgtype");
        int msgType = parseMsgType(msgtype);

        final String feedId = uri.getQueryParameter("feedid");

        final String tab = uri.getQueryParameter("tab");
        final String tabKey = uri.getQueryParameter("tabKey");
        final String feedid = uri.getQueryParameter("feedid");
        // Same precedence as routeUri for pname and user, but there is no live branch here, so a
        // live-only link yields null.
        if (!StringUtils.isEmpty(pname)) {
            switch (pname) {
                case "audioroom":
                case "recommend":
                    // Every target is reached through PushTransActivity. PUSH_TO_WHERE names the
                    // screen class by its canonical name, and the other extras carry that screen's
                    // arguments.
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                    intent.putExtra("user_from_push", link);
                    break;
                case "hallhot":
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                    intent.putExtra("user_from_push", link);
                    // push_to_hall carries the same tab codes that routeUri passes to
                    // openMainToHall.
                    intent.putExtra("push_to_hall", 4);
                    break;
                case "hallfollow":
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                    intent.putExtra("user_from_push", link);
                    intent.putExtra("push_to_hall", 7);
                    break;
                case "halldiscovery":
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                    intent.putExtra("user_from_push", link);
                    intent.putExtra("push_to_hall", 21);
                    break;
                case "hallnew":
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                    intent.putExtra("user_from_push", link);
                    intent.putExtra("push_to_hall", 8);
                    break;
                case "personalcenter":
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                    intent.putExtra("user_from_push", link);
                    intent.putExtra("push_to_hall", 13);
                    break;
                case "personalhome":
                    // Without a valid user, the intent stays null.
                    if (userId != -1) {
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", UserProfileActivity.class.getCanonicalName());
                        intent.putExtra("user_id", userId);
                        intent.putExtra("from_private_chat", false);
                        intent.putExtra("source_from", "push");
                    }
                    break;

                //搜索
                case "search":
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", SearchActivity.class.getCanonicalName());
                    intent.putExtra("extra_keyword", "");
                    intent.putExtra("extra_from", "push");
                    break;
                //编辑个人资料
                case "profileedit":
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", UserInfoEditNewActivity.class.getCanonicalName());
                    intent.putExtra("transforImageUrlFromLocal", "");
                    intent.putExtra("from", "push");
                    break;

                //小象币充值
                case "charge":
                    // Unlike the other cases, this one sets no PUSH_TO_WHERE, only extra_enter.
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("extra_enter", "uc");
                    break;

                //设置
                case "setting":
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", UserSettingActivity.class.getCanonicalName());
                    break;

                //消息列表
                case "message":
                    if ("2".equals(tab)) {//招呼
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", IMGreetActivity.class.getCanonicalName());
                        intent.putExtra("pv_enter", "push");
                    } else {//消息列表
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", IMChatContactsActivity.class.getCanonicalName());
                        intent.putExtra("pv_enter", "push");
                        intent.putExtra("pv_sub", "0");
                    }
                    break;

                //粉丝列表
                case "fans":
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", UserListActivity.class.getCanonicalName());
                    intent.putExtra("friend_type", "type_fans");
                    // The list belongs to the logged-in user, not to the user in the link.
                    intent.putExtra("userid", UserManager.getInstance().getUid());
                    break;

                //关注列表
                case "following":
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", UserListActivity.class.getCanonicalName());
                    intent.putExtra("friend_type", "type_follows");
                    intent.putExtra("userid", UserManager.getInstance().getUid());
                    break;

                case "web":
                    weblink = uri.getQueryParameter("url");
                    if (UriSchemes.isHttpLink(weblink)) {
                        WebKitParam param = new WebKitParam(weblink);
                        intent = new Intent(context, PushTransActivity.class);
                        intent.putExtra("PUSH_TO_WHERE", InKeWebActivity.class.getCanonicalName());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("WEBKIT_PARAMS", param);
                        intent.putExtras(bundle);
                        // Only this case adds FLAG_ACTIVITY_NEW_TASK, and only when the context is
                        // not an Activity.
                        if (!(context instanceof Activity)) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    }
                    break;

                case "none":
                default:
                    // Unknown names and "none" give null, which is what the caller receives.
                    intent = null;
                    break;
            }
        } else if (userId != -1) {
            int type = parseTypeCode(uri.getQueryParameter("type"));
            // A -1 type still reaches the switch below and lands in its default, which also leaves
            // intent null.
            if (type == -1) {
                intent = null;
            }
            // Codes 0 and 1 build the same main-screen intent; 3 opens the fans list, 4 the hall
            // with code 4, and 5 the profile of userId.
            switch (type) {
                case 0:
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                    intent.putExtra("user_from_push", link);
                    break;
                case 1: // 推给主站，在主站处理
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                    intent.putExtra("user_from_push", link);

                    break;
                // 粉丝接口，跳转到粉丝页面
                case 3:
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", UserListActivity.class.getCanonicalName());
                    intent.putExtra("friend_type", "type_fans");
                    intent.putExtra("userid", UserManager.getInstance().getUid());
                    break;
                // 跳转到热门tab
                case 4:
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", MainActivity.class.getCanonicalName());
                    intent.putExtra("user_from_push", link);
                    intent.putExtra("push_to_hall", 4);
                    break;

                case 5:
                    // 跳转到个人主页
                    intent = new Intent(context, PushTransActivity.class);
                    intent.putExtra("PUSH_TO_WHERE", UserProfileActivity.class.getCanonicalName());
                    intent.putExtra("user_id", userId);
                    intent.putExtra("source_from", "push");
                    intent.putExtra("from_private_chat", false);
                    break;
                default:
                    intent = null;
                    break;
            }
        }

        // Every non-null intent from the pname or user branches carries the original PushModel and
        // the rewritten link as its data Uri.
        if (intent != null) {
            intent.putExtra("PUSH_MODEL", model); // 原始数据带到路由
            intent.setData(Uri.parse(link));
        }

        return intent;
    }


}
