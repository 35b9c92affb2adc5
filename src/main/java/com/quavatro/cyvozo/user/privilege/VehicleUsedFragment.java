/*
 * Shows the garage vehicles in a two-column grid with a save button that commits the selected one.
 * It observes VehicleUsedViewModel for items, loading and a saved flag, and loads the garage on
 * creation. A shared ConsumeLiveData signal triggers reloads: while the fragment is lazily paused
 * the signal only sets hasPendingRefresh, and onResumeLazy runs the deferred load. Selecting an
 * item remembers it and reveals the save button, and a true saved value hides the button.
 */
package com.quavatro.cyvozo.user.privilege;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galleza.common.ui.fragment.LazyFragment;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackVehicleUsingShow;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.user.privilege.dialog.SvgaPreviewDialog;
import com.quavatro.cyvozo.user.privilege.adapter.PageListAdapter;
import com.quavatro.cyvozo.user.privilege.adapter.VehicleItemListener;
import com.quavatro.cyvozo.user.privilege.bean.VehicleGarageItem;
import com.quavatro.cyvozo.user.privilege.data.ConsumeLiveData;
import com.quavatro.cyvozo.user.privilege.data.VehicleUsedViewModel;

import java.util.List;

public class VehicleUsedFragment extends LazyFragment {

    // 保存列表页
    public static VehicleUsedFragment newInstance() {
        VehicleUsedFragment fragment = new VehicleUsedFragment();
        return fragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_vehicle_page_item);
        stateView = getContentView().findViewById(R.id.state_content);
        loadingView = getContentView().findViewById(com.wellara.chorus.R.id.loading_view);
        recyclerView = getContentView().findViewById(com.wellara.chorus.R.id.recycler_view);
        saveButton = getContentView().findViewById(R.id.save_button);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        VehicleUsedViewModel model = ViewModelProviders.of(this).get(VehicleUsedViewModel.class);
        viewModel = model;

        // observe live data,set vehicle list adapter
        model.getItems().observe(this, new Observer<List<VehicleGarageItem>>() {
            @Override
            public void onChanged(List<VehicleGarageItem> vehicleGarageItems) {
                // Unlike VehicleListFragment, every emitted list, empty ones included, goes
                // straight to a new adapter with the flag set to true.
                recyclerView.setAdapter(new PageListAdapter(true, vehicleGarageItems, itemListener));
            }
        });

        // observe live data,set loading view
        model.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // Same toggle as VehicleListFragment: true shows the loading view and hides the
                // grid, false shows the grid.
                if (loading) {
                    stateView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    stateView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        // load vehicle garage data
        model.loadGarage();

        // observe vehicle save live data
        model.getSaved().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean saved) {
                // Only a true value hides the button; false leaves it as it is, and onItemSelected
                // can show it again after another selection.
                if (saved) {
                    saveButton.setVisibility(View.GONE);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止重复点击
                if (!ClickUtils.isFastDoubleClick(v)) {
                    // Nothing is sent until an item has been selected; the ids are read from the
                    // remembered item when the button is pressed.
                    if (selectedItem != null) {
                        int resourceId = selectedItem.getVehicle().getResource().getId();
                        int vehicleId = selectedItem.getVehicle().getId();
                        model.save(resourceId, vehicleId);
                    }
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart with the same owner and observer, and LiveData accepts that
        // without adding a second copy. When the fragment starts again, a value posted while it
        // was stopped is delivered then.
        ConsumeLiveData.Companion.getInstance().observe(this, consumeObserver);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        isPaused = false;

        // Example: two consume signals arrive while paused and both just set this flag, so this
        // resume runs a single loadGarage and clears it.
        if (hasPendingRefresh) {
            viewModel.loadGarage();
            hasPendingRefresh = false;
        }

        sendUsingShowTrack();
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        // A lazy pause can happen while the fragment is still started, so the consume observer
        // stays active and must defer reloads rather than run them.
        isPaused = true;
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }

    private View stateView;
    private View loadingView;
    private RecyclerView recyclerView;
    private Button saveButton;
    private VehicleUsedViewModel viewModel;
    /**
     * The last item reported as selected; a later deselection does not clear it.
     */
    private VehicleGarageItem selectedItem = null;


    private VehicleItemListener itemListener = new VehicleItemListener() {
        @Override
        public void onItemClick(VehicleGarageItem item) {
            SvgaPreviewDialog.INSTANCE.show(getContext(), item.getVehicle().getResource().getId());
        }

        @Override
        public void onItemSelected(VehicleGarageItem item, boolean is) {
            // Deselection events are ignored, so selectedItem and the button keep the last chosen
            // item.
            if (is) {
                // 记住当前选中的选项
                selectedItem = item;

                if (saveButton != null && saveButton.getVisibility() != View.VISIBLE) {
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    // 当前处于暂停状态
    private boolean isPaused = false;

    // 当前有需要更新的数据
    private boolean hasPendingRefresh = false;

    // 消费通知观察器
    private Observer<Long> consumeObserver = new Observer<Long>() {
        @Override
        public void onChanged(Long timestamp) {
            // A null timestamp is skipped; any non-null value counts as a change, whatever its
            // number.
            if (timestamp != null) {
                // 暂停时只记下待刷新，恢复时再加载
                if (isPaused) {
                    hasPendingRefresh = true;
                } else {
                    if (viewModel != null) {
                        viewModel.loadGarage();
                    }
                }
            }
        }
    };

    private void sendUsingShowTrack() {
        TrackVehicleUsingShow trackVehicleUsingShow = new TrackVehicleUsingShow();
        Trackers.getInstance().sendTrackData(trackVehicleUsingShow);
    }
}
