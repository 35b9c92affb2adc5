/*
 * Shows one property row: a title, a selected/max count, and its items as chips in a
 * FlexboxLayout. bind stores the property and listener, then draws the chips. When enabled, a tap
 * changes the selected flags on the shared property object and reports the row's full selected and
 * unselected id lists. Every chip is then redrawn. Single-choice taps leave only the tapped item
 * selected; multi-choice rows refuse new picks at maxSelectNum.
 */
package com.quavatro.cyvozo.business.room.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.common.plugin.model.RoomGameProperty;

import java.util.ArrayList;
import java.util.List;

public class PropertySelectView extends LinearLayout {
    private TextView titleView;
    private TextView selectedNumView;
    private FlexboxLayout itemsLayout;
    private OnItemSelectedListener listener;
    private RoomGameProperty property;
    private boolean enabled = true;

    public PropertySelectView(Context context) {
        super(context);
        initViews();
    }


    public PropertySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PropertySelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        inflate(getContext(), R.layout.view_property_select, this);
        titleView = findViewById(androidx.media.R.id.title);
        selectedNumView = findViewById(R.id.selected_num);
        itemsLayout = findViewById(R.id.items_layout);
    }

    /**
     * With enabled false, chips get no click listener and unselected ones use the disabled look.
     */
    public void bind(RoomGameProperty property, OnItemSelectedListener listener, boolean enabled) {
        this.listener = listener;
        this.property = property;
        this.enabled = enabled;
        titleView.setText(property.title);
        renderItems(property.items);
    }

    private void renderItems(List<RoomGameProperty.PropertyItem> items) {
        // Clearing first keeps one chip per item across redraws.
        itemsLayout.removeAllViews();
        for (RoomGameProperty.PropertyItem item : items) {
            TextView view = createItemView(item, enabled);
            if (enabled) {
                if (property.isSingleChoice()) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the already selected item keeps it selected and still
                            // reports the selection.
                            item.selected = true;
                            for (RoomGameProperty.PropertyItem i : property.items) {
                                if (i != item) {
                                    i.selected = false;
                                }
                            }
                            notifySelection();
                            renderItems(property.items);
                        }
                    });
                } else {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With maxSelectNum 2 and two items picked, tapping a third does
                            // nothing. Deselecting is always allowed.
                            if (!item.selected) {
                                if (isMaxReached()) {
                                    return;
                                }
                            }
                            item.selected = !item.selected;
                            notifySelection();
                            renderItems(property.items);
                        }
                    });
                }
            }
            itemsLayout.addView(view);
        }
        if (property.items != null) {
            // Shows, for example, "(1/3)" for one selected item of a maximum of three.
            selectedNumView.setText("(" + property.getSelectedItems().size() + "/" + property.maxSelectNum + ")");
        } else {
            selectedNumView.setText("");
        }
    }

    /**
     * Both lists cover only this row's items; the dialog expands them into child rows.
     */
    private void notifySelection() {
        List<String> selectedIds = new ArrayList<>();
        List<String> unselectedIds = new ArrayList<>();
        for (RoomGameProperty.PropertyItem item : property.items) {
            if (item.selected) {
                selectedIds.add(item.id);
            } else {
                unselectedIds.add(item.id);
            }
        }
        if (listener != null) {
            listener.onItemSelected(selectedIds, unselectedIds);
        }
    }

    private boolean isMaxReached() {
        int count = 0;
        for (RoomGameProperty.PropertyItem item : property.items) {
            if (item.selected) {
                count++;
            }
        }
        // With maxSelectNum 0, every tap on an unselected item is refused.
        return count >= property.maxSelectNum;
    }


    private TextView createItemView(RoomGameProperty.PropertyItem item, boolean enabled) {
        Context context = getContext();
        TextView textView = new TextView(context);
        textView.setText(item.name);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(null, Typeface.BOLD);
        // A selected chip keeps the selected look even when the row is disabled.
        if (item.selected) {
            textView.setBackgroundResource(R.drawable.dialog_property_item_selected);
            textView.setTextColor(0xFFFFFFFF);
        } else if (enabled){
            textView.setBackgroundResource(R.drawable.dialog_property_item_unselect);
            textView.setTextColor(0xFF666666);
        } else {
            textView.setBackgroundResource(R.drawable.dialog_property_item_disable);
            textView.setTextColor(0xFF999999);
        }
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                DensityUtil.dip2px(context, 30)
        );
        // Right and bottom margins space the chips as the flexbox wraps them into lines.
        params.setMargins(0, 0, DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 10));
        textView.setLayoutParams(params);
        return textView;
    }
}
