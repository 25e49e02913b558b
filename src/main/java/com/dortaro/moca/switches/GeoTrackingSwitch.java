package com.dortaro.moca.switches;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAConfig;
import com.dortaro.moca.location.GeoManager;
import com.dortaro.moca.permissions.PermissionManager;

/**
 * Switch for the "geo tracking" feature; start, stop and running state all delegate to the
 * GeoManager.
 */
public class GeoTrackingSwitch extends Switch
{

    private GeoManager _manager;

    protected GeoTrackingSwitch(GeoManager manager) {
        super("geo tracking", "com.moca.switch.GEO_TRACKING_ENABLED");
        _manager = manager;
    }

    @Override
    public boolean getEnabledInConfig(MOCAConfig config)
    {
        return config.isGeoLocationServiceEnabled();
    }

    @Override
    protected void startService() {
        _manager.start();
    }

    @Override
    protected void stopService() {
        _manager.stop();
    }

    @Override
    public boolean isRunning() {
        return _manager.isRunning();
    }

    @Override
    public boolean isAvailable()
    {
        return GeoManager.isGoogleLocationServicesAvailable(MOCA.getApplicationContext());
    }

    @Override
    public boolean isPermitted()
    {
        // Fused location updates and geofences both need the fine location permission.
        String[] permissions = new String[] { "android.permission.ACCESS_FINE_LOCATION" };

        return PermissionManager.isPermitted(permissions);
    }
}
