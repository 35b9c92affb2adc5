/*
 * Wraps the red-packet HTTP endpoints and the phone verification that comes before claiming. Every
 * method except the phone code request calls ApiServiceCreator.create for RedPacketApi and passes
 * the resulting stream through HttpTransformer. Phone-based calls share one preparation path: the
 * number is RSA-encrypted and hex-encoded, and a secret is derived from its UTF-8 bytes. For the
 * code request, a region is also chosen from the number's prefix. The query and open calls attach
 * the club token, read fresh on each call. The phone code request returns an RxJava 1 stream from
 * PhoneLoginCtrl, while every other method returns an RxJava 2 stream.
 */
package com.quavatro.cyvozo.business.room.redpacket.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiServiceCreator
import com.galleza.android.network.HttpTransformer
import com.quavatro.cyvozo.base.utils.GlobalContext
import com.quavatro.cyvozo.base.utils.ProguardKeep
import com.quavatro.cyvozo.base.utils.codec.Hex
import com.quavatro.cyvozo.base.utils.crypto.RsaUtils
import com.quavatro.cyvozo.business.audio.club.ClubManagerInstance
import com.quavatro.cyvozo.business.login.model.PhoneLoginCtrl
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.OtherRedPacketRoomModel
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketConfigModel
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketReceiveDetailModel
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketResultModel
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.SendGiftBackRedPacketModel
import com.quavatro.cyvozo.business.user.account.entity.PhoneVoiceCodeModel
import com.quavatro.cyvozo.common.util.EncodeUtils
import com.quavatro.cyvozo.logger.AppLogger
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse
import io.reactivex.Observable

/**
 * Holds no fields, so its methods need no setup or call order, and each one builds its request
 * from its arguments alone.
 */
object RedPacketRepository {

    /**
     * 发送手机验证码
     */
    fun sendPhoneVoiceCode(phone: String, source: String): rx.Observable<ModelHttpResponse<PhoneVoiceCodeModel>> =
            PhoneLoginCtrl.requestPhoneCode(null, encryptPhone(phone), getPhoneRegion(phone), getSecret(phone), source)

    /**
     * 对手机号加密
     *
     * @param phone 待加密的手机号
     * @return 返回加密后的手机号，加密失败时返回原手机号
     */
    private fun encryptPhone(phone: String): String =
            try {
                // The key file is read from the app's assets on every call, and a missing or
                // malformed file throws into the catch below.
                val pubKey = RsaUtils.loadPublicKey(GlobalContext.getApplication().resources.assets.open("rsa_public_key.pem"))
                // Phone bytes here use the platform default charset, while getSecret names UTF-8;
                // for a number made only of ASCII digits both give the same bytes. The cipher
                // output is hex-encoded so it can travel as a string field.
                Hex.encodeHexString(RsaUtils.encryptByPublicKey(phone.toByteArray(), pubKey))
            } catch (e: Exception) {
                // Any failure, whether from loading the asset or from encrypting, is logged rather
                // than rethrown, so callers never receive an exception from this step.
                AppLogger.e("手机号码加密失败, errMsg: ${e.message}")
                // On failure the unencrypted number is returned, so the phone field of a request
                // may carry either the encrypted or the plain form.
                phone
            }

    /**
     * 由手机号生成 secret
     *
     * @param phone 手机号
     */
    private fun getSecret(phone: String): String = EncodeUtils.encodeBytes(phone.toByteArray(charset("UTF-8")))

    private fun getPhoneRegion(phone: String): String {
        // Only a literal "86" prefix gives "cn": "8613800000000" yields "cn", while "13800000000"
        // without the country code, or "447700900000", yields "other".
        return if (phone.startsWith("86")) "cn" else "other"
    }

    /**
     * 验证手机号码
     */
    fun verifyPhone(code: String?, requestId: String, phone: String, packetId: String?, live_id: String?): Observable<ApiBaseResult> {
        // The same plaintext number feeds both encryptPhone and getSecret, so the phone and secret
        // fields always describe one number. A null code, packetId or live_id is placed into the
        // body unchanged.
        return ApiServiceCreator.create(RedPacketApi::class.java).verifyPhone(
                VerifyPhoneParam(
                        code = code,
                        request_id = requestId,
                        phone = encryptPhone(phone),
                        secret = getSecret(phone),
                        packet_id = packetId,
                        live_id = live_id
                )).compose(HttpTransformer())
    }

    /**
     * 查询红包
     */
    fun queryRedPacket(liveId: String, redPacketId: String): Observable<ApiDataResult<RedPacketResultModel>> =
            ApiServiceCreator.create(RedPacketApi::class.java)
                    .queryRedPacket(liveId, redPacketId, getClubToken()).compose(HttpTransformer())

