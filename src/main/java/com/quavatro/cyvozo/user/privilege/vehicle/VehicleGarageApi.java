/*
 * Wraps the vehicle endpoints of VehicleApi as RxJava Observables for callers. Every method builds
 * a fresh service with ApiServiceCreator.create, calls one endpoint and composes a new
 * ResultTransformer onto the stream. The data-returning methods then map the ApiDataResult
 * envelope down to its payload, while buyVehicle and equipVehicle hand back the ApiBaseResult
 * itself. The methods are static and share no state, so they can be called in any order.
 */
package com.quavatro.cyvozo.user.privilege.vehicle;

import androidx.annotation.NonNull;

import com.galleza.android.network.ApiBaseResult;
import com.galleza.android.network.ApiDataResult;
import com.galleza.android.network.ApiServiceCreator;
import com.galleza.android.network.ResultTransformer;
import com.quavatro.cyvozo.user.privilege.bean.PreUseVehicleAlertMessage;
import com.quavatro.cyvozo.user.privilege.bean.RecordDataWrapper;
import com.quavatro.cyvozo.user.privilege.bean.VehicleGarage;
import com.quavatro.cyvozo.user.privilege.bean.VehicleGarageItem;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

public class VehicleGarageApi {

    /**
     * Passes calendarType and year straight to getUserRecord and emits the RecordDataWrapper from
     * getData; the unwrap runs only after ResultTransformer has been applied to the stream.
     */
    public static Observable<RecordDataWrapper> fetchRecordData(String calendarType, int year) {
        return ApiServiceCreator
                .create(VehicleApi.class)
                .getUserRecord(calendarType, year)
                .compose(new ResultTransformer<ApiDataResult<RecordDataWrapper>>())
                .map(new Function<ApiDataResult<RecordDataWrapper>, RecordDataWrapper>() {
                    @Override
                    public RecordDataWrapper apply(@NonNull ApiDataResult<RecordDataWrapper> result) throws Exception {
                        return result.getData();
                    }
                });
    }

    /**
     * Emits the item list held by the VehicleGarage payload of getUserVehicles; it differs from
     * fetchOwnedItems only in the endpoint called.
     */
    public static Observable<List<VehicleGarageItem>> fetchGarageItems() {
        return ApiServiceCreator
                .create(VehicleApi.class)
                .getUserVehicles()
                .compose(new ResultTransformer<ApiDataResult<VehicleGarage>>())
                .map(new Function<ApiDataResult<VehicleGarage>, List<VehicleGarageItem>>() {
                    @Override
                    public List<VehicleGarageItem> apply(@NonNull ApiDataResult<VehicleGarage> result) throws Exception {
                        return result.getData().getItems();
                    }
                });
    }

    /**
     * Same envelope handling as fetchGarageItems, but the list comes from getVehicleBag.
     */
    public static Observable<List<VehicleGarageItem>> fetchOwnedItems() {
        return ApiServiceCreator
                .create(VehicleApi.class)
                .getVehicleBag()
                .compose(new ResultTransformer<ApiDataResult<VehicleGarage>>())
                .map(new Function<ApiDataResult<VehicleGarage>, List<VehicleGarageItem>>() {
                    @Override
                    public List<VehicleGarageItem> apply(@NonNull ApiDataResult<VehicleGarage> result) throws Exception {
                        return result.getData().getItems();
                    }
                });
    }

    /**
     * Sends itemId and days to useVehicle and emits the ApiBaseResult without unwrapping, so the
     * caller reads the outcome from that result.
     */
    public static Observable<ApiBaseResult> buyVehicle(int itemId, int days) {
        return ApiServiceCreator
                .create(VehicleApi.class)
                .useVehicle(itemId, days)
                .compose(new ResultTransformer<ApiBaseResult>());
    }

    /**
     * Mirrors buyVehicle but calls selectUseVehicle with the same itemId and days pair.
     */
    public static Observable<ApiBaseResult> equipVehicle(int itemId, int days) {
        return ApiServiceCreator
                .create(VehicleApi.class)
                .selectUseVehicle(itemId, days)
                .compose(new ResultTransformer<ApiBaseResult>());
    }

    /**
     * Takes the same itemId and days as buyVehicle and equipVehicle, and emits the
     * PreUseVehicleAlertMessage payload from getUseVehicleJudgeText.
     */
    public static Observable<PreUseVehicleAlertMessage> fetchVehicleDetail(int itemId, int days) {
        return ApiServiceCreator
                .create(VehicleApi.class)
                .getUseVehicleJudgeText(itemId, days)
                .compose(new ResultTransformer<ApiDataResult<PreUseVehicleAlertMessage>>())
                .map(new Function<ApiDataResult<PreUseVehicleAlertMessage>, PreUseVehicleAlertMessage>() {
                    @Override
                    public PreUseVehicleAlertMessage apply(@NonNull ApiDataResult<PreUseVehicleAlertMessage> result) throws Exception {
                        return result.getData();
                    }
                });
    }

}
