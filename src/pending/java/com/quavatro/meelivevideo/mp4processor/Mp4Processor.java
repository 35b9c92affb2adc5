/*
 * Drives a MediaPlayer for one video file. setInputPath sorts the file's frame size into a
 * coordinate mode, loads the file as a MediaSource through a callback, then sets it on the player
 * and prepares it. When preparation finishes, onPrepared plays the video briefly and pauses, so
 * the player waits until Resume. Video observers and a shared EGL context are passed straight to
 * the player. The end of playback is forwarded to the close listener, and close stops and releases
 * the player.
 */
package com.quavatro.meelivevideo.mp4processor;

import android.content.Context;
import android.net.Uri;
import android.opengl.EGLContext;
import android.util.Log;

import b.a_2;

import com.quavatro.meelivevideo.mp4processor.core.IObserver;
import com.quavatro.meelivevideo.mp4processor.mediaplayer.MediaPlayer;
import com.quavatro.meelivevideo.mp4processor.mediaplayer.MediaSource;
import com.quavatro.meelivevideo.mp4processor.mediaplayer.RenderBean;
import com.quavatro.meelivevideo.mp4processor.mediaplayer.Utils;

import java.io.IOException;

public class Mp4Processor implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener ,
									MediaPlayer.OnPreparedListener{
	
	private MediaPlayer mPlayer;
	private Context mContext;
	private boolean mPause;
	MediaSource mMediaSource;
	private String mMediaSourcePath;
	private int mSourceWidth, mSourceHeight;

 	/**
 	 * Stays ErrRes until setInputPath classifies a file.
 	 */
 	CoorPrevate coorPrevateMode = CoorPrevate.ErrRes;
	/**
	 * 9 and 16 are the short and long sides of the reference aspect, used to build the
	 * plus-or-minus-one ratio bands in setInputPath.
	 */
	private float standScaleWidth=9.0f;
	private float standScaleHeight=16.0f;
	
	public enum CoorPrevate {
		FirstVertical,FirstHorizental, TwiceVertical,TwiceHorizental,ErrRes;
	}
	
	
	@Override
	public void onPrepared(MediaPlayer mp){
		// Start muted briefly, then restore volume and hold on the first frame
		mp.start();
		mp.setVolume(0);
		try {
			// The sleep blocks the callback thread for 400 ms; if it is interrupted, the catch
			// skips restoring the volume and pausing, so playback goes on muted.
			Thread.sleep(400);
			mp.setVolume(1);
			mp.pause();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp){
		// The listener is optional; with none set, the end of playback is simply dropped.
		if(mp4Listener != null) mp4Listener.onMp4Close();
	}

	OnCloseMp4Listener mp4Listener;
	public interface OnCloseMp4Listener{
		public void onMp4Close();
	}
	
	/**
	 * Registers this object for the prepared, error and completion callbacks, so onPrepared runs
	 * after each prepareAsync.
	 */
	public Mp4Processor(Context ctx){
		mContext = ctx;
		mPlayer = new MediaPlayer();
		mPlayer.setScreenOnWhilePlaying(true);
	    mPlayer.setOnPreparedListener(this);
	    mPlayer.setOnErrorListener(this);
	    mPlayer.setOnCompletionListener(this);
	}

	public void addObserver(IObserver<RenderBean> observer) {
		mPlayer.addVideoObserver(observer);
	}

	/**
	 * Takes the android.opengl EGLContext, not the EGL10 context type that EglHelper uses.
	 */
	public void SetShareEGLContext(EGLContext eglContext) {
		mPlayer.setSharedEGLContext(eglContext);
	}

    public void SetCloseListener(OnCloseMp4Listener listener){
    	mp4Listener = listener;
    }
    
   public void SeekTo(int sec){
	   mPlayer.seekTo(sec);
   }
   
   /**
    * Derived from the player, so this is also true while paused.
    */
   public boolean isStop(){
	   return !mPlayer.isPlaying();
   }
   
   /**
    * Only Pause and Resume change mPause; the pause inside onPrepared leaves it false.
    */
   public boolean isPause(){
	   return mPause;
   }
   
   public void SetSpeed(float Speed){
	   if(mPlayer != null)
		   mPlayer.setPlaybackSpeed(Speed);
   }
   
   public int getCurrentPosition(){
	   return mPlayer.getCurrentPosition();
   }
   
   public void Pause(){
	   mPause = true;
	   mPlayer.pause();
   }
   
   public void Resume(){
	   mPause = false;
	   mPlayer.start();
   }
		
	public int GetVideoHeight() {
		return mSourceHeight;
	}

	public int GetVideoWidth() {
		return mSourceWidth;
	}

	public void setVolume(float volume){
		if(mPlayer != null){
			mPlayer.setVolume(volume);
		}
	}	
	
	/**
	 * @return 由 {@link #setInputPath(String)} 根据视频宽高比判断出的坐标模式，
	 *         无法判断时为 ErrRes
	 */
	public CoorPrevate GetCoorprivateMode() {
		return coorPrevateMode;
	}
	
	public void setInputPath(String filePath){

		mSourceWidth = (int)a_2.a(filePath);
		mSourceHeight = (int)a_2.b(filePath);
		// The ratio is height over width in float, so a width of 0 gives Infinity or NaN, which
		// fails every comparison below and ends in ErrRes.
		float wouldbeRadio =  mSourceHeight*1.f/ mSourceWidth;
		//判断横竖
		if((standScaleHeight-1.f)/standScaleWidth <wouldbeRadio 
		  && (standScaleHeight+1.f)/standScaleWidth >wouldbeRadio){
			// Portrait band: the ratio lies strictly between 15/9≈1.667 and 17/9≈1.889; for
			// example 720x1280 gives 1.778.
			coorPrevateMode = CoorPrevate.FirstVertical;
					
		}else if((standScaleWidth-1.f)/ standScaleHeight < wouldbeRadio 
				&& (standScaleWidth+1.f)/ standScaleHeight > wouldbeRadio){
				// Landscape band: the ratio lies strictly between 8/16=0.5 and 10/16=0.625; for
				// example 1280x720 gives 0.5625.
				coorPrevateMode = CoorPrevate.FirstHorizental;
				
		}else if( mSourceWidth== 544 && mSourceHeight == 480){
	   			// The exact sizes are tested only after both bands fail; 544x480 gives 0.882 and
	   			// 480x544 gives 1.133, inside neither band.
	   			coorPrevateMode = CoorPrevate.TwiceVertical;
	   
		}else if ( mSourceWidth== 480 && mSourceHeight == 544){
				coorPrevateMode = CoorPrevate.TwiceHorizental;
		}else{
				coorPrevateMode = CoorPrevate.ErrRes;
		}

		Utils.MediaSourceAsyncCallbackHandler handler = new Utils.MediaSourceAsyncCallbackHandler() {
	         
		     @Override
	        public void onMediaSourceLoaded(final MediaSource mediaSource) {
		    	 // The source and path are stored only here, once loading finishes, so a second
		    	 // call before then starts another load.
		    	 mMediaSource = mediaSource;
		    	 mMediaSourcePath = filePath;
			     try {
			    	 // The source is already cached when this throws, so a later call with the
			    	 // same path retries setDataSource without reloading.
			    	 mPlayer.setDataSource(mediaSource,-2, -2);
			     } catch (IOException e) {
				     e.printStackTrace();
				     return;
			     }
				// prepareAsync runs only when setDataSource succeeded.
				mPlayer.prepareAsync();
		    }

	 	   @Override
	 		public void onException(Exception exception) {
	 			Log.e("Mp4process", "error loading video", exception);
	 	   }
		};

		// Once a source has loaded, later calls with the same path reuse it; a different path is
		// loaded anew.
		if(mMediaSource == null || !filePath.equals(mMediaSourcePath)){
			Utils.uriToMediaSourceAsync(mContext, Uri.parse(filePath),handler);
		}
		else{
			// Reuse calls the handler directly on the caller's thread, which sets the same source
			// on the player again and prepares it anew.
			handler.onMediaSourceLoaded(mMediaSource);
		}
	}
	
	public void close(){
		mPlayer.stop();
		mPlayer.release();
   }
   
}
