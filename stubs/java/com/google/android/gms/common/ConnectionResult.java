// Stand-in for Google Play services (written from its callers in this project, not from the SDK).
// Result codes of the availability check; only SUCCESS is used.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
