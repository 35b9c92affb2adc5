package com.wellara.chorus.ktv.home.task;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.wellara.chorus.ktv.home.entity.ChinaModel;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Loads the provinces and cities of China (the asset "area_china.json", a ChinaModel) off the
 * main thread and hands them to onDataLoaded; null when the asset is missing or does not parse.
 */
public class DataCallback extends AsyncTask<Void, Void, Object> {
    static final String ASSET = "area_china.json";

    @Override
    protected Object doInBackground(Void... voids) {
        try (Reader reader = new InputStreamReader(ResourceUtils.getAppContext().getAssets().open(ASSET),
                StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, ChinaModel.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object data) {
        onDataLoaded(data);
    }

    protected void onDataLoaded(Object data) {
    }
}
