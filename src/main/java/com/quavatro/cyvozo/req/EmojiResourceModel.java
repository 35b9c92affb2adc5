/*
 * Describes one emoji resource by id, type, name, picture and preview.
 */
package com.quavatro.cyvozo.req;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

public class EmojiResourceModel extends BaseModel{
    public int id;
    public String type;
    public String name;
    public String pic;
    public PreviewInfo preview;
    /**
     * PreviewInfo declares no fields, so preview carries no data.
     */
    private class PreviewInfo {
    }
}
