// Stand-in for the Facebook Audience Network SDK (written from its callers in this project, not from the SDK).
// A banner size in dp; a width of -1 means as wide as the parent.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_320_50 = new AdSize(320, 50);
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(-1, 90);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
