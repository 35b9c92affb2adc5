package com.wellara.chorus.serviceinfo;

import com.wellara.chorus.serviceinfo.model.SwitchModel;

import rx.functions.Func1;

/**
 * Matches the switch of a name.
 */
final class SwitchNameMatcher implements Func1<SwitchModel, Boolean> {
    private final String name;

    SwitchNameMatcher(String name) {
        this.name = name;
    }

    @Override
    public Boolean call(SwitchModel model) {
        return name.equals(model.name);
    }
}
