package com.wellara.chorus.serviceinfo;

import com.wellara.chorus.serviceinfo.model.ServerUrlModel;

import rx.functions.Func1;

/**
 * Matches the server url of a key.
 */
final class ServerUrlNameMatcher implements Func1<ServerUrlModel, Boolean> {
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
