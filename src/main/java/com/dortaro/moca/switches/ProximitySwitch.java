/*
 * A Switch named "proximity" that links the proximity feature's on/off state to a
 * ProximityManager. Starting and stopping are passed to the manager, and isRunning reports the
 * manager's own state. Availability is a device check through
 * ProximityManager.isProximityAvailable, permission needs both Bluetooth permissions, and the
 * configured setting comes from isProximityServiceEnabled.
 */
package com.dortaro.moca.switches;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAConfig;
import com.dortaro.moca.permissions.PermissionManager;
import com.dortaro.moca.proximity.ProximityManager;

public class ProximitySwitch extends Switch
{

    private ProximityManager _manager;

    protected ProximitySwitch(ProximityManager manager) {
        super("proximity", "com.moca.switch.PROXIMITY_ENABLED");
        _manager = manager;
    }

    @Override
    public boolean getEnabledInConfig(MOCAConfig config)
    {
        return config.isProximityServiceEnabled();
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
        return ProximityManager.isProximityAvailable(MOCA.getApplicationContext());
    }

    @Override
    public boolean isPermitted()
    {
        // Both permissions are checked together through PermissionManager as a single request.
        String[] permissions = new String[] { "android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_ADMIN" };

        return PermissionManager.isPermitted(permissions);
    }
}
