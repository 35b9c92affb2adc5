/*
 * Declares the Retrofit endpoints for red packets: fetching the send check config, verifying a
 * phone, sending a red packet or a gift-back red packet, opening one, announcing the next one,
 * listing other rooms, querying a packet and fetching receive details. Every method returns an
 * RxJava Observable that wraps an ApiBaseResult or an ApiDataResult. Request bodies are parameter
 * classes nested in RedPacketRepository.
 */
package com.quavatro.cyvozo.business.room.redpacket.repo

import com.galleza.android.network.ApiBaseResult
import com.galleza.android.network.ApiDataResult
import com.galleza.android.network.ApiUrl
import com.quavatro.cyvozo.business.room.redpacket.repo.RedPacketRepository.NoticeNextRedPacketParam
import com.quavatro.cyvozo.business.room.redpacket.repo.RedPacketRepository.OpenRedPacketParam
import com.quavatro.cyvozo.business.room.redpacket.repo.RedPacketRepository.SendGiftBackRedPacketParam
import com.quavatro.cyvozo.business.room.redpacket.repo.RedPacketRepository.SendRedPacketParam
import com.quavatro.cyvozo.business.room.redpacket.repo.RedPacketRepository.VerifyPhoneParam
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.OtherRedPacketRoomModel
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketConfigModel
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketReceiveDetailModel
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.RedPacketResultModel
import com.quavatro.cyvozo.business.room.redpacket.repo.entity.SendGiftBackRedPacketModel

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * @Description: 红包相关接口
 */
@ApiUrl(url = "App")
interface RedPacketApi {

    /**
     * This is a plain GET with no parameters, and its payload is parsed into RedPacketConfigModel
     * inside ApiDataResult.
     */
    @GET("/api/red_packet/send_check")
    fun getSendCheckConfig(): Observable<ApiDataResult<RedPacketConfigModel>>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/user/account/verify")
    fun verifyPhone(@Body param: VerifyPhoneParam): Observable<ApiBaseResult>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/red_packet/send")
    fun sendRedPacket(@Body param: SendRedPacketParam): Observable<ApiBaseResult>

    /**
     * Unlike sendRedPacket, this send path returns a typed SendGiftBackRedPacketModel payload
     * instead of a bare ApiBaseResult.
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/red_packet/send_gift")
    fun sendGiftBackRedPacket(@Body param: SendGiftBackRedPacketParam): Observable<ApiDataResult<SendGiftBackRedPacketModel>>

    /**
     * openRedPacket and queryRedPacket both produce RedPacketResultModel. Opening sends a POST
     * body, while querying passes live id, packet id and room token as URL query parameters.
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/red_packet/open")
    fun openRedPacket(@Body param: OpenRedPacketParam): Observable<ApiDataResult<RedPacketResultModel>>

    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/red_packet/notice")
    fun notifyNextRedPacket(@Body param: NoticeNextRedPacketParam): Observable<ApiBaseResult>

    /**
     * Both ids are sent as the query parameters live_id and packet_id, and the result is a list of
     * OtherRedPacketRoomModel.
     */
    @GET("/api/red_packet/red_packet_room")
    fun getRedPacketRoom(@Query("live_id") liveId: String, @Query("packet_id") packetId: String): Observable<ApiDataResult<ArrayList<OtherRedPacketRoomModel>>>

    @GET("/api/red_packet/query_red_packet")
    fun queryRedPacket(@Query("live_id") liveId: String, @Query("packet_id") packetId: String, @Query("room_token") roomToken: String): Observable<ApiDataResult<RedPacketResultModel>>

    /**
     * This reuses OpenRedPacketParam as its body, so the same parameter object that opens a packet
     * also identifies it for the receive detail lookup.
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/api/red_packet/receive_detail")
    fun getReceiveDetail(@Body param: OpenRedPacketParam): Observable<ApiDataResult<RedPacketReceiveDetailModel>>
}
