// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the status
// codes of the availability check and of a failed connection.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
