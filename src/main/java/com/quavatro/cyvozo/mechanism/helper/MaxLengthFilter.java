package com.quavatro.cyvozo.mechanism.helper;

import android.text.InputFilter;

/**
 * Keeps a text to at most max characters.
 */
public class MaxLengthFilter extends InputFilter.LengthFilter {

    public MaxLengthFilter(int max) {
        super(max);
    }
}
