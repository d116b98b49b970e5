// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// The state of one mediation adapter.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {

    String getDescription();

    int getLatency();
}
