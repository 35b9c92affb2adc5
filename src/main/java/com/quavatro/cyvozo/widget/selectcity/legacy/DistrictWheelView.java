/*
 * Presents two linked wheels, one of provinces and one of the chosen province's cities, built from
 * a ChinaModel. setChinaModel fills the province wheel and loads the first province's cities, then
 * moves both wheels to the requested names. Turning the province wheel rebuilds the city wheel for
 * the new province. Turning the city wheel updates currentCity and posts a CityChangeEvent on the
 * default EventBus. currentState and currentCity hold the selection that getCurrentProvince and
 * getCurrentCity report.
 */
package com.quavatro.cyvozo.widget.selectcity.legacy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.wheel.OnWheelChangedListener;
import com.quavatro.cyvozo.common.widget.wheel.WheelView;
import com.quavatro.cyvozo.common.widget.wheel.adapters.AbstractWheelAdapter;
import com.quavatro.cyvozo.widget.selectcity.entity.ChinaModel;
import com.quavatro.cyvozo.widget.selectcity.entity.CityModel;
import com.quavatro.cyvozo.widget.selectcity.entity.StateModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DistrictWheelView extends FrameLayout {
    private Context context = null;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private ChinaModel chinaModel;
    private StateModel currentState = null;
    private CityModel currentCity = null;
    /**
     * When true, both wheel listeners skip their work.
     */
    private boolean ignoreChanges = false;

    /**
     * Carries a province name and a city name. No accessors are declared here, and DistrictDialog
     * reads the selection from the view instead.
     */
    public static class CityChangeEvent {
        private String province = "";
        private String city;

        CityChangeEvent(String province, String city) {
            this.province = province;
            this.city = city;
        }
    }

    public DistrictWheelView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public DistrictWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public DistrictWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The view is inflated without a parent and then attached with addView at the end of this
        // method.
        View v = View.inflate(context, R.layout.base_district_wheel_layout, null);
        provinceWheel = (WheelView) v.findViewById(R.id.province);
        cityWheel = (WheelView) v.findViewById(R.id.city);

        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!ignoreChanges) {
                    // newValue is the province index. Rebuilding the city wheel for it also resets
                    // the city selection to the first entry.
                    updateCityWheel(cityWheel, newValue);
                }
            }
        });

        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!ignoreChanges) {
                    notifyCityChanged(newValue);
                }
            }
        });

        addView(v);
    }

    public String getCurrentProvince() {
        // Returns an empty string, not null, before any model is set.
        return currentState != null ? currentState.name : "";
    }

    public String getCurrentCity() {
        return currentCity != null ? currentCity.name : "";
    }

    /**
     * Matches by name. If no province matches, both wheels go to index 0. If the province matches
     * but the city does not, only the city wheel goes to index 0. A null province or city argument
     * never matches.
     */
    public void selectDistrict(String province, String city) {
        if (chinaModel == null) {
            return;
        }

        boolean bStateMatched = false;
        boolean bCityMatched = false;
        ArrayList<StateModel> states = chinaModel.state;
        for (StateModel stateModel : states) {
            if (stateModel != null && stateModel.name.equals(province)) {
                bStateMatched = true;
                provinceWheel.setCurrentItem(states.indexOf(stateModel));

                ArrayList<CityModel> cities = stateModel.city;
                for (CityModel cityModel : cities) {
                    if (cityModel != null && cityModel.name.equals(city)) {
                        bCityMatched = true;
                        cityWheel.setCurrentItem(cities.indexOf(cityModel));
                    }
                }
            }
        }

        // The flags fall back to the first item, so an unknown name such as one missing from the
        // model still leaves a valid selection.
        if (!bStateMatched) {
            provinceWheel.setCurrentItem(0);
        }
        if (!bCityMatched) {
            cityWheel.setCurrentItem(0);
        }
    }

    /**
     * A null model is ignored. Otherwise the province adapter is set first and the selection
     * defaults to the first province and its first city. The city wheel is then built for index 0,
     * and finally the requested names are applied. If there are no states, or the first state has
     * no cities, the method returns before the city wheel or the selection is touched.
     */
    public void setChinaModel(ChinaModel chinaModel, String province, String city) {
        if (chinaModel == null) {
            return;
        }

        this.chinaModel = chinaModel;

        provinceWheel.setViewAdapter(new StateWheelAdapter(context, this.chinaModel.state));

        if (this.chinaModel == null) {
            return;
        }

        ArrayList<StateModel> states = this.chinaModel.state;
        if (states == null || states.isEmpty()) {
            return;
        }

        currentState = states.get(0);

        ArrayList<CityModel> city_list = currentState.city;
        if (city_list == null || city_list.isEmpty()) {
            return;
        }

        currentCity = city_list.get(0);
        updateCityWheel(cityWheel, 0);

        selectDistrict(province, city);
    }

    private void notifyCityChanged(int index) {
        if (currentState == null) {
            return;
        }

        ArrayList<CityModel> city_list = currentState.city;
        if (city_list == null) {
            return;
        }

        // Rejects indexes outside the current province's list. For example, with 3 cities, index 3
        // returns without changing currentCity.
        if (index < 0 || index >= city_list.size()) {
            return;
        }

        currentCity = city_list.get(index);
        if (currentCity == null) {
            return;
        }

        EventBus.getDefault().post(new CityChangeEvent(currentState.name, currentCity.name));
    }

    /**
     * Reads its item count and labels from state.city on each call, so it follows that list as it
     * stands.
     */
    private class CityWheelAdapter extends AbstractWheelAdapter {
        private StateModel state;

        public CityWheelAdapter(Context context, StateModel stateModel) {
            super(context, R.layout.wheelview_item, 0);
            this.state = stateModel;

            setItemTextResource(com.wellara.chorus.R.id.item);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return state.city.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return state.city.get(index).name;
        }
    }

    private class StateWheelAdapter extends AbstractWheelAdapter {
        private ArrayList<StateModel> states;

        protected StateWheelAdapter(Context context, ArrayList<StateModel> states) {
            super(context, R.layout.wheelview_item, 0);
            this.states = states;

            setItemTextResource(com.wellara.chorus.R.id.item);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return this.states.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return states.get(index).name;
        }
    }

    /**
     * Makes the province at index current and gives the wheel a fresh adapter with text size 18.
     * The city selection is then reset to position 0.
     */
    private void updateCityWheel(WheelView wheelView, int index) {
        if (chinaModel == null) {
            return;
        }

        ArrayList<StateModel> states = chinaModel.state;
        if (index > states.size() || index < 0) {
            return;
        }

        StateModel stateModel = states.get(index);
        CityWheelAdapter adapter = new CityWheelAdapter(context, stateModel);

        int textSize = 18;
        adapter.setTextSize(textSize);
        currentState = stateModel;
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(0);
        // If the new province has no cities, currentCity keeps its previous value.
        if (currentState != null && currentState.city != null && currentState.city.size() > 0) {
            currentCity = currentState.city.get(0);
        }
    }
}
