/*
 * Holds one shared set of identifiers and settings in the enum's single instance, which other
 * classes such as the request and account builders read directly. init reads the jlwan_config.xml
 * asset with a pull parser, copying the text of known tags into fields. It then derives cid from
 * refer and chooses the working gid from the configured value and the one stored through
 * DataPreference. isStolen later compares those two gids. Until init succeeds the fields keep
 * their defaults.
 */
package com.galveno.jldata.proxy;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import com.galveno.jldata.data.DataPreference;
import com.jl.common.consent.ToolsConsent;
import com.jl.common.tools.Logger;

import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public enum IdKeeper {
    INSTANCE;

    public boolean debug;
    public String appId;
    public String appKey;
    public String gid;
    public String cid;
    public String refer;
    public String pid;
    public String configuredGid;
    private boolean isStolenHappen;

    /**
     * Returns true once the file is read and parsed, and false on an I/O or XML error, which is
     * logged; runtime exceptions from the steps after parsing are not caught here.
     */
    public boolean init(Context context) {
        InputStreamReader config = null;
        try {
            config = new InputStreamReader(context.getAssets().open("jlwan_config.xml", AssetManager.ACCESS_BUFFER), ToolsConsent.UTF_8);
            XmlPullParser xr = Xml.newPullParser();
            xr.setInput(config);
            // nextText leaves the parser on the element's end tag, so later name checks in the
            // same pass match none of the other tags. Unknown tags are skipped, and a repeated tag
            // overwrites the earlier value. An element with child elements makes nextText throw,
            // which ends init with false.
            for (int eventType = xr.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xr.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("gameid".equals(xr.getName())) {
                            configuredGid = xr.nextText().trim();
                        }
                        if ("partner".equals(xr.getName())) {
                            pid = xr.nextText().trim();
                        }
                        if ("referer".equals(xr.getName())) {
                            refer = xr.nextText().trim();
                        }
                        if ("debug".equals(xr.getName())) {
                            debug = Boolean.parseBoolean(xr.nextText().trim());
                        }
                        if ("cid".equals(xr.getName())) {
                            cid = xr.nextText().trim();
                        }
                        if ("appkey".equals(xr.getName())) {
                            appKey = xr.nextText().trim();
                        }
                        if ("appid".equals(xr.getName())) {
                            appId = xr.nextText().trim();
                        }
                        if ("stolen_happen".equals(xr.getName())) {
                            isStolenHappen = Boolean.parseBoolean(xr.nextText().trim());
                        }

                        break;

                }
            }
            // This replaces any cid read from the file: refer "jl00000_1" gives "0", and otherwise
            // cid is the third underscore-separated part, so "a_b_c" gives "c". refer must be
            // present with at least three parts, or a NullPointerException or
            // ArrayIndexOutOfBoundsException leaves init.
            cid = "jl00000_1".equals(refer) ? "0" : refer.split("_")[2];
            String gid = DataPreference.readGid(context);
            // The stored gid is kept only when stolen_happen is enabled
            if (TextUtils.isEmpty(gid) || !isStolenHappen) {
                this.gid = configuredGid;
                // The configured gid is saved on every run where it is used, so a later run with
                // stolen_happen on keeps this value even if the config changes.
                DataPreference.saveGid(context, this.gid);
            } else {
                this.gid = gid;
            }

            return true;
        } catch (IOException ioException) {
            Logger.error("JL_SDK_EXCEPTION", "Init failed, miss jlwan_config.xml or jlwan_config.xml was damaged", ioException);
            return false;
        } catch (XmlPullParserException xmlPullParserException) {
            Logger.error("JL_SDK_EXCEPTION", "Init failed, parse jlwan_config exception", xmlPullParserException);
            return false;
        } finally {
            if (config != null) {
                try {
                    config.close();
                } catch (IOException ioException) {
                    Logger.warning("JL_SDK", "Exception happen when trying to close %s, this may cause a memory leak", "IdKeeper InputStreamReader", ioException);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "IdKeeper{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", gid='" + gid + '\'' +
                ", cid='" + cid + '\'' +
                ", refer='" + refer + '\'' +
                ", pid='" + pid + '\'' +
                ", configuredGid='" + configuredGid + '\'' +
                ", debug=" + debug +
                ", isStolenHappen=" + isStolenHappen +
                '}';
    }

    /**
     * True when no gid was configured, or when the working gid differs from it, which happens only
     * when a stored gid was kept under stolen_happen. Before init both are null, so the result is
     * true.
     */
    public boolean isStolen() {
        return TextUtils.isEmpty(configuredGid) || !configuredGid.equals(gid);
    }
}
