/*
 * Row view that inflates item_view into itself and shows one string in its tv_str TextView.
 */
package com.quavatro.cyvozo.business.imchat.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

public class IMChatListItemView extends LinearLayout {
    TextView textView;
    String text;

    public IMChatListItemView(Context context) {
        this(context, null);
    }

    public IMChatListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMChatListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_view, this, true);
        this.textView = (TextView) view.findViewById(R.id.tv_str);
    }

    /**
     * The string is always stored, but null or empty input leaves the displayed text unchanged,
     * e.g. setText("") after "hi" still shows hi.
     */
    public void setText(String newText) {
        text = newText;
        if (!TextUtils.isEmpty(newText)) {
            this.textView.setText(text);
        }
    }
}
