package com.wellara.chorus.ktv.login.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

/**
 * A list with an A-Z bar on its right edge: touching a letter scrolls the list to the first row
 * of that letter (from the alphabet index) and shows the letter in the overlay view until the
 * finger is lifted. Letters without rows do nothing.
 */
public class AlphabetListView extends FrameLayout {
    static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    public final ListView list;
    public final LinearLayout alphabetBar;
    private TextView overlay;
    private Map<String, Integer> alphabetIndex;

    public AlphabetListView(Context context) {
        this(context, null);
    }

    public AlphabetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        alphabetBar = new LinearLayout(context);
        alphabetBar.setOrientation(LinearLayout.VERTICAL);
        alphabetBar.setGravity(Gravity.CENTER);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        for (int i = 0; i < LETTERS.length(); i++) {
            TextView letter = new TextView(context);
            letter.setText(String.valueOf(LETTERS.charAt(i)));
            letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            letter.setTextColor(Color.parseColor("#FF8A5CF5"));
            letter.setGravity(Gravity.CENTER);
            alphabetBar.addView(letter, new LinearLayout.LayoutParams(width, 0, 1f));
        }
        alphabetBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onBarTouch(event);
            }
        });
        addView(alphabetBar, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    /** The view that shows the touched letter; it is hidden while the bar is not touched. */
    public void setOverlay(TextView overlay) {
        this.overlay = overlay;
        if (overlay != null) {
            overlay.setVisibility(GONE);
        }
    }

    /** Letter to the list position of its first row. */
    public void setAlphabetIndex(Map<String, Integer> alphabetIndex) {
        this.alphabetIndex = alphabetIndex;
    }

    boolean onBarTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (overlay != null) {
                overlay.setVisibility(GONE);
            }
            return true;
        }
        String letter = letterAt(event.getY(), alphabetBar.getHeight());
        if (overlay != null) {
            overlay.setText(letter);
            overlay.setVisibility(VISIBLE);
        }
        scrollToLetter(letter);
        return true;
    }

    /** Scrolls to the first row of letter; false when the letter has no rows. */
    public boolean scrollToLetter(String letter) {
        Integer position = alphabetIndex != null ? alphabetIndex.get(letter) : null;
        if (position == null) {
            return false;
        }
        list.setSelection(position);
        return true;
    }

    /** The letter at height y of a bar height pixels tall (clamped to the first and last). */
    static String letterAt(float y, int height) {
        if (height <= 0) {
            return String.valueOf(LETTERS.charAt(0));
        }
        int i = (int) (y / height * LETTERS.length());
        i = Math.max(0, Math.min(LETTERS.length() - 1, i));
        return String.valueOf(LETTERS.charAt(i));
    }
}
