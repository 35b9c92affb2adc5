/*
 * Shows garage vehicles in a two-column grid and lets the user switch the one in use. It observes
 * VehicleListViewModel for the item list and loading flag to swap between the grid, a loading view
 * and an empty view, then starts loadGarage. Selecting an item asks for a pre-use check, and when
 * that check returns a message, a confirm dialog calls useVehicle. Tapping an item instead opens
 * an SVGA preview.
 */
package com.quavatro.cyvozo.user.privilege;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.galleza.common.ui.fragment.LazyFragment;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackVehicleUnUsedShow;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.user.privilege.dialog.SvgaPreviewDialog;
import com.quavatro.cyvozo.user.privilege.adapter.PageListAdapter;
import com.quavatro.cyvozo.user.privilege.adapter.VehicleItemListener;
import com.quavatro.cyvozo.user.privilege.bean.VehicleGarageItem;
import com.quavatro.cyvozo.user.privilege.data.PreUseData;
import com.quavatro.cyvozo.user.privilege.data.VehicleListViewModel;

import java.util.List;

public class VehicleListFragment extends LazyFragment {

    // 已拥有列表页
    public static VehicleListFragment newInstance() {
        VehicleListFragment fragment = new VehicleListFragment();
        return fragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_vehicle_page_item);
        stateView = getContentView().findViewById(R.id.state_content);
        loadingView = getContentView().findViewById(com.wellara.chorus.R.id.loading_view);
        emptyView = getContentView().findViewById(com.wellara.chorus.R.id.empty_view);
        recyclerView = getContentView().findViewById(com.wellara.chorus.R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives view
        // recreation and all observers below share it.
        VehicleListViewModel model = ViewModelProviders.of(this).get(VehicleListViewModel.class);

        // Observers use the fragment as lifecycle owner. Each non-empty list gets a fresh
        // PageListAdapter that replaces the previous one, while null or an empty list shows the
        // empty view in place of the grid.
        model.getItems().observe(this, new Observer<List<VehicleGarageItem>>() {
            @Override
            public void onChanged(List<VehicleGarageItem> vehicleGarageItems) {
                if (vehicleGarageItems != null && vehicleGarageItems.size() > 0) {
                    recyclerView.setAdapter(new PageListAdapter(false, vehicleGarageItems, itemListener));
                } else {
                    stateView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

            }
        });

        model.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // True shows the state container with the loading view and hides the grid. False
                // hides the whole state container, including any empty view, and shows the grid.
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

        // load vehicle garage live data
        model.loadGarage();

        // observe vehicle pre use live data
        model.getPreUseData().observe(this, new Observer<PreUseData>() {
            @Override
            public void onChanged(PreUseData data) {
                // Ignores null, which onDestroyViewLazy writes, and any result without a message,
                // so only a pre-use check that returns text opens the dialog.
                if (data != null && data.getMessage() != null) {
                    showConfirmDialog(data.getResId(), data.getChildId(), data.getMessage());
                }
            }
        });

        // Stored after the observers are attached; the item listener and the dialog both check
        // this field for null before calling the view model.
        viewModel = model;
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        sendUnusedShowTrack();
    }

    @Override
    protected void onDestroyViewLazy() {
        if (viewModel != null) {
            // LiveData replays its latest value to a new observer, so without clearing it a
            // recreated view would reopen the dialog for an old pre-use message.
            viewModel.getPreUseData().setValue(null);
        }
        super.onDestroyViewLazy();
    }

    private View stateView;
    private View loadingView;
    private View emptyView;
    private RecyclerView recyclerView;
    private VehicleListViewModel viewModel;

    private VehicleItemListener itemListener = new VehicleItemListener() {
        @Override
        public void onItemClick(VehicleGarageItem item) {
            SvgaPreviewDialog.INSTANCE.show(getContext(), item.getVehicle().getResource().getId());
        }

        @Override
        public void onItemSelected(VehicleGarageItem item, boolean is) {
            if (viewModel != null) {
                // The selection flag is ignored: every selection sends a pre-use request with the
                // resource id and vehicle id, and the result comes back through getPreUseData.
                viewModel.requestPreUse(item.getVehicle().getResource().getId(), item.getVehicle().getId());
            }
        }
    };


    /**
     * The dialog currently shown, kept so showConfirmDialog can cancel it before opening another.
     */
    private IkAlertDialog alertDialog = null;

    // 弹出警告对话框
    private void showConfirmDialog(int resourceId, int vehicleId, String message) {
        // 同时只显示一个警告对话框
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }

        alertDialog = new IkAlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (viewModel != null) {
                            // The pre-use result's childId arrives here as vehicleId, paired with
                            // its resId, so confirming uses the ids from that result rather than
                            // from the tapped item.
                            viewModel.useVehicle(resourceId, vehicleId);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void sendUnusedShowTrack() {
        TrackVehicleUnUsedShow trackVehicleUnUsedShow = new TrackVehicleUnUsedShow();
        Trackers.getInstance().sendTrackData(trackVehicleUnUsedShow);
    }
}
