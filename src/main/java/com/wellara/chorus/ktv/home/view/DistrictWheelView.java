/*
 * Two linked wheels pick a province and then a city from a ChinaModel tree. setData installs the
 * province adapter, selects the first province and city, then moves the wheels to the names passed
 * in when they are found. Turning the province wheel calls updateCities, which swaps in a new city
 * adapter, resets the city wheel to its first item and records the current pair; turning the city
 * wheel records the city. Both paths post a DistrictChangedEvent on the default EventBus, and the
 * updating flag keeps the city listener quiet while updateCities replaces the adapter.
 */
package com.wellara.chorus.ktv.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.home.entity.ChinaModel;
import com.wellara.chorus.ktv.home.entity.CityModel;
import com.wellara.chorus.ktv.home.entity.StateModel;
import com.wellara.chorus.ktv.login.wheel.OnWheelChangedListener;
import com.wellara.chorus.ktv.login.wheel.WheelView;
import com.wellara.chorus.ktv.login.wheel.adapter.AbstractWheelAdapter;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * 城市滚轮选择器
 */
public class DistrictWheelView extends FrameLayout {
    private WheelView provinceWheel;//省份选择滚轮
    private WheelView cityWheel;//城市选择滚轮

    private Context context;//上下文

    private ChinaModel chinaData;//包含城市与省份的实体
    /**
     * Both start null, so getCurrentProvince and getCurrentCity return empty strings until setData
     * or a wheel change fills them.
     */
    private StateModel currentState = null;//当前选择的省份
    private CityModel currentCity = null;//当前选择的城市
    /**
     * True only while updateCities installs a new city adapter and resets it to item 0, so both
     * wheel listeners ignore changes made during that swap.
     */
    private boolean updating = false;//是否正在更新城市列表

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

    public DistrictWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Inflated with no parent and attached to this FrameLayout by the addView call at the end.
        View view = inflate(context, R.layout.district_layout, null);
        provinceWheel = (WheelView) view.findViewById(R.id.province);
        cityWheel = (WheelView) view.findViewById(R.id.city);

