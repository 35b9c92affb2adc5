/*
 * Shows the local playlist in a RecyclerView and lets the user switch into a management mode.
 * AudioPlaylistPresenter loads the list and calls back onPlaylistLoaded or onPlaylistEmpty.
 * musicList keeps the last loaded items, and the full view, the management view and the management
 * button's visibility are all computed from it. Management mode shows only items whose source is
 * 1, while default mode shows every item. onViewHidden creates the presenter and looks up every
 * view, so it must run before loading, and two EventManager events trigger a reload through
 * onRetry.
 */
package com.quavatro.cyvozo.business.audio.playlist.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.playlist.data.PlaylistItem;
import com.quavatro.cyvozo.business.audio.playlist.presenter.AudioPlaylistPresenter;
import com.quavatro.cyvozo.business.audio.playlist.presenter.PlaylistView;
import com.quavatro.cyvozo.business.audio.playlist.search.AudioAccoSearchListDialog;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.event.EventListener;
import com.quavatro.cyvozo.mechanism.event.EventManager;

import java.util.ArrayList;

public class LocalMusicView extends CyvoZoBaseView implements
        View.OnClickListener, PlaylistView {
    /**
     * Kept only so onPlaylistLoaded can build the adapter.
     */
    private Context context;
    private RecyclerView recyclerView;
    private View emptyView;
    private LocalMusicAdapter musicAdapter;
    private AudioPlaylistPresenter presenter;
    private ImageButton backButton;
    private TextView titleView;
    private TextView managementButton;
    private TextView importFromNetButton;
    /**
     * Flipped only in onClick, after enterManagementMode or exitManagementMode has run, so those
     * methods still see the old value.
     */
    private int mode = 0; //0 :默认歌单被展示; 1: 管理模式
    /**
     * Cleared and refilled on each load; the filtered management list is rebuilt from it each
     * time, not stored separately.
     */
    private ArrayList<PlaylistItem> musicList = new ArrayList<>();
    private RelativeLayout importFromNetContainer;

    public LocalMusicView(Context context) {
        super(context);
        this.context = context;
    }

    public LocalMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    // Reloads the playlist whenever either event fires.
    private void registerListeners() {
        // Both ids share one listener instance, so unregisterListeners must pass the same object
        // to remove them.
        EventManager.getInstance().register(3009, listener);
        EventManager.getInstance().register(3008, listener);
    }

    private void unregisterListeners() {
        EventManager.getInstance().unregister(3009, listener);
        EventManager.getInstance().unregister(3008, listener);
    }

    /**
     * Ignores the type, result and payload entirely and simply reloads the playlist.
     */
    private EventListener listener = new EventListener() {
        @Override
        public void onEvent(int type, int rettype,
                            int callId, Object obj) {
            onRetry();
        }
    };

    @Override
    public void onViewHidden() {
        super.onViewHidden();
        // Every findViewById below depends on this layout; until this method runs, presenter and
        // all view fields are null.
        setContentView(R.layout.local_music_view);

        presenter = new AudioPlaylistPresenter(this);

        emptyView = findViewById(R.id.list_emptyview);
        recyclerView = (RecyclerView) findViewById(com.wellara.chorus.R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        backButton = (ImageButton) findViewById(com.wellara.chorus.R.id.back);
        titleView = (TextView) findViewById(R.id.local_music_title);
        managementButton = (TextView) findViewById(R.id.local_music_management);
        managementButton.setOnClickListener(this);
        importFromNetButton = (TextView)findViewById(R.id.import_from_net_btn);
        importFromNetButton.setOnClickListener(this);
        importFromNetContainer = (RelativeLayout)findViewById(R.id.import_from_net_container);
        importFromNetContainer.setOnClickListener(this);
        registerListeners();
    }

    @Override
    public void onRetry() {
        presenter.loadPlaylist();
    }

    @Override
    public void onPlaylistLoaded(ArrayList<PlaylistItem> items) {
        // Copies into musicList rather than keeping the caller's list, so later mode toggles read
        // this snapshot.
        musicList.clear();
        musicList.addAll(items);
        // The adapter is created once and reused across reloads.
        if (musicAdapter == null) {
            musicAdapter = new LocalMusicAdapter(context);
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        importFromNetContainer.setVisibility(View.VISIBLE);

        // A reload in management mode keeps the filtered view: for sources 1, 0, 1 the adapter
        // gets two items.
        if(mode == 0) {
            musicAdapter.setItems(items);
        } else {
            backButton.setVisibility(View.GONE);
            refreshDownloadedMusic();
        }

        updateManagementButton();

        // Reset on every load, even when the adapter instance is unchanged.
        recyclerView.setAdapter(musicAdapter);
    }

    /**
     * Visible only when at least one non-null item has source 1: for items with sources 0 and 0
     * plus a null entry, the button is hidden.
     */
    private void updateManagementButton() {
        if (CollectionUtils.isEmpty(musicList)) {
            managementButton.setVisibility(View.GONE);
        } else {
            boolean found = false;
            for (PlaylistItem item : musicList) {
                if (item != null && item.source == 1) {
                    found = true;
                    break;
                }
            }
            if (found) {
                managementButton.setVisibility(View.VISIBLE);
            } else {
                managementButton.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onPlaylistEmpty() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        managementButton.setVisibility(View.GONE);
        importFromNetContainer.setVisibility(View.GONE);
        backButton.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both checks are needed because either object may never have been created if no load
        // happened.
        if (presenter != null) {
            presenter.release();
        }
        if (musicAdapter != null) {
            musicAdapter.cancelSubscriptions();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_music_management:
                if (mode == 0) {
                    enterManagementMode();
                    mode = 1;
                } else {
                    exitManagementMode();
                    mode = 0;
                }
                break;
            case R.id.import_from_net_btn:
            case R.id.import_from_net_container:
                // The button and its container open the same dialog, and each tap creates a new
                // dialog.
                AudioAccoSearchListDialog dialog = new AudioAccoSearchListDialog(getContext());
                dialog.show();
                break;
            default:
                break;
        }
    }

    private void enterManagementMode() {
        backButton.setVisibility(View.GONE);
        Resources res = getResources();
        titleView.setText(res.getString(R.string.audio_local_music_management_title));
        managementButton.setText(res.getString(R.string.audio_local_music_finish));
        // The filtered items are set before the adapter switches to mode 1.
        refreshDownloadedMusic();
        musicAdapter.setMode(1);
    }

    private void exitManagementMode() {
        backButton.setVisibility(View.VISIBLE);
        Resources res = getResources();
        titleView.setText(res.getString(R.string.audio_local_music_title));
        managementButton.setText(res.getString(R.string.audio_local_music_management));
        // Restores the full list; when it is empty the empty state is shown, and
        // updateManagementButton then hides the button again.
        musicAdapter.setItems(musicList);
        musicAdapter.setMode(0);
        if (CollectionUtils.isEmpty(musicList)) {
            onPlaylistEmpty();
        }
        updateManagementButton();
    }

    @Override
    public void onActivityDestroy() {
        unregisterListeners();
    }


    /**
     * Builds a new list of the non-null items whose source is 1; the filter runs before the
     * adapter check, so nothing changes when there is no adapter.
     */
    private void refreshDownloadedMusic() {
        ArrayList<PlaylistItem> downloadItems = new ArrayList<>();
        for (PlaylistItem item : musicList) {
            if (item != null && item.source == 1) {
                downloadItems.add(item);
            }
        }

        if(musicAdapter == null) {
            return;
        }

        musicAdapter.setItems(downloadItems);
        musicAdapter.notifyDataSetChanged();
    }

}
