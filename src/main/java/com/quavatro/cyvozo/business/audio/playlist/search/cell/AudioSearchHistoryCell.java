/*
 * Shows one search-history word as a list row built from the audio_acco_search_history_cell
 * layout.
 */
package com.quavatro.cyvozo.business.audio.playlist.search.cell;

import android.content.Context;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.cell.ListCell;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;

public class AudioSearchHistoryCell extends CustomBaseViewRelative implements ListCell<String> {
    private TextView wordText;

    public AudioSearchHistoryCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_acco_search_history_cell;
    }

    @Override
    protected void initViews() {
        this.wordText = (TextView) this.findViewById(R.id.txt_word);
    }

    @Override
    public void bind(String word, int position) {
        // String.valueOf turns a null word into the text "null" rather than passing null to
        // setText.
        this.wordText.setText(String.valueOf(word));
    }
}
