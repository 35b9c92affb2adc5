/*
 * Lays out one country row in code: a dark name TextView that takes the remaining width and a grey
 * dialling-code TextView at its natural width. Both are filled by bind from a CountryItem.
 */
package com.wellara.chorus.ktv.login.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.chorus.ktv.login.model.CountryItem;
import com.quavatro.cyvozo.base.ui.listview.cell.ListCell;

/**
 * A row of the full country list: the country's name on the left, its dialling code ("+86") on
 * the right.
 */
public class CountryListCell extends LinearLayout implements ListCell {
    protected final TextView nameView;
    protected final TextView codeView;

    public CountryListCell(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // Padding comes from 16dp: at density 2, pad is 32px, so the left is 32, the top and
        // bottom 24 and the right 64.
        setPadding(pad, pad * 3 / 4, pad * 2, pad * 3 / 4);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nameView.setTextColor(Color.parseColor("#FF333333"));
        // Zero width with weight 1 makes the name take all free space, which pushes the code to
        // the right edge.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        codeView = new TextView(context);
        codeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        codeView.setTextColor(Color.parseColor("#FF8E8E8E"));
        addView(codeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bind(Object item, int position) {
        // The item must be a CountryItem or null, or the cast throws. A null item clears both
        // texts, so "+" is never shown alone.
        CountryItem country = (CountryItem) item;
        nameView.setText(country != null ? country.name : "");
        codeView.setText(country != null ? "+" + country.areaCode : "");
    }
}
