/*
 * Holds an ad unit id with the minimum width and height it needs, and picks the best entry that
 * fits a given space. Key pairs a placement number with a network so that it can serve as a hash
 * key. The two selectors scan the whole list and keep the first fitting entry with the largest
 * width or the largest area.
 */
package com.ixdalio.android.ad.common;

import android.util.Log;

import com.ixdalio.android.ad.AdFactory;

import java.util.List;

public class AdViewConfiguration {

    /**
     * Equality and hash both use place and network, so two keys built from the same values find
     * the same entry.
     */
    public static class Key {
        public int place;
        public AdNetwork network;

        public Key(int place, AdNetwork network) {
            this.place = place;
            this.network = network;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((network == null) ? 0 : network.hashCode());
            result = prime * result + place;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Key other = (Key) obj;
            // Enum constants are compared by identity; two null networks also count as equal,
            // matching the 0 hash used for null.
            if (network != other.network)
                return false;
            if (place != other.place)
                return false;
            return true;
        }

    }

    public String adId;
    public int minWidth;
    public int minHeight;

    public AdViewConfiguration(String adId, int minWidth, int minHeight) {
        this.adId = adId;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    /**
     * Returns the largest minWidth among entries that fit in width x height, or 0 when none fits.
     * Example: for 320x100 with 300x50, 320x50 and 728x90, 728 is too wide and 320 beats 300, so
     * 320 is returned. A null list throws, unlike getBiggestConfiguration.
     */
    public static int getBiggestConfigurationWidth(List<AdViewConfiguration> configurations, int width, int height){
        int biggestWidth = 0;
        int biggestWidthIndex = -1;
        for(int i=0; i<configurations.size(); i++){
            int minW = configurations.get(i).minWidth;
            int minH = configurations.get(i).minHeight;
            if(width >= minW && height >= minH){
                if(minW > biggestWidth) {
                    biggestWidth = minW;
                    biggestWidthIndex = i;
                }
            }
        }
        if(biggestWidthIndex >= 0) {
            return configurations.get(biggestWidthIndex).minWidth;
        }
        return 0;
    }

    public static AdViewConfiguration getBiggestConfiguration(List<AdViewConfiguration> configurations, int width, int height) {
        if (configurations != null && configurations.size() > 0) {
            int biggestSurface = 0;
            int biggestSurfaceIndex = -1;
            for (int i = 0; i < configurations.size(); i++) {
                int minW = configurations.get(i).minWidth;
                int minH = configurations.get(i).minHeight;
                if (width >= minW && height >= minH) {
                    // Chooses by area, not width: in 320x480, 300x250 (75000) beats 320x50
                    // (16000). The strict comparison keeps the earlier entry on ties and never
                    // selects a zero-area entry.
                    int surface = minW * minH;
                    if (surface > biggestSurface) {
                        biggestSurface = surface;
                        biggestSurfaceIndex = i;
                    }
                }
            }
            if (biggestSurfaceIndex >= 0) {
                if (AdFactory.LOG) {
                    Log.d("IDMOBILE", "AdViewConfiguration.getBiggestConfiguration: returns #" + biggestSurfaceIndex + " "
                            + configurations.get(biggestSurfaceIndex) + " for width=" + width + " height=" + height);
                }
                return configurations.get(biggestSurfaceIndex);
            }
        }

        if (AdFactory.LOG) {
            Log.e("IDMOBILE",
                    "AdViewConfiguration.getBiggestConfiguration: no configuration found for width=" + width + " height=" + height
                            + ", returns null");
        }
        // Also reached for a null or empty list, so callers must handle null.
        return null;
    }

    @Override
    public String toString() {
        return "AdViewConfiguration [" + adId + "/" + minWidth + "x" + minHeight + "]";
    }

}
