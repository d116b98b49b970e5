// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// The media of a native ad: its aspect ratio and video controller.
package com.google.android.gms.ads;

public interface MediaContent {

    float getAspectRatio();

    VideoController getVideoController();
}
