/*
 * Maps list items to alphabet sections by comparing each item's text from getItemText with the
 * entries of sections, which must be set before any lookup. getSectionState combines both lookups
 * to tell a pinned header whether to hide, stay at the top or be pushed up. Being abstract, it
 * leaves the scroll-listener methods to subclasses.
 */
package com.quavatro.cyvozo.common.widget.alphabetlistview;

import android.view.View;
import android.widget.AbsListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;

public abstract class AlphabetAdapter<T> extends ArrayListAdapter<T> implements AbsListView.OnScrollListener, SectionIndexer {

    public String[] sections;

    protected AlphabetAdapter() {
        super((Class) null);
    }


    /**
     * Returns 0 for no header, 2 when pos is the last item before the next section's first item,
     * else 1; with item texts A,A,B and sections {A,B}, pos 1 finds next 2 and gives 2, while pos
     * 2 has no later section and gives 1.
     */
    public int getSectionState(int pos) {
        if (pos < 0 || getCount() == 0) {
            return 0;
        }

        int section = getSectionForPosition(pos);
        if (section == -1 || section > sections.length) {
            return 0;
        }

        int next = getPositionForSection(getSectionForPosition(pos) + 1);
        if (next != -1 && pos == next - 1) {
            return 2;
        } else {
            return 1;
        }

    }

    public abstract String getItemText(int pos);

    @Override
    public int getPositionForSection(int section) {
        if (section >= sections.length) return -1;
        String sectionText = sections[section];
        // Linear scan where the first exact match wins; -1 when no item carries the section's
        // text.
        for (int i = 0; i < items.size(); i++) {
            String itemText = getItemText(i);
            if (sectionText.equals(itemText)) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public int getSectionForPosition(int position) {
        String lett = getItemText(position);
        int mch = -1;
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(lett)) {
                mch = i;
                break;
            }
        }
        return mch;
    }

    public void bindSectionView(View v, int position) {
        String section = getItemText(position);
        TextView text = (TextView) v;
        text.setText(section);
    }
}
