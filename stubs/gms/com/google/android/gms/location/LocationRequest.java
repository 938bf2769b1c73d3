// Stand-in for Google Play services' LocationRequest (com.google.android.gms.location): how often
// location updates are wanted.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /** Shortest time between two fixes handed to the listener. */
    long fastestInterval = 0;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** The stand-in listens to every enabled provider whatever the priority. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    /** Fixes are handed on as they come, no slower than the fastest interval allows. */
    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }
}
