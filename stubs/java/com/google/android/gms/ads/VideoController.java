// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// The stand-in's native ads have no video: hasVideoContent() is false and the callbacks are only kept.
package com.google.android.gms.ads;

public class VideoController {

    private VideoLifecycleCallbacks callbacks;

    public VideoController() {}

    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {}
    }
}
