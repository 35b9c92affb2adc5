/*
 * Provider named "pure" whose init, register, active and debug hooks do nothing and whose upload
 * URL is empty for any input JSON.
 */
package com.galveno.providers;

import android.content.Context;

import com.galveno.jlcore.ProviderAction;

public class ProviderManager extends ProviderAction {

    @Override
    protected String getProviderName() {
        return "pure";
    }

    @Override
    protected void feedInit(Context context) {
    }

    @Override
    protected void feedRegister(String userId, String userName, boolean isReal) {

    }

    @Override
    protected void feedActive() {

    }

    @Override
    protected void debug(boolean debuggable) {

    }

    @Override
    protected String getUploadUrl(String originalJson) {
        return "";
    }
}
