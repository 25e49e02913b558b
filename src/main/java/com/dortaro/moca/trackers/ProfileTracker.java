package com.dortaro.moca.trackers;

import android.location.Location;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.core.Instance;

/**
 * Records what happens to the device on the instance's profile.
 */
public class ProfileTracker {

    private final MOCA.LibContext _ctx;

    private ProfileTracker(MOCA.LibContext ctx) {
        _ctx = ctx;
    }

    public static ProfileTracker getInstance(MOCA.LibContext ctx) {
        return new ProfileTracker(ctx);
    }

    /**
     * Keeps the location as the profile's last one and tracks it as a _geo event.
     */
    public void trackGeoLocation(Location location) {
        _ctx.getInstance().setLastLocation(location);
        _ctx.getTracker().trackGeoLocation(location);
    }

    public void trackPushDisplayed(String actionId) {
        Instance instance = _ctx.getInstance();
        instance.getProfile().addPushDisplayed();
        instance.persist();
    }

    public void trackPushOpened(String actionId) {
        Instance instance = _ctx.getInstance();
        instance.getProfile().addPushOpened();
        instance.persist();
    }
}
