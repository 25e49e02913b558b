package com.dortaro.moca.switches;

import com.dortaro.moca.MOCAConfig;
import com.dortaro.moca.permissions.PermissionManager;
import com.dortaro.moca.trackers.EventTracker;

/**
 * Switch for the "event tracking" feature; start, stop and running state all delegate to the
 * EventTracker.
 */
public class EventTrackingSwitch extends Switch
{

    private EventTracker _tracker;

    protected EventTrackingSwitch(EventTracker tracker) {
        super("event tracking", "com.moca.switch.EVENT_TRACKING_ENABLED");
        _tracker = tracker;
    }

    @Override
    public boolean getEnabledInConfig(MOCAConfig config)
    {
        return config.isEventTrackingServiceEnabled();
    }

    @Override
    protected void startService() {
        _tracker.start();
    }

    @Override
    protected void stopService() {
        _tracker.stop();
    }

    @Override
    public boolean isRunning() {
        return _tracker.isRunning();
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public boolean isPermitted()
    {
        // Events are uploaded over the network, whose state is checked first.
        String[] permissions = new String[] { "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE" };

        return PermissionManager.isPermitted(permissions);
    }
}
