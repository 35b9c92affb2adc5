package com.quavatro.cyvozo.log.upload.manager;

import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URL builder of the log upload: the only common parameter is the uid of the user whose logs are sent.
 */
public class UploadUrlBuilder extends DefaultURLBuilder {
    @Override
    protected Map<String, String> getAtomParamsMap() {
        return UploadUidStore.getInstance().getParams();
    }

    @Override
    protected LinkedHashMap<String, String> getAtomHeaderMap(String HTTPS_TOKEN) {
        return new LinkedHashMap<>();
    }
}
