/*
 * Builds one switch per SDK feature from the library context's managers and starts or stops them
 * all together. Each start still checks that switch's enabled, available and permitted state, so
 * initServices can leave some services off.
 */
package com.dortaro.moca.switches;

import com.dortaro.moca.MOCA;

/**
 * The switches of the SDK's features.
 */
public class Switchboard
{
    private final Switch _eventTracking;
    private final Switch _remotePush;
    private final Switch _geoTracking;
    private final Switch _proximity;

    public Switchboard(MOCA.LibContext ctx) {
        _eventTracking = new EventTrackingSwitch(ctx.getTracker());
        _remotePush = new RemotePushSwitch(ctx.getPushManager());
        _geoTracking = new GeoTrackingSwitch(ctx.getGeoManager());
        _proximity = new ProximitySwitch(ctx.getProximityManager());
    }

    public Switch eventTracking() { return _eventTracking; }
    public Switch remotePush() { return _remotePush; }
    public Switch geoTracking() { return _geoTracking; }
    public Switch proximity() { return _proximity; }

    /**
     * Starts each switch's service, event tracking first.
     */
    public void initServices() {
        // Shutdown runs in the reverse order, so event tracking is up before every other service
        // starts and after every other one stops.
        _eventTracking.start();
        _remotePush.start();
        _geoTracking.start();
        _proximity.start();
    }

    /**
     * Stops each switch's service, event tracking last.
     */
    public void shutdownServices() {
        _proximity.stop();
        _geoTracking.stop();
        _remotePush.stop();
        _eventTracking.stop();
    }
}
