// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// The error a failed load reports; the stand-in only ever reports code 3, "No fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill", "com.google.android.gms.ads");
    }
}
