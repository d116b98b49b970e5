// Stand-in for the Google User Messaging Platform SDK (written from its callers in this project, not from the SDK).
// The error of a consent request or form; its message is never null.
package com.google.android.ump;

public class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message != null ? message : "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
