/*
 * Defines the contract for turning an annotated request parameter class into a URL, headers,
 * parameters and cache settings. A request class carries RequestInfo, whose builder element picks
 * the UrlBuilder implementation and whose other elements set host, path, session, signing,
 * caching, retry and priority. The class's fields carry ParamField. After one of the parse methods
 * runs, the getters expose the results, and isParseSuccess reports whether parsing worked.
 */
package com.quavatro.cyvozo.network.builder;

import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.priority.Priority;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public interface UrlBuilder {

    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface ParamField {
        // The default is an array holding one empty string, not an empty array.
        public String[] keys() default {""};

        public com.quavatro.cyvozo.network.http.When when() default com.quavatro.cyvozo.network.http.When.ALWAYS;
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE})
    public @interface RequestInfo {

        public String host() default "";

        public String path() default "";

        // The same URL key under the other names request classes use for it.
        public String url() default "";

        public String urlKey() default "";

        public boolean needSession() default false;

        public boolean needSign() default false;

        public boolean enabled() default true;

        public boolean cacheable() default false;

        public boolean reTry() default false;

        public Priority priority() default Priority.NORMAL;

        // Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
        public long cacheTimeout() default 10 * 60 * 1000;

        // DefaultURLBuilder is used unless the request names another implementation, as
        // VerifiedModelStore's request does with InkeDefaultURLBuilder.
        public Class<? extends UrlBuilder> builder() default DefaultURLBuilder.class;
    }

    /**
     * The first entry point works from the RequestInfo annotation, the request's fields keyed by
     * name and the entity. The second works from internal request info plus a map of common
     * parameters.
     */
    public void parse(RequestInfo info, Map<String, Field> groupKey, IParamEntity entityParams);
    public void parse(ParamEntityInternal.Info internal, Map<String,String> common);

    public String getUrl();

    public String getCacheKey();

    public long getCacheTimeout();

    public Map<String, String> getHttpsCommonParams();

    public com.quavatro.cyvozo.network.http.retry.RetryStrategy getRetryStrategy();

    public LinkedHashMap<String, String> getHeaderMap();

    public boolean isReTry();

    public boolean isParseSuccess();

    public byte getReqType();

    public Map<String, Object> getParams();

    public Priority getPriority();

    public Map<String, Object> getCommonParams();

    public String urlEncryption(String url);

}
