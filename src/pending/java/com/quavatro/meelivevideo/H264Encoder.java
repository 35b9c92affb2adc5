/*
 * Wraps an Android MediaCodec hardware encoder (H.264, or HEVC when both SDKToolkit.getHevcEnable
 * and the adapt config's getHwHevcEnc allow it) and passes each encoded unit to the native
 * outputDataDone callback. The constructor builds a MediaFormat, configures and starts the codec,
 * and in surface mode creates an input Surface. inputDataDone drives each frame: it first applies
 * any pending rebuild through updateBitrate, then, in buffer mode, queues the bytes in
 * mInputBuffer, then drains output through sendOutputData. Every rebuild stops, releases and
 * recreates the codec from the saved mMediaFormat, clears the stored SPS/PPS and, in surface mode,
 * replaces curEncoderSurface and notifies the listener. use265 and mColorFormat are static, so all
 * instances share them.
 */
package com.quavatro.meelivevideo;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.quavatro.meelivevideo.device_adapt.AdaptConfigMgr;
import com.quavatro.meelivevideo.device_adapt.AdaptFeature;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import junit.framework.Assert;

public class H264Encoder {
	/**
	 * Link type codes passed to the constructor; of these, only DEFAULT_LINK is compared there, as
	 * one condition for choosing the H.264 High profile.
	 */
	static final int PW_LINK = -200;
	static final int ZEGO_LINK = -100;
	static final int KRNS_LINK = -400;
	static final int DEFAULT_LINK = -300;
	private static final String TAG = "H264/H265Encoder-java";
	/**
	 * Length of the sliding window used by checkDataRate, here 10,000 ms.
	 */
	private static final int CHECK_OUT_DATARATE_PERIOD_MSECOND = 10 * 1000;

	/**
	 * Static and overwritten by every constructor, so the most recently constructed encoder
	 * decides the codec type used by isKeyFrame, getName and supportColorFormat in all instances.
	 */
	private static boolean use265 = false;

	/**
	 * Color format for raw buffer input, read only when the constructor sets KEY_COLOR_FORMAT in
	 * buffer mode; setColorFormat changes it for encoders built afterwards.
	 */
	private static int mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;// 21

	/**
	 * Computed once at class load from getSocId, which returns Unknown.
	 */
	private static SocId mSocId = getSocId();

	private long mNativeContext; // accessed by native methods
	/**
	 * Size of one YUV 4:2:0 frame, width*height*3/2; for 1280x720 this is 1,382,400 bytes. Both
	 * direct buffers use this capacity.
	 */
	private int mInputSize;
	/**
	 * Raw frame whose whole content is copied into a codec input buffer on each inputDataDone call
	 * in buffer mode.
	 */
	private ByteBuffer mInputBuffer;
	/**
	 * Assembled packet handed to outputDataDone: optional SPS/PPS prefix plus the encoded frame,
	 * with its position giving the byte count.
	 */
	private ByteBuffer mOutputBuffer;
	private MediaCodec mediaCodec;
	private MediaFormat mMediaFormat;
	/**
	 * Codec config captured from the first output buffer after each codec creation; set back to
	 * null on every rebuild so the new codec's config is captured again.
	 */
	private byte[] mSpsPps = null;
	/**
	 * Bitrate written into mMediaFormat whenever the codec is rebuilt.
	 */
	private int mNewBitrate;
	/**
	 * True only if the constructor's configure succeeded; it gates start, the stop in close, and
	 * all work in inputDataDone.
	 */
	private boolean mIsValid;
	private boolean useSurfaceSource = false;

	private static final int YUV_I420   = 1;
	private static final int YUV_YV12   = 2;
	private static final int YUV_NV21   = 3;
	private static final int YUV_NV12   = 4;

	/**
	 * Replaced on every surface-mode rebuild, so a producer must fetch it again after
	 * onEncodeSurfaceChanged; it is null if createInputSurface failed.
	 */
	public Surface curEncoderSurface;

	/**
	 * Sliding-window state for checkDataRate: the running byte total, the window start time, and
	 * queues holding per-sample sizes and arrival times.
	 */
	private long checkDataSize = 0;
	private long startCheckTime = 0;
	private ConcurrentLinkedQueue<Integer> sizeQueue = new ConcurrentLinkedQueue<Integer>();
	private ConcurrentLinkedQueue<Long> timeQueue = new ConcurrentLinkedQueue<Long>();

