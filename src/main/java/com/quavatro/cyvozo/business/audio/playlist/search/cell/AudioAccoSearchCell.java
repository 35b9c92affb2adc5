/*
 * Renders one accompaniment track in a search list and drives its download. bind fills in the name
 * and singer text. If AccoLocalStore already holds a download task for the track id, bind makes
 * this cell that task's listener and draws the task's state. The download callbacks then switch
 * the row between idle, downloading, downloaded and failed looks. A tap creates or restarts the
 * task, and a finished download is moved to the front of the local store and announced through
 * EventManager. Callbacks and clicks all read the bound AccoModel's track id, so bind must run
 * before them.
 */
package com.quavatro.cyvozo.business.audio.playlist.search.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.CellListAdapter;
import com.quavatro.cyvozo.base.ui.listview.cell.NotifyPropertyChangedCell;
import com.quavatro.cyvozo.business.room.acco.AccoDownloader;
import com.quavatro.cyvozo.business.room.acco.AccoFileUtil;
import com.quavatro.cyvozo.business.room.acco.listener.AccoPlaybackListener;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoLocalStore;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.Subscriber;

public class AudioAccoSearchCell extends CustomBaseViewRelative implements View.OnClickListener, NotifyPropertyChangedCell<AccoModel>, AccoPlaybackListener {
    protected View downloadView;
    protected View dividerFull;
    protected ProgressBar progressBar;
    protected TextView nameText;
    protected TextView singerText;
    protected View divider;
    protected AccoModel acco;
    protected int position;
    protected CellListAdapter<?> adapter;
    protected ImageView statusIcon;

    public AudioAccoSearchCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_acco_cell;
    }

    @Override
    protected void initViews() {
        this.downloadView = findViewById(R.id.img_download);
        this.statusIcon = (ImageView) findViewById(R.id.img_acco_status);
        this.nameText = (TextView) findViewById(R.id.txt_acco_name);
        this.singerText = (TextView) findViewById(R.id.txt_acco_singername);
        this.progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        this.divider = findViewById(R.id.divider);
        this.dividerFull = findViewById(R.id.divider_full);
        setOnClickListener(this);
    }

    @Override
    public void setAdapter(CellListAdapter<?> cellListAdapter) {
        this.adapter = cellListAdapter;
    }

    @Override
    public void bind(AccoModel accoModel, int position) {
        // A null model returns early and leaves the row's previous text and state as they were.
        if (accoModel == null) {
            return;
        }
        this.position = position;
        this.acco = accoModel;
        this.nameText.setText(accoModel.track.name);
        this.singerText.setText(this.acco.track.singer.name);
        // Looking the task up by track id lets a recycled cell pick up a download that is already
        // running; with no task the row is drawn idle.
        AccoDownloader task = AccoLocalStore.getInstance().getAccoTask(accoModel.track.id);
        if (task != null) {
            setTaskListener(task);
            updateState(task.getState(), task);
        } else {
            updateState(0, null);
        }
    }

    /**
     * Maps state codes onto the four looks: 0 idle, 2 downloading, 3 downloaded, 4 failed. Any
     * other code returns without touching the views, so the row keeps its earlier look. task is
     * read only for codes 2 and 4, and those come only from a non-null task.
     */
    private void updateState(int state, AccoDownloader task) {
        switch (state) {
            case 0:
                showIdle();
                return;
            case 2:
                showDownloading(task.getProgress());
                return;
            case 3:
                showDownloaded();
                return;
            case 4:
                showFailed(task.getErrorMessage(), task.getProgress());
                return;
            default:
                return;
        }
    }

    private void showIdle() {
        this.downloadView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.statusIcon.setVisibility(View.GONE);
    }

    private void showFailed(String msg, int progress) {
        this.downloadView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.statusIcon.setImageResource(R.drawable.audio_acco_fail_download);
        this.statusIcon.setVisibility(View.VISIBLE);
    }

    private void showDownloaded() {
        this.downloadView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.statusIcon.setImageResource(R.drawable.audio_acco_downloaded);
        this.statusIcon.setVisibility(View.VISIBLE);
    }

    private void showDownloading(int progress) {
        this.downloadView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.statusIcon.setVisibility(View.GONE);
    }

    /**
     * Every callback is ignored unless its id matches the bound track, because a recycled cell can
     * still be the listener of a task for an earlier track. Progress only reveals the bar if it is
     * hidden.
     */
    @Override
    public void onDownloadProgress(int accoId, int progress) {
        if (accoId == this.acco.track.id && this.progressBar.getVisibility() != View.VISIBLE) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDownloadStart(int accoId) {
        if (accoId == this.acco.track.id) {
            showDownloading(0);
        }
    }

    @Override
    public void onDownloadError(int accoId, int downloadStatus, String msg, int progress) {
        if (accoId == this.acco.track.id) {
            showFailed(msg, progress);
        }
    }

    @Override
    public void onDownloadComplete(int accoId) {
        if (accoId == this.acco.track.id) {
            showDownloaded();
            // The completion time goes into createTime before the model is moved to the front of
            // the local store and posted.
            this.acco.createTime = System.currentTimeMillis();
            saveAndNotify(this.acco);
        }
    }

    /**
     * Tracks that fail AccoFileUtil.isValid are ignored. The server request runs only when
     * isDownloadAllowed is true, which this class never returns, so only an overriding subclass
     * sends it; a successful reply sets ACCO_MY_TAB_HAS_DATA.
     */
    public void onClick(View v) {
        if (!AccoFileUtil.isValid(this.acco)) {
            return;
        }
        if (isDownloadAllowed()) {
            AccoManager.getInstance().sendAccoOperation(this.acco.track.id).subscribe(new Subscriber() {
                public void onCompleted() {
                }

                public void onError(Throwable e) {
                }

                public void onNext(Object o) {
                    handleResponse((ModelHttpResponse) o);
                }

                public void handleResponse(ModelHttpResponse<BaseModel> response) {
                    if (response != null && response.isSuccess()) {
                        PreferenceCache.getInstance().putBoolean("ACCO_MY_TAB_HAS_DATA", true);
                        PreferenceCache.getInstance().applyEdits();
                    }
                }
            });
        }
        // With no task, addDownload creates one, and the listener is attached before start so the
        // earliest callbacks reach this cell; a null result starts nothing. An existing task
        // restarts only from state 0 or 4, so taps during a download or after it finishes do
        // nothing.
        AccoDownloader task = AccoLocalStore.getInstance().getAccoTask(this.acco.track.id);
        if (task == null) {
            task = AccoLocalStore.getInstance().addDownload(this.acco);
            if (task != null) {
                setTaskListener(task);
                task.start();
            }
        } else {
            int state = task.getState();
            if (state == 0 || state == 4) {
                task.start();
            }
        }
    }

    protected boolean isDownloadAllowed() {
        return false;
    }

    protected String getLogListType() {
        return "search";
    }

    protected void setTaskListener(AccoDownloader task) {
        task.setListener(this);
    }

    /**
     * A null model is ignored. Otherwise it moves to the front of the local store and event 3009
     * is posted with the model as payload and zeros in both int slots.
     */
    private void saveAndNotify(AccoModel acco1) {
        if (acco1 == null) {
            return;
        }
        AccoLocalStore.getInstance().moveToFront(acco1);
        EventManager.getInstance().post(3009, 0, 0, acco1);
    }
}
