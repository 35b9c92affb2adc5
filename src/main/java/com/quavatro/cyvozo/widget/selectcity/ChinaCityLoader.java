/*
 * Loads the china.json asset into a ChinaModel once and keeps it in a static cache. loadChinaModel
 * checks the cache under LOCK; if the cache is empty, it reads and parses the file outside the
 * lock and then stores the result under LOCK.
 */
package com.quavatro.cyvozo.widget.selectcity;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.widget.selectcity.entity.ChinaModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class ChinaCityLoader {
    private static volatile ChinaModel cachedChinaModel = null;
    private static final Object LOCK = new Object();

    /**
     * Reads the whole stream in chunks of up to 2048 chars using the platform default charset, and
     * closes the reader, and with it the stream, even if reading throws.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            char[] data = new char[2048];
            StringWriter output = new StringWriter(2048);
            int readCounts = -1;
            while ((readCounts = reader.read(data)) != -1) {
                output.write(data, 0, readCounts);
            }
            return output.toString();
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    public static ChinaModel loadChinaModel() throws IOException {
        synchronized (LOCK) {
            if (cachedChinaModel != null) {
                return cachedChinaModel;
            }
        }

        // Two first calls at the same time may each parse the file, and the last store stays
        // cached. If parsing yields null, the next call reads the asset again.
        ChinaModel newModel;
        InputStream is = ContextUtils.getContext().getAssets().open("china.json");
        String chinaJson = readStream(is);
        newModel = SafeJsonUtils.fromJson(chinaJson, ChinaModel.class);
        synchronized (LOCK) {
            cachedChinaModel = newModel;
        }
        return newModel;
    }
}
