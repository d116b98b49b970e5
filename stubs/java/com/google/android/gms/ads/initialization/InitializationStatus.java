// Stand-in for the Google Mobile Ads SDK (written from its callers in this project, not from the SDK).
// The adapters' states after initialization, by adapter name (empty with the stand-in).
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {

    Map<String, AdapterStatus> getAdapterStatusMap();
}
