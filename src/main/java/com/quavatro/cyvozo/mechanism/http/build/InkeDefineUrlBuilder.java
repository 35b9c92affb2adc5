/*
 * Builds request URLs like its parent, then in both parse overloads passes the finished url
 * through UrlHostResolver when the request names a host of its own, leaving it untouched
 * otherwise.
 */
package com.quavatro.cyvozo.mechanism.http.build;

import android.text.TextUtils;

import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.network.builder.UrlBuilder;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;

import java.lang.reflect.Field;
import java.util.Map;

public class InkeDefineUrlBuilder extends InkeURLBuilder {
    @Override
    public byte getReqType() {
        // Reports request type 0, matching what the parent constructor sets.
        return 0;
    }
    @Override
    public void parse(ParamEntityInternal.Info info, Map<String, String> extraData) {
        // Parent parsing runs first because it fills url, which the resolver then rewrites.
        super.parse(info, extraData);
        //如果本地 URL host 配置不为空,解析替换掉host
        if (!TextUtils.isEmpty(info.value)) {
            url = UrlHostResolver.INSTANCE.resolveUrl(url);
        }
    }

    @Override
    public void parse(UrlBuilder.RequestInfo requestInfo, Map<String, Field> extraData, IParamEntity realEntity) {
        super.parse(requestInfo, extraData, realEntity);
        //如果本地 URL host 配置不为空,解析替换掉host
        if (!TextUtils.isEmpty(requestInfo.host())) {
            url = UrlHostResolver.INSTANCE.resolveUrl(url);
        }
    }
}
