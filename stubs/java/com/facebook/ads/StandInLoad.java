// Stand-in for the Facebook Audience Network SDK (written from its callers in this project, not from the SDK).
// Not part of the SDK: the one place where the stand-in's loads post their result on the main
// looper: onAdLoaded, or onError with "No fill" when AudienceNetworkAds.setNoFillForTests(true);
// and the grey "Ad" box that loaded banners and media show.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

final class StandInLoad {

    interface Destroyable {
        boolean isDestroyed();
    }

    private StandInLoad() {}

    static void post(final Ad ad, final AdListener listener, final Destroyable state, final Runnable onLoaded) {
        final boolean noFill = AudienceNetworkAds.isNoFillForTests();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || state.isDestroyed()) {
                    return;
                }
                if (noFill) {
                    listener.onError(ad, AdError.noFill());
                } else {
                    if (onLoaded != null) {
                        onLoaded.run();
                    }
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    static View placeholder(Context context) {
        TextView box = new TextView(context);
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.DKGRAY);
        box.setBackgroundColor(Color.LTGRAY);
        return box;
    }
}
