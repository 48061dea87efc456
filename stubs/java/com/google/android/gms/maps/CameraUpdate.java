// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps), not served by any registry here.
// Keeps what CameraUpdateFactory was given, for tests to read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {

    /** Set by newLatLngZoom, else null. */
    public final LatLng target;
    public final float zoom;
    /** Set by newLatLngBounds, else null. */
    public final LatLngBounds bounds;
    public final int width;
    public final int height;
    public final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }
}
