// Stand-in for the Facebook Audience Network SDK (written from its callers in this project, not from the SDK).
// The error of a failed load; the stand-in only ever reports 1001 "No fill".
package com.facebook.ads;

public class AdError {

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    static AdError noFill() {
        return new AdError(1001, "No fill");
    }
}
