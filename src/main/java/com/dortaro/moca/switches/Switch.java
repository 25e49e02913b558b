package com.dortaro.moca.switches;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAConfig;
import com.dortaro.moca.utils.MLog;

/**
 * An SDK feature that can be switched on and off. The choice is persisted; until one is made the
 * config decides. The feature's service runs only while it is enabled, available and permitted.
 */
public abstract class Switch
{
    private static final String PREFS_NAME = "com.dortaro.moca.switches";

    private final String _name;
    private final String _prefKey;

    protected Switch(String name, String prefKey) {
        _name = name;
        _prefKey = prefKey;
    }

    public abstract boolean getEnabledInConfig(MOCAConfig config);

    protected abstract void startService();

    protected abstract void stopService();

    public abstract boolean isRunning();

    public abstract boolean isAvailable();

    public abstract boolean isPermitted();

    public boolean isEnabled() {
        SharedPreferences prefs = prefs();
        return prefs.contains(_prefKey)
                ? prefs.getBoolean(_prefKey, false)
                : getEnabledInConfig(MOCA.shared().getConfig());
    }

    /**
     * Persists the choice, then starts or stops the service.
     */
    public void setEnabled(boolean enabled) {
        prefs().edit().putBoolean(_prefKey, enabled).apply();
        if (enabled) {
            start();
        } else {
            stop();
        }
    }

    /**
     * Starts the service when it is enabled, available and permitted.
     */
    public void start() {
        if (isRunning()) {
            return;
        }
        if (!isEnabled()) {
            MLog.d("Service %s is disabled", _name);
        } else if (!isAvailable()) {
            MLog.w("Service %s is not available on this device", _name);
        } else if (!isPermitted()) {
            MLog.w("Service %s lacks permissions", _name);
        } else {
            startService();
            MLog.i("Service %s started", _name);
        }
    }

    public void stop() {
        if (isRunning()) {
            stopService();
            MLog.i("Service %s stopped", _name);
        }
    }

    private SharedPreferences prefs() {
        return MOCA.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
