/*
 * Turns a recorded voice file into chat content. The file is passed to ChatUploader, and the
 * upload response is mapped to a new IMChatContent. When the upload gives a url, that content
 * carries both the local path and the url.
 */
package com.quavatro.cyvozo.business.imchat.manager;

import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageAudioContent;
import com.quavatro.cyvozo.business.imchat.upload.ChatUploader;
import com.quavatro.cyvozo.business.request.params.RequestBase;
import com.quavatro.cyvozo.network.http.response.UploadResponse;

import rx.Observable;
import rx.functions.Func1;

/**
 * Voice messages of the private chat.
 */
public class IMChatVoiceManager {

    /**
     * Uploads the recorded file and emits content whose audio url is the uploaded one. A failed
     * upload emits content without audio.
     */
    public static Observable<IMChatContent> uploadVoice(final String localPath) {
        return ChatUploader.getInstance().uploadVoice(new RequestBase(localPath))
                .map(new Func1<UploadResponse, IMChatContent>() {
                    @Override
                    public IMChatContent call(UploadResponse response) {
                        IMChatContent content = new IMChatContent();
                        String url = ChatUploader.getInstance().getUploadedUrl(response);
                        // An empty uploaded url returns the content without setting audio_content.
                        if (url.isEmpty()) {
                            return content;
                        }
                        IMChatMessageAudioContent audio = new IMChatMessageAudioContent();
                        // The audio part stores both the local path and the remote url.
                        audio.localurl = localPath;
                        audio.url = url;
                        content.audio_content = audio;
                        return content;
                    }
                });
    }
}
