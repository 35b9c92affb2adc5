/* Stand-in for the JPush SDK (cn.jpush.android, not served): a notification message with its extras JSON. */
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationExtras='" + notificationExtras + "'}";
    }
}
