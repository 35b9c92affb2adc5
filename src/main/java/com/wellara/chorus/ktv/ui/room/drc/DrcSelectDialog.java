/*
 * A bottom dialog where the user picks part A or part B of a duet. The constructor sizes the
 * window to the screen, wires the three buttons and asks DownloadManager for the song's local
 * lyric file. If there is a path, the file is read and parsed on an io thread, and on the main
 * thread the title, singer and lines are written into the dialog and DrcSelectListAdapter.
 * Clicking the left or right button records the part, sends the choice through NetManager, posts a
 * DrcSelectEvent and closes the dialog; the back button only closes it.
 */
package com.wellara.chorus.ktv.ui.room.drc;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.drc.DrcParser;
import com.wellara.chorus.ktv.entity.room.KtvSongInfoEntity;
import com.wellara.chorus.ktv.event.room.DrcSelectEvent;
import com.wellara.chorus.ktv.home.http.NetManager;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.model.room.KtvDrcResult;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.utils.DownloadManager;
import com.wellara.chorus.utils.FileUtils;
import com.wellara.chorus.utils.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.util.DensityUtil;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousObservable;

public class DrcSelectDialog extends CommonDialog implements View.OnClickListener {

    private Context context;
    private View backButton;
    private View leftSelectButton;
    private View rightSelectButton;

    private LiveModel liveModel;
    private KtvSongInfoEntity songInfo;

    private TextView songNameView;
    private TextView singerNameView;

    private String filePath;
    private RecyclerView recyclerView;

    private DrcSelectListAdapter adapter;
    private final String tag = DrcSelectDialog.class.getSimpleName();
    /**
     * 0 for the left button, 1 for the right; submitSelection sends these as "A" and "B".
     */
    private int selectType = 0;

    public DrcSelectDialog(Context context, LiveModel liveModel, KtvSongInfoEntity songInfo) {
        super(context, R.style.BottomShowDialog);

        this.context = context;
        getWindow();
        // Width and height are set to the full screen size; the later setGravity(BOTTOM) replaces
        // the CENTER gravity set just before it.
        getWindow().getAttributes().width = DensityUtil.getScreenWidth(this.context);
        getWindow().getAttributes().height = DensityUtil.getScreenHeight(this.context);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setGravity(Gravity.BOTTOM);
        setCancelable(true);
        // The back key closes the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);

        this.songInfo = songInfo;
        this.liveModel = liveModel;

        setContentView(R.layout.dialog_drc_select);

        this.backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        this.leftSelectButton = findViewById(R.id.left_select_btn);
        leftSelectButton.setOnClickListener(this);

        this.rightSelectButton = findViewById(R.id.right_select_btn);
        this.rightSelectButton.setOnClickListener(this);

        this.songNameView = (TextView) findViewById(R.id.song_name);
        this.singerNameView = (TextView) findViewById(R.id.song_singer);

        this.recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        adapter = new DrcSelectListAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // DownloadManager.init() runs before getFilePath so the path lookup can use it.
        DownloadManager.init();
        this.filePath = DownloadManager.getFilePath(songInfo);

        // With no local path, nothing is parsed: the list stays empty and the title views keep
        // their layout text.
        if (!TextUtils.isEmpty(filePath)) {
            // 在后台线程读取并解析歌词文件，再回到主线程刷新列表
            ScalarSynchronousObservable.create(filePath).observeOn(rx.schedulers.Schedulers.io()).map(new Func1() {
                @Override
                public Object call(Object o) {
                    // If the file cannot be read, null is passed on, and the main-thread step
                    // skips it.
                    byte[] data = FileUtils.readBytes(new File(filePath));
                    if (data == null) return null;
                    // Lines are laid out for 60% of the screen width; on a 1080 px screen that is
                    // 648 px.
                    return DrcParser.parse(data, "", DensityUtil.getScreenWidth(getContext()) * 0.6f);
                }
            }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(new Action1() {
                @Override
                public void call(Object o) {
                    KtvDrcResult drcResult = (KtvDrcResult) o;
                    if (drcResult != null) {
                        songNameView.setText(drcResult.songName);
                        singerNameView.setText(drcResult.singerName);
                        List<KtvDrcResult.DrcLine> list = new ArrayList<>();
                        // Copies the parsed line array into a list, so lines must not be null when
                        // a result is present.
                        for (int i = 0; i < drcResult.lines.length; i++) {
                            list.add(drcResult.lines[i]);
                        }

                        // Existing items are replaced only when the parse gave at least one line;
                        // an empty parse leaves the list as it was.
                        if (!CollectionUtils.isEmpty(list)) {
                            adapter.items.clear();
                            adapter.items.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }).subscribe();
        }
    }

    @Override
    public void onClick(View view) {
        // Drops taps that ClickUtils treats as a fast double click on the same view.
        if (ClickUtils.isFastDoubleClick(view)) {
            return;
        }

        switch (view.getId()) {
            case R.id.back:
                dismiss();
                break;
            case R.id.left_select_btn:
                // selectType must be set before submitSelection, because it picks the part letter
                // sent to the server.
                selectType = 0;
                submitSelection();
                dismiss();
                break;
            case R.id.right_select_btn:
                selectType = 1;
                submitSelection();
                dismiss();
                break;
        }
    }

    /**
     * Runs only when a user is logged in. It sends the room id, the song id as text, the value 2
     * and the part letter. A failure shows the server's message as a toast if there is one, and a
     * success is ignored. The dialog is dismissed in both cases.
     */
    private void submitSelection() {
        if (UserManager.getInstance().getUserModel() != null) {
            NetManager.requestSelectSong(new HttpCallback() {
                @Override
                public void onSuccess(HttpResponse resp) {
                }

                @Override
                public void onFail(int err, String message) {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToast(message);
                    }
                }
            }, this.liveModel.room_id, String.valueOf(this.songInfo.id), 2, selectType == 0 ? "A" : "B").subscribe();
            // Posted as soon as the request is subscribed, without waiting for the server's
            // answer.
            EventBus.getDefault().post(new DrcSelectEvent(0));
        }
        dismiss();

    }
}
