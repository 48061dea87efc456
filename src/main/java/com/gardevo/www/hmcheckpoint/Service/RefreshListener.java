package com.gardevo.www.hmcheckpoint.Service;

/**
 * Invoked on the service's polling thread, not on the main thread.
 */
public interface RefreshListener {
    /**
     * Called every 30 seconds to refresh the coordinates in the Google Maps
     */
    void TimeCoordenadasOut();

}
