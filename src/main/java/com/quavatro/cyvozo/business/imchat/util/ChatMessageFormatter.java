/*
 * Turns a chat's last message into preview text, and also answers two process queries.
 * setLastMsgText writes a message into a TextView with wording chosen by msg.type. It hands gift
 * messages to setGiftText, which finds a gift or vehicle icon, loads it asynchronously and passes
 * the bitmap to setImageSpan to append it inline. getLastMsgSummary builds the same kind of text
 * as a plain String, without views or images. isAppInBackground and getProcessName query
 * ActivityManager for the foreground task and for a pid's process name.
 */
package com.quavatro.cyvozo.business.imchat.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import com.cyvozo.gift.giftwall.slider.vehicle.manager.VehicleAnimResManager;
import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleResModel;
import com.cyvozo.gift.resource.GiftResourceModel;
import com.cyvozo.gift.resource.ResourceRepository;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.groupchat.utils.HighLight;
import com.quavatro.cyvozo.business.groupchat.view.ReplacementTextSpan;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContentLastMsg;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageGiftContent;
import com.quavatro.cyvozo.common.widget.VerticalImageSpan;
import com.quavatro.cyvozo.mechanism.image.BitmapUtils;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;
import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder;

import java.util.List;

public class ChatMessageFormatter {
    
