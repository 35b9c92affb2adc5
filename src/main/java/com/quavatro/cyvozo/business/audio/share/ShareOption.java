/*
 * Abstract share choice with two states, normal and alternate, each holding its own label and
 * value. Subclasses supply the action in execute(), and mode selects which state the getters
 * report.
 */
package com.quavatro.cyvozo.business.audio.share;

import android.text.TextUtils;

public abstract class ShareOption {
    private boolean completed = false;
    /**
     * Starts at 1, so the alternate label and value are current until setMode(0); any mode other
     * than 0 also selects the alternate.
     */
    private int mode = 1;
    private int normalValue;
    private int altValue;
    private String normalLabel;
    private String altLabel;

    public ShareOption(String label, int value) {
        this(label,label, value, value);
    }

    public ShareOption(String normalLabel,String altLabel, int normalValue, int altValue) {
        this.normalValue = normalValue;
        this.altValue = altValue;
        this.normalLabel = normalLabel;
        this.altLabel = altLabel;
    }

    /**
     * @return the mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * @param mode the mode to set
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isDifferent() {
        // Example: ("A","B",1,1) counts as different, while the one-label constructor gives
        // matching states and returns false.
        return this.normalValue != this.altValue || (!TextUtils.isEmpty(normalLabel) && !normalLabel.equals(altLabel));
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public int getCurrentValue() {
        if (this.mode == 0) {
            return this.normalValue;
        }
        return this.altValue;
    }

    public String getCurrentLabel() {
        if (this.mode == 0) {
            return this.normalLabel;
        }
        return this.altLabel;
    }

    abstract public void execute();
}
