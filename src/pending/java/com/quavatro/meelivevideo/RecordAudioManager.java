/*
 * Owns at most one AudioSender at a time and drives its lifetime. startRecordAudio or
 * openAudioRecorder tears down any existing sender, builds a new one bound to
 * VideoEngine.getInst(), applies the stored spectrum listener and starts it. The other methods
 * forward file-output and effect settings to whichever sender is live. Every forwarding method
 * returns silently when no sender exists, so calls made before a start or after a stop have no
 * effect. The listener is applied only when a sender is created, so it must be set before starting
 * to reach the new sender.
 */
package com.quavatro.meelivevideo;

import android.text.TextUtils;
import android.util.Log;

import com.quavatro.meelivevideo.device_adapt.AdaptConfigMgr;

public class RecordAudioManager {
    private AudioSender mAudioSender;
    private SpectrumListenr mLister;
    public void startRecordAudio(String WavPath,int opts){
        Log.e("ljc", "WavPath:"+WavPath);
            // Releases the previous sender first so two senders never run at once.
            stopRecordAudio();
            mAudioSender = new AudioSender(VideoEngine.getInst());

        if (mLister != null) {
            mAudioSender.setSpectrumLister(mLister);
        }
        // A device config value of exactly 1 selects the AEC mode, sent as 1 in the second
        // startSend argument; any other value sends 0.
        int env = AdaptConfigMgr.getInstance().getDeviceUseJavaRecord();
        useAecRec = (env == 1) ? true : false;
        Log.e("ljc", "useAec:"+useAecRec);
        mAudioSender.setAudioParams(16, 2, 44100);
        // The wave path and opts are set before startSend, so file output begins with the stream.
        // openAudioRecorder instead starts without a file and passes 4 rather than 2 as the first
        // startSend argument.
        mAudioSender.setWaveFilePath(WavPath, opts);
        int sampleRate = 32000;
        mAudioSender.startSend(2, useAecRec ? 1 : 0, sampleRate);
    }

    public void  setSpectrumLister (SpectrumListenr listener){
        mLister = listener;
    }
    public  void setVoiceEnvironment(int voice,String voiceRelativePath){
        if (mAudioSender == null)
            return;

        // Only values 0 through 5 are handled; any other value leaves the current effect
        // unchanged. The presets differ only in the reverb number (6, 0, 1, 3, 5, 1), and case 5
        // also lowers reverbvalue from 50 to 1. voiceRelativePath is appended as-is as the pcmpath
        // value.
        switch (voice) {
            case 0:
                mAudioSender.setAudioEffectParams("denoise=true&reverb=6&reverbvalue=50&MicBass=1&bright=45&pcmpath="+voiceRelativePath);
                Log.e("=====","基础音");
                break;
            case 1:
                mAudioSender.setAudioEffectParams("denoise=true&reverb=0&reverbvalue=50&MicBass=1&bright=45&pcmpath="+voiceRelativePath);
                Log.e("=====","脱口秀");
                break;
            case 2:
                mAudioSender.setAudioEffectParams("denoise=true&reverb=1&reverbvalue=50&MicBass=1&bright=45&pcmpath="+voiceRelativePath);
                Log.e("=====","自由弹唱");
                break;
            case 3:
                mAudioSender.setAudioEffectParams("denoise=true&reverb=3&reverbvalue=50&MicBass=1&bright=45&pcmpath="+voiceRelativePath);
                Log.e("=====","靓丽演唱");
                break;
            case 4:
                mAudioSender.setAudioEffectParams("denoise=true&reverb=5&reverbvalue=50&MicBass=1&bright=45&pcmpath="+voiceRelativePath);
                Log.e("=====","空灵演唱");
                break;
            case 5:
                mAudioSender.setAudioEffectParams("denoise=true&reverb=1&reverbvalue=1&MicBass=1&bright=45&pcmpath="+voiceRelativePath);
                Log.e("=====","麦萌领唱");
                break;
        }
    }

    private boolean useAecRec = false;
    public void pauseRecordAudio(boolean bPause){
        if(mAudioSender!=null)
            mAudioSender.pauseRecordWaveFile(bPause);
    }
    /**
     * Stops sending, ends wave output by passing a null path with 0, releases the sender and drops
     * the reference. This is the same sequence closeAudioRecorder runs.
     */
    public void stopRecordAudio(){
     if(mAudioSender!=null){
         mAudioSender.stopSend();
         mAudioSender.setWaveFilePath(null,0);
         mAudioSender.release();
         mAudioSender = null;
     }
    }

    /**
     * 打开录音器
     */
    public void openAudioRecorder(){
        if(mAudioSender!=null){
            closeAudioRecorder();
        }
        mAudioSender = new AudioSender(VideoEngine.getInst());

        if (mLister != null) {
            mAudioSender.setSpectrumLister(mLister);
        }
        int env = AdaptConfigMgr.getInstance().getDeviceUseJavaRecord();
        useAecRec = (env == 1) ? true : false;
        Log.e("ljc", "useAec:"+useAecRec);
        mAudioSender.setAudioParams(16, 2, 44100);
        int sampleRate = 32000;
        mAudioSender.startSend(4, useAecRec ? 1 : 0, sampleRate);

    }

    /**
     * 开始录制wav
     * @param path
     * @param maxSamples
     */
    public void startAudioRecorder(String path, int maxSamples){
        // Returns without effect when the path consists only of digits or maxSamples is zero or
        // negative.
        if(TextUtils.isDigitsOnly(path) || maxSamples <= 0 ){
            return;
        }
        if(mAudioSender!=null){
            mAudioSender.setWaveFilePath(path,maxSamples);
        }
    }

    /**
     * 停止录制wav
     * 修改Wave保存路径和时长
     */
    public void stopAudioRecorder(){
        // Passing a null path with 0 ends output to the wave file while the sender itself keeps
        // running.
        if(mAudioSender!=null) {
            mAudioSender.setWaveFilePath(null,0);
        }
    }

    /**
     * Uses the same guards as startAudioRecorder, but routes output to an m4a file through
     * setM4aFilePath.
     */
    public void startM4aRecorder(String path, int maxSamples){
        if(TextUtils.isDigitsOnly(path) || maxSamples <= 0 ){
            return;
        }
        if(mAudioSender!=null){
            mAudioSender.setM4aFilePath(path,maxSamples);
        }
    }

    public void stopM4aRecorder(){
        if(mAudioSender!=null){
            mAudioSender.setM4aFilePath(null,0);
        }
    }
    /**
     * 释放录音器对象
     */
    public void closeAudioRecorder(){
        if(mAudioSender!=null){
            mAudioSender.stopSend();
            mAudioSender.setWaveFilePath(null,0);
            mAudioSender.release();
            mAudioSender = null;
        }
    }

    /**
     * Callback through which the sender reports power readings as a type code and a long value.
     */
    public interface SpectrumListenr{
        void AudioPower(int type,long lParam);
    }
}
