/*
 * Builds the song-selection panel: a tab strip paired with a paged song list, plus a search panel
 * that replaces the list when the search bar is tapped. The SongListPresenter created during
 * inflation reports back through setAllData. Each tab entity becomes one KtvListSongView page
 * seeded with its songs, paging offset and has-more flag. The pager adapter is refreshed before
 * the tabs are rebuilt, so tab i and page i always describe the same entity. liveModel is copied
 * into each page at load time, so it has to be assigned before data arrives.
 */
package com.wellara.chorus.ktv.ui.room;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.adapter.room.KtvTabPagerAdapter;
import com.wellara.chorus.ktv.presenter.room.SongListPresenter;
import com.wellara.chorus.ktv.entity.room.KtvSongTabEntity;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.ui.base.FixedViewPager;
import com.wellara.chorus.ktv.view.room.song.SongListView;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;

import java.util.ArrayList;
import java.util.List;

public class KtvSelectSongView extends LinearLayout implements View.OnClickListener, SongListView {

    /**
     * These four fields are package-private; KtvTabView reads and writes them directly to reset
     * search, toggle the chooser and set the live model before requesting tabs.
     */
    KtvSearchSongView searchView;
    LinearLayout songChooseLayout;
    LiveModel liveModel;
    SongListPresenter presenter;

    private View rootView;
    private TabLayout tabLayout;
    private FixedViewPager viewPager;


    private KtvTabPagerAdapter pagerAdapter;
    public KtvSelectSongView(@NonNull Context context) {
        super(context);
        initView(context);

    }

    public KtvSelectSongView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    /**
     * Inflating with attachToRoot true returns this view itself, so rootView.findViewById and
     * plain findViewById search the same tree.
     */
    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_ktv_select_song, this, true);

        this.setOrientation(LinearLayout.VERTICAL);

        songChooseLayout = (LinearLayout) findViewById(R.id.song_choose_layout);
        LinearLayout search = (LinearLayout) findViewById(R.id.search_layout);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (FixedViewPager) rootView.findViewById(R.id.view_pager);

        tabLayout.setTabTextColors(ColorStateList.valueOf(getContext().getResources().getColor(R.color.white)));
        // The two listeners link tabs and pages both ways: tapping a tab moves the pager, and
        // swiping the pager selects the tab. The adapter starts with no pages until setAllData
        // fills it.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        pagerAdapter = new KtvTabPagerAdapter(getContext());
        viewPager.setAdapter(pagerAdapter);

        // The presenter is given this view as its SongListView, so loaded tab data arrives in
        // setAllData.
        presenter = new SongListPresenter(this);

        search.setOnClickListener(this);
        searchView = (KtvSearchSongView) rootView.findViewById(R.id.search_view);
        searchView.setKtvSearchLisener(new KtvSearchListener(this));

    }

    /**
     * Old tabs are removed first, then one custom text tab is inflated per entity in list order,
     * 30dp tall converted to pixels. Only index 0 is added as selected, so every reload lands on
     * the first tab. The inflated layout root is cast straight to TextView, so that layout must
     * have a TextView root.
     */
    private void addTabs(@NonNull List<KtvSongTabEntity> tabEntities) {
        tabLayout.removeAllTabs();
        for (int i = 0, size = tabEntities.size(); i < size; i++) {
            KtvSongTabEntity entity = tabEntities.get(i);
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.view_follow_sub_tab, null);
            TextView title = (TextView)tabView;
            title.setText(entity.name);
            title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) AndroidUnit.DP.toPx(30)));
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(tabView);
            tabLayout.addTab(tab,i==0);
        }
    }

    @Override
    public void onClick(View v) {

        // Rapid repeat taps are dropped before any view is switched.
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }
        if (v.getId() == R.id.search_layout) {
            // The chooser is hidden and the search panel shown before focus is requested, because
            // a GONE view cannot take focus.
            songChooseLayout.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            // focus the search box and show the keyboard
            searchView.searchEdit.requestFocus();
            // Earlier results are cleared so each opening of search starts empty.
            searchView.clearResults();
            InputMethodManager imm = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is toggled after the search field has focus so that it opens against
            // that field.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            imm.showSoftInputFromInputMethod(searchView.searchEdit.getWindowToken(), 0);
        }

    }

    /**
     * One page is created per entity even when its songs list is null. Such a page stays empty but
     * still gets a tab, which keeps page and tab indexes aligned. For example, three entities
     * where the second has null songs give three pages and three tabs, with page 1 empty.
     */
    @Override
    public void setAllData(List<KtvSongTabEntity> data) {
        List<KtvListSongView> songViews = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            KtvListSongView songView = new KtvListSongView(getContext());
            KtvSongTabEntity entity = data.get(i);
            if (entity.songs != null) {
                songView.liveModel = liveModel;
                songView.songTab = entity;
                if (songView.songTab != null) {
                    songView.offset = songView.songTab.offset;
                    songView.hasMore = songView.songTab.has_more;
                }
                songView.songs.clear();
                songView.songs.addAll(entity.songs);
                // Every page adapter built here is tagged with the source "rec" and shares the
                // panel's live model.
                songView.adapter.source = "rec";
                songView.adapter.liveModel = songView.liveModel;
                songView.adapter.setItems(songView.songs);
                songView.adapter.notifyDataSetChanged();
            }
            songViews.add(songView);
        }
        // The page list is replaced wholesale rather than merged, then the tabs are rebuilt from
        // the same list.
        pagerAdapter.songViews = songViews;
        pagerAdapter.notifyDataSetChanged();
        addTabs(data);
    }
}
