package com.galleza.common.appupdate.entity;

/**
 * Prompt settings of one check; tag is the scene the check was started from.
 */
public class PromptEntity {
    private final String tag;

    public PromptEntity(String tag) {
        this.tag = tag == null ? "" : tag;
    }

    public String getTag() {
        return tag;
    }
}
