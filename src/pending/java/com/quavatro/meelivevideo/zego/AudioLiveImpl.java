/*
 * Runs an audio-centred live room on the SDK. It initializes the SDK and logs in as either role 1,
 * which publishes and can act as mix owner, or role 2, which plays streams. It then reacts to SDK
 * callbacks by retrying, updating the shared flags in the base class and posting numeric event
 * codes to listeners on the main handler. Requests made too early are stored and replayed later.
 * doRealLogin saves the room, startPlay queues ids in mPendingList and startPublish keeps
 * pengdingPublishID. onInitSDK replays the stored login and the queued plays, and
 * onLoginCompletion replays the pending publish. mLock guards login and play setup, and mEventLock
 * guards listener access.
 */
package com.quavatro.meelivevideo.zego;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.quality.QualityAssurancePoly;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.quavatro.meelivevideo.zego.util.ZegoLog;
import com.zego.zegoavkit2.error.ZegoError;
import com.zego.zegoavkit2.mixstream.IZegoMixStreamCallback;
import com.zego.zegoavkit2.mixstream.ZegoCompleteMixStreamInfo;
import com.zego.zegoavkit2.videofilter.ZegoExternalVideoFilter;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoAudioPrepCallback2;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoAudioFrame;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

class AudioLiveImpl extends BaseLiveImpl {

	/**
	 * Stream ids asked for by startPlay before the SDK finished init or before any login attempt.
	 * onInitSDK replays them once and empties the list.
	 */
	private ArrayList<String> mPendingList=new ArrayList<>();
	/**
	 * Per stream id, the wall-clock millis when startPlay last called startPlayingStream. It is
	 * read only for the elapsed time in onPlayStateUpdate's log, and stopLinkPlay clears it.
	 */
	private HashMap<String, Long> playStartTimes = new HashMap<>();
	/**
	 * On a nonzero error the whole mix config is sent again with the next sequence number, so each
	 * failure triggers one more request. This happens only when a mixer exists and the output id
	 * is longer than 37 characters, the same test used wherever mixing is submitted.
	 */
	private IZegoMixStreamCallback mZegoMixStreamCallback = new IZegoMixStreamCallback() {
		@Override
		public void onMixStreamConfigUpdate(int errorCode, String streamID, HashMap<String, Object> orderInfo) {
			ZegoLog.i("onMixStreamConfigUpdate errorCode: " + errorCode + " streamID: " + streamID);
			if (errorCode != 0) {
				ZegoLog.i("onMixStream fail re mix mZegoLiveRoom:" + mZegoLiveRoom);
				if (mZegoStreamMixer != null && info.outputStreamId.length() > 37) {
					mZegoStreamMixer.mixStream(info, mixSeq++);
				}
			}
		}
	};


