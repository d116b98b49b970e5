// Stand-in for the AdMob mediation adapter (written from its callers in this project, not from the SDK).
// Only its class literal is used, as the key of the network extras in an ad request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
