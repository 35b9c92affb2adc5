package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.mechanism.event.NoticeItem;
import com.quavatro.cyvozo.business.room.entity.RoomLiveNotice;

import java.util.LinkedList;

/**
 * The notice bar of the audio room (ll_live_title): notices are queued and shown one at a time,
 * each for its stay time (5 seconds when the notice gives none); the bar hides when the queue is
 * empty. Order 1 items show "title: subtitle", order 2 items the coloured text parts of their
 * RoomLiveNotice.
 */
public class RoomNoticeView extends FrameLayout {

    private static final int DEFAULT_STAY_SECONDS = 5;

    private final LinkedList<NoticeItem> queue = new LinkedList<>();
    private final TextView textView;
    private boolean showing = false;
    private final Runnable showNext = this::showNext;

    public RoomNoticeView(Context context) {
        this(context, null);
    }

    public RoomNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        int padH = DensityUtil.dp2px(context, 12f);
        int padV = DensityUtil.dp2px(context, 6f);
        textView.setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(DensityUtil.dp2px(context, 14f));
        textView.setBackground(bg);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(textView, params);
        setVisibility(View.GONE);
    }

    /**
     * Queues the notice; it is shown at once when nothing else is showing.
     */
    public void enqueue(NoticeItem item) {
        if (item == null) {
            return;
        }
        queue.add(item);
        if (!showing) {
            showNext();
        }
    }

    /**
     * Queues a live notice only when the notice admits this room: its white list (live types) is
     * empty or names the live type, and its black list (user ids) does not hold the uid.
     */
    public void enqueueIfAllowed(NoticeItem item, String liveType, int uid) {
        if (item == null) {
            return;
        }
        RoomLiveNotice notice = item.notice;
        if (notice != null) {
            if (notice.whiteList != null && !notice.whiteList.isEmpty() && !notice.whiteList.contains(liveType)) {
                return;
            }
            if (notice.blackList != null && notice.blackList.contains(uid)) {
                return;
            }
        }
        enqueue(item);
    }

    /**
     * Drops the queued notices and hides the bar.
     */
    public void release() {
        queue.clear();
        removeCallbacks(showNext);
        showing = false;
        setVisibility(View.GONE);
    }

    private void showNext() {
        NoticeItem item = queue.poll();
        if (item == null) {
            showing = false;
            setVisibility(View.GONE);
            return;
        }
        CharSequence text = textOf(item);
        if (TextUtils.isEmpty(text)) {
            showNext();
            return;
        }
        showing = true;
        textView.setText(text);
        setVisibility(View.VISIBLE);
        int stay = item.notice != null && item.notice.stayTime > 0 ? item.notice.stayTime : DEFAULT_STAY_SECONDS;
        postDelayed(showNext, stay * 1000L);
    }

    private static CharSequence textOf(NoticeItem item) {
        if (item.notice != null && item.notice.contentAndColor != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (RoomLiveNotice.ConColor part : item.notice.contentAndColor) {
                if (part == null || TextUtils.isEmpty(part.c)) {
                    continue;
                }
                int start = builder.length();
                builder.append(part.c);
                Integer color = parseColor(part.cl);
                if (color != null) {
                    builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return builder;
        }
        if (TextUtils.isEmpty(item.title)) {
            return item.subtitle;
        }
        if (TextUtils.isEmpty(item.subtitle)) {
            return item.title;
        }
        return item.title + ": " + item.subtitle;
    }

    private static Integer parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(showNext);
        showing = false;
        super.onDetachedFromWindow();
    }
}