	/**
	 * Called after a rebuild has created the new input surface and before the new codec is
	 * started.
	 */
	public interface SurfaceChnageListener {
        void onEncodeSurfaceChanged();
	}
	
	private SurfaceChnageListener scListener = null;

	/**
	 * Enabled only when the constructor gets isScreenCap == 2, which also implies surface mode.
	 */
	private boolean checkDataRate = false;
	/**
	 * Count of consecutive low-rate readings in sendOutputData; a reading at or above the
	 * threshold resets it.
	 */
	private int lowDataCount = 0;
	/**
	 * Set by sendOutputData after sustained low output; updateBitrate acts on it only in surface
	 * mode.
	 */
	private boolean needResetEncoder = false;
	private long lastRestEncoderTime = 0;
	/**
	 * Bitrate last accepted by setNewBitrate, used to ignore small changes.
	 */
	private long lastEstBitRate = 0;
	private boolean needUpdateEncodeBitRate = false;

	/**
	 * First positive ptsMs seen by inputDataDone; -1 until then. Together with getInitPts it maps
	 * codec output times onto the caller's millisecond clock.
	 */
	private int initPtsDiff = -1;
	private long getInitPts = 0;

	/**
	 * 0 until setRecordMP4 is called, and inputDataDone does nothing in that state. In state 1 the
	 * SPS/PPS is prefixed to every key frame. In state 2 it is sent once as its own packet.
	 */
	private int recordMp4State = 0;

	private long inputCounts = 0;
	private long outputCounts = 0;

	public void setSurfaceChnageListener(SurfaceChnageListener listener) {
		this.scListener = listener;
	}
	
    /**
     * Defaults to VBR unless the adapt config forces a mode. The constructor uses it only when
     * saveHight is false and the API level is 21 or higher.
     */
    private int getBitRateMode() {
        int bitrate_mode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
         if (AdaptConfigMgr.getInstance().isOmxBitrateModeEnable()) {
        	int mode = AdaptConfigMgr.getInstance().getOmxBitrateMode();
         	bitrate_mode = mode;
         	android.util.Log.e("ljc", "mediaCodec use force bitrate mode:" + bitrate_mode);
         }
         android.util.Log.e("ljc", "mediaCodec use bitrate mode:" + bitrate_mode);

         return bitrate_mode;
    }

	/**
	 * Returns bytes per second over roughly the last 10 s, or 0 until the window is longer than
	 * that. The first sample only sets startCheckTime, and later samples queue their times, so the
	 * head of sizeQueue always belongs to startCheckTime. Example: 300,000 bytes over a 12,000 ms
	 * span gives 25,000 B/s. The oldest sample is then dropped and the start moves to the next
	 * sample's time.
	 */
	private long checkDataRate(int value) {
		long outVal = 0;
		long curTime = System.currentTimeMillis();

		sizeQueue.add(value);
		if(startCheckTime == 0)
			startCheckTime = curTime;
		else
			timeQueue.add(curTime);
		checkDataSize+=value;

		long delta = curTime - startCheckTime;
		if (delta > CHECK_OUT_DATARATE_PERIOD_MSECOND) {
			// The rate is computed before the oldest sample is dropped, so it covers the full
			// span, including the current sample.
			outVal = checkDataSize * 1000 / delta;
			int sub = sizeQueue.remove();
			checkDataSize -= sub;
			startCheckTime = timeQueue.remove();
		}
		return outVal;
	}

	/**
	 * Always stores the value for the next rebuild, but requests a rebuild only when it differs
	 * from the last accepted bitrate by more than 20*1024 = 20,480. Example: from 800,000 to
	 * 810,000 sets no flag, while 830,000 does.
	 */
	private void setNewBitrate(int bitrate) {
		Log.i(TAG, "set new bitrate to " + bitrate);

		mNewBitrate = bitrate;

        if (Math.abs(mNewBitrate - lastEstBitRate) > 20 * 1024) {
            lastEstBitRate = mNewBitrate;
            needUpdateEncodeBitRate = true;
            android.util.Log.e("lhf", "update est bitrate:" + bitrate);
        }
	}

