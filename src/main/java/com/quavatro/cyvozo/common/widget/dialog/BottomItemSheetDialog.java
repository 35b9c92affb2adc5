/*
 * A bottom-anchored, full-width sheet that lists text items, each built as a clickable TextView
 * tagged with its own text. Every click, including one on the optional cancel button, dismisses
 * the sheet and passes the clicked view's tag as a string to the single listener, so the listener
 * tells items apart only by text. The layout is set in the constructor, so showItems can add rows
 * before the dialog is shown.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.Collections;
import java.util.List;

public class BottomItemSheetDialog extends Dialog implements View.OnClickListener {

    private boolean showCancelButton = true;
    private OnItemClickListener listener;

    public BottomItemSheetDialog(Context context) {
        this(context, true);
    }

    public BottomItemSheetDialog(Context context, boolean showCancelButton) {
        super(context, R.style.BottomShowDialog);
        this.showCancelButton = showCancelButton;

        this.initViews();
    }

    private void initViews() {
        this.setContentView(R.layout.dialog_bottomitemsheet);
        if (this.showCancelButton) {
            // Tagging cancel with the localized cancel text lets onClick report it through the
            // same listener path as a normal item.
            View cancelBtn = this.findViewById(R.id.cancel_btn);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setTag(this.getContext().getString(com.quavatro.cyvozo.common.R.string.global_cancel));
            cancelBtn.setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
        if (this.listener != null) {
            // String.valueOf turns a missing tag into the text "null".
            this.listener.onItemClick(String.valueOf(v.getTag()));
        }
    }

    public void showItems(List<SheetItem> items, OnItemClickListener listener) {
        // The listener is stored even for an empty list, so the cancel button still reports its
        // click.
        this.listener = listener;

        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        items = Collections.unmodifiableList(items);

        ViewGroup viewParent = (ViewGroup) this.findViewById(R.id.custom_panel);
        int padding = DensityUtil.dip2px(this.getContext(), 13.5f);
        // Rows are appended to custom_panel, so rows from earlier calls stay; null entries are
        // skipped.
        for (SheetItem item : items) {
            if (item == null) {
                continue;
            }

            viewParent.addView(this.createItemView(item, padding));
        }
    }

    private View createItemView(SheetItem item, int padding) {
        TextView view = new TextView(this.getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setPadding(0, padding, 0, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(item.getTextColor());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setText(item.getText());
        // Two items with the same text get identical tags, so the listener cannot tell them apart.
        view.setTag(item.getText());
        view.setOnClickListener(this);

        return view;
    }

    public interface OnItemClickListener {
        void onItemClick(String text);
    }

    public static class SheetItem {
        private String text;
        private int textColor;

        public SheetItem(String text, int textColor) {
            this.text = text;
            this.textColor = textColor;
        }

        public String getText() {
            return text;
        }

        public int getTextColor() {
            return textColor;
        }
    }

}
