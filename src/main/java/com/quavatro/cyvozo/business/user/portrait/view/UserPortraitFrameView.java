/*
 * Screen for previewing and saving a head frame. When built, it shows the user's current portrait
 * and frame, sets up a three-column grid and asks HeadFramePresenter for the frame list, which
 * arrives in onFramesLoaded. Tapping a grid item runs selectFrame. That method previews the frame
 * in the head view, marks it as the only selected entry, and shows the save button only when the
 * choice differs from initialIndex. The save button sends the selected frame to the presenter.
 * onSetFrameResult then either records it as saved or reloads the list.
 */
package com.quavatro.cyvozo.business.user.portrait.view;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.business.user.portrait.PortraitCallbacks;
import com.quavatro.cyvozo.business.user.portrait.presenter.HeadFramePresenter;
import com.quavatro.cyvozo.business.user.portrait.adapter.UserPortraitFrameAdapter;
import com.quavatro.cyvozo.business.user.portrait.widget.GridSpacingItemDecoration;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;

public class UserPortraitFrameView extends CyvoZoBaseView implements PortraitCallbacks.FrameCallback {

    private UserHeadView headView;
    private RecyclerView recyclerView;
    private Button saveButton;

    private RelativeLayout emptyView;

    private UserPortraitFrameAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initAdapter, so it is updated with clear
     * and addAll rather than reassigned.
     */
    private ArrayList<UserModel.HeadFrameInfo> frames = new ArrayList<>();

    /**
     * Index of the frame the server flags as worn; the save button is hidden whenever the
     * selection equals it.
     */
    private int initialIndex;
    /**
     * Index of the frame being previewed and sent on save; both indices start at 0 before any
     * load.
     */
    private int selectedIndex;

    private HeadFramePresenter presenter;

    public UserPortraitFrameView(Context context) {
        super(context);
        onViewHidden();
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();

        this.setContentView(R.layout.layout_user_portrait_frame);

        emptyView = findViewById(com.wellara.chorus.R.id.empty_view);
        headView = findViewById(R.id.layout_portrait_exhibition);
        // Deferred until layout has run. The listener removes itself after its first pass, so the
        // portrait and worn frame from UserManager are applied once, and nothing is applied when
        // there is no user model.
        headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                UserModel userModel = UserManager.getInstance().getUserModel();
                if (userModel != null) {
                    headView.setHeadUrls(userModel.getPortrait(), userModel.head_frame_url, userModel.head_frame_dy_url, userModel.head_frame_dy_diy_url);
                }

                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        recyclerView = findViewById(com.wellara.chorus.R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        // A zero change duration makes notifyDataSetChanged swap selection states without the
        // default cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        initAdapter();

        saveButton = findViewById(R.id.btn_frame_save);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The outcome of the save arrives in onSetFrameResult.
                presenter.setFrame(frames.get(selectedIndex));
            }
        });

        // The presenter is created last, after every view its callbacks touch has been found.
        presenter = new HeadFramePresenter(UserPortraitFrameView.this);
        presenter.loadFrames();
    }

    private void initAdapter() {
        adapter = new UserPortraitFrameAdapter(getContext(), frames);
        adapter.setHasStableIds(true);
        // Three columns, matching the layout manager; each item gets 3dp on both sides and 7dp
        // above and below.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3,
                DensityUtil.dp2px(getContext(), 3f), DensityUtil.dp2px(getContext(), 7f)));
        recyclerView.setAdapter(adapter);
        bindItemClicks();
    }

    @Override
    public void onFramesLoaded(ArrayList<UserModel.HeadFrameInfo> frames) {
        // Null and empty results are handled alike: the grid is emptied and saving is hidden.
        if (frames == null || frames.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            this.frames.clear();
            adapter.notifyDataSetChanged();
            saveButton.setVisibility(GONE);
            return;
        }

        if (adapter == null) {
            return;
        }

        // The frame currently worn becomes both the saved and the selected one
        for (int i = 0; i < frames.size(); i++) {
            // If several entries are flagged, the last one wins. If none is, both indices keep
            // their previous values and the save button keeps its current visibility.
            if (frames.get(i).is_selected) {
                initialIndex = i;
                selectedIndex = i;
                saveButton.setVisibility(GONE);
            }
        }
        emptyView.setVisibility(View.INVISIBLE);
        this.frames.clear();
        this.frames.addAll(frames);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSetFrameResult(boolean success) {
        if (success) {
            // On failure the reload resets both indices to the frame the server flags as worn.
            initialIndex = selectedIndex;
            saveButton.setVisibility(GONE);
        } else {
            presenter.loadFrames();
        }
    }

    /**
     * Example: with initialIndex 2, tapping item 0 shows the save button, and tapping item 2 again
     * hides it.
     */
    private void selectFrame(int selectedIndex) {
        // Saving is only offered when the choice differs from the saved frame
        if (selectedIndex == initialIndex) {
            saveButton.setVisibility(GONE);
        } else {
            saveButton.setVisibility(VISIBLE);
        }
        this.selectedIndex = selectedIndex;

        UserModel.HeadFrameInfo info = frames.get(selectedIndex);
        headView.setFrameUrls(info.url, info.dy_url, info.diy_copywriting_url);

        // Rewrites every entry's flag so exactly one item is selected before the grid is redrawn.
        for (int i = 0; i < frames.size(); i++) {
            UserModel.HeadFrameInfo infoSource = frames.get(i);
            if (i == selectedIndex) {
                infoSource.is_selected = true;
            } else {
                infoSource.is_selected = false;
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void bindItemClicks() {
        if (adapter != null) {
            // Adapter positions go straight to selectFrame, so they index directly into frames.
            adapter.setOnItemClickListener((view, position) -> UserPortraitFrameView.this.onItemClick(view, position));
        }
    }

    private void onItemClick(View view, int position) {
        selectFrame(position);
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }
}
