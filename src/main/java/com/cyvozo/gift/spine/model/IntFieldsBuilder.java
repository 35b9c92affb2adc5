/*
 * Mutable holder of six integer size, offset and padding values whose setters each return the same
 * instance, so several can be set in one chained expression.
 */
package com.cyvozo.gift.spine.model;

public class IntFieldsBuilder {
    /**
     * Every field starts at 0 until it is set, and because the fields are public they can also be
     * written without the setters.
     */
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int paddingX;
    public int paddingY;

    public IntFieldsBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public IntFieldsBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public IntFieldsBuilder setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public IntFieldsBuilder setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public IntFieldsBuilder setPaddingX(int paddingX) {
        this.paddingX = paddingX;
        return this;
    }

    public IntFieldsBuilder setPaddingY(int paddingY) {
        this.paddingY = paddingY;
        return this;
    }
}
