/*
 * Loads the city model through ChinaCityLoader on a background thread, and hands back null instead
 * of a model when loading throws an IOException.
 */
package com.quavatro.cyvozo.widget.selectcity.legacy;

import com.quavatro.cyvozo.base.utils.concurrent.AsyncTask;
import com.quavatro.cyvozo.widget.selectcity.ChinaCityLoader;
import com.quavatro.cyvozo.widget.selectcity.entity.ChinaModel;

import java.io.IOException;

public class ChinaModelLoadTask extends AsyncTask<Void, Integer, ChinaModel> {
    @Override
    protected ChinaModel doInBackground(Void... params) {
        try {
            return ChinaCityLoader.loadChinaModel();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