    /**
     * 拆红包
     */
    fun openRedPacket(liveId: String, redPacketId: String): Observable<ApiDataResult<RedPacketResultModel>> =
            ApiServiceCreator.create(RedPacketApi::class.java)
                    .openRedPacket(OpenRedPacketParam(
                            live_id = liveId,
                            packet_id = redPacketId,
                            room_token = getClubToken()
                    )).compose(HttpTransformer())

    /**
     * A null club token becomes an empty string, so the non-null room_token parameter can always
     * be filled.
     */
    private fun getClubToken() = ClubManagerInstance.getInstance().token ?: ""

    /**
     * 请求其他红包房间
     */
    fun getOtherRedPacketRooms(liveId: String, redPacketId: String): Observable<ApiDataResult<ArrayList<OtherRedPacketRoomModel>>> =
            ApiServiceCreator.create(RedPacketApi::class.java).getRedPacketRoom(liveId, redPacketId).compose(HttpTransformer())

    /**
     * 通知下一个红包
     */
    fun noticeNextRedPacket(liveId: String, curRedPacketId: String, redPacketId: String): Observable<ApiBaseResult> =
            ApiServiceCreator.create(RedPacketApi::class.java)
                    .notifyNextRedPacket(NoticeNextRedPacketParam(
                            cur_packet_id = curRedPacketId,
                            packet_id = redPacketId,
                            live_id = liveId
                    )).compose(HttpTransformer())

    /**
     * 发送回礼红包
     */
    fun sendGiftBackRedPacket(giftId: Int, redPacketId: String, liveId: String): Observable<ApiDataResult<SendGiftBackRedPacketModel>> =
            ApiServiceCreator.create(RedPacketApi::class.java)
                    .sendGiftBackRedPacket(SendGiftBackRedPacketParam(
                            gift_id = giftId,
                            packet_id = redPacketId,
                            live_id = liveId
                    )).compose(HttpTransformer())

    /**
     * 获取领取详情
     */
    fun getReceiveDetail(liveId: String?, redPacketId: String): Observable<ApiDataResult<RedPacketReceiveDetailModel>> =
            ApiServiceCreator.create(RedPacketApi::class.java)
                    .getReceiveDetail(OpenRedPacketParam(
                            live_id = liveId,
                            packet_id = redPacketId,
                            room_token = ""
                    )).compose(HttpTransformer())

    /**
     * 获取发送红包配置
     */
    fun getRedPacketConfig(): Observable<RedPacketConfigModel> =
            ApiServiceCreator.create(RedPacketApi::class.java)
                    .getSendCheckConfig()
                    .compose(HttpTransformer())
                    .map {
                        // Unwraps the result to its data payload, so subscribers get the model
                        // rather than the wrapper. With RxJava 2, a null returned from map reaches
                        // subscribers as an error instead of an item.
                        it.data
                    }

    /**
     * 发红包
     */
    fun sendRedPacket(money: Long,
                      redPacketKind: Int,
                      redPacketType: Int,
                      count: Int,
                      duration: Int,
                      liveId: String): Observable<ApiBaseResult> =
            ApiServiceCreator.create(RedPacketApi::class.java)
                    .sendRedPacket(SendRedPacketParam(
                            money = money,
                            red_packet_kind = redPacketKind,
                            red_packet_type = redPacketType,
                            count = count,
                            duration = duration,
                            live_id = liveId
                    )).compose(HttpTransformer())

    /**
     * Request body for verifyPhone. Every field is nullable, and phone holds whatever encryptPhone
     * returned.
     */
    data class VerifyPhoneParam(var code: String?,
                                var request_id: String?,
                                var phone: String?,
                                var secret: String?,
                                var packet_id: String?,
                                var live_id: String?) : ProguardKeep

    /**
     * Request body shared by openRedPacket and getReceiveDetail. room_token receives the club
     * token in the first case and a fixed empty string in the second.
     */
    data class OpenRedPacketParam(var live_id: String?,
                                  var packet_id: String?,
                                  var room_token: String) : ProguardKeep

    /**
     * Request body for noticeNextRedPacket, pairing the current packet id with the next one. The
     * empty defaults go unused there, because every field is passed.
     */
    data class NoticeNextRedPacketParam(var cur_packet_id: String = "",
                                        var packet_id: String = "",
                                        var live_id: String = "") : ProguardKeep

    /**
     * Request body for sendGiftBackRedPacket, which sets all three fields from its own arguments.
     */
    data class SendGiftBackRedPacketParam(var gift_id: Int = 0,
                                          var packet_id: String = "",
                                          var live_id: String = "") : ProguardKeep

    /**
     * Request body for sendRedPacket. Its defaults, duration -1 and zero or empty for the rest,
     * apply only when the class is built without arguments, since sendRedPacket sets every field.
     */
    data class SendRedPacketParam(var money: Long = 0L,
                                  var red_packet_kind: Int = 0,
                                  var red_packet_type: Int = 0,
                                  var count: Int = 0,
                                  var duration: Int = -1,
                                  var live_id: String = "") : ProguardKeep
}
