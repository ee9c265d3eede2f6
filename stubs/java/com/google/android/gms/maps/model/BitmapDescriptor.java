/* Stand-in for the Google Maps SDK: a marker icon, kept as its resource id. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
