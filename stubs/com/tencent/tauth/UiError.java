/* Stand-in for the QQ Connect SDK (com.tencent.tauth, not served): error passed to IUiListener.onError. */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
