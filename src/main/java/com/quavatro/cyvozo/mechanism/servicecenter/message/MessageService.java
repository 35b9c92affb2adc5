/*
 * Service interface for sending messages from a Context: plain, tagged, or as a broadcast.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.message;

import android.content.Context;

public interface MessageService {

    public void send(Context context, String message);

    public void sendWithTag(Context context, String message, String tag);

    public void broadcast(Context context, String descrption, String value);
}
