/* Stand-in for the Google Maps SDK: called with the map once it is ready. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
