/*
 * Lists report reasons as plain strings, one text row per reason, and gives each row a background
 * that depends on its place in the list. getView lets the base adapter build or reuse the row, and
 * applyBackground then sets the drawable.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;

public class ReportReasonAdapter extends ArrayListAdapter<String> {

    public ReportReasonAdapter(Activity context) {
        super(context);
    }

    @Override
    protected ViewHolder<String> createViewHolder(int itemType, LayoutInflater inflater) {
        return new ReportReasonHolder(inflater);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The background is set on every call, so a reused row takes the drawable for its new
        // position.
        View view = super.getView(position, convertView, parent);
        applyBackground(view, position);
        return view;
    }


    private void applyBackground(View item, int position) {
        // A null view or an out-of-range position leaves the background untouched. With three
        // items, position 0 gets the top drawable, 1 the center one and 2 the bottom one.
        if(item != null && position > -1 && position < getCount()) {
            // This is checked first because with one item, position 0 is both the first and the
            // last row.
            if(getCount() == 1) {
                item.setBackgroundResource(R.drawable.bottom_list_item_single_bg);
            } else if(position == 0) {
                item.setBackgroundResource(R.drawable.bottom_list_item_top_bg);
            } else if(position == getCount() - 1) {
                item.setBackgroundResource(R.drawable.bottom_list_item_bottom_bg);
            } else {
                item.setBackgroundResource(R.drawable.bottom_list_item_center_bg);
            }
        }
    }

    private static class ReportReasonHolder extends BaseViewHolder<String> {

        private TextView reasonView;

        public ReportReasonHolder(LayoutInflater inflater) {
            super(inflater);
            reasonView = (TextView) findViewById(R.id.tv_report_reason);
        }

        @Override
        public void bind(String entity, int position) {
            reasonView.setText(entity);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_report;
        }
    }

}