	/**
	 * Unconditional surface-mode rebuild using mNewBitrate; unlike updateBitrate, it leaves the
	 * pending flags untouched. The old codec and surface are released before the replacements are
	 * created.
	 */
	private void resetVideoCodec() {
		try {
			android.util.Log.e(TAG, "resetVideoCodec");
			mediaCodec.stop();
			mediaCodec.release();
			mSpsPps = null;

			if (curEncoderSurface != null) {
				curEncoderSurface.release();
				curEncoderSurface = null;
			}
			if (use265){
				mediaCodec = MediaCodec.createEncoderByType("video/hevc");
			} else {
				mediaCodec = MediaCodec.createEncoderByType("video/avc");
			}

			mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mNewBitrate);
			// configure must come before createInputSurface, and both must come before start, as
			// MediaCodec requires.
			mediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			try {
				curEncoderSurface = mediaCodec.createInputSurface();
			} catch (Exception e) {
				android.util.Log.e(TAG, "Create InputSurface failed");
			}
			android.util.Log.e("ljc", "mediaCodec re createInputSurface:" + curEncoderSurface);
			if (scListener != null)
				scListener.onEncodeSurfaceChanged();

			mediaCodec.start();

			android.util.Log.e("ljc", "reset encoder OK!");
		} catch (Throwable th) {
			th.printStackTrace();
			Log.i(TAG, "set new bitrate failed!");
		}
	}

	/**
	 * Called at the start of each inputDataDone frame. In surface mode either flag triggers a
	 * rebuild with a new input surface. In buffer mode only a bitrate change does, and no surface
	 * is created.
	 */
	private void  updateBitrate() {
        if (useSurfaceSource) {
            if (needResetEncoder || needUpdateEncodeBitRate) {
                try {
                    mediaCodec.stop();
                    mediaCodec.release();
                    mSpsPps = null;

                    if (curEncoderSurface != null) {
                        curEncoderSurface.release();
                        curEncoderSurface = null;
                    }
                    if (use265){
                        mediaCodec = MediaCodec.createEncoderByType("video/hevc");
                    } else {
                        mediaCodec = MediaCodec.createEncoderByType("video/avc");
                    }
                    mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mNewBitrate);
                    mediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                    try {
						curEncoderSurface = mediaCodec.createInputSurface();
                    } catch (Exception e) {
						android.util.Log.e(TAG, "Create InputSurface failed");
                    }
                    android.util.Log.e("ljc", "mediaCodec re createInputSurface:" + curEncoderSurface);
					if (scListener != null)
						scListener.onEncodeSurfaceChanged();

					mediaCodec.start();

                    android.util.Log.e("ljc", "reset encoder OK!");
                } catch (Throwable th) {
                    th.printStackTrace();
                    Log.i(TAG, "set new bitrate failed!");
                }
                // The flags are cleared after the try block, so a rebuild that threw is not
                // attempted again until a flag is raised again.
                needResetEncoder = false;
                needUpdateEncodeBitRate = false;
            }
        } else if (needUpdateEncodeBitRate) {
			Log.i(TAG, "new bitrate: " + mNewBitrate);
			try {
				mediaCodec.stop();
				mediaCodec.release();
                // Cleared so that the new codec's first output is captured as its config.
                mSpsPps = null;

                if (use265){
                    mediaCodec = MediaCodec.createEncoderByType("video/hevc");
                } else {
                    mediaCodec = MediaCodec.createEncoderByType("video/avc");
                }
                mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mNewBitrate);
				mediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                mediaCodec.start();

				Log.i(TAG, "set new bitrate OK!");
			} catch (Throwable th) {
				th.printStackTrace();
				Log.i(TAG, "set new bitrate failed!");
			}
			needUpdateEncodeBitRate = false;
		}
    }	
	/**
	 * isScreenCap > 0 selects Surface input, and 2 also enables low-data-rate monitoring. If
	 * createEncoderByType throws, mediaCodec stays null, configure then throws inside the later
	 * try, and mIsValid ends up false.
	 */
	public H264Encoder(int width, int height, int frameRate, int bitrate, int iFrmInterval, int isScreenCap, boolean saveHight, int linkType) {
		android.util.Log.e("ljc", "new H264Encoder isScreenCap:" + isScreenCap);
		useSurfaceSource = (isScreenCap > 0);
		checkDataRate = (isScreenCap == 2) ? true : false;
		mInputSize = width * height * 3 / 2;
		mInputBuffer = ByteBuffer.allocateDirect(mInputSize);
		mOutputBuffer = ByteBuffer.allocateDirect(mInputSize);

		android.util.Log.e(TAG, "H264Encoder: getHevcEnable:" + SDKToolkit.getHevcEnable());
        android.util.Log.e(TAG, "H264Encoder: supportHW265Enc:" + AdaptConfigMgr.getInstance().getHwHevcEnc());
		if (SDKToolkit.getHevcEnable()) {
			if (AdaptConfigMgr.getInstance().getHwHevcEnc() == 1){
				use265 = true;
			} else {
				use265 = false;
			}
		} else {
			use265 = false;
		}
		android.util.Log.e(TAG, "H264Encoder: use265:" + use265);

		try {
			if (use265){
				mediaCodec = MediaCodec.createEncoderByType("video/hevc");
			} else {
				mediaCodec = MediaCodec.createEncoderByType("video/avc");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		MediaFormat mediaFormat;
		if (use265){
			mediaFormat = MediaFormat.createVideoFormat("video/hevc", width, height);
		} else {
			mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
		}

		// With saveHight, the key-frame interval is fixed at 3 seconds and no bitrate mode is set.
		// Otherwise the caller's interval is used, and on API 21+ the mode from getBitRateMode.
		if (saveHight) {
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
		} else {
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrmInterval);	    
		    if (android.os.Build.VERSION.SDK_INT >= 21) {
				android.util.Log.e("ljc", "set BITRATE_MODE");
				mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, getBitRateMode());
			}
		}

		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		// Surface mode must declare COLOR_FormatSurface for createInputSurface to work. Buffer
		// mode uses the static mColorFormat.
		if (useSurfaceSource)
			mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		else
			mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);

		android.util.Log.e("lmm", "Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT
				+ "getProfileMode : " + AdaptConfigMgr.getInstance().getProfileMode() + "linkType: " + linkType);
		if (use265) {
			MediaCodecInfo codecInfo = selectCodec("video/hevc");
			MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/hevc");

			for (int i = 0; i < capabilities.profileLevels.length; i++) {
				android.util.Log.e("qjf", "capabilities.profileLevels:" + capabilities.profileLevels[i]);
			}
			// use the first profile/level reported by the encoder
			mediaFormat.setInteger(MediaFormat.KEY_PROFILE, capabilities.profileLevels[0].profile);
			mediaFormat.setInteger(MediaFormat.KEY_LEVEL, capabilities.profileLevels[0].level);
			// Disabling B-frames keeps output order equal to input order.
			mediaFormat.setInteger(MediaFormat.KEY_MAX_B_FRAMES, 0);
		} else {
			// High profile needs API 24+, profile mode 1 and DEFAULT_LINK together. Any other case
			// uses Baseline, and both cases use level 3.1.
			if (Build.VERSION.SDK_INT >= 24 && AdaptConfigMgr.getInstance().getProfileMode() == 1 && linkType == DEFAULT_LINK) {
				mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
				mediaFormat.setInteger(MediaFormat.KEY_MAX_B_FRAMES, 0);
			} else {
				mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
			}
			mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel31);
		}

		// The format is kept for every later rebuild. Seeding both bitrate fields makes
		// setNewBitrate compare against the initial bitrate.
		mMediaFormat = mediaFormat;
		lastEstBitRate = bitrate;
		mNewBitrate = bitrate;

		try {
			Log.i(TAG, "set color format to " + formatColorFormat(mColorFormat));
			mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mIsValid = true;
		} catch (Exception e) {
			e.printStackTrace();
			mIsValid = false;
		}

		// The surface is created after configure and before start.
		if (useSurfaceSource) {
			try {
				curEncoderSurface = mediaCodec.createInputSurface();
			} catch (Exception e) {
				android.util.Log.e(TAG, "Create InputSurface failed");
			}
			android.util.Log.e("ljc", "mediaCodec createInputSurface:" + curEncoderSurface);
        } 
	
		if (mIsValid)
			mediaCodec.start();
	}

	/**
	 * Runs close when the object is collected; close nulls its fields, so a second call does
	 * nothing.
	 */
	protected void finalize() {
		Log.i(TAG, "finalize");
		close();
	}

	/**
	 * stop is called only when mIsValid says the codec was started, while release is called
	 * whenever a codec exists. Any exception is caught and printed.
	 */
	public void close() {
		try {
			if (mediaCodec != null) {
				if (mIsValid)
					mediaCodec.stop();                
				mediaCodec.release();
				mediaCodec = null;
			}
			if (curEncoderSurface != null) {
				curEncoderSurface.release();
				curEncoderSurface = null;
            }
			android.util.Log.e("ljc", "mediaCodec closed");
        } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Chooses NV21 rather than NV12 in getColorFormat. Listed manufacturers, the GT-I9100 model
	 * and Intel SoCs return false, and HuaweiK3 returns true. Every other device returns true only
	 * on API 16.
	 */
	public static boolean isSpecialModel() {
		if (Build.MANUFACTURER.compareToIgnoreCase("HTC") == 0) {
			return false;
		}

		if (Build.MANUFACTURER.compareToIgnoreCase("Xiaomi") == 0) {
			return false;
		}


		if (Build.MODEL.compareToIgnoreCase("GT-I9100") == 0) {
			return false;
		}
		if (mSocId == SocId.Intel) {
			return false;
		}

		if (mSocId == SocId.HuaweiK3) {
			Log.e(TAG, "LYN-----SocId :" + mSocId);
			return true;
		}
		
		return (Build.VERSION.SDK_INT == 16);
	}

	enum SocId {
		Unknown,
		HuaweiK3,
		Intel
	}

	/**
	 * Maps the static MediaCodec color format to this class's YUV_* code; any format other than
	 * planar or semi-planar fails the assertion.
	 */
	private static int getColorFormat() {
		int ret = 0;
		switch (mColorFormat) {
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
				ret = YUV_I420;
				break;

			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
				if (isSpecialModel()) {
					Log.e(TAG, "LYN------is SpecialModel");
					ret = YUV_NV21;
				} else {
					Log.e(TAG, "LYN------is not SpecialModel");
					ret = YUV_NV12;
				}
				break;

			default:
				Assert.assertTrue("invalid color format!", false);
		}
		return ret;
	}

	private static SocId getSocId() {
		return SocId.Unknown;
	}

	/**
	 * Returns the name of the first encoder found for the current static codec type on API 16+,
	 * and null on older levels.
	 */
	private static String getName() {
		String name = null;
		if (Build.VERSION.SDK_INT >= 16) {
			MediaCodecInfo avcEncCodecInfo = use265 ? selectCodec("video/hevc") : selectCodec("video/avc");
			name = avcEncCodecInfo.getName();
		}

		return name;
	}

	/**
	 * Accepts only YUV420 semi-planar or planar. It affects encoders constructed later, since
	 * rebuilds reuse the saved mMediaFormat.
	 */
	public static void setColorFormat(int colorFormat) {
		Assert.assertTrue("invalid color format", colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
				|| colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);

		Log.i(TAG, "preferred color format: " + formatColorFormat(colorFormat));
		mColorFormat = colorFormat;
	}

    /**
     * Rebuilds the codec at a new resolution with the current mNewBitrate. It writes the size into
     * mMediaFormat, so later bitrate rebuilds keep it. It always tries to create an input surface
     * and notifies the listener.
     */
    public void ResetMedaiCodec(int width,int height){
           android.util.Log.e("lzq","ResetMedaiCodec width:"+width+"height:"+height);
           try {
    		mediaCodec.stop();
    		mediaCodec.release();
    		mSpsPps = null;
    
    		if (curEncoderSurface != null) {
    			curEncoderSurface.release();
    			curEncoderSurface = null;
    		}
            if (use265){
                mediaCodec = MediaCodec.createEncoderByType("video/hevc");
            } else {
                mediaCodec = MediaCodec.createEncoderByType("video/avc");
            }
    		//现在传入分辨率
    		mMediaFormat.setInteger(MediaFormat.KEY_HEIGHT, height);
    		mMediaFormat.setInteger(MediaFormat.KEY_WIDTH, width);
    		mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mNewBitrate);
    		mediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    		try {
    			curEncoderSurface = mediaCodec.createInputSurface();
    		} catch (Exception e) {
    			android.util.Log.e(TAG, "Create InputSurface failed");
    		}
    		android.util.Log.e("ljc", "mediaCodec re createInputSurface:" + curEncoderSurface);
    		if (scListener != null)
    			scListener.onEncodeSurfaceChanged();
    
    		mediaCodec.start();
    
    		android.util.Log.e("ljc", "reset encoder OK!");
    } catch (Throwable th) {
    	th.printStackTrace();
    	Log.i(TAG, "set new bitrate failed!");
    }
       
    }
	
	/**
	 * Native sink reading encSize bytes from mOutputBuffer. The third argument receives the
	 * millisecond timestamp from sendOutputData, and 0 for the standalone config packet.
	 */
	private native void outputDataDone(int encSize, boolean iframe, int colorFormat, long ptsTemp);

	/**
	 * Any call moves the state out of 0, which is what allows inputDataDone to run. true selects a
	 * separate config packet (2), and false selects the config prefixed to key frames (1).
	 */
	public void setRecordMP4(boolean isRecord) {
		if (isRecord) {
            recordMp4State = 2;
		} else {
			recordMp4State = 1;
        }
        android.util.Log.e("ljc", "setRecordMP4 isRecord:" + isRecord + " recordMp4State:" + recordMp4State);
	}
		
	/**
	 * Logs the first AVC encoder's color formats and profile/levels through the two format
	 * helpers.
	 */
	public static void dumpH264EncoderInfo() {
		MediaCodecInfo avcEncCodecInfo = selectCodec("video/avc");

		Log.i(TAG, "encoder name: " + avcEncCodecInfo.getName());

		MediaCodecInfo.CodecCapabilities cc = avcEncCodecInfo.getCapabilitiesForType("video/avc");

		int n = cc.colorFormats.length;

		Log.i(TAG, "supported color format by H.264 encoder:");
		for (int i = 0; i < n; i++) {
			Log.i(TAG, formatColorFormat(cc.colorFormats[i]));
		}

		n = cc.profileLevels.length;
		Log.i(TAG, "supported profile level by H.264 encoder:");
		for (int i = 0; i < n; i++) {
			Log.i(TAG, formatProfileLevel(cc.profileLevels[i]));
		}
	}

	/**
	 * Gives a readable log label for a color format; unlisted values are shown in hex.
	 */
	private static String formatColorFormat(int format) {
		String ret;

		switch (format) {
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
				ret = "COLOR_FormatYUV420Planar";
				break;

			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
				ret = "COLOR_FormatYUV420SemiPlanar(NV12)";
				break;

			case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
				ret = "COLOR_TI_FormatYUV420PackedSemiPlanar";
				break;

			case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
				ret = "COLOR_QCOM_FormatYUV420SemiPlanar";
				break;
			
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface:
				ret = "COLOR_FormatSurface";
				break;

			default:
				ret = "Unknown color format: " + Integer.toHexString(format);
		}

		return ret;
	}

	/**
	 * Builds "profile, level" for logs; for example Baseline with AVCLevel31 gives
	 * "AVCProfileBaseline, Level 3.1". Only AVC constants are named.
	 */
	private static String formatProfileLevel(MediaCodecInfo.CodecProfileLevel pl) {
		String p;

		switch (pl.profile) {
			case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
				p = "AVCProfileBaseline";
				break;

			case MediaCodecInfo.CodecProfileLevel.AVCProfileExtended:
				p = "AVCProfileExtended";
				break;

			case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh:
				p = "AVCProfileHigh";
				break;

			case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10:
				p = "AVCProfileHigh10";
				break;

			case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422:
				p = "AVCProfileHigh422";
				break;

			case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444:
				p = "AVCProfileHigh444";
				break;

			case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
				p = "AVCProfileMain";
				break;

			default:
				p = "Unknown profile";
		}

		String l;

		switch (pl.level) {
			case MediaCodecInfo.CodecProfileLevel.AVCLevel1:
				l = "Level 1";
				break;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel11:
				l = "Level 1.1";
				break;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel12:
				l = "Level 1.2";
				break;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel13:
				l = "Level 1.3";
				break;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel1b:
				l = "Level 1b";
				break;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel2:
				l = "Level 2";
				break;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel21:
				l = "Level 2.1";
				break;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel22:
				l = "Level 2.2";
				break;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel3:
				l = "Level 3";
				break;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel31:
				l = "Level 3.1";
				break;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel32:
				l = "Level 3.2";
				break;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel4:
				l = "Level 4";
				break;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel41:
				l = "Level 4.1";
				break;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel42:
				l = "Level 4.2";
				break;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel5:
				l = "Level 5";
				break;
			case MediaCodecInfo.CodecProfileLevel.AVCLevel51:
				l = "Level 5.1";
				break;
			default:
				l = "Unknown level: " + Integer.toHexString(pl.level);
		}

		return (p + ", " + l);
	}

	/**
	 * Returns the first encoder, in list order, that lists mimeType case-insensitively, or null if
	 * none does. API 21+ uses the ALL_CODECS list, and an exception there counts as an empty list.
	 * Older levels use the static index API.
	 */
	private static MediaCodecInfo selectCodec(String mimeType) {
		int numCodecs = 0;
		MediaCodecInfo ret = null;
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			MediaCodecInfo[] codecinfos = null;
			try {
				MediaCodecList codelist = new MediaCodecList(MediaCodecList.ALL_CODECS);
				codecinfos = codelist.getCodecInfos();
			} catch (Exception e) {
				codecinfos = new MediaCodecInfo[0];
				Log.e("ljc", "Catch Exception:" + e.toString());
			}
			for (int i = 0; i < codecinfos.length; ++i) {
				MediaCodecInfo codecinfo = codecinfos[i];
				if (!codecinfo.isEncoder()) {
					continue;
				}
				String[] types = codecinfo.getSupportedTypes();
				for (int k = 0; k < types.length; k++) {
					String type = types[k];
					if (type.equalsIgnoreCase(mimeType)) {
						android.util.Log.e("ljc", "new get " + mimeType + " codec in:" + i);
						return codecinfos[i];
					}
				}
			}

			return null;
		}

		numCodecs = MediaCodecList.getCodecCount();

		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecinfo = MediaCodecList.getCodecInfoAt(i);

			if (!codecinfo.isEncoder()) {
				continue;
			}

			String[] types = codecinfo.getSupportedTypes();
			for (int k = 0; k < types.length; k++) {
				String type = types[k];
				if (type.equalsIgnoreCase(mimeType)) {
					return codecinfo;
				}
			}
		}

		return ret;
	}

	/*
	 * check if we can use the given color format.
	 */
	public static boolean supportColorFormat(int colorFormat) {
		// Follows the static use265, so it checks the codec type of the most recently constructed
		// encoder; it returns false when no matching encoder exists.
		MediaCodecInfo mediaCodecInfo = null;
		if(use265) {
			mediaCodecInfo = selectCodec("video/hevc");
		} else {
			mediaCodecInfo = selectCodec("video/avc");
		}

		if (mediaCodecInfo == null) {
			return false;
		}

		MediaCodecInfo.CodecCapabilities cc;
		if (use265) {
			cc = mediaCodecInfo.getCapabilitiesForType("video/hevc");
		} else {
			cc = mediaCodecInfo.getCapabilitiesForType("video/avc");
		}

		int n = cc.colorFormats.length;
		for (int i = 0; i < n; i++) {
			if (cc.colorFormats[i] == colorFormat) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reads the NAL header at byte 4, which assumes a 4-byte start code and needs at least 5
	 * bytes. For HEVC the type is bits 1-6, so 0x26 gives 19. For AVC it is the low 5 bits, so
	 * 0x65 gives 5, and SEI (6) is also treated as a key frame.
	 */
	private boolean isKeyFrame(byte buf[]) {
		byte val = 0;
		if(use265) {
			val = (byte) ((buf[4] & 0x7e) >> 1);
			if (val == 19 || val == 20) { // HEVC IDR NAL unit types
				return true;
			}
		} else {
			val = (byte) (buf[4] & 0x1f);
			if (val == 5 ||val == 6) { // AVC IDR slice or SEI
				return true;
			}
		}
		return false;
	}

	/**
	 * Per-frame driver; ptsMs is in milliseconds and is queued as microseconds. In buffer mode it
	 * blocks in 200 ms waits until an input buffer is free, then copies mInputBuffer. It then
	 * drains output without waiting until dequeueOutputBuffer returns a negative code. All
	 * throwables are caught and printed.
	 */
	private void inputDataDone(int ptsMs, long ptsTemp) {
		try {
			int inputBufferIndex = -1;
			int outputBufferIndex = -1;

			if (!mIsValid) {
				Log.i(TAG, "invalid state, return");
				return;
			}

			if (recordMp4State == 0) {
                return;
			}

			updateBitrate();

			if (initPtsDiff == -1 && ptsMs > 0) {
				initPtsDiff = ptsMs;
			}

			// Fetched after updateBitrate, because a rebuild replaces mediaCodec and its buffer
			// arrays.
			ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
			if (!useSurfaceSource) {
				ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();

				inputBufferIndex = mediaCodec.dequeueInputBuffer(0);

				while (inputBufferIndex < 0) {
					inputBufferIndex = mediaCodec.dequeueInputBuffer(200000);
                }

				if (inputBufferIndex >= 0) {
					ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

					inputBuffer.clear();
					mInputBuffer.rewind();
					inputBuffer.put(mInputBuffer);

					mediaCodec.queueInputBuffer(inputBufferIndex, 0, mInputSize, ptsMs * 1000L, 0);

					inputCounts++;
				}
			}

			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);

			while (outputBufferIndex >= 0) {
				byte[] data = null;

				if (getInitPts == 0 && initPtsDiff > 0) {
					getInitPts = bufferInfo.presentationTimeUs;
				}

				ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
				// The first buffer after each codec creation is taken as the config, without
				// checking BufferInfo flags; it is forwarded immediately only in record state 2.
				if (mSpsPps == null) {
					mSpsPps = new byte[bufferInfo.size];
					outputBuffer.get(mSpsPps);
					android.util.Log.e("ljc", "SPS and PPS is saved, size: " + bufferInfo.size);
					if (recordMp4State == 2) {
						int encSize;

						mOutputBuffer.rewind();
						mOutputBuffer.put(mSpsPps);
						encSize = mOutputBuffer.position();
						outputDataDone(encSize, false, 0, ptsTemp);
                    }
				} else {
					data = new byte[bufferInfo.size];
					outputBuffer.get(data);

					int delta;
					// Maps codec time onto the caller's clock. Example: initPtsDiff 5000,
					// getInitPts 5,000,000 µs and a frame at 5,066,000 µs give 5000 + 66 = 5066
					// ms. If no positive ptsMs has been seen, 0 is sent.
					if (initPtsDiff > 0) {
						delta = (int)(initPtsDiff + ((bufferInfo.presentationTimeUs - getInitPts) / 1000));
					} else {
						delta = 0;
					}

					sendOutputData(data, delta, ptsTemp);
					Log.i(TAG, "dequeueOutputBuffer===========================outputCounts=======" + outputCounts + "=========================ptsMs=======" + ptsMs);
					outputCounts++;
				}
				mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
				outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * Assembles one packet in mOutputBuffer from position 0: the SPS/PPS on key frames in state 1,
	 * then the frame. The final position is the size passed to native code.
	 */
	private void sendOutputData(byte[] data, int ptsMs, long ptsTemp) {
		boolean iframe = false;

		mOutputBuffer.rewind();
		if (isKeyFrame(data)) {
            if (recordMp4State == 1) {
				mOutputBuffer.put(mSpsPps);
            }
			iframe = true;
        }

		// Readings below 20,480 B/s add up, and 60 consecutive low readings request a rebuild, at
		// most once per 300,000 ms. Readings of 0, while the window is still short, leave the
		// count unchanged. The count is not reset after a request.
		if (checkDataRate) {
			long curDR = checkDataRate(data.length);
			int minDR = 20*1024;
			if((curDR > 0) && (curDR < minDR)) {
 				android.util.Log.e("ljc", "Bps is low cur:" + curDR);
				lowDataCount++;
				if(lowDataCount>=1*2*30) {
					long cTime = System.currentTimeMillis();
					if(cTime - lastRestEncoderTime > 1000*60*5) {
						lastRestEncoderTime = cTime;
						SDKToolkit.sdkLogString(5, "continuous low data need reset encoder");
                        android.util.Log.e("ljc", "continuous low data need reset encoder");
						needResetEncoder = true;
                    } else {
                        android.util.Log.e("ljc", "do not reset encoder too frequently");
                    }
				}
			} else if (curDR >= minDR)
				lowDataCount = 0;
		}
		mOutputBuffer.put(data);
		int encSize = mOutputBuffer.position();
		outputDataDone(encSize, iframe, ptsMs, ptsTemp);
	}

	/**
	 * Logs every codec through the index API, skipping decoders when the flag is true.
	 */
	public static void dumpCodecInfo(boolean bDisplayEncoderOnly) {
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

			Log.i(TAG, "codec name: " + codecInfo.getName());

			if (codecInfo.isEncoder())
				Log.i(TAG, "encoder");
			else {
				if (!bDisplayEncoderOnly) {
					Log.i(TAG, "decoder");
				} else {
					continue;
				}
			}

			String[] supportedTypes = codecInfo.getSupportedTypes();
			Log.i(TAG, "\tsupported types:");
			for (int j = 0; j < supportedTypes.length; j++) {
				Log.i(TAG, "\t\t" + supportedTypes[j]);
			}
		}
	}

	public static boolean get_hardware_encoder_enable() {
		return AdaptFeature.getInstance().mHardware_encoder_enable;
	}

	public static boolean support_hardware_white_list() {
		return AdaptConfigMgr.getInstance().SupportHardcode();
	}

    /**
     * Uses the same check on the hardware HEVC value being 1 as the constructor does.
     */
    public static boolean support_hw265enc_white_list() {
        return (AdaptConfigMgr.getInstance().getHwHevcEnc() == 1);
    }
}
