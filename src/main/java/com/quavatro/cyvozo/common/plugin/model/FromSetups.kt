/*
 * Per-source setup functions for FromEntity. Each object is a stateless singleton. Invoked on an
 * entity, it writes one fixed key into sourceName, umeng and server, and one fixed number, as
 * text, into tracker. All of them go through the private fill helper, so the four fields are set
 * the same way for every source. The setups only overwrite those fields and read nothing from the
 * entity. Being internal, they are reachable only from this module.
 */
package com.quavatro.cyvozo.common.plugin.model

// The entry sources registered by FromRegistry: each fills sourceName, umeng and server labels with its key
// and tracker with its numeric code, in the numbering the inline registrations of FromRegistry continue
// (unknown 0, left_top 1, ..., qq 16, wechat 17, ..., bubble 25).

private fun FromEntity.fill(key: String, trackerCode: Int) {
    // sourceName, umeng and server all receive the same key. For example, FlowDispatchSetup leaves
    // "flow_dispatch" in each of the three.
    sourceName = key
    umeng = key
    server = key
    // tracker holds the code as decimal text, not the key. For example, 38 becomes "38".
    tracker = trackerCode.toString()
}

/**
 * Each setup is an object implementing the function type. The same instance can be passed wherever
 * a (FromEntity) -> Unit is expected and called as setup(entity). invoke returns the Unit that
 * fill returns.
 */
internal object SearchRoomSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("search_room", 2)
}

internal object NearSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("near", 3)
}

internal object RecommendSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("recommend", 4)
}

internal object FeedFlowSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("feed_flow", 5)
}

internal object MySetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("my", 6)
}

internal object PersonInfoSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("person_info", 7)
}

internal object RoomMoreMyRoomSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("room_more_my_room", 8)
}

internal object FirstLoginSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("first_login", 9)
}

internal object FloatingViewSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("floating_view", 10)
}

internal object FavoriteSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("favorite", 11)
}

internal object PushSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("push", 12)
}

internal object HomeRecommendMoreSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("home_recommend_more", 13)
}

internal object FollowSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("follow", 14)
}

internal object FriendSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("friend", 15)
}

/**
 * The codes jump from 15 (friend) to 26 here. No setup in this file uses 16 through 25.
 */
internal object MineSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("mine", 26)
}

internal object ShareSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("share", 27)
}

internal object ShareMySetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("share_my", 28)
}

internal object SlipSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("slip", 29)
}

internal object MengxinSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("mengxin", 30)
}

internal object MengxinRecSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("mengxin_rec", 31)
}

internal object RoomBannerSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("room_banner", 32)
}

internal object HomeBulletinSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("home_bulletin", 33)
}

internal object BulletinAirborneListSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("bulletin_airborne_list", 34)
}

internal object SecondBulletinListSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("second_bulletin_list", 35)
}

internal object RoomPkSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("room_pk", 36)
}

internal object RoomPkingSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("room_pking", 37)
}

internal object FlowDispatchSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("flow_dispatch", 38)
}

/**
 * The key is "userinvite", with no underscore. All three labels carry exactly that string.
 */
internal object UserInviteSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("userinvite", 39)
}

internal object AcCenterSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("ac_center", 40)
}

internal object MyGuildSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("my_guild", 41)
}

internal object UnionRoomSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("union_room", 42)
}

internal object UnionPlaySetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("union_play", 43)
}

internal object DiscoverSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("discover", 44)
}

internal object QrCodeSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("qr_code", 45)
}

internal object VipRoomSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("vip_room", 46)
}

internal object HomeAdSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("home_ad", 47)
}

internal object RoomUserInfoSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("room_user_info", 48)
}

internal object RoomRedPacketSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("room_red_packet", 49)
}

internal object ChattingViewSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("chatting_view", 50)
}

/**
 * Within this file, codes run 2 to 15 and 26 to 51 with no number repeated. Each key also appears
 * once.
 */
internal object GroupChatViewSetup : (FromEntity) -> Unit {
    override fun invoke(it: FromEntity) = it.fill("group_chat_view", 51)
}
