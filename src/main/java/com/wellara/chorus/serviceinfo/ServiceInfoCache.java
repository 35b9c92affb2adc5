package com.wellara.chorus.serviceinfo;

import com.wellara.chorus.serviceinfo.model.ServiceInfoModel;
import com.wellara.chorus.serviceinfo.model.SwitchModel;
import com.quavatro.cyvozo.json.SafeJsonUtils;

import java.util.List;

import rx.functions.Func1;
import com.wellara.chorus.serviceinfo.model.ServerUrlModel;

/**
 * The service info of one environment: the server urls by key, the switches and the log id,
 * parsed from its text store (the stored copy, else the built-in one) on first use.
 */
final class ServiceInfoCache {
    private final TextStore store;
    private volatile ServiceInfoModel model;
    private volatile boolean disposed;

    ServiceInfoCache(TextStore store) {
        this.store = store;
    }

    /**
     * Null when the text is not service info JSON.
     */
    ServiceInfoModel getServiceInfo() {
        ServiceInfoModel m = model;
        if (m == null && !disposed) {
            m = SafeJsonUtils.fromJson(store.get(), ServiceInfoModel.class);
            model = m;
        }
        return m;
    }

    /**
     * The switch named name, or null.
     */
    SwitchModel findSwitch(String name) {
        ServiceInfoModel m = getServiceInfo();
        if (m == null || m.switchs == null) {
            return null;
        }
        return findFirst(m.switchs, new SwitchNameMatcher(name));
    }

    void dispose() {
        disposed = true;
        model = null;
    }

    /**
     * The first element the predicate accepts, or null.
     */
    static <T> T findFirst(List<T> list, Func1<? super T, Boolean> predicate) {
        if (list == null) {
            return null;
        }
        for (T t : list) {
            if (t != null && Boolean.TRUE.equals(predicate.call(t))) {
                return t;
            }
        }
        return null;
    }

    /**
     * Matches the switch of a name.
     */
    static final class SwitchNameMatcher implements Func1<SwitchModel, Boolean> {
        private final String name;

        SwitchNameMatcher(String name) {
            this.name = name;
        }

        @Override
        public Boolean call(SwitchModel model) {
            return name.equals(model.name);
        }
    }

    /**
     * Matches the server url of a key.
     */
    static final class ServerUrlNameMatcher implements Func1<ServerUrlModel, Boolean> {
        private final ServiceInfoCache cache;
        private final String name;

        ServerUrlNameMatcher(ServiceInfoCache cache, String name) {
            this.cache = cache;
            this.name = name;
        }

        @Override
        public Boolean call(ServerUrlModel model) {
            return name.equals(model.name);
        }
    }
}
