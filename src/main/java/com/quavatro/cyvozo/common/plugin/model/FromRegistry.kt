/*
 * Builds a fixed table of FromEntity records keyed by their sourceName, each carrying sourceName,
 * umeng, server and tracker strings, and exposes them as named properties. Loading the object runs
 * the init block, which calls register once per entry, either with an inline lambda or with a
 * setup object cast to a FromEntity receiver function. register applies that block to a fresh
 * FromEntity and stores the result in the map. Every named property is a lazy lookup through
 * getByKey, so it resolves only after init has filled the map. Lookups of unregistered keys return
 * the "unknown" entry rather than null.
 */
package com.quavatro.cyvozo.common.plugin.model

object FromRegistry {

    /**
     * Filled only by register during init, and the object offers no other writer, so its content
     * is settled once the object is loaded. A later register with a sourceName already present
     * overwrites the earlier entry.
     */
    private var entities: MutableMap<String, FromEntity> = mutableMapOf()

    // ═══ 基础 ═══
    val unknown: FromEntity by lazy { getByKey("unknown") }

    /**
     * Lazy is required here because property initializers run in textual order and these
     * declarations sit above the init block. An eager getByKey would read an empty map and fail on
     * the "unknown" !!. Each value is computed on first access and then cached, so the key string
     * must match a registered sourceName exactly or the property resolves to the unknown entry.
     */
    val leftTop: FromEntity by lazy { getByKey("left_top") }
    val searchRoom: FromEntity by lazy { getByKey("search_room") }
    val near: FromEntity by lazy { getByKey("near") }
    val recommend: FromEntity by lazy { getByKey("recommend") }
    val feedFlow: FromEntity by lazy { getByKey("feed_flow") }
    val my: FromEntity by lazy { getByKey("my") }
    val personInfo: FromEntity by lazy { getByKey("person_info") }
    val roomMoreMyRoom: FromEntity by lazy { getByKey("room_more_my_room") }
    val firstLogin: FromEntity by lazy { getByKey("first_login") }
    val floatingView: FromEntity by lazy { getByKey("floating_view") }
    val favorite: FromEntity by lazy { getByKey("favorite") }
    val push: FromEntity by lazy { getByKey("push") }
    val homeRecommendMore: FromEntity by lazy { getByKey("home_recommend_more") }
    val follow: FromEntity by lazy { getByKey("follow") }
    val friend: FromEntity by lazy { getByKey("friend") }
    val qq: FromEntity by lazy { getByKey("qq") }
    val wechat: FromEntity by lazy { getByKey("wechat") }
    val qzone: FromEntity by lazy { getByKey("qzone") }
    val moments: FromEntity by lazy { getByKey("moments") }
    val banner: FromEntity by lazy { getByKey("banner") }
    val web: FromEntity by lazy { getByKey("web") }
    val privateMsg: FromEntity by lazy { getByKey("privatemsg") }
    private val myFans: FromEntity by lazy { getByKey("my_fans") }
    val sendgift: FromEntity by lazy { getByKey("sendgift") }
    val bubble: FromEntity by lazy { getByKey("bubble") }

    private val mine: FromEntity by lazy { getByKey("mine") }
    private val share: FromEntity by lazy { getByKey("share") }
    val shareMy: FromEntity by lazy { getByKey("share_my") }
    val slip: FromEntity by lazy { getByKey("slip") }
    val mengxin: FromEntity by lazy { getByKey("mengxin") }
    val mengxinRec: FromEntity by lazy { getByKey("mengxin_rec") }
    val homeBulletin: FromEntity by lazy { getByKey("home_bulletin") }
    val bulletinAirborneList: FromEntity by lazy { getByKey("bulletin_airborne_list") }
    val secondBulletinList: FromEntity by lazy { getByKey("second_bulletin_list") }
    val roomPk: FromEntity by lazy { getByKey("room_pk") }
    val roomBanner: FromEntity by lazy { getByKey("room_banner") }
    val roomPking: FromEntity by lazy { getByKey("room_pking") }
    val flowDispatch: FromEntity by lazy { getByKey("flow_dispatch") }
    val userInvite: FromEntity by lazy { getByKey("userinvite") }
    private val acCenter: FromEntity by lazy { getByKey("ac_center") }
    private val myGuild: FromEntity by lazy { getByKey("my_guild") }
    val unionRoom: FromEntity by lazy { getByKey("union_room") }
    val unionPlay: FromEntity by lazy { getByKey("union_play") }
    val discover: FromEntity by lazy { getByKey("discover") }
    val qrCode: FromEntity by lazy { getByKey("qr_code") }
    val vipRoom: FromEntity by lazy { getByKey("vip_room") }
    val homeAd: FromEntity by lazy { getByKey("home_ad") }
    val roomUserInfo: FromEntity by lazy { getByKey("room_user_info") }
    val roomRedPacket: FromEntity by lazy { getByKey("room_red_packet") }
    val chattingView: FromEntity by lazy { getByKey("chatting_view") }
    private val groupChatView: FromEntity by lazy { getByKey("group_chat_view") }
    // Room screen sources: a room opened from an activity page, an entry that skips the enter
    // transition, and the game-setting entry (no tracker id known: "0" as for unknown)
    val activityRoom: FromEntity by lazy { getByKey("activity_room") }
    val noTransition: FromEntity by lazy { getByKey("no_transition") }
    val gameSetting: FromEntity by lazy { getByKey("game_setting") }

