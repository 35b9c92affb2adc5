/*
 * Bottom-sheet content view with a title, a close button and a three-column grid of rooms, acting
 * as the view half of the rooms contract. It creates its own BottomRoomsPresenter on construction;
 * getRooms starts it and detaching from the window stops it. The presenter's callbacks toggle
 * visibility between a content container, which holds the empty and loading views, and the grid
 * itself. Close taps and room taps go to listeners the host sets.
 */
package com.quavatro.cyvozo.business.imchat.ui.rooms;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

import java.util.List;

public class BottomRoomsView extends LinearLayout implements BottomRoomsContract.View2 {
    private TextView titleView;
    private ImageView closeButton;
    private View.OnClickListener closeListener;
    private BottomRoomsContract.Presenter presenter;
    private FrameLayout contentContainer;
    private LinearLayout emptyView;
    private ProgressBar loadingView;
    private RecyclerView roomsGrid;
    private RoomClickListener roomClickListener;

    public interface RoomClickListener {
        void onRoomClick(LiveModel model);
    }

    public BottomRoomsView(Context context) {
        this(context, null);
    }

    public BottomRoomsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomRoomsView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Inflates into this LinearLayout itself, so the lookups below search its new children;
        // the close button and title ids come from the com.wellara.chorus R class, the rest from
        // this package's R.
        inflate(context, R.layout.dialog_recommend_room, this);
        closeButton = findViewById(com.wellara.chorus.R.id.btn_close);
        titleView = findViewById(com.wellara.chorus.R.id.tv_title);
        contentContainer = findViewById(R.id.state_content);
        emptyView = findViewById(R.id.state_empty);
        loadingView = findViewById(R.id.state_loading);
        roomsGrid = findViewById(R.id.rv_rooms_grid);
        closeButton.setOnClickListener((v) -> {
            this.onCloseClicked(v);
        });
        // One presenter per view; it holds this view until stop clears the reference.
        presenter = new BottomRoomsPresenter(this);
    }

    /**
     * Close taps do nothing until a listener has been set.
     */
    private void onCloseClicked(View v) {
        if (closeListener != null) {
            closeListener.onClick(v);
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        this.closeListener = listener;
    }

    public void setRoomClickListener(RoomClickListener listener) {
        this.roomClickListener = listener;
    }

    /**
     * Starts a new request on every call; the dialog calls it from its show listener.
     */
    public void getRooms() {
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this.presenter != null) {
            this.presenter.stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void showEmpty() {
        roomsGrid.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        contentContainer.setVisibility(VISIBLE);
    }

    @Override
    public void showLoading() {
        roomsGrid.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        contentContainer.setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
    }

    @Override
    public void showRooms(List<LiveModel> rooms) {
        contentContainer.setVisibility(GONE);
        roomsGrid.setVisibility(VISIBLE);
        roomsGrid.setHasFixedSize(true);
        roomsGrid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Three spans with 2dp horizontal and 4dp vertical gaps, which the decoration converts to
        // pixels.
        roomsGrid.addItemDecoration(new GridSpaceDecoration(3, 2, 4));
        roomsGrid.setAdapter(new RoomAdapter(rooms, roomClickListener));
    }
}
