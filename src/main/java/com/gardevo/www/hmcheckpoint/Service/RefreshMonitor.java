package com.gardevo.www.hmcheckpoint.Service;

/**
 * Only one listener is held; each call replaces the previous one.
 */
public interface RefreshMonitor {

    /**
     * Registers the Refresh Listener
     */
    void registerListener(RefreshListener callback);
}