    /**
     * Runs once, when the object is first touched, after entities has been created above.
     * Registration order matters only for duplicates, because a repeated sourceName keeps the last
     * registration.
     */
    init {
        // 基础
        register { sourceName = "unknown"; umeng = "unknown"; server = "unknown"; tracker = "0" }

        register { sourceName = "left_top"; umeng = "left_top"; server = "left_top"; tracker = "1" }
        // The cast is checked at runtime. If a setup object is not a function taking FromEntity as
        // receiver, a ClassCastException is thrown and object initialization fails. Inline lambdas
        // and these casts both end up in the same register call.
        register(SearchRoomSetup as (FromEntity.() -> Unit))
        register(NearSetup as (FromEntity.() -> Unit))
        register(RecommendSetup as (FromEntity.() -> Unit))
        register(FeedFlowSetup as (FromEntity.() -> Unit))
        register(MySetup as (FromEntity.() -> Unit))
        register(PersonInfoSetup as (FromEntity.() -> Unit))
        register(RoomMoreMyRoomSetup as (FromEntity.() -> Unit))
        register(FirstLoginSetup as (FromEntity.() -> Unit))
        register(FloatingViewSetup as (FromEntity.() -> Unit))
        register(FavoriteSetup as (FromEntity.() -> Unit))
        register(PushSetup as (FromEntity.() -> Unit))
        register(HomeRecommendMoreSetup as (FromEntity.() -> Unit))
        register(FollowSetup as (FromEntity.() -> Unit))
        register(FriendSetup as (FromEntity.() -> Unit))
        register(QqShareConfigurer as (FromEntity.() -> Unit))
        register { sourceName = "wechat"; umeng = "wechat"; server = "wechat"; tracker = "17" }
        register { sourceName = "qzone"; umeng = "qzone"; server = "qzone"; tracker = "18" }
        register { sourceName = "moments"; umeng = "moments"; server = "moments"; tracker = "19" }
        register { sourceName = "banner"; umeng = "banner"; server = "banner"; tracker = "20" }
        register { sourceName = "web"; umeng = "web"; server = "web"; tracker = "21" }
        register { sourceName = "privatemsg"; umeng = "privatemsg"; server = "privatemsg"; tracker = "22" }
        register { sourceName = "my_fans"; umeng = "my_fans"; server = "my_fans"; tracker = "23" }
        register { sourceName = "sendgift"; umeng = "sendgift"; server = "sendgift"; tracker = "24" }
        register { sourceName = "bubble"; umeng = "bubble"; server = "bubble"; tracker = "25" }

        register(MineSetup as (FromEntity.() -> Unit))
        register(ShareSetup as (FromEntity.() -> Unit))
        register(ShareMySetup as (FromEntity.() -> Unit))
        register(SlipSetup as (FromEntity.() -> Unit))
        register(MengxinSetup as (FromEntity.() -> Unit))
        register(MengxinRecSetup as (FromEntity.() -> Unit))
        register(RoomBannerSetup as (FromEntity.() -> Unit))
        register(HomeBulletinSetup as (FromEntity.() -> Unit))
        register(BulletinAirborneListSetup as (FromEntity.() -> Unit))
        register(SecondBulletinListSetup as (FromEntity.() -> Unit))
        register(RoomPkSetup as (FromEntity.() -> Unit))
        register(RoomPkingSetup as (FromEntity.() -> Unit))
        register(FlowDispatchSetup as (FromEntity.() -> Unit))
        register(UserInviteSetup as (FromEntity.() -> Unit))
        register(AcCenterSetup as (FromEntity.() -> Unit))
        register(MyGuildSetup as (FromEntity.() -> Unit))
        register(UnionRoomSetup as (FromEntity.() -> Unit))
        register(UnionPlaySetup as (FromEntity.() -> Unit))
        register(DiscoverSetup as (FromEntity.() -> Unit))
        register(QrCodeSetup as (FromEntity.() -> Unit))
        register(VipRoomSetup as (FromEntity.() -> Unit))
        register(HomeAdSetup as (FromEntity.() -> Unit))
        register(RoomUserInfoSetup as (FromEntity.() -> Unit))
        register(RoomRedPacketSetup as (FromEntity.() -> Unit))
        register(ChattingViewSetup as (FromEntity.() -> Unit))
        register(GroupChatViewSetup as (FromEntity.() -> Unit))
        register { sourceName = "activity_room"; umeng = "activity_room"; server = "activity_room"; tracker = "0" }
        register { sourceName = "no_transition"; umeng = "no_transition"; server = "no_transition"; tracker = "0" }
        register { sourceName = "game_setting"; umeng = "game_setting"; server = "game_setting"; tracker = "0" }
    }

    /**
     * The block must set sourceName; if it is left null, the !! throws a NullPointerException
     * while the object is initializing. The entity is stored under sourceName alone, so umeng,
     * server and tracker play no part in lookup.
     */
    private fun register(block: FromEntity.() -> Unit) {
        val e = FromEntity(); e.block(); entities[e.sourceName!!] = e
    }

    // Falls back to the "unknown" entry for unregistered keys
    fun getByKey(key: String): FromEntity = entities[key] ?: entities["unknown"]!!
    /**
     * Performs the same sourceName lookup as getByKey and does not search the umeng, server or
     * tracker values. A tracker string passed here finds an entry only when it also equals some
     * registered sourceName; otherwise it returns the unknown entry.
     */
    fun getByValue(value: String): FromEntity = getByKey(value)
}
