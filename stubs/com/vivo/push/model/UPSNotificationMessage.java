/* Stand-in for the vivo push SDK (com.vivo.push, not served): a notification message with its skip content. */
package com.vivo.push.model;

public class UPSNotificationMessage {
    private String skipContent;

    public String getSkipContent() {
        return skipContent;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{skipContent='" + skipContent + "'}";
    }
}
