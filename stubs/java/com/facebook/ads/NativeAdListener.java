// Stand-in for the Facebook Audience Network SDK (written from its callers in this project, not from the SDK).
// Events of a native ad: those of AdListener plus the media download.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