    /**
     * Compares the package of the top activity in the most recent running task with this app's
     * package. Returns true only when another package is on top, and false when the task list is
     * empty.
     */
    public static boolean isAppInBackground() {
        ActivityManager am = (ActivityManager) ContextUtils.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = ContextUtils.getAppContext().getPackageName();
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        if (!tasksInfo.isEmpty()) {
            ActivityManager.RunningTaskInfo taskInfo = tasksInfo.get(0);
            if (!taskInfo.topActivity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Scans the running app processes for the given pid and returns that process's name. Returns
     * null when the system gives no list or when no process has that pid.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
        if (appProcessList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
    
    /**
     * Writes the preview for msg into textView, using strText as a prefix for most types. Nothing
     * happens when either argument is null. Any exception while reading nested content, such as a
     * missing sub-object, is printed and leaves the view's current text in place.
     */
    public static void setLastMsgText(TextView textView, String strText, IMChatContentLastMsg msg) {
        if (msg != null && textView != null) {
            // Status 2 takes priority over type: msg_delete_str is shown whatever the content is.
            if (msg.status == 2) {
                textView.setText(R.string.msg_delete_str);
                return;
            }
            
            try {
                switch (msg.type) {
                    case 1:
                    case 8:
                        textView.setText(new StringBuilder(strText + msg.content.getText_content().content));
                        break;
                    case 2:
                        textView.setText(new StringBuilder(strText + "[图片]"));
                        break;
                    case 3:
                        textView.setText(new StringBuilder(strText + "[名片]"));
                        break;
                    case 4:
                        textView.setText(new StringBuilder(strText + "[语音]"));
                        break;
                    // Types 5 and 9 share the default branch, so they and any unknown type clear
                    // the text.
                    case 5:
                    case 9:
                    default:
                        textView.setText("");
                        break;
                    // setGiftText sets the gift text, possibly later from an image callback.
                    case 6:
                        setGiftText(textView, strText, msg);
                        break;
                    // Prefers the card's text, falls back to its title, and uses a fixed sentence
                    // when both are empty.
                    case 7:
                        String lastMsg = "";
                        if (TextUtils.isEmpty(msg.content.getCard_content().text)) {
                            lastMsg = msg.content.getCard_content().title;
                        } else {
                            lastMsg = msg.content.getCard_content().text;
                        }
                        
                        if (TextUtils.isEmpty(lastMsg)) {
                            lastMsg = "给你发了一张图片";
                        }
                        textView.setText(new StringBuilder(strText + lastMsg));
                        break;
                    case 10:
                        textView.setText(new StringBuilder(strText + "[链接]"));
                        break;
                    // Rich text, tip text and group invites ignore the strText prefix.
                    case 11:
                        textView.setText(new StringBuilder(msg.content.getRichTextContent().content));
                        break;
                    case 12: {
                        String strGiftReminder = msg.content.getTipTextContent().content;
                        SpannableStringBuilder s = new SpannableStringBuilder(strGiftReminder);
                        // Each highlight whose action is image gets a ReplacementTextSpan built
                        // with empty text over its range, from get(0) up to get(1) exclusive.
                        // Highlights with other actions keep their plain characters.
                        for (HighLight highLight : msg.content.getTipTextContent().highlight) {
                            if (highLight.getAction().equals("image")) {
                                s.setSpan(new ReplacementTextSpan("", 0, null),
                                        highLight.getRange().get(0), highLight.getRange().get(1),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                );
                            }
                        }
                        
                        textView.setText(s);
                        break;
                    }
                    case 13: {
                        String inviteText;
                        // An is_sender of 1 picks the wording for an invite this user sent; any
                        // other value picks the wording for one received.
                        if (msg.is_sender == 1) {
                            inviteText = "邀请对方加入：";
                        } else {
                            inviteText = "邀请你加入：";
                        }
                        textView.setText(
                                new StringBuilder(
                                        inviteText + msg.content.getGroupInviteContent().group_name));
                        break;
                    }
                    // Type 99 has no break, but it is the last case, so control leaves the switch
                    // normally.
                    case 99:
                        textView.setText(new StringBuilder(strText + "[礼物提醒]"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Builds the text as prefix, then incoming or outgoing gift wording, then gift name; the
     * incoming wording is used only when is_sender is 0. The icon URL is the gift resource's pic
     * when the repository knows res_id, and otherwise the vehicle resource's store icon. With a
     * URL, the view changes only when the bitmap callback runs and keeps its earlier text until
     * then. Without one, the plain text is set at once. When the gift content is null, the method
     * returns without touching the view.
     */
    private static void setGiftText(final TextView view, String gettext, IMChatContentLastMsg msg) {
        final IMChatMessageGiftContent gift_content = msg.content.getGift_content();
        if (gift_content == null) return;
        final String fullText;
        final int gift_id = gift_content.gift_id;
        // Icon edge of 25 dp converted to pixels, used both for the load request and for the
        // drawable bounds.
        final int size = DensityUtil.dip2px(ContextUtils.getAppContext(), 25);
        String strText;
        if (msg != null && msg.is_sender == 0) {
            strText = gettext + ContextUtils.getString(R.string.chat_gift_in) + gift_content.gift_name;
        } else {
            strText = gettext + ContextUtils.getString(R.string.chat_gift_out) + gift_content.gift_name;
        }
        fullText = strText;
        String gameUrl = null;
        GiftResourceModel gift =
                ResourceRepository.getInstance().getGiftResource(gift_content.res_id);
        
        if (gift != null) {
            gameUrl = gift.pic;
        }
        
        if (gift == null) {
            VehicleResModel model =
                    VehicleAnimResManager.INSTANCE.getVehicleRes(gift_content.res_id);
            if (model != null) {
                gameUrl = model.getStoreIcon();
            }
        }
        if (!TextUtils.isEmpty(gameUrl)) {
            // gift_id is the request id handed back to the callback. An invalid bitmap falls back
            // to the plain text.
            ImageLoader.fetchBitmap(gift_id, ImageUrlBuilder.resolveUrl(gameUrl), size, size,
                    new ImageLoader.BitmapLoadCallback() {
                        @Override
                        public void onBitmapLoaded(int requestID, Bitmap bitmap) {
                            if (BitmapUtils.isValid(bitmap)) {
                                setImageSpan(bitmap, fullText, size, view);
                            } else {
                                view.setText(fullText);
                            }
                        }
                    }
            );
        } else {
            view.setText(strText);
        }
    }
    
    /**
     * Appends three spaces and puts the image span over the last two, so the first space separates
     * the text from the icon. For fullText "ab", real is "ab   " with length 5, and the span
     * covers indices 3 to 5.
     */
    private static void setImageSpan(final Bitmap bitmap, String fullText, final int size,
            final TextView view) {
        String real = fullText + "   ";
        SpannableString spanText = new SpannableString(real);
        int length = spanText.length();
        Drawable drawable = new BitmapDrawable(bitmap);
        // Sets the drawable bounds so the icon measures size by size pixels.
        drawable.setBounds(0, 0, size, size);
        VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
        spanText.setSpan(imageSpan, length - 2, length, 1);
        view.setText(spanText);
    }
    
    /**
     * Returns the same per-type preview as setLastMsgText, but as a plain String with no prefix. A
     * null msg gives "", and status 2 gives msg_delete_str. Gifts become a fixed label instead of
     * a loaded icon, and any exception while reading the content returns "".
     */
    public static String getLastMsgSummary(IMChatContentLastMsg msg) {
        
        if (msg == null) {
            return "";
        }
        
        if (msg.status == 2) {
            return ContextUtils.getString(R.string.msg_delete_str);
        }
        
        try {
            switch (msg.type) {
                case 1:
                case 8:
                    return new StringBuilder(msg.content.getText_content().content).toString();
                case 2:
                    return new StringBuilder("[图片]").toString();
                case 3:
                    return new StringBuilder("[名片]").toString();
                case 4:
                    return new StringBuilder("[语音]").toString();
                case 5:
                case 9:
                default:
                    return new StringBuilder("").toString();
                case 6:
                    return new StringBuilder("[收到一个礼物]").toString();
                case 7: {
                    String lastMsg = "";
                    if (TextUtils.isEmpty(msg.content.getCard_content().text)) {
                        lastMsg = msg.content.getCard_content().title;
                    } else {
                        lastMsg = msg.content.getCard_content().text;
                    }
                    
                    if (TextUtils.isEmpty(lastMsg)) {
                        lastMsg = "给你发了一张图片";
                    }
                    return new StringBuilder(lastMsg).toString();
                }
                case 10:
                    return new StringBuilder("[链接]").toString();
                case 11:
                    return new StringBuilder(msg.content.getRichTextContent().content).toString();
                case 12:
                    String strGiftReminder = msg.content.getTipTextContent().content;
                    // Marks the characters inside every image highlight range, start inclusive and
                    // end exclusive, then copies only the unmarked ones. For a 10-character tip
                    // with one image range [3, 5], indices 3 and 4 are dropped and 8 characters
                    // remain. A range past the end throws ArrayIndexOutOfBoundsException, which
                    // the catch turns into "".
                    boolean[] removed = new boolean[strGiftReminder.length()];
                    for (HighLight highLight : msg.content.getTipTextContent().highlight) {
                        if (highLight.getAction().equals("image")) {
                            for (int i = highLight.getRange().get(0); i < highLight.getRange().get(1); i++) {
                                removed[i] = true;
                            }
                        }
                    }
                    StringBuilder kept = new StringBuilder();
                    for (int i = 0; i < strGiftReminder.length(); i++) {
                        if (!removed[i]) {
                            kept.append(strGiftReminder.charAt(i));
                        }
                    }
                    return kept.toString();
                case 13:
                    String inviteText;
                    if (msg.is_sender == 1) {
                        inviteText = "邀请对方加入：";
                    } else {
                        inviteText = "邀请你加入：";
                    }
                    return new StringBuilder(inviteText + msg.content.getGroupInviteContent().group_name).toString();
                case 99:
                    return new StringBuilder("[礼物提醒]").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        
    }
    
}
