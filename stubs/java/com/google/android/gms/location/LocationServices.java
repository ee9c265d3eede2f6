/*
 * Stand-in for Google Play services' location API (the served play-services-location needs Google Play
 * services on the device, which Robolectric lacks): hands out the fused location client stand-in.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
