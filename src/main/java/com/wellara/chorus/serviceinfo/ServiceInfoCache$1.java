package com.wellara.chorus.serviceinfo;

import com.wellara.chorus.serviceinfo.model.SwitchModel;

import rx.functions.Func1;

/**
 * Matches the switch of a name.
 */
final class ServiceInfoCache$1 implements Func1<SwitchModel, Boolean> {
    private final String name;

    ServiceInfoCache$1(String name) {
        this.name = name;
    }

    @Override
    public Boolean call(SwitchModel model) {
        return name.equals(model.name);
    }
}
