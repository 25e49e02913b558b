package com.dortaro.moca.switches;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAConfig;
import com.dortaro.moca.permissions.PermissionManager;
import com.dortaro.moca.push.PushManager;

/**
 * Switch for the "remote push" feature; start, stop and running state all delegate to the
 * PushManager's GCM registration.
 */
public class RemotePushSwitch extends Switch
{

    private PushManager _manager;

    protected RemotePushSwitch(PushManager manager) {
        super("remote push", "com.moca.switch.REMOTE_PUSH_ENABLED");
        _manager = manager;
    }

    @Override
    public boolean getEnabledInConfig(MOCAConfig config)
    {
        return config.isAutomaticPushSetupEnabled();
    }

    @Override
    protected void startService() {
        _manager.startGcm();
    }

    @Override
    protected void stopService() {
        _manager.stopGcm();
    }

    @Override
    public boolean isRunning() {
        return _manager.isGcmRunning();
    }

    @Override
    public boolean isAvailable()
    {
        return PushManager.isGcmAvailable(MOCA.getApplicationContext());
    }

    @Override
    public boolean isPermitted()
    {
        // Push messages come over the network and are handled under a wake lock.
        String[] permissions = new String[] { "android.permission.INTERNET",
                "android.permission.WAKE_LOCK" };

        return PermissionManager.isPermitted(permissions);
    }
}
