package com.quavatro.cyvozo.mechanism.helper;

/**
 * Keeps a text to at most max characters.
 */
public class TextLengthFilter extends MaxLengthFilter {

    public TextLengthFilter(int max) {
        super(max);
    }
}
