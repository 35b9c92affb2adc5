/*
 * Switches a link card among an empty tip, a prepare countdown panel, and a singing panel,
 * according to the status code passed to setLinkState. The singing panel is the lyric view plus
 * either the one-singer or the two-singer view. Statuses 1 and 4 also fill the prepare panel from
 * the link info through bindPrepareInfo. Tapping the empty tip posts two events to the default
 * EventBus. The card's height is tied to its measured width.
 */
package com.wellara.chorus.ktv.ui.room.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.entity.room.KtvLinkInfoEntity;
import com.wellara.chorus.ktv.entity.room.SongData;
import com.wellara.chorus.ktv.event.KtvActionEvent;
import com.wellara.chorus.ktv.event.room.EmptyLinkClickEvent;
import com.wellara.chorus.utils.image.ChorusImageLoader;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;

import de.greenrobot.event.EventBus;

public class KtvLinkContainer extends CustomBaseViewRelative implements View.OnClickListener {
    /**
     * Public; setLinkState only changes the visibility of these three panels, never their content.
     */
    public KtvOneLinkView oneLinkView;
    public KtvTwoLinkView twoLinkView;
    public KtvLinkDrcView drcView;

    private KtvPrepareLinkView prepareView;
    private ViewGroup emptyTipLayout;

    public KtvLinkContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_link_container;
    }

    @Override
    protected final void initViews() {
        emptyTipLayout = findViewById(R.id.empty_tip_layout);
        emptyTipLayout.setOnClickListener(this);

        prepareView = findViewById(R.id.prepare_view);

        drcView = findViewById(R.id.drc_view);
        oneLinkView = findViewById(R.id.one_link_view);
        twoLinkView = findViewById(R.id.two_link_view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // keep a fixed aspect ratio relative to the measured width
        float height = getMeasuredWidth() * 0.6056338F;
        // Example: a measured width of 1000 px gives a height of 605 px. Only the layout params
        // change, so the params must already exist (the view has a parent), and the measured size
        // from super.onMeasure stays as it was for this pass.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = (int) height;
    }

    /**
     * Each handled status leaves one arrangement visible: 3 shows the empty tip, 1 and 4 show the
     * prepare panel, and 2 shows the lyric view with one singer view. Other status values change
     * nothing. linkInfo is only read for 1, 2 and 4, and for those its song must be non-null.
     */
    public final void setLinkState(KtvLinkInfoEntity linkInfo, int linkStatus) {
        switch (linkStatus) {
            case 3:
                // Status 3 and status 2 both call cancel on the prepare panel before hiding it.
                prepareView.cancel();
                prepareView.setVisibility(View.GONE);

                emptyTipLayout.setVisibility(View.VISIBLE);
                drcView.setVisibility(View.GONE);
                twoLinkView.setVisibility(View.GONE);
                oneLinkView.setVisibility(View.GONE);

                break;
            case 1:
                showPrepareState();
                bindPrepareInfo(linkInfo);
                break;
            case 2:
                prepareView.cancel();

                if (linkInfo.song.isSingleSong()) {
                    prepareView.setVisibility(View.GONE);

                    emptyTipLayout.setVisibility(View.GONE);
                    drcView.setVisibility(View.VISIBLE);
                    twoLinkView.setVisibility(View.GONE);
                    oneLinkView.setVisibility(View.VISIBLE);
                } else {

                    prepareView.setVisibility(View.GONE);

                    emptyTipLayout.setVisibility(View.GONE);
                    drcView.setVisibility(View.VISIBLE);
                    twoLinkView.setVisibility(View.VISIBLE);
                    oneLinkView.setVisibility(View.GONE);
                }

                break;
            case 4:
                showPrepareState();
                bindPrepareInfo(linkInfo);
                break;
        }
    }

    private void showPrepareState() {
        prepareView.setVisibility(View.VISIBLE);

        emptyTipLayout.setVisibility(View.GONE);
        drcView.setVisibility(View.GONE);
        twoLinkView.setVisibility(View.GONE);
        oneLinkView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.empty_tip_layout) {
            EventBus.getDefault().post(new EmptyLinkClickEvent());
            EventBus.getDefault().post(new KtvActionEvent(2));
        }
    }

    private void bindPrepareInfo(KtvLinkInfoEntity entity) {
        KtvPrepareLinkView view = prepareView;
        SongData song = entity.song;
        int countdown = entity.countdown;
        // A countdown of zero or less skips this block, leaving the previous number on the label
        // and posting no task. A positive one, e.g. 5, sets the label to "5", calls cancel and
        // posts a PrepareCountdownTask to run after 1000 ms.
        if (countdown > 0) {
            view.countdownSeconds = countdown < 0 ? 0 : countdown;
            view.timeLeftView.setText(String.valueOf(view.countdownSeconds));
            view.cancel();
            if (view.countdownSeconds != 0) {
                view.postDelayed(new KtvPrepareLinkView.PrepareCountdownTask(view), 1000L);
            }
        }
        if (song.isSingleSong()) {
            view.singerMainView.setVisibility(View.VISIBLE);
            view.twoPrepareLayout.setVisibility(View.GONE);
            // With no main singer, the single-singer branch only swaps layouts and keeps the
            // previous name and portrait.
            if (song.main != null) {
                view.prepareSingerName.setText(song.main.nick + "请准备");
                ChorusImageLoader.loadImage(song.main.portrait, view.singerMainView, R.drawable.default_head);
            }
        } else {
            view.singerMainView.setVisibility(View.GONE);
            view.twoPrepareLayout.setVisibility(View.VISIBLE);

            String mainNick = "";
            if (song.main != null) {
                mainNick = song.main.nick;
                ChorusImageLoader.loadImage(song.main.portrait, view.singerLeftView, R.drawable.default_head);
            }
            String viceNick = "";
            if (song.vice != null) {
                viceNick = song.vice.nick;
                ChorusImageLoader.loadImage(song.vice.portrait, view.singerRightView, R.drawable.default_head);
            }
            // A missing singer becomes an empty nick, so with only a main singer "A" the text
            // reads "A & " plus the fixed prompt text.
            view.prepareSingerName.setText(mainNick + " & " + viceNick + "请准备");
        }
    }
}