	private IZegoLivePublisherCallback mPublisherCallback = new IZegoLivePublisherCallback() {

		// Counts quality updates so that reporting and the listener event happen on every second
		// one; calls 1, 2, 3, 4 report on 2 and 4.
		private int mHeartCounter = 0;

		@Override
		public void onPublishStateUpdate(int stateCode, final String streamID, HashMap<String, Object> streamInfo) {

			Log.e("ljc","streamID:"+streamID+" pub stateCode:"+stateCode);

			// mIsPublishing is cleared before republishing because startPublish returns at once
			// while it is true.
			if (ZegoError.isMediaServerNetWorkError(stateCode) || ZegoError.isDNSResolveError(stateCode)) {
				ZegoLog.e("1 Media server connect failed or DNS error! Do republish! streamId : " + streamID);
				mIsPublishing = false;
				startPublish(streamID);
			} else {
				if (stateCode == 0) {
					ZegoLog.i("onPublishStateUpdate ok! stateCode: " + stateCode + " streamID: " + streamID);
					// On success the owner adds its own stream to the mix and resubmits the mix
					// config under the same length test.
					if (isRoomOwner) {
						addMixStream(streamID);
						if (mZegoStreamMixer != null && info.outputStreamId.length() > 37) {
							mZegoStreamMixer.mixStream(info, mixSeq++);
						}
					}
				} else {

					// Any other nonzero state ends publishing. State 9 also clears isLoginRoom, so
					// a later startPublish only stores the id as pending until a login succeeds.
					// The listener is checked again inside the runnable because it may be cleared
					// before the main thread runs it.
					mIsPublishing = false;
					if (stateCode == 9) {
						isLoginRoom = false;
					}
					if (mPublisherEventListener != null) {
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mPublisherEventListener != null) {
									mPublisherEventListener.onVideoEvent(9);
								}
							}
						});
					}
				}
			}
		}

		@Override
		public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
			ZegoLog.i("Someone is requesting join live!");
		}

		@Override
		public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality) {
			// Builds a flat JSON object by hand with every value quoted as a string, e.g.
			// {"ABR":"64.0","VBR":"0.0",…,"VAD":"0"}. VAD stays 0 unless VAD is enabled and an
			// effect exists.
			String publishinfo = "";
			int vadRet = 0;
			if(enableVAD&&effect!=null) {
				vadRet = effect.getVADResult();
			}

			publishinfo+="{\"ABR\":\"";
			publishinfo+=quality.akbps;

			publishinfo+="\",\"VBR\":\"";
			publishinfo+=quality.vkbps;

			publishinfo+="\",\"FPS\":\"";
			publishinfo+=quality.vnetFps;

			publishinfo+="\",\"QA\":\"";
			publishinfo+=quality.quality;

			publishinfo+="\",\"RTT\":\"";
			publishinfo+=quality.rtt;

			publishinfo+="\",\"PLR\":\"";
			publishinfo+=quality.pktLostRate;

			publishinfo+="\",";

			publishinfo+= "\"VAD\":\"";
			publishinfo+= vadRet;
			publishinfo+="\"";

			publishinfo+="}";
			Log.e("ljc","vadRet="+vadRet);

			ZegoLog.i("onPublishQualityUpdate streamID: " + streamID + " ABR:"
					+ quality.akbps);
			// The latest RTT and frame rate are stored on every update, not only on reporting
			// ones.
			curPublishRtt=quality.rtt;
			mCurFPS=(int)quality.vnetFps;
			if(++mHeartCounter%2==0){
				if (mQAPSender != null) {
					mQAPSender.setCaptureFrameRate((int)quality.vnetFps);
					mQAPSender.setCustomJsonString(publishinfo);
					// The audio kilobit rate is divided by 8 and truncated, e.g. 64.0 gives 8 and
					// 100.0 gives 12.
					mQAPSender.setSendBytesPerSecond((int) (quality.akbps / 8.0));
					ZegoLog.i("Zego publish data report success!");
				}
				// Event 4096 goes to every general listener, delivered on the main thread under
				// mEventLock.
				if (mEventList != null &&!mEventList.isEmpty()) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							synchronized (mEventLock) {
								if (mEventList != null) {
									for (VideoEvent.EventListener listener : mEventList) {
										if (listener != null) {
											listener.onVideoEvent(4096);
										}
									}
								}
							}
						}
					});
				}
			}
		}

		@Override
		public void onCaptureVideoSizeChangedTo(int width, int height) {

		}

		@Override
		public void onCaptureAudioFirstFrame() {

		}

		@Override
		public void onCaptureVideoFirstFrame() {
		}

	};

	private IZegoLivePlayerCallback mPlayerCallback = new IZegoLivePlayerCallback() {

		@Override
		public void onPlayStateUpdate(int stateCode, final String streamID) {
			// startPlay records a start time for each stream it actually starts. A stream without
			// a recorded start time logs no play time.
			Long startTime=playStartTimes.get(streamID);
			ZegoLog.e("ljc,onPlayStateUpdate:stateCode:"+stateCode+" streamId:"+streamID+" play time:"+(startTime==null?"unknown":String.valueOf(System.currentTimeMillis()-startTime)));


			// On failure a not-logged-in code clears isLoginRoom, and a replay is scheduled 3 s
			// later on a Handler bound to the looper of the thread delivering this callback. The
			// replay runs only if the room object still exists. startPlay may then queue the id
			// again instead of playing it.
			if (stateCode != 0) {
				if (ZegoError.isNotLoginError(stateCode)) {
					isLoginRoom = false;
				}
				ZegoLog.e("Media server connect failed! Do replay! streamId: " + streamID);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mZegoLiveRoom != null) {
							ZegoLog.e("real replay streamId: " + streamID);
							startPlay(streamID);
						}
					}
				}, 3 * 1000);
				// Event 110 goes only to the listener registered for this stream id.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mEventLock) {
							if (mPlayerEventListener != null) {
								VideoEvent.EventListener listener = mPlayerEventListener.get(streamID);
								if (listener != null) {
									listener.onVideoEvent(110);
								}
							}
						}
					}
				});
			} else {
				// volBeforeOpen is -1 when no volume was requested before the stream opened;
				// stopPlay resets it to -1. Otherwise the stored volume is applied now that the
				// stream is open.
				isStreamOpen = true;
				if(volBeforeOpen != -1)
				{
					setVolume(streamID,volBeforeOpen);
					ZegoLog.e("ljc,setVolBeforeOpen,streamID:"+streamID+",volBeforeOpen="+volBeforeOpen);
				}
				// The per-stream event 604 is posted only when the general listener list is
				// non-empty, even though it goes to the per-stream listener map.
				if (mEventList != null && !mEventList.isEmpty()) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							synchronized (mEventLock) {
								if (mPlayerEventListener != null) {
									VideoEvent.EventListener listener = mPlayerEventListener.get(streamID);
									if (listener != null) {
										ZegoLog.e("ljc,streamID:"+streamID+" PLAYER_AUDIO_LINK_OPEN");
										listener.onVideoEvent(604);
									}
								}
							}
						}
					});
				}
			}
		}

		@Override
		public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality) {
			StringBuilder builder = new StringBuilder();
			builder.append("Abitrate: ").append(quality.akbps);
			builder.append("Vbiterate: ").append(quality.vkbps);
			builder.append("FPS: ").append(quality.vnetFps);
			builder.append(" RTT: ").append(quality.rtt).append(" quality: ").append(quality.quality).append(" pktLostRate: ").append(quality.pktLostRate);

			// Unlike the other paths, event 110 is raised here directly on the callback thread
			// under mEventLock, whenever quality is above 3.
			synchronized (mEventLock) {
				if (mPlayerEventListener != null) {
					VideoEvent.EventListener listener = mPlayerEventListener.get(streamID);
					if (listener != null) {
						if (quality.quality > 3) {
							listener.onVideoEvent(110);
						}
					}
				}
			}


			// Interruption tracking has hysteresis. The first value above 2 marks an interruption,
			// and a continue is sent only when quality returns to 2 or less. The sequence 1, 3, 4,
			// 2 gives an interruption at 3, nothing at 4 and a continue at 2.
			if (mQAPRecivers != null) {
				ReportHolder holder = mQAPRecivers.get(streamID);
				if (holder != null) {
					holder.getReporter().setStreamBitrate((int) (quality.akbps / 8.0), 0);
					if (quality.quality > 2 && !holder.isQuality()) {
						holder.getReporter().setInteruption();
						holder.setQuality(true);
					} else if (quality.quality <= 2 && holder.isQuality()) {
						holder.getReporter().setContinue();
						holder.setQuality(false);
					}

				}
				ZegoLog.i("Zego play data report success! streamID:" + streamID +" abr:"+quality.akbps);
			}
		}

		@Override
		public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
			ZegoLog.i("onInviteJoinLiveRequest");
		}

		@Override
		public void onRecvEndJoinLiveCommand(String fromUserID, String fromUserName, String roomID) {
			ZegoLog.i("onRecvEndJoinLiveCommand");
		}

		@Override
		public void onVideoSizeChangedTo(String streamID, int width, int height) {
			ZegoLog.i("onVideoSizeChangedTo");
		}

	};

	private IZegoRoomCallback mRoomCallback = new IZegoRoomCallback() {
		@Override
		public void onDisconnect(int errorCode, String roomID) {
			// Both flags are cleared before doReConnect because doRealLogin and startPublish each
			// return early while their flag is set. Event 3 is then posted to every general
			// listener.
			ZegoLog.e("The connection has interrupted! errorCode: " + errorCode + " roomId: " + roomID);
			isLoginRoom = false;
			mIsPublishing = false;
			doReConnect();

			if (mEventList != null &&  !mEventList.isEmpty()) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mEventLock) {
							if (mEventList != null) {
								for (VideoEvent.EventListener listener : mEventList) {
									if (listener != null) {
										listener.onVideoEvent(3);
									}
								}
							}
						}
					}
				});
			}
		}

		@Override
		public void onReconnect(int errorCode, String roomID) {
			ZegoLog.i("onReconnect invoked errorCode: " + errorCode  + " " + roomID);
		}

		@Override
		public void onTempBroken(int errorCode, String roomID) {
			ZegoLog.e("onTempBroken errorCode: " + errorCode + " " + roomID);
		}


		@Override
		public void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID) {
			ZegoLog.e("onStreamUpdated!  type: " + type);
			// While isMeetStream is set, stream additions and deletions are ignored entirely.
			if(isMeetStream)
			{
				ZegoLog.e("onStreamUpdated!  play flowing Stream");
				return;
			}
			// Null or empty lists are ignored; 2001 adds streams, 2002 deletes them, and any other
			// type is dropped.
			if (streamList != null && streamList.length>0) {
				switch (type) {
					case 2001:
						handleStreamAdded(streamList, roomID);
						break;
					case 2002:
						handleStreamDeleted(streamList, roomID);
						break;
					default:
						break;
				}
			}
		}

		@Override
		public void onKickOut(final int reason, final String roomID, final String customReaSon) {
			//被逐出房间触发
		}

		@Override
		public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomID) {
			ZegoLog.i("onStreamExtraInfoUpdated");

		}

		@Override
		public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {
			ZegoLog.i("onRecvCustomCommand");
		}
	};

	@Override
	public void initSDK(Context context, final int mAppEnvID) {


		// Only the first call proceeds. isInitSDK is set before the asynchronous init, so calls
		// during init also return, and it is reset if init is refused or its callback reports
		// failure.
		if (isInitSDK) {
			ZegoLog.w("The zego sdk has been inited!");
			return;
		}
		ZegoLog.i("Initialize zego sdk");

		if (mCommunicationMode == 1) {
			ZegoLiveRoom.setAudioDeviceMode(1);
		} else {
			ZegoLiveRoom.setAudioDeviceMode(2);
		}
		// The publish title becomes the toolkit UID only when that is non-empty, otherwise it
		// keeps its previous value.
		String tempID = SDKToolkit.getUID();
		if (!TextUtils.isEmpty(tempID)) {
			mPublishTitle = tempID;
		}

		if (mFilterFactory == null) {
			mFilterFactory = new VideoFilterFactoryDemo();
			mFilterFactory.setZegoLiveRoom(mZegoLiveRoom);
			mFilterFactory.setAudioMute(isPublishMute);
		}
		ZegoExternalVideoFilter.setVideoFilterFactory(mFilterFactory, 0);


		// Env 1 and 2 pick their credential pair, and any other value keeps the current mAppId and
		// mAppKey.
		if (mAppEnvID == 1) {
			mAppId = APP_ID;
			mAppKey = APP_KEY;
		} else {
			if (mAppEnvID == 2) {
				mAppId = APP_ID2;
				mAppKey = APP_KEY2;

			}
		}
		this.mAppEnvID = mAppEnvID;
		Log.e("ljc", "zego isTestEnv:" + isTestEnv);
		if (isTestEnv) {
			ZegoLiveRoom.setTestEnv(true);
			ZegoLiveRoom.setBusinessType(0);
		} else {
			ZegoLiveRoom.setBusinessType(0);
			ZegoLiveRoom.setTestEnv(false);
		}

		if (effect != null) {
			effect.enableVAD(enableVAD);
			effect.setAudioParam(44100, 2);
		}

		ZegoLiveRoom.setUser(mUserIdentify, mUserIdentify);
		ZegoLog.i("UserID: " + mUserIdentify);
		// Env 1 uses preset 3. Env 2 applies the stored video settings only if all four are valid:
		// width and height above 0, bitrate above 100 and fps above 9. Otherwise it writes
		// defaults back to the fields, which startPublish later reads. For example fps 8 replaces
		// the whole set with 15 fps, 200 kbps and 144×192. Other env values set no AV config.
		if (mAppEnvID == 1) {
			mZegoAvConfig = new ZegoAvConfig(3);
			mZegoLiveRoom.setAVConfig(mZegoAvConfig);
		} else if (mAppEnvID == 2) {
			mZegoAvConfig = new ZegoAvConfig(3);
			if (mVWidth > 0 && mVHeight > 0 && mVBitrate > 100 && mVFPS > 9) {
				mZegoAvConfig.setVideoBitrate(mVBitrate);
				mZegoAvConfig.setVideoCaptureResolution(mVWidth, mVHeight);
				mZegoAvConfig.setVideoEncodeResolution(mVWidth, mVHeight);
				mZegoAvConfig.setVideoFPS(mVFPS);
			} else {
				mVFPS = 15;
				mVBitrate = 200;
				mVWidth = 144;
				mVHeight = 192;
				mZegoAvConfig.setVideoBitrate(200);
				mZegoAvConfig.setVideoCaptureResolution(144, 192);
				mZegoAvConfig.setVideoEncodeResolution(144, 192);
				mZegoAvConfig.setVideoFPS(15);
			}
			mZegoLiveRoom.setAVConfig(mZegoAvConfig);
		}

		// Latency mode 2 is set unless mAACType is 1 or 2; startPublish repeats the same check.
		if(mAACType != 1 && mAACType != 2){
			mZegoLiveRoom.setLatencyMode(2);
		}

		// A non-positive mAACBitrate falls back to 128 * 1024 = 131072.
		if (mAACBitrate > 0) {
			mZegoLiveRoom.setAudioBitrate(mAACBitrate);
		} else {
			mZegoLiveRoom.setAudioBitrate(128 * 1024);
		}
		mZegoLiveRoom.setAudioChannelCount(2);

		setUseHardwareEncode(mUseHardwareEncode);
		setUseHardwareDecode(mUseHardwareDecode);
		setUseRateControl(mUseRateControl);

        mZegoLiveRoom.enableAEC(true);

		isInitSDK = true;
		if (!mZegoLiveRoom.initSDK(mAppId, mAppKey, new IZegoInitSDKCompletionCallback() {
			@Override
			public void onInitSDK(int errorCode) {

				// A login saved by an earlier doRealLogin is replayed only if no login was
				// attempted yet. It uses the play stream id for role 2 and the publish stream id
				// otherwise. Queued plays are copied before the list is cleared, so any id
				// startPlay queues again during the loop lands in the emptied list.
				if (errorCode == 0 && mZegoLiveRoom != null) {
					if(mCommunicationMode == 1){
						mZegoLiveRoom.enableAECWhenHeadsetDetected(true);
					}
					if(!preLoginRoom&&!"".equals(mRoomID)){
						doRealLogin(mRoomID,mRole==2?mPlayStreamId:mPublishStreamID,mRole);
						Log.e("ljc","onInitSDK=>loginRoom");
					}

					if(mPendingList!=null&&!mPendingList.isEmpty()){
						ArrayList<String> pending=new ArrayList<>(mPendingList);
						mPendingList.clear();
						for(String streamID:pending){
							startPlay(streamID);
							Log.e("ljc","onInitSDK=>startPlay");
						}
					}
				} else {
					ZegoLog.e("Zego SDK init failed!");
					isInitSDK = false;
				}
			}

		})) {
			isInitSDK = false;
		}
	}

	/**
	 * Under mLock it first records role, room and stream so onInitSDK can replay them, then
	 * returns if the SDK is not initialized. If already logged in and not disconnected, role 2
	 * just plays the stream. mLoginStep is 1 while a login runs and 2 after success, and any
	 * nonzero value blocks a new attempt. Only a failed callback or a refused loginRoom call set
	 * it back to 0. The room id is used as both room id and room name.
	 */
	@Override
	public void doRealLogin(String roomID, String streamID, int role) {
		synchronized (mLock) {
			mRole = role;
			mRoomID = roomID;

			if (mRole == 2)
				mPlayStreamId = streamID;
			else if (mRole == 1) {
				mPublishStreamID = streamID;
			}

			if (!isInitSDK) {
				return;
			}

			if (isLoginRoom && !mIsDisconnect) {
				ZegoLog.w("You have been login room!");
				if (role == 2) {
					Log.e("ljc","login direct play streamId:"+streamID);
					if(streamID!=null){
						startPlay(streamID);
					}
				}
			return;
			}
			if(mLoginStep > 0){//标记是否正在登录
				return;
			}


				mLoginStep = 1;
				final long starttime = System.currentTimeMillis();
		     	initBeforeLogin(role,streamID,mRoomID);
				boolean result = mZegoLiveRoom.loginRoom(mRoomID, mRoomID, role, new IZegoLoginCompletionCallback() {
					@Override
					public void onLoginCompletion(int errorCode, final ZegoStreamInfo[] streamList) {

						ZegoLog.e("Zego login room completed! ResultCode: " + errorCode );

						Log.e("ljc"," login time:"+(System.currentTimeMillis()-starttime));

						if (errorCode == 0) {

							// Role 1 publishes its own stream, then plays each stream already in
							// the room and adds it to the mix, resubmitting the mix after every
							// one.
							if (role == 1) {
								isLoginRoom = true;
								startPublish(streamID);
								for (ZegoStreamInfo info : streamList) {
									startPlay(info.streamID);
										addMixStream(info.streamID);
										if (mZegoStreamMixer != null && AudioLiveImpl.this.info.outputStreamId.length() > 37) {
											mZegoStreamMixer.mixStream(AudioLiveImpl.this.info, mixSeq++);
										}
								}
								ZegoLog.i("Anchor login room success and start publishing stream!");
							} else {
								if (role == 2) {
									isLoginRoom = true;
									// A publish request stored while logged out is started now and
									// cleared.
									if(pengdingPublishID != null){
										startPublish(pengdingPublishID);
										pengdingPublishID = null;
									}
									// After a disconnect, only streams that were in the saved play
									// list are replayed.
									if (mIsDisconnect) {
										for (ZegoStreamInfo info : streamList) {
											if(mOldSavedStreamList.contains(info.streamID)){
												ZegoLog.e("ljc,onLoginCompletion to play "+info.streamID);
												startPlay(info.streamID);
											}
										}
									}
									ZegoLog.i("Audience login room success and start playing stream! num:" + streamList.length);
								}
							}
							mIsDisconnect = false;
							isLoginRoom = true;
							mLoginStep = 2;
						} else {
							ZegoLog.e("login room failed, the error code is : " + errorCode);
							isLoginRoom = false;
							mLoginStep = 0;
							if(pengdingPublishID != null){
								curPublishID = pengdingPublishID;
							}
							doReConnect();
						}
					}
				});

				// preLoginRoom becomes true even if loginRoom refuses the request, so from here on
				// startPlay stops queuing and plays directly.
				preLoginRoom = true;
				if (!result)
					mLoginStep = 0;
				ZegoLog.i("Login room  result: " + result + " roomId:" + mRoomID + " streamId:" + streamID);
			// The callbacks are attached on each attempt that gets past the guards, after
			// loginRoom has been called.
			mZegoLiveRoom.setZegoLivePublisherCallback(mPublisherCallback);
			mZegoLiveRoom.setZegoLivePlayerCallback(mPlayerCallback);
			mZegoLiveRoom.setZegoRoomCallback(mRoomCallback);
				mZegoLiveRoom.setZegoAudioPrepCallback2(audioPrepCallback2);

				if (mZegoStreamMixer != null) {
					mZegoStreamMixer.setCallback(mZegoMixStreamCallback);
				}
		}
	}

	/**
	 * Sets mIsLongTimeRoom, which makes every later loginRoom call a no-op; nothing in this class
	 * clears it.
	 */
	@Override
	public void loginToLongTimeRoom(String roomID,String streamID,int role) {
		mIsLongTimeRoom = true;
		Log.e("ljc","loginToLongTimeRoom roomId:"+roomID);
		doRealLogin(roomID,streamID,role);
	}

	@Override
	public void loginRoom(String roomID, String streamId, int role) {
		if (!mIsLongTimeRoom) {
			doRealLogin(roomID, streamId, role);
		}
	}


	/**
	 * The queue check runs before the empty-id check, so an empty id can be queued and is only
	 * rejected when replayed. A queued id is not recorded anywhere else until replay.
	 */
	@Override
	public void startPlay(String streamID) {

		synchronized (mLock) {

			if (!isInitSDK || ! preLoginRoom) {

				if(mPendingList!=null)
					mPendingList.add(streamID);
				ZegoLog.e("add "+streamID+" to mPendingList");

				return;
			}

			if (TextUtils.isEmpty(streamID)) {
				ZegoLog.e("The streamId is null or empty!");
				return;
			}
			addPlayStreamReporter(streamID);

			if (!mOldSavedStreamList.contains(streamID)) {
				mOldSavedStreamList.add(streamID);
				ZegoLog.e("ljc,add "+streamID+" to mOldSavedStreamList");
			}
			// The second dash field picks the view, e.g. "a-42-x" uses key "42". An id with no
			// dash is recorded as saved and as playing but never started. Stopping first restarts
			// a stream that is already playing.
			String[] uids = streamID.split("-");
			if (uids.length > 1) {
				Surface view = mPlayViews.get(uids[1]);
				if (mZegoLiveRoom != null) {
					mZegoLiveRoom.stopPlayingStream(streamID);
					mZegoLiveRoom.startPlayingStream(streamID, view);
					playStartTimes.put(streamID,System.currentTimeMillis());
				}
			}

			if (mPlayMap != null) {
				mPlayMap.put(streamID, true);
			}
			ZegoLog.i("Start playing stream: " + streamID);
		}
	}

	/**
	 * Removes the stream from the saved list, stops it, marks it false in mPlayMap and releases
	 * its quality reporter. Ids containing "mlinkm" also post event 110 to their listener.
	 * isStreamOpen and volBeforeOpen are shared by all streams, so stopping any one resets both.
	 */
	@Override
	public void stopPlay(final String streamID) {
		if (!TextUtils.isEmpty(streamID)) {
			ZegoLog.i("Stop playing stream: " + streamID);

			if (mOldSavedStreamList.contains(streamID)) {
				mOldSavedStreamList.remove(streamID);
			}


			if (mZegoLiveRoom != null){
				mZegoLiveRoom.stopPlayingStream(streamID);
			}

			if (mPlayMap != null) {
				mPlayMap.put(streamID, false);
			}

			if (mQAPRecivers != null && mQAPRecivers.size() > 0) {
				ReportHolder holder = mQAPRecivers.remove(streamID);
				if (holder != null) {
					holder.getReporter()._release();
				}
			}
			if(streamID.contains("mlinkm")){
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mEventLock) {
							if (mPlayerEventListener != null) {
								VideoEvent.EventListener listener = mPlayerEventListener.get(streamID);
								if (listener != null) {
									listener.onVideoEvent(110);
								}
							}
						}
					}
				});
			}
			isStreamOpen = false;
			volBeforeOpen = -1;
		} else {
			ZegoLog.e("Error stop play the stream id may null or empty!");
		}
	}

	@Override
	public void stopLinkPlay() {
		if (mOldSavedStreamList != null && ! mOldSavedStreamList.isEmpty()) {
			for (String streamID : mOldSavedStreamList) {
				stopPlay(streamID);
			}
			mOldSavedStreamList.clear();
		}
		// Start times are dropped, so later state callbacks for these streams log the play time as
		// unknown.
		playStartTimes.clear();
	}

	/**
	 * Compares the last dash field of the room id with the last dash field of the stream id. Room
	 * "r-77" accepts "s-77" and rejects "s-78". A value without a dash is compared whole, and a
	 * null room id is always rejected.
	 */
	private boolean isBadSid(String pubSid){

		if(mRoomID == null){
			return true;
		}

		String[] ridx = mRoomID.split("-");
		String[] uids = pubSid.split("-");

		String banner= ridx[ridx.length-1];
		String guest=  uids[uids.length-1];
		if (banner.equals(guest))
		{
			Log.e("ljc","push check ok rid:"+banner+" sid:"+guest);
			return false;
		}
		else
		{
			Log.e("ljc","push check not ok rid:"+banner+" sid:"+guest);
			return true;
		}
	}

	@Override
	public void startPublish(final String pengdingPublishID) {
		ZegoLog.e("ljc,startPublish:"+pengdingPublishID);

		// An empty id, a stream not matching the room, or a publish already running is refused.
		// When logged out, the id is kept for onLoginCompletion to start.
		if (TextUtils.isEmpty(pengdingPublishID)||isBadSid(pengdingPublishID)||mIsPublishing) {
			ZegoLog.e("The publish streamID is empty! or isBadSid");
			return;
		}
		if(!isLoginRoom){
			this.pengdingPublishID = pengdingPublishID;
			ZegoLog.e("pub set pengdingPublishID:" + this.pengdingPublishID);
			return;
		}

		// Non-owners configure a quality sender, creating one if needed. Owners reuse the sender
		// made in initBeforeLogin, if one exists.
		if (!isRoomOwner) {
			if (mQAPSender == null) {
				mQAPSender = new QualityAssurancePoly();
			}
			mQAPSender.setVideoBitrate(mVBitrate);
			mQAPSender.setVideoFrameRate(mVFPS);
			mQAPSender.setCaptureFrameRate(mVFPS);
			mQAPSender.changeLogType(256);
			mQAPSender.setCustomStreamId(pengdingPublishID, mUserIdentify);
			mQAPSender.setStreamURL(true, mOriginUrl, "123", mUserIdentify + "-login-ad", false);
			mQAPSender.submitInitStreamLog();
		} else if (mQAPSender != null) {
			mQAPSender.setStreamURL(true, mOriginUrl, "123", mUserIdentify + "-login-ac", false);
			mQAPSender.submitInitStreamLog();
		}
		mPublishFlag = 2;
		if (mZegoLiveRoom != null) {

			if(mAACType != 1 && mAACType != 2){
				mZegoLiveRoom.setLatencyMode(2);
			}
			if (mAACBitrate > 0) {
				mZegoLiveRoom.setAudioBitrate(mAACBitrate);
			} else {
				mZegoLiveRoom.setAudioBitrate(128 * 1024);
			}

			mZegoLiveRoom.enableTrafficControl(3,true);
			mZegoLiveRoom.enableMic(true);
			// The camera is turned off only when no preview view is set.
			if (mPubView == null) {
				mZegoLiveRoom.enableCamera(false);
			}

			// curPublishID is recorded before publishing starts, and mIsPublishing is set only
			// when the room object exists.
			curPublishID = pengdingPublishID;
			mZegoLiveRoom.startPublishing(pengdingPublishID, mPublishTitle, mPublishFlag);
			mIsPublishing = true;
			ZegoLog.i("start publish stream: " + pengdingPublishID);
		} else {
			ZegoLog.e("start publish failed! The instance has been release maybe!");
		}
	}

	/**
	 * Mute is always cleared. Stopping, preview teardown, sender release and event 19 to all
	 * general listeners happen only while a publish is running. A role-1 caller is then logged out
	 * of the room after any replay of play streams.
	 */
	@Override
	public void stopPublish() {

		isPublishMute = false;

		if (mIsPublishing) {
			ZegoLog.i("Stop publish stream!");
			mZegoLiveRoom.stopPublishing();

			curPublishID = null;
			if (mPubView != null) {
				ZegoLog.i("Stop preview!!!!");
				mZegoLiveRoom.stopPreview();
				mZegoLiveRoom.setPreviewView(null);

			}
			mIsPublishing = false;


			if (mQAPSender != null) {
				mQAPSender._release();
				mQAPSender = null;
			}
			if (mEventList != null &&  !mEventList.isEmpty()) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						ZegoLog.i("Stop publish stream, handle event to up layer!");
						synchronized (mEventLock) {
							if (mEventList != null) {
								for (VideoEvent.EventListener listener : mEventList) {
									if (listener != null) {
										listener.onVideoEvent(19);
									}
								}
							}
						}
					}
				});

			}
		}

		ZegoLog.i("needReplayAfterPub:" + needReplayAfterPub);
		// Restarts every saved play stream. Ids without a second dash-separated field are
		// skipped, as in startPlay.
		if (needReplayAfterPub) {
			synchronized (mLock) {
				for (int i = 0; i < mOldSavedStreamList.size(); i++) {
					String streamID = mOldSavedStreamList.get(i);
					String[] uids = streamID.split("-");
					if (uids.length < 2) {
						continue;
					}
					Surface view = mPlayViews.get(uids[1]);
					if (mZegoLiveRoom != null) {
						mZegoLiveRoom.stopPlayingStream(streamID);
						mZegoLiveRoom.startPlayingStream(streamID, view);
					}
				}
			}
			needReplayAfterPub = false;
		}

		if (mRole == 1) {
			logoutRoom();
		}
	}

	/**
	 * Copies the frame's metadata into a new frame. When muted, the duplicate shares the original
	 * storage but has its own position, so writing bufLen zero bytes silences the samples in
	 * place. Otherwise the effect, if any, processes the buffer in place and that buffer is passed
	 * on.
	 */
	private IZegoAudioPrepCallback2 audioPrepCallback2 = new IZegoAudioPrepCallback2() {
		@Override
		public ZegoAudioFrame onAudioPrep(ZegoAudioFrame zegoAudioFrame) {

			ZegoAudioFrame audioFrameRet= new ZegoAudioFrame();

			audioFrameRet.frameType = zegoAudioFrame.frameType;
			audioFrameRet.samples = zegoAudioFrame.samples;
			audioFrameRet.bytesPerSample = zegoAudioFrame.bytesPerSample;
			audioFrameRet.channels = zegoAudioFrame.channels;
			audioFrameRet.sampleRate = zegoAudioFrame.sampleRate;
			audioFrameRet.timeStamp = zegoAudioFrame.timeStamp;
			audioFrameRet.configLen = zegoAudioFrame.configLen;
			audioFrameRet.bufLen = zegoAudioFrame.bufLen;

			if(isPublishMute){
				ByteBuffer bufferSilent = zegoAudioFrame.buffer.duplicate();
				bufferSilent.put(new byte[zegoAudioFrame.bufLen]);
				audioFrameRet.buffer = bufferSilent;
			}else{

				if(effect!=null){
					effect.process(zegoAudioFrame.buffer);
				}

				audioFrameRet.buffer = zegoAudioFrame.buffer;
			}
			return audioFrameRet;
		}
	};

	/**
	 * The whole setup is skipped while reconnecting after a disconnect, so the stored room id,
	 * quality sender and mix info survive. Role 1 gets a default user id if none is set and a
	 * fresh quality sender; role 2 may enable fast pull and gets a play reporter.
	 */
	private void initBeforeLogin(int role, String streamID, String roomID) {

		if (!mIsDisconnect) {
			mRoomID = roomID;
			if (role == 1) {
				if (TextUtils.isEmpty(mUserIdentify)) {
					mUserIdentify = "Inke-android-" + getUUID();
				}
				mPublishStreamID = streamID;
				mQAPSender = new QualityAssurancePoly();
				mQAPSender.setCaptureFrameRate(15);
				mQAPSender.changeLogType(256);
				mQAPSender.setCustomStreamId(streamID, mUserIdentify);
				mQAPSender.setStreamURL(true, mOriginUrl, "123", mUserIdentify + "-nologin", false);
				mQAPSender.submitInitStreamLog();
			} else {
				if (role == 2) {
					if(isFastPull){
						Log.e("ljc","use fast pull");
						ZegoLiveRoom.setConfig("prefer_play_ultra_source=1");
					}
					mPlayStreamId = streamID;
					if (mPlayStreamId != null) {
						addPlayStreamReporter(streamID);
					}
				}
			}
			isRoomOwner = role == 1;

			// The owner's mix info is built only once, with the room id appended as a query
			// parameter. "abc" becomes "abc?roomid=R7", and "abc?k=1" becomes "abc?k=1&roomid=R7".
			// The output is a 16×16, 1 fps, bitrate-1 URL target, which is submitted elsewhere
			// only when its id is longer than 37 characters.
			if (isRoomOwner && info == null) {
				if (mForwardUrl.contains("?")) {
					mForwardUrl = mForwardUrl + "&roomid=" + mRoomID;
				} else {
					mForwardUrl = mForwardUrl + "?roomid=" + mRoomID;
				}

				info = new ZegoCompleteMixStreamInfo();
				info.outputFps = 1;
				info.outputWidth = 16;
				info.outputHeight = 16;
				info.outputIsUrl = true;
				info.outputBitrate = 1;
				info.outputStreamId = mForwardUrl;
				ZegoLog.i("Anchor login room set mix stream information!");
			}

		}
	}

}
