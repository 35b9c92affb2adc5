/*
 * Builds and posts two room-password requests: one asks whether a live room is locked and needs a
 * password, the other checks a typed password. Each public method fills a parameter object and
 * hands it to RxHttp.requestPost, along with a response handler bound to the matching model class
 * and the caller's callback. The object's annotation supplies the service path and the URL
 * builder. The resulting Observable is returned to the caller.
 */
package com.quavatro.cyvozo.business.audio.lock;

import com.quavatro.cyvozo.business.audio.lock.pojo.GetRoomPsw;
import com.quavatro.cyvozo.business.audio.lock.pojo.JudgeRoomPsw;
import com.quavatro.cyvozo.mechanism.http.RxHttp;
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler;
import com.quavatro.cyvozo.mechanism.http.build.InKeJsonDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;

import rx.Observable;

public class LockRoomModel {

	/**
	 * The annotation ties this parameter type to its service path and builder; its fields carry
	 * the values that getRoomPsw copies in.
	 */
	@UrlBuilder.RequestInfo(path = "App_HOST/room_oper_buz/RoomOperBuzService/GetRoomPsw", builder = InKeJsonDefaultURLBuilder.class)
	public static final class GetRoomPswParam extends ParamEntity {
		int userid;
		String liveid;
	}

	public static Observable<ModelResponseHandler<GetRoomPsw>> getRoomPsw(int userid, String liveid,
																	 HttpCallback<ModelResponseHandler<GetRoomPsw>> httpCallback) {
		GetRoomPswParam param = new GetRoomPswParam();
		param.userid = userid;
		param.liveid = liveid;
		return RxHttp.requestPost(param, new ModelResponseHandler<>(GetRoomPsw.class), httpCallback, (byte) 0);
	}

	/**
	 * Same pattern as GetRoomPswParam, with the typed password added as a third field.
	 */
	@UrlBuilder.RequestInfo(path = "App_HOST/room_oper_buz/RoomOperBuzService/JudgeRoomPsw", builder = InKeJsonDefaultURLBuilder.class)
	public static final class JudgeRoomPswParam extends ParamEntity {
		int userid;
		String liveid;
		String inputPassword;
	}

	public static Observable<ModelResponseHandler<JudgeRoomPsw>> judgeRoomPsw(int userid, String liveid,
																		 String inputPassword,
																		 HttpCallback<ModelResponseHandler<JudgeRoomPsw>> httpCallback) {
		JudgeRoomPswParam param = new JudgeRoomPswParam();
		param.userid = userid;
		param.liveid = liveid;
		// The password is passed on exactly as given; no length or digit check happens here.
		param.inputPassword = inputPassword;
		return RxHttp.requestPost(param, new ModelResponseHandler<>(JudgeRoomPsw.class), httpCallback, (byte) 0);
	}

}
