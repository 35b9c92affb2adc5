package com.jl.common.consent;

import java.nio.charset.Charset;

/**
 * Constants shared by the JL tools.
 */
public final class ToolsConsent {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    private ToolsConsent() {
    }
}
