/*
 * Shows the user's search history as a wrapping set of tappable tags and offers a two-tap clear
 * button. onCreate gets a SearchViewModel, and onViewCreated finds the views and observes the
 * model's history, so every load (started in onStart and after a clear) passes through
 * refreshVisibility into showHistory, which rebuilds the tags. A tag tap reports a tracking event,
 * posts a SearchHistoryClickEvent with the entry's title on EventBus and hands the title to
 * SearchDataManager. historyList is the list last shown; each tag stores its index into it, so the
 * list and the FlowLayout children must stay in step.
 */
package com.quavatro.cyvozo.business.user.search.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.util.DensityUtil;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtil;
import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;
import com.quavatro.cyvozo.business.user.search.event.SearchHistoryClickEvent;
import com.quavatro.cyvozo.business.user.search.model.manager.SearchDataManager;
import com.quavatro.cyvozo.business.user.search.ui.view.FlowLayout;
import com.quavatro.cyvozo.business.user.search.ui.viewmodel.SearchViewModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.helper.TextLengthFilter;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSearchHis;
import com.quavatro.cyvozo.tracker.Trackers;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SearchFragment extends CyvoZoBaseFragment implements
        View.OnClickListener {
    /**
     * Text colors for the delete label: grayColor in normal mode and redColor once edit mode is
     * armed (see setEditMode).
     */
    private final int grayColor = -6710887;
    private final int redColor = -44947;
    private View rootView;
    /**
     * False means the next tap on the clear button only arms it; true means the next tap really
     * clears.
     */
    private Boolean editMode = false;
    private ImageView deleteIcon;
    private TextView deleteText;
    private FlowLayout flowLayout;

    private View titleRoot;

    /**
     * The list object passed to showHistory, not a copy; tag views index into it, and the
     * FlowLayout limit listener trims it.
     */
    private List<SearchHistoryModel> historyList;
    private SearchViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_history_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        // Tag spacing converted from dp to pixels: 12dp between tags in a row, 15dp between rows.
        int hs = DensityUtil.dip2px(AppContext.getContext(), 12.0f);
        int vs = DensityUtil.dip2px(AppContext.getContext(), 15.0f);

        LinearLayout deleteLayout = (LinearLayout) rootView.findViewById(R.id.container_button_clear);
        titleRoot = rootView.findViewById(R.id.title_root);
        deleteLayout.setOnClickListener(this);

        flowLayout = (FlowLayout) rootView.findViewById(R.id.flowlayout);
        flowLayout.setHorizontalSpacing(hs);
        flowLayout.setVerticalSpacing(vs);
        // The layout is capped at 10 lines and reports how many tags fit; entries from that index
        // on are dropped so historyList matches the shown tags. Example: 25 entries with
        // limitCount 18 removes index 18 seven times, leaving 18.
        flowLayout.setMaxLines(10, new FlowLayout.OnLimitListener() {
            @Override
            public void onLimit(int limitCount) {
                if (historyList == null) {
                    return;
                }
                while (historyList.size() > limitCount) {
                    historyList.remove(limitCount);
                }
            }
        });

        deleteIcon = (ImageView) rootView.findViewById(R.id.image_view_delete_icon);
        deleteText = (TextView) rootView.findViewById(R.id.text_view_delete);
      // Bound to the view lifecycle, so updates stop once the view is destroyed; each emitted list
      // goes to refreshVisibility.
      if (viewModel != null) {
            SearchFragment fragment = this;
            viewModel.getSearchHistory().observe(getViewLifecycleOwner(),
                    searchHistoryModels -> fragment.refreshVisibility(searchHistoryModels));
        }

    }

    /**
     * A null or empty list hides both the title row and the tags; otherwise both are shown and the
     * tags are rebuilt. The view null checks allow calls before initViews has run.
     */
    private void refreshVisibility(List<SearchHistoryModel> datas) {
        if (CollectionUtil.isEmpty(datas)) {
            if (titleRoot != null) {
                titleRoot.setVisibility(View.GONE);
            }

            if (flowLayout != null) {
                flowLayout.setVisibility(View.GONE);
            }
        } else {
            if (titleRoot != null) {
                titleRoot.setVisibility(View.VISIBLE);
            }
            if (flowLayout != null) {
                flowLayout.setVisibility(View.VISIBLE);
            }
            showHistory(datas);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start drops any armed edit mode and reloads; the result arrives through the
        // observer set up in onViewCreated, which runs before onStart.
        setEditMode(false);
      if (viewModel != null) {
            viewModel.loadSearchHistory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The clear button works in two steps: the first tap arms edit mode, the second clears and
        // disarms.
        if (v.getId() == R.id.container_button_clear) {
            if (editMode) {
                clearHistory();
                setEditMode(false);
            } else {
                setEditMode(true);
            }
            return;
        }

        //历史点击打点，上报server
        TrackSearchHis trackSearchHis = new TrackSearchHis();
        Trackers.getInstance().sendTrackData(trackSearchHis);

        // Every other click comes from a tag made by createTagView, whose tag holds its Integer
        // index into historyList.
        int index = (int) v.getTag();
        SearchHistoryModel history = historyList.get(index);
        if (history != null) {
            EventBus.getDefault().post(new SearchHistoryClickEvent(history.title));
        }
        // The click event is posted before deleteHistoryAt runs, so the listener always gets the
        // title, even when the entry is left as it is.
        deleteHistoryAt(index);
    }

    /**
     * Always empties the layout first, so null data leaves no tags. The given list is stored as
     * is, and removeNullItems then removes null entries from that same caller-owned list before
     * the tags are built.
     */
    public void showHistory(List<SearchHistoryModel> data) {
        try {
            flowLayout.removeAllViews();
        } catch (Exception e) {
            AppLogger.error(e.getMessage());
        }

        if (data == null) {
            return;
        }

        this.historyList = data;

        if (historyList.size() < 1) {
            return;
        }

        removeNullItems(historyList);

        addHistoryViews();
    }

    /**
     * Does nothing for the first entry, or when the layout holds at most one tag; otherwise passes
     * the entry's title to SearchDataManager.updateHistory.
     */
    private void deleteHistoryAt(int index) {
        if (index == 0) {
            return;
        }

        if (flowLayout.getChildCount() <= 1) {
            return;
        }

        SearchHistoryModel history = historyList.get(index);
        SearchDataManager.getInstance().updateHistory(history.title);
    }

    /**
     * Clears through the data manager, then reloads so the observer sees the new, empty list and
     * hides the section.
     */
    private void clearHistory() {
        SearchDataManager.getInstance().clearHistory();
        if (viewModel != null) {
            viewModel.loadSearchHistory();
        }
    }

    /**
     * Builds one tag per entry, using its index as the view tag. It expects null entries to be
     * gone already; a null or empty title shows as blank, and other titles are trimmed.
     */
    public void addHistoryViews() {
        int count = historyList.size();
        for (int index = 0; index < count; index++) {
            SearchHistoryModel model = historyList.get(index);
            TextView textView = createTagView(index);
            textView.setText(TextUtils.isEmpty(model.title) ? "" : model.title.trim());
            flowLayout.addView(textView);
        }
    }

    /**
     * Tags are single-line and ellipsized at the end, with a TextLengthFilter built with 8, 30dp
     * high and padded 10dp on each side. The fragment is the click listener, so taps reach
     * onClick.
     */
    private TextView createTagView(int index) {
        TextView tagView = new TextView(getContext());
        tagView.setBackgroundResource(R.drawable.shape_searchhistory_tag);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tagView.setSingleLine();
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        tagView.setTextColor(Color.WHITE);
        tagView.setGravity(Gravity.CENTER);
        InputFilter filter = new TextLengthFilter(8);
        InputFilter[] filters = {filter};
        tagView.setFilters(filters);
        tagView.setPadding(DensityUtil.dip2px(getContext(), 10f), DensityUtil.dip2px(getContext(), 0f),
                DensityUtil.dip2px(getContext(), 10f), DensityUtil.dip2px(getContext(), 0f));
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(getContext(), 30f));

        tagView.setTag(index);
        tagView.setLayoutParams(params);
        tagView.setOnClickListener(this);
        return tagView;
    }

    /**
     * Swaps the delete icon and label color to match the mode; deleteIcon and deleteText come from
     * initViews, so this must not run before onViewCreated.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
        if (editMode) {
            deleteIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.search_page_delete_icon_affirm));
            deleteText.setTextColor(redColor);
        } else {
            deleteIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.search_page_delete_icon));
            deleteText.setTextColor(grayColor);
        }
    }

    private void removeNullItems(List<SearchHistoryModel> horizontalList) {
        if (horizontalList == null || horizontalList.isEmpty()) {
            return;
        }
        // The index only moves on when the current item is kept, so runs of nulls are all removed.
        // Example: [a, null, null, b] removes at 1 twice, then keeps b, leaving [a, b].
        for (int i = 0; i < horizontalList.size(); ) {
            if (horizontalList.get(i) == null) {
                horizontalList.remove(i);
                continue;
            }
            i++;
        }
    }
}
