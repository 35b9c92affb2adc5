package com.jl.common.request;

import android.content.Context;

import com.jl.common.tools.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * Base of the request objects: every field marked with RequestParam (in the class and its
 * superclasses) is sent as a form parameter; null fields are left out.
 */
public abstract class RequestTools {

    /**
     * The form body, e.g. "client_os=2&gid=100".
     */
    public String toPostParam(Context context) {
        StringBuilder sb = new StringBuilder();
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                RequestParam param = field.getAnnotation(RequestParam.class);
                if (param == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    if (value == null) {
                        continue;
                    }
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(param.value(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                } catch (IllegalAccessException | UnsupportedEncodingException e) {
                    Logger.error(Logger.ERR_TAG, "Read request field %s exception", field.getName(), e);
                }
            }
        }
        return sb.toString();
    }
}
