/*
 * Renders one home broadcast entry as a tappable row. bindData copies the entry's ids, picks the
 * background and colors through applyStyle, then fills the text views with one of three layouts
 * chosen by category. applyStyle must run before the text builders because they read the textColor
 * field it sets for the highlighted spans. Tapping the arrow opens the broadcast list and is
 * tracked; tapping elsewhere enters the room for liveId with a tracked click or, when liveId is
 * empty, opens the sender's profile.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBroadcastContentModel;
import com.quavatro.cyvozo.business.main.home.ui.HomeBroadCastActivity;
import com.quavatro.cyvozo.common.plugin.model.FromEntity;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHomeBulletinClick;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHomeBulletinMoreClick;
import com.quavatro.cyvozo.tracker.Trackers;

public class BulletinItemView extends LinearLayout implements View.OnClickListener {

    private View itemContainer;
    private AutoScaleDraweeView fromIcon;
    private ImageView radioListIcon;
    private TextView textFrom;
    private TextView textTo;
    /**
     * An empty value makes a row tap open the sender's profile instead of entering a room.
     */
    private String  liveId   = "";
    /**
     * Any value other than 1 is treated as the airborne source when entering a room and is tracked
     * as air_radio.
     */
    private int     type     = 1;// 任意房间index 1, 空中飞播 2
    private Drawable arrowDrawable;
    private int     level;
    /**
     * Name highlight color chosen by applyStyle and read by every span builder below.
     */
    private int textColor;
    private int senderId;

    public BulletinItemView(Context context) {
        super(context);
        init(context);
    }

    public BulletinItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BulletinItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The row and the arrow share this view as click listener, and onClick tells them apart by
     * comparing against radioListIcon.
     */
    private void init(Context context) {
        inflate(context, R.layout.home_bulletin_board_item, this);
        itemContainer = findViewById(R.id.item_container);
        fromIcon = findViewById(R.id.fromIcon);
        textFrom = findViewById(R.id.textFrom);
        textTo = findViewById(R.id.textTo);
        radioListIcon = findViewById(R.id.iv_goto_radio_list);
        radioListIcon.setOnClickListener(this);
        setFocusable(true);
        setClickable(true);
        setOnClickListener(this);

        // mutate() gives this view its own drawable state, so the color filter set by tintDrawable
        // does not spread to other users of the same resource.
        arrowDrawable = getResources().getDrawable(R.drawable.ic_bulletin_item_arrow).mutate();
        radioListIcon.setImageDrawable(arrowDrawable);
    }

    /**
     * The text views are cleared first, so a category other than 1, 2 or 4 leaves them empty
     * instead of showing the previous entry; category 1 makes textTo visible, category 4 hides it
     * through bindLevelText, and category 2 leaves its visibility as it was.
     */
    public void bindData(HomeBroadcastContentModel.HomeBroadcastItemData data) {
        liveId = data.liveid;
        type = data.type;
        level = data.level;
        senderId = data.sender_id;
        textFrom.setText("");
        textTo.setText("");
        // Styling goes first because the builders below color names with the textColor it sets.
        applyStyle(data.type, data.level, data.category, data.headLineLevel);
        if (data.category == 1){
            textTo.setVisibility(VISIBLE);
            fromIcon.setImageURI(data.sender_head);
            bindPairText(data.sender_name, data.title, data.recver_name, data.gift_name, data.gift_num, data.gift_gold, data.type == 2);
        } else if (data.category == 2){
            fromIcon.setImageURI(data.sender_head);
            bindGiftText(data.sender_name, data.title, data.gift_name, data.gift_gold);
        } else if (data.category == 4 ){
            fromIcon.setImageURI(data.sender_head);
            bindLevelText(data.sender_name, data.headLineContent, data.headLineNum);
        }
    }

    /**
     * Background and name color are chosen in priority order: type 2 wins over everything, then
     * category 4 picks by headLineLevel (1 versus any other value), and otherwise level decides.
     * Text colors are then set in a second pass that only looks at category and level, so for
     * example type 2 with category 1 and level 1 gets the airborne background but grey text.
     */
    private void applyStyle(int type, int level, int category, int headLineLevel) {
        int bg;
        if (type == 2) {
            bg = R.drawable.home_bulletin_airborne_bg;
            textFrom.setTextColor(Color.WHITE);
            textTo.setTextColor(Color.WHITE);
            itemContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            textColor = 0xFFEEB45D;
            tintDrawable(arrowDrawable, Color.WHITE);
        } else {
            if (category == 4){
                if (headLineLevel == 1){
                    bg = R.drawable.home_bulletin_love_normal_bg; //温馨提示
                    textColor = 0xFF2A72C5;
                }else{
                    bg = R.drawable.home_bulletin_love_romantic_bg; //浪漫提示
                    textColor = 0xFFDD37AD;
                }
                tintDrawable(arrowDrawable, Color.WHITE);
            }else{
                // default shares the case 1 branch, so any level outside 2 to 4, such as 0 or 7,
                // gets level-1 styling.
                switch (level) {
                    default:
                    case 1:
                        bg = R.drawable.home_bulletin_level_1_bg;
                        textColor = 0xFF708EB1;
                        tintDrawable(arrowDrawable, textColor);
                        break;
                    case 2:
                        bg = R.drawable.home_bulletin_level_2_bg;
                        textColor = 0xFFE823B0;
                        tintDrawable(arrowDrawable, textColor);
                        break;
                    case 3:
                        bg = R.drawable.home_bulletin_level_3_bg;
                        textColor = 0xFFD404EF;
                        // Levels 3 and 4 tint the arrow with a fixed color rather than their own
                        // name color.
                        tintDrawable(arrowDrawable, 0xFFE823B0);
                        break;
                    case 4:
                        bg = R.drawable.home_bulletin_level_4_bg;
                        textColor = 0xFFAD3800;
                        tintDrawable(arrowDrawable, 0xFFE823B0);
                        break;

                }
            }

        }
        if (category == 4){
            textFrom.setTextColor(Color.WHITE);
            textTo.setTextColor(Color.WHITE);
        }else{
            if (level == 1) {
                textFrom.setTextColor(0xFF999999);
                textTo.setTextColor(0xFF999999);
            } else {
                textFrom.setTextColor(Color.WHITE);
                textTo.setTextColor(Color.WHITE);
            }
        }

        itemContainer.setBackgroundResource(bg);
    }

    /**
     * Single-line layout: textTo is hidden and textFrom holds the abbreviated name, a count part
     * that appears only when headLineNum is above 0, and the content. Only the name characters,
     * from 0 to the name length, get textColor.
     */
    private void bindLevelText(String senderName, String headLineContent, int headLineNum){
        textFrom.setVisibility(VISIBLE);
        textTo.setVisibility(GONE);
        String sender = abbreviateName(senderName);
        int from = sender.length();
        String text;
        text = sender + (headLineNum > 0 ? "头条x"+headLineNum+"：":"：") + headLineContent;

        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpan;
        colorSpan = new ForegroundColorSpan(textColor);
        // SPAN_EXCLUSIVE_INCLUSIVE would also color text inserted right after the span, but the
        // string is never edited here, so the span covers just the name.
        spannableString.setSpan(colorSpan, 0, from, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        textFrom.setText(spannableString);
    }
    /**
     * Two-line layout: the sender line goes to textFrom and the receiver and gift line goes to
     * textTo.
     */
    private void bindPairText(String senderName, String senderPostfix, String recvName, String giftName, long giftCount, int gold, boolean airborne) {
        CharSequence senderText = buildSenderText(senderName, senderPostfix);
        CharSequence giftText = buildGiftText(recvName, giftName, giftCount, gold, airborne);
        textFrom.setText(senderText);
        textTo.setText(giftText);
    }

    private void bindGiftText(String senderName, String prefix, String giftName, int gold) {
        CharSequence text = buildHeadlineText(senderName, prefix, giftName, gold);
        textFrom.setText(text);
    }

    /**
     * Builds the sender name, a space, the postfix and a trailing space, coloring only the name;
     * for "Bob" and "sent" the span covers characters 0 to 3 of "Bob sent ".
     */
    private CharSequence buildSenderText(String senderName, String senderPostfix) {
        String sender = abbreviateName(senderName);
        int from = sender.length();
        String text = sender + " " + senderPostfix + " ";

        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
        int end = from;
        spannableString.setSpan(colorSpan, 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Builds receiver, space, gift name, "x" and count; for "Alice", "Rose" and 3 this gives
     * "Alice Rosex3" with characters 0 to 5 colored.
     */
    private CharSequence buildGiftText(String recvName, String giftName, long giftCount, int gold, boolean airborne) {
        String recv = abbreviateName(recvName);
        int from = recv.length();
        String text = recv + " " + giftName + "x" + giftCount;

        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
        int end = from;
        spannableString.setSpan(colorSpan, 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Colors both the name and the gift part, leaving the prefix in the view's own color. For
     * "Bob", "sent" and "Car": full is "Bob sent" (from = 8), text is "Bob sent Car" (length 12),
     * so the spans cover 0 to 3 and 8 to 12, the second one including the space before the gift.
     */
    private CharSequence buildHeadlineText(String senderName, String senderPostfix, String giftName, int gold) {
        String sender = abbreviateName(senderName);
        String full = sender + " " + senderPostfix;
        int from = full.length();
        String text = full + " " + giftName;

        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
        int end = sender.length();
        spannableString.setSpan(colorSpan, 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(textColor);
        end = text.length();
        spannableString.setSpan(colorSpan2, from, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Keeps at most the first 6 chars, and returns a fixed placeholder for null or empty input. It
     * counts UTF-16 units, so a character outside the Basic Multilingual Plane uses two of the
     * six.
     */
    private String abbreviateName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "匿名者";
        }
        char[] chars = name.toCharArray();
        StringBuilder builder = new StringBuilder();
        int len = 0;
        for (char aChar : chars) {
            builder.append(aChar);
            len++;
            if (len >= 6) {
                break;
            }
        }

        return builder.toString();
    }

    /**
     * The arrow is checked first because both the arrow and the row send clicks here; the null
     * context check only guards the row branch.
     */
    @Override
    public void onClick(View v) {
        if (v == radioListIcon) {
            getContext().startActivity(new Intent(getContext(), HomeBroadCastActivity.class));
            trackMoreClick();
        } else if (getContext() != null) {
            if (!TextUtils.isEmpty(liveId)) {
                FromEntity fromEntity;
                if (type == 1) {
                    fromEntity = FromRegistry.INSTANCE.getHomeBulletin();
                } else {
                    fromEntity = FromRegistry.INSTANCE.getBulletinAirborneList();
                }
                DMGT.enterRoomById(getContext(), liveId, fromEntity);
                trackClick();
            } else{
                // This profile path sends no tracking event, unlike the room path.
                DMGT.openUserProfileDefault(getContext(), senderId);
            }
        }
    }

    /**
     * LightingColorFilter multiplies the RGB by the first color and adds the second; multiplying
     * by black zeroes every channel, so each pixel becomes exactly the given color while
     * LightingColorFilter leaves alpha as it was, giving a flat tint of the arrow shape. A null
     * drawable is ignored.
     */
    public static void tintDrawable(Drawable drawable, int color) {
        LightingColorFilter lightingColorFilter = new LightingColorFilter(Color.argb(255, 0, 0, 0), color);
        if (drawable != null) {
            drawable.setColorFilter(lightingColorFilter);
        }
    }

    /**
     * Type 1 reports the numeric level as a string, and every other type reports the fixed label
     * air_radio.
     */
    private void trackClick() {
        TrackHomeBulletinClick trackHomeBulletinClick = new TrackHomeBulletinClick();
        if (type == 1) {
            trackHomeBulletinClick.level = String.valueOf(level);
        } else {
            trackHomeBulletinClick.level = "air_radio";
        }
        Trackers.getInstance().sendTrackData(trackHomeBulletinClick);
    }

    private void trackMoreClick() {
        TrackHomeBulletinMoreClick click = new TrackHomeBulletinMoreClick();
        Trackers.getInstance().sendTrackData(click);
    }
}
