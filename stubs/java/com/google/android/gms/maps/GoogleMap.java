// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps), not served by any registry here.
// Draws nothing: it keeps the markers added and the last camera update, for tests to read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate cameraUpdate;

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraUpdate = update;
    }

    public void animateCamera(CameraUpdate update) {
        cameraUpdate = update;
    }

    /**
     * The markers added since the last clear, in the order added.
     */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /**
     * The last update given to moveCamera or animateCamera, or null if none.
     */
    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }
}
