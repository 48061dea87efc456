// Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps), not served by any registry here.
package com.google.android.gms.maps;

/**
 * Called by SupportMapFragment.getMapAsync once the map is ready.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
