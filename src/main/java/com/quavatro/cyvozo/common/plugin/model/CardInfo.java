package com.quavatro.cyvozo.common.plugin.model;

import java.io.Serializable;
import java.util.List;

/**
 * A skill card: one skill of a user with a description, pictures, chosen properties and review status
 * (2 = approved). A card without a status is a placeholder, a skill from the configuration that the user has
 * not filled in yet.
 */
public class CardInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public Integer id;
    public String name;
    public String desc;
    public Integer status;
    public Integer sort;
    public String abstractInfo;
    public String demoImage;
    public List<String> uploadImage;
    public List<PropertyItem> items;
    public VoiceInfo voiceInfo;

    public boolean isPlaceHolder() {
        return status == null || status == 0;
    }

    public void setUploadImage(List<String> uploadImage) {
        this.uploadImage = uploadImage;
    }

    public void setItems(List<PropertyItem> items) {
        this.items = items;
    }

    /**
     * One property of a skill (e.g. level), with the option chosen (or, in the configuration, all options).
     */
    public static class PropertyItem implements Serializable {
        private static final long serialVersionUID = 1L;

        public Integer itemId;
        public String itemName;
        public List<Option> options;
    }

    /**
     * One value a property can take.
     */
    public static class Option implements Serializable {
        private static final long serialVersionUID = 1L;

        public Integer optionId;
        public String optionName;
    }
}
