/*
 * Fetches the list of experiment log ids from the server, keeps them in memory as a set, and hands
 * them to HttpClient as a comma-separated request parameter. A non-empty server list is saved in
 * preferences under a key that includes the current uid. An empty reply or an error falls back to
 * the list saved for that uid instead. isEnabled looks up a condition by key in a static table,
 * which the constructor fills, and tests that condition against the active id set.
 */
package com.quavatro.cyvozo.mechanism.abtest;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.json.GsonUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.abtest.manager.ABTestNetManager;
import com.quavatro.cyvozo.mechanism.abtest.rule.ABTestCondition;
import com.quavatro.cyvozo.mechanism.abtest.rule.ContainsTagCondition;
import com.quavatro.cyvozo.mechanism.abtest.rule.RoomSlipCondition;
import com.quavatro.cyvozo.mechanism.http.HttpClient;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>ABTest功能管理器<p>
 */

public class ABTestManager {

    /**
     * Written on the request callback and read by isEnabled from other threads, hence volatile. It
     * is replaced only when a non-empty list arrives, so an empty update leaves the previous set
     * in effect and it stays null until the first non-empty list.
     */
    private volatile Set<String> activeLogIds;
    private List<String> logIdList;
    /**
     * Keys are the names callers pass to isEnabled. It is static but filled in the private
     * constructor, so it is populated once the singleton is first created.
     */
    private static final Map<String, ABTestCondition> rules = new HashMap<>();

    public static ABTestManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final ABTestManager instance = new ABTestManager();
    }

    private ABTestManager() {
        rules.put("ROOM_SLIP",new RoomSlipCondition());
        rules.put("HOME_POPULAR",new ContainsTagCondition());
    }

    public void requestABTest() {
        // ABTestNetManager emits null for a failed or empty response, and CollectionUtils.isEmpty
        // sends that case to the fallback branch.
        ABTestNetManager.requestLogIds().subscribe(new rx.functions.Action1<List<String>>() {
            @Override
            public void call(List<String> logIds) {
                if (CollectionUtils.isEmpty(logIds)) {
                    AppLogger.log("ABTestManager", "reqABTest is empty");
                    updateLogIds(loadLogIdList());
                } else {
                    updateLogIds(logIds);
                    // Only a non-empty server list is persisted, so an empty reply never
                    // overwrites the saved ids.
                    saveLogId(SafeJsonUtils.toJson(logIds));
                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable err) {
                AppLogger.log("ABTestManager", "reqABTest is error:" + err.getMessage());
                updateLogIds(loadLogIdList());
            }
        });
    }

    private void updateLogIds(List<String> ids) {
        // Assigned before the empty check because buildLogIdParam reads this field rather than its
        // argument.
        logIdList = ids;
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        HttpClient.getInstance().setAbTestParam(buildLogIdParam());

        // 建立本地缓存
        activeLogIds = new HashSet<>(ids);
    }

    // 去掉 JSON 数组的括号和引号，得到逗号分隔的 logid
    private String buildLogIdParam() {
        if (CollectionUtils.isEmpty(logIdList)) {
            return "";
        }
        // For example, the JSON ["1002","1005"] loses its brackets and quotes and becomes
        // 1002,1005.
        String param = SafeJsonUtils.toJson(logIdList);
        if (param.contains("[")) {
            param = param.replace("[", "");
        }
        if (param.contains("]")) {
            param = param.replace("]", "");
        }
        if (param.contains("\"")) {
            param = param.replace("\"", "");
        }
        return param;
    }

    public boolean isEnabled(String key) {
        // An unknown key returns false. The condition may receive a null set if no non-empty list
        // has been applied yet.
        return rules != null && rules.get(key) != null && rules.get(key).matches(activeLogIds);
    }

    public void saveLogId(String value) {
        PreferenceHelper.stringPref(getStorageKey(),"").set(value);
        AppLogger.print("ABTestManager-storageLogId-当前logid：" + value);
    }

    public List<String> loadLogIdList(){
        // The key depends on the uid at the moment of the call, so each account reads and writes
        // its own saved list.
        String curLogId = PreferenceHelper.stringPref(getStorageKey(),"").get();
        AppLogger.print("ABTestManager-getLogIdList-当前logid：" + curLogId);

        // A missing or empty preference gives an empty list, not null.
        if (TextUtils.isEmpty(curLogId)){
            return new ArrayList<>();
        }

        // Parses the JSON array that saveLogId stored.
        return GsonUtils.fromJson(curLogId, new com.google.gson.reflect.TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * 获取SP存储 key
     */
    private String getStorageKey(){
        String key = "sp_abtest_logid_" + UserManager.getInstance().getUid();
        return key;
    }
}
