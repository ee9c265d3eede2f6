/*
 * Stand-in for Google Play services' fused location client: the last location is the platform
 * LocationManager's last known one (GPS, else network), or null when there is none.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return Tasks.forResult(location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
    }
}
