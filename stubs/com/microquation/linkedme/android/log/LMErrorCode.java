/* Stand-in for the LinkedME SDK (com.microquation.linkedme.android, not served): an error of a LinkedME call. */
package com.microquation.linkedme.android.log;

public class LMErrorCode {
    private final String message;

    public LMErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