        provinceWheel.addChangingListener(new OnWheelChangedListener() {//省份变化监听
            @Override
            public void onChanged(int newValue) {
                if (!updating)//当前状态为非更新状态，改变城市列表
                    updateCities(cityWheel, newValue);
            }
        });
        cityWheel.addChangingListener(new OnWheelChangedListener() {//城市监听
            @Override
            public void onChanged(int newValue) {
                // The city index is used only when a province is current and the index fits its
                // city list, e.g. with three cities index 3 is ignored.
                if (!updating && currentState != null) {
                    ArrayList<CityModel> citys = currentState.city;
                    if (citys != null) {
                        if (newValue >= 0 && newValue < citys.size()) {
                            currentCity = citys.get(newValue);
                            if (currentCity != null) {
                                EventBus.getDefault().post(new DistrictChangedEvent(currentState.name, currentCity.name));
                            }
                        }
                    }
                }
            }
        });
        addView(view);
    }


    /**
     * 获取当前省份
     */
    public String getCurrentProvince() {
        return currentState == null ? "" : currentState.name;
    }

    /**
     * 获取当前城市
     */
    public String getCurrentCity() {
        return currentCity == null ? "" : currentCity.name;
    }

    private final class ProvinceWheelAdapter extends AbstractWheelAdapter {
        private ArrayList<StateModel> states;

        /**
         * Keeps the list itself, so getItemsCount and getItemText read it live.
         */
        protected ProvinceWheelAdapter(Context context, ArrayList<StateModel> states) {
            super(context);
            this.states = states;
            notifyDataChanged();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return states.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return states.get(index).name;
        }
    }

    private final class CityWheelAdapter extends AbstractWheelAdapter {

        private StateModel state;

        public CityWheelAdapter(Context context, StateModel state) {
            super(context);
            this.state = state;
            notifyDataChanged();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // Counts the cities of the province given at construction; updateCities builds a fresh
            // adapter for each province.
            return state.city.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return state.city.get(index).name;
        }
    }

    /**
     * 省份数据变更事件
     */
    public static final class DistrictChangedEvent {
        private String province = "";
        private String city;

        DistrictChangedEvent(String province, String city) {
            this.province = province;
            this.city = city;
        }
    }

    /**
     * 改变设置滚轮数据
     * @param data 设置的数据集合
     * @param firstSelect 起始选择省份
     * @param twoSelect 起始选择城市
     */
    public final void setData(ChinaModel data, String firstSelect, String twoSelect) {
        // Null data is ignored and any earlier data stays in place.
        if (data == null) return;
        chinaData = data;
        provinceWheel.setViewAdapter(new ProvinceWheelAdapter(context, chinaData.state));

        if (chinaData == null) return;
        //放到更新数据javaBean里
        ArrayList<StateModel> states = chinaData.state;
        // The defaults need at least one province whose first entry has at least one city;
        // otherwise the method returns before matching the requested names.
        if (states != null && !states.isEmpty()) {
            currentState = states.get(0);
            ArrayList<CityModel> city = currentState.city;
            if (city != null && !city.isEmpty()) {
                // Selects the first city and fills the city wheel for province 0 before any
                // requested names are looked at.
                currentCity = city.get(0);

                //设置起始底下滚轮的值
                updateCities(cityWheel, 0);
            } else return;
        } else return;

        boolean firstSelected = false;
        boolean secondSelected = false;
        if (chinaData == null) return;

        ArrayList<StateModel> provinces = chinaData.state;

        // Scans provinces in order by exact name; e.g. if firstSelect equals the third province's
        // name, the province wheel moves to item 2 and that province's cities are searched for
        // twoSelect.
        for (StateModel state : provinces) {
            // A null or unmatched firstSelect never matches, leaving firstSelected false so the
            // fallback below selects item 0.
            if (state != null && state.name.equals(firstSelect)) {
                firstSelected = true;
                provinceWheel.setCurrentItem(provinces.indexOf(state));

                ArrayList<CityModel> city = state.city;
                for (CityModel cityModel : city) {
                    if (cityModel != null && cityModel.name.equals(twoSelect)) {
                        secondSelected = true;
                        cityWheel.setCurrentItem(city.indexOf(cityModel));
                    }
                }
            }
        }
        // Names that were not found fall back to the first item of each wheel.
        if (!firstSelected) provinceWheel.setCurrentItem(0);
        if (!secondSelected) cityWheel.setCurrentItem(0);
    }

    /**
     * 更新各个滚轮选项
     * @param city 要更新的城市滚轮
     * @param selectPosition 选择位置
     */
    private void updateCities(WheelView city, int selectPosition) {
        // Does nothing until setData has stored data.
        if (chinaData == null) return;
        ArrayList<StateModel> states = chinaData.state;
        if (selectPosition > states.size() || selectPosition < 0) return;

        // The position indexes the same list the province adapter shows, so wheel positions and
        // list indexes agree.
        StateModel state = states.get(selectPosition);
        CityWheelAdapter adapter = new CityWheelAdapter(context, state);
        adapter.textSize = 18;
        updating = true;
        city.setViewAdapter(adapter);
        city.setCurrentItem(0);
        updating = false;

        //放到更新数据javaBean里
        currentState = state;
        if (currentState != null) {
            ArrayList<CityModel> cities = currentState.city;
            if (cities != null && cities.size() > 0) {
                // If the new province has no cities, currentCity keeps its previous value.
                currentCity = cities.get(0);
            }
        }
        // Posts the new pair after every rebuild, including the one setData triggers for province
        // 0.
        EventBus.getDefault().post(new DistrictChangedEvent(currentState.name, currentCity.name));
    }
}
