package com.dortaro.moca;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.dortaro.moca.utils.MLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The MOCA configuration.
 */
public final class MOCAConfig {

    /**
     * MOCA default log level value
     */
    public static final MOCALogLevel DEFAULT_LOG_LEVEL = MOCALogLevel.Info;

    /**
     * MOCA default cache disk size in megabytes
     */
    public static final int DEFAULT_CACHE_DISK_SIZE_IN_MB = 100;

    /**
     * MOCA default data fetch interval in milliseconds, which corresponds to 1 hour.
     */
    public static final long DEFAULT_DATA_FETCH_INTERVAL_MS = 60 * 60 * 1000; // 1h

    /**
     * MOCA default event upload interval in milliseconds, which corresponds to 15 minutes
     */
    public static final long DEFAULT_EVENT_UPLOAD_INTERVAL_MS = 15 * 60 * 1000; // 15 min

    /**
     * MOCA Application key property name in AndroidManifest.xml meta data
     */
    private static final String MOCA_APP_KEY = "moca.APP_KEY";

    /**
     * MOCA Application secret property name in AndroidManifest.xml meta data
     */
    private static final String MOCA_APP_SECRET = "moca.APP_SECRET";

    /**
     * MOCA Log level property name in AndroidManifest.xml meta data
     */
    private static final String MOCA_LOG_LEVEL = "moca.LOG_LEVEL";

    /**
     * MOCA Cache disk size in megabytes property name in AndroidManifest.xml meta data
     */
    private static final String MOCA_CACHE_DISK_SIZE_IN_MB = "moca.CACHE_DISK_SIZE_IN_MB";

    /**
     * MOCA Data fetch interval property name in AndroidManifest.xml meta data
     */
    private static final String MOCA_DATA_FETCH_INTERVAL_MS = "moca.DATA_FETCH_INTERVAL_MS";

    /**
     * MOCA Event upload interval property name in AndroidManifest.xml meta data
     */
    private static final String MOCA_EVENT_UPLOAD_INTERVAL_MS = "moca.EVENT_UPLOAD_INTERVAL_MS";

    /**
     * MOCA GCM sender property name in AndroidManifest.xml meta data
     */
    private static final String MOCA_GCM_SENDER = "moca.GCM_SENDER";

    /**
     * MOCA Event tracking service enabled property name in AndroidManifest.xml meta data
     */
    private static final String MOCA_EVENT_TRACKING_SERVICE_ENABLED = "moca.EVENT_TRACKING_SERVICE_ENABLED";

    /**
     * MOCA Proximity service enabled property name in AndroidManifest.xml meta data
     */
    private static final String MOCA_PROXIMITY_SERVICE_ENABLED = "moca.PROXIMITY_SERVICE_ENABLED";

    /**
     * MOCA Location service enabled property name in AndroidManifest.xml meta data
     */
    private static final String MOCA_GEOLOCATION_SERVICE_ENABLED = "moca.GEOLOCATION_SERVICE_ENABLED";

    /**
     * MOCA background location enabled in AndroidManifest.xml meta data
     */
    private static final String MOCA_BACKGROUND_LOCATION_ENABLED = "moca.BACKGROUND_LOCATION_ENABLED";

    /**
     * MOCA Driver enabled property name in AndroidManifest.xml meta data
     */
    public static final String MOCA_DRIVER_ENABLED = "moca.MOCA_DRIVER_ENABLED";

    /**
     * MOCA automatic push notification setup enabled property name in AndroidManifest.xml meta data
     */
    private static final String MOCA_AUTOMATIC_PUSH_SETUP_ENABLED = "moca.AUTOMATIC_PUSH_SETUP_ENABLED";

    /**
     * Default automatic push notification setup status
     */
    public static final boolean DEFAULT_AUTOMATIC_PUSH_SETUP_ENABLED = true;

    /**
     * Default automatic disable/enable geolocation.
     */
    public static final boolean DEFAULT_GEOLOCATION_SERVICE_ENABLED = true;

    /**
     * Default automatic disable/enable background location tracking.
     */
    public static final boolean DEFAULT_BACKGROUND_LOCATION_ENABLED = true;

    /**
     * Default automatic disable/enable proximity service.
     */
    public static final boolean DEFAULT_PROXIMITY_SERVICE_ENABLED = true;


    /**
     * Default MOCA Driver status
     */
    public static final boolean DEFAULT_MOCA_DRIVER_ENABLED = true;

    /**
     * Default phone sound status for push notifications.
     */
    public static final boolean DEFAULT_PUSH_SOUND_ENABLED = true;

    /**
     * Default phone vibration status for push notifications.
     */
    public static final boolean DEFAULT_PUSH_VIBRATE_ENABLED = true;

    /**
     * Enable/Disable phone sound for push notifications.
     */
    public static final String MOCA_PUSH_SOUND_ENABLED = "moca.PUSH_SOUND_ENABLED";

    /**
     * Enable/Disable phone vibrations for push notifications.
     */
    public static final String MOCA_PUSH_VIBRATE_ENABLED = "moca.PUSH_VIBRATE_ENABLED";

    /**
     * Property name of the custom push icon.
     */
    public static final String MOCA_CUSTOM_PUSH_ICON = "moca.CUSTOM_PUSH_ICON";

    /**
     * Prefix for all custom properties for MOCA SDK
     */
    private static final String MOCA_CUSTOM_PREFIX = "moca.CUSTOM_";

    /**
     * Default for the event tracking flag, which only the manifest loader reads.
     */
    public static final boolean DEFAULT_EVENT_TRACKING_SERVICE_ENABLED = true;

    /**
     * MOCA application key
     */
    private String _appKey;

    /**
     * MOCA application secret
     */
    private String _appSecret;

    /**
     * MOCA default log level
     */
    private MOCALogLevel _logLevel = DEFAULT_LOG_LEVEL;

    /**
     * Default MOCA cache disk size in megabytes
     */
    private int _cacheDiskSizeInMB = DEFAULT_CACHE_DISK_SIZE_IN_MB;

    /**
     * Default MOCA API fetch interval in milliseconds
     */
    private long _dataFetchIntervalMs = DEFAULT_DATA_FETCH_INTERVAL_MS;

    /**
     * Default MOCA API event upload interval in milliseconds
     */
    private long _eventUploadIntervalMs = DEFAULT_EVENT_UPLOAD_INTERVAL_MS;


    /**
     * Both start at true, the same value as DEFAULT_PUSH_VIBRATE_ENABLED and
     * DEFAULT_PUSH_SOUND_ENABLED.
     */
    private  boolean _pushVibrateEnabled = true;
    private  boolean _pushSoundEnabled = true;

    private  boolean _automaticPushSetupEnabled = DEFAULT_AUTOMATIC_PUSH_SETUP_ENABLED;
    private  boolean _proximityServiceEnabled = DEFAULT_PROXIMITY_SERVICE_ENABLED;
    private  boolean _geoLocationServiceEnabled = DEFAULT_GEOLOCATION_SERVICE_ENABLED;
    private boolean _backgroundLocationEnabled = DEFAULT_BACKGROUND_LOCATION_ENABLED;

    private  boolean _eventTrackingServiceEnabled = DEFAULT_EVENT_TRACKING_SERVICE_ENABLED;
    private  boolean _mocaDriverEnabled = DEFAULT_MOCA_DRIVER_ENABLED;

    /**
     * Sender id - google api project number
     */
    private String  _gcmSender ;

    /**
     * Container for custom key-value properties
     */
    private Map<String, String> _customProperties = new HashMap<>();

    /**
     * Instances are created only through the static factories, which fill in key and secret.
     */
    private MOCAConfig() {
        // private constructor
    }

    /**
     * @return default push notification sender id.
     */
    public String getGcmSender() {
        return _gcmSender;
    }

    /**
     * Returns MOCA configuration instance loaded from current Android application AndroidManifest.xml
     * meta data. The content of AndroidManifest.xml is the following and needs to be aligned to your
     * MOCA application settings:
     * Mandatory:
     * <pre>
     * &lt;meta-data android:name="moca.APP_KEY" android:value="MYAPPKEY" /&gt;
     * &lt;meta-data android:name="moca.APP_SECRET" android:value="MYAPPSECRET" /&gt;
     * </pre>
     * Optional:
     * <pre>
     * &lt;meta-data android:name="moca.LOG_LEVEL" android:value="Info" /&gt;
     * &lt;meta-data android:name="moca.CACHE_DISK_SIZE_IN_MB" android:value="100" /&gt;
     * &lt;meta-data android:name="moca.AUTOMATIC_PUSH_SETUP_ENABLED" android:value="true" /&gt;
     * &lt;meta-data android:name="moca.PROXIMITY_SERVICE_ENABLED" android:value="true" /&gt;
     * &lt;meta-data android:name="moca.GEOLOCATION_SERVICE_ENABLED" android:value="true" /&gt;
     * &lt;meta-data android:name="moca.DATA_FETCH_INTERVAL_MS" android:value="3600000" /&gt;
     * &lt;meta-data android:name="moca.EVENT_UPLOAD_INTERVAL_MS" android:value="900000" /&gt;
     * </pre>
     *
     * @param application Android application
     * @return MOCA configuration instance
     * @throws MOCAException when AndroidManifest.xml meta data is not available or contains invalid
     * MOCA settings
     */
    public static MOCAConfig getDefault(Application application)  throws MOCAException {
        try {
            ApplicationInfo app = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (app == null) {
                throw new MOCAException(MOCAException.ErrorCode.InvalidConfiguration, "Cannot read application meta data " +
                        " from AndroidManifest.xml");
            }

            Bundle config = app.metaData;
            if (config == null) {
                throw new MOCAException(MOCAException.ErrorCode.InvalidConfiguration, "Cannot read meta data bundle " +
                        " from AndroidManifest.xml");
            }

            String appKey = config.getString(MOCA_APP_KEY);
            // The key must contain at least one non-whitespace character.
            if (appKey == null || appKey.trim().length() == 0) {
                throw new MOCAException(MOCAException.ErrorCode.InvalidConfiguration,
                        "Failed to load MOCA app key '" + MOCA_APP_KEY + "' from AndroidManifest.xml");
            }

            String appSecret = config.getString(MOCA_APP_SECRET);
            if (appSecret == null || appSecret.trim().length() == 0) {
                throw new MOCAException(MOCAException.ErrorCode.InvalidConfiguration,
                        "Failed to load MOCA app secret '" + MOCA_APP_SECRET + "' from AndroidManifest.xml");
            }

            MOCAConfig cfg = new MOCAConfig();
            cfg.setAppKey(appKey);
            cfg.setAppSecret(appSecret);

            // Bundle.getBoolean falls back to the default when the entry is absent or is not a
            // boolean.
            cfg.setAutomaticPushSetupEnabled(config.getBoolean(MOCA_AUTOMATIC_PUSH_SETUP_ENABLED,
                    DEFAULT_AUTOMATIC_PUSH_SETUP_ENABLED));

            String gcmSender = config.getString(MOCA_GCM_SENDER);
            cfg.setGcmSender(gcmSender);

            // The sender is required only when automatic push setup is on, so push setup has to be
            // read before this check. With push setup off, a missing sender is accepted and
            // getGcmSender returns null.
            if (cfg.isAutomaticPushSetupEnabled() && (gcmSender == null || gcmSender.trim().length() == 0)) {
                throw new MOCAException(MOCAException.ErrorCode.InvalidConfiguration,
                        "Missing GCM_SENDER property from AndroidManifest.xml. Set this value to your Google API " +
                                "project in order to use push notifications .'");
            }

            cfg.setEventTrackingServiceEnabled(config.getBoolean(MOCA_EVENT_TRACKING_SERVICE_ENABLED,
                    DEFAULT_EVENT_TRACKING_SERVICE_ENABLED));

            cfg.setGeoLocationServiceEnabled(config.getBoolean(MOCA_GEOLOCATION_SERVICE_ENABLED,
                    DEFAULT_GEOLOCATION_SERVICE_ENABLED));
            // Background location depends on geolocation. When geolocation is off, background
            // location is forced to false and its meta-data entry is never read, so geolocation
            // must be set first.
            if(!cfg.isGeoLocationServiceEnabled()) {
                cfg.setBackgroundLocationEnabled(false);
            } else {
                cfg.setBackgroundLocationEnabled(config.getBoolean(MOCA_BACKGROUND_LOCATION_ENABLED,
                        DEFAULT_BACKGROUND_LOCATION_ENABLED));
            }
            cfg.setProximityServiceEnabled(config.getBoolean(MOCA_PROXIMITY_SERVICE_ENABLED,
                    DEFAULT_PROXIMITY_SERVICE_ENABLED));

            // Bundle.getInt returns the default when the key is absent or holds a value that is
            // not an int.
            cfg.setCacheDiskSizeInMB(config.getInt(MOCA_CACHE_DISK_SIZE_IN_MB,
                    DEFAULT_CACHE_DISK_SIZE_IN_MB));

            cfg.setLogLevel(getLogLevel(config.getString(MOCA_LOG_LEVEL), DEFAULT_LOG_LEVEL));
            cfg.setDataFetchIntervalMs(getLong(config, MOCA_DATA_FETCH_INTERVAL_MS, DEFAULT_DATA_FETCH_INTERVAL_MS));
            cfg.setEventUploadIntervalMs(getLong(config, MOCA_EVENT_UPLOAD_INTERVAL_MS, DEFAULT_EVENT_UPLOAD_INTERVAL_MS));

            cfg.setMocaDriverEnabled(config.getBoolean(MOCA_DRIVER_ENABLED,
                    DEFAULT_MOCA_DRIVER_ENABLED));

            // read custom properties
            for(String key : config.keySet()) {
                // Keys are stored with the full "moca.CUSTOM_" prefix, so lookups must use e.g.
                // "moca.CUSTOM_FOO", not "FOO". Values of any type are kept in their toString
                // form, so a boolean entry becomes "true" or "false".
                if(key.startsWith(MOCA_CUSTOM_PREFIX)) {
                    Object value = config.get(key);
                    cfg.setCustomProperty(key, value != null ? value.toString() : null);
                }
            }

            // The literal true matches DEFAULT_PUSH_VIBRATE_ENABLED and
            // DEFAULT_PUSH_SOUND_ENABLED.
            cfg.setPushVibrateEnabled(config.getBoolean(MOCA_PUSH_VIBRATE_ENABLED, true));
            cfg.setPushSoundEnabled(config.getBoolean(MOCA_PUSH_SOUND_ENABLED, true));

            return cfg;
        } catch (Exception e) {
            // Every failure inside the try ends up here, including the MOCAExceptions thrown
            // above. Callers therefore always see this generic message and must read the cause for
            // the specific one.
            throw new MOCAException(MOCAException.ErrorCode.InvalidConfiguration, "Get MOCA configuration from AndroidManifest.xml failed", e);
        }
    }

    /**
     * Reads the value whatever its type (a numeric meta-data value is stored as an Integer) and
     * parses its text. A missing entry, the literal "auto" in any case, or text that does not
     * parse as a long all yield the default; e.g. "AUTO" for the fetch interval gives 3600000.
     * The boxed result is unboxed by the setters.
     */
    private static Long getLong(Bundle config, String propertyName, long defaultValue) {
        Object raw = config.get(propertyName);
        String value = raw != null ? raw.toString() : null;

        if(value == null || "auto".equalsIgnoreCase(value)) {
            return defaultValue;
        }

        try{
            return Long.parseLong(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * <p>
     * Returns a default MOCA configuration instance with specified application key and secret.
     * Default values are used for the rest of properties.
     *
     * @param appKey MOCA application key
     * @param appSecret MOCA application secret
     * @return MOCA configuration instance
     */
    public static MOCAConfig getDefault(String appKey, String appSecret) {
        // No validation here: null or blank key and secret are stored as given, and every other
        // setting keeps its field default.
        MOCAConfig cfg = new MOCAConfig();
        cfg.setAppKey(appKey);
        cfg.setAppSecret(appSecret);
        return cfg;
    }

    /**
     * Returns MOCA configuration instance loaded from specified properties file.
     * The properties file needs to be located in assets directory of the MOCA application (e.g. assets/config.properties).
     * <br/>
     * Sample configuration file:
     * <pre>
     * moca.APP_KEY=MYAPPKEY
     * moca.APP_SECRET=MYAPPSECRET
     * moca.LOG_LEVEL=Info
     * moca.CACHE_DISK_SIZE_IN_MB=100
     * moca.AUTOMATIC_PUSH_SETUP_ENABLED=true
     * moca.PROXIMITY_SERVICE_ENABLED=true
     * moca.GEOLOCATION_SERVICE_ENABLED=true
     * moca.DATA_FETCH_INTERVAL_MS=3600000
     * moca.EVENT_UPLOAD_INTERVAL_MS=900000
     * </pre>
     *
     * @param context Android application context
     * @param assetFileName properties file name to load properties from
     * @return MOCA configuration instance
     * @throws IOException when properties file is not found or cannot be parsed
     */
    public static MOCAConfig loadFromProperties(Context context, String assetFileName) throws IOException {
        Properties properties = new Properties();
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = assetManager.open(assetFileName);
        try {
            properties.load(inputStream);
        } finally {
            inputStream.close();
        }
        return loadFromProperties(context, properties);
    }

    /**
     * <p>
     * Returns MOCA configuration instance loaded from specified properties instance.
     * <br/>
     * Sample configuration
     * <pre>
     * moca.APP_KEY=MYAPPKEY
     * moca.APP_SECRET=MYAPPSECRET
     * moca.LOG_LEVEL=Info
     * moca.CACHE_DISK_SIZE_IN_MB=100
     * moca.AUTOMATIC_PUSH_SETUP_ENABLED=true
     * moca.PROXIMITY_SERVICE_ENABLED=true
     * moca.GEOLOCATION_SERVICE_ENABLED=true
     * moca.DATA_FETCH_INTERVAL_MS=3600000
     * moca.EVENT_UPLOAD_INTERVAL_MS=900000
     * </pre>
     *
     * @param context Android application context
     * @param properties MOCA properties, which must contain at least moca.APP_KEY and moca.APP_SECRET
     * @return MOCA configuration instance
     * @throws IOException when either moca.APP_KEY or moca.APP_SECRET property is not specified
     */
    public static MOCAConfig loadFromProperties(Context context, Properties properties) throws IOException {
        // Only the manifest loader reads the GCM sender, the event tracking flag and custom
        // properties. This loader leaves them at their initial values.
        String appKey = getRequiredString(properties, MOCA_APP_KEY);
        // Only absence is rejected here. An empty or blank key or secret is accepted, unlike the
        // manifest loader, which rejects a blank key.
        String appSecret = getRequiredString(properties, MOCA_APP_SECRET);

        MOCAConfig cfg = new MOCAConfig();
        cfg.setAppKey(appKey);
        cfg.setAppSecret(appSecret);


        cfg.setAutomaticPushSetupEnabled(getBool(properties, MOCA_AUTOMATIC_PUSH_SETUP_ENABLED, DEFAULT_AUTOMATIC_PUSH_SETUP_ENABLED));
        cfg.setGeoLocationServiceEnabled(getBool(properties, MOCA_GEOLOCATION_SERVICE_ENABLED, DEFAULT_GEOLOCATION_SERVICE_ENABLED));
        // Same rule as the manifest loader: background location is read from the properties only
        // when geolocation is enabled, otherwise it is forced off.
        if(!cfg.isGeoLocationServiceEnabled()) {
            cfg.setBackgroundLocationEnabled(false);
        } else {
            cfg.setBackgroundLocationEnabled(getBool(properties, MOCA_BACKGROUND_LOCATION_ENABLED, DEFAULT_BACKGROUND_LOCATION_ENABLED));
        }

        cfg.setProximityServiceEnabled(getBool(properties, MOCA_PROXIMITY_SERVICE_ENABLED, DEFAULT_PROXIMITY_SERVICE_ENABLED));

        cfg.setCacheDiskSizeInMB(getInt(properties, MOCA_CACHE_DISK_SIZE_IN_MB, DEFAULT_CACHE_DISK_SIZE_IN_MB));
        cfg.setLogLevel(getLogLevel(properties, MOCA_LOG_LEVEL, DEFAULT_LOG_LEVEL));
        cfg.setDataFetchIntervalMs(getLong(properties, MOCA_DATA_FETCH_INTERVAL_MS, DEFAULT_DATA_FETCH_INTERVAL_MS));
        cfg.setEventUploadIntervalMs(getLong(properties, MOCA_EVENT_UPLOAD_INTERVAL_MS, DEFAULT_EVENT_UPLOAD_INTERVAL_MS));

        cfg.setMocaDriverEnabled(getBool(properties, MOCA_DRIVER_ENABLED,
                DEFAULT_MOCA_DRIVER_ENABLED));

        cfg.setPushVibrateEnabled(getBool(properties, MOCA_PUSH_VIBRATE_ENABLED, true));
        cfg.setPushSoundEnabled(getBool(properties, MOCA_PUSH_SOUND_ENABLED, true));

        return cfg;
    }

    /**
     * @return MOCA application key
     */
    public String getAppKey() {
        return _appKey;
    }

    protected void setAppKey(String appKey) {
        _appKey = appKey;
    }

    /**
     * A null or blank sender is logged and dropped, leaving the previous value in place (null on a
     * fresh config).
     */
    public void setGcmSender(String gcmSender) {
        if(gcmSender == null || gcmSender.trim().length() == 0) {
            MLog.e("GcmSender is null or empty");
        }  else {
            _gcmSender = gcmSender;
        }
    }

    /**
     * @return MOCA application secret
     */
    public String getAppSecret() {
        return _appSecret;
    }

    protected void setAppSecret(String appSecret) {
        _appSecret = appSecret;
    }

    /**
     * @return MOCA log level
     */
    public MOCALogLevel getLogLevel() {
        return _logLevel;
    }

    protected void setLogLevel(MOCALogLevel logLevel) {
        _logLevel = logLevel;
    }

    /**
     * @return MOCA cache disk size in megabytes
     */
    public int getCacheDiskSizeInMB() {
        return _cacheDiskSizeInMB;
    }

    protected void setCacheDiskSizeInMB(int cacheDiskSizeInMB) {
        _cacheDiskSizeInMB = cacheDiskSizeInMB;
    }

    /**
     * @return true if MOCA automatic push setup is enabled, otherwise false.
     */
    public boolean isAutomaticPushSetupEnabled() {
        return _automaticPushSetupEnabled;
    }

    protected void setAutomaticPushSetupEnabled(boolean automaticPushSetupEnabled) {
        _automaticPushSetupEnabled = automaticPushSetupEnabled;
    }

    /**
     * @return true if Proximity Service is enabled, otherwise false.
     */
    public boolean isProximityServiceEnabled() {
        return _proximityServiceEnabled;
    }

    protected void setProximityServiceEnabled(boolean proximityServiceEnabled) {
        _proximityServiceEnabled = proximityServiceEnabled;
    }

    /**
     * @return true if GeoLocation Service is enabled, otherwise false.
     */
    public boolean isGeoLocationServiceEnabled() {
        return _geoLocationServiceEnabled;
    }

    protected void setGeoLocationServiceEnabled(boolean geoLocationServiceEnabled) {
        _geoLocationServiceEnabled = geoLocationServiceEnabled;
    }

    public boolean isEventTrackingServiceEnabled() {
        return _eventTrackingServiceEnabled;
    }

    protected void setEventTrackingServiceEnabled(boolean enabled) {
        _eventTrackingServiceEnabled = enabled;
    }


    /**
     * Returns the data fetch interval in milliseconds. The default value is 3600000 milliseconds (1h).
     *
     * @return data fetch interval in milliseconds
     */
    public long getDataFetchIntervalMs() {
        return _dataFetchIntervalMs;
    }

    /**
     * Sets the data fetch interval in milliseconds. The default value is 3600000 milliseconds (1h).
     *
     * @param dataFetchIntervalMs data fetch interval in milliseconds
     */
    public void setDataFetchIntervalMs(long dataFetchIntervalMs) {
        this._dataFetchIntervalMs = dataFetchIntervalMs;
    }

    /**
     * Returns the event upload interval in milliseconds. The default value is 900000 milliseconds (15min).
     *
     * @return event upload interval in milliseconds
     */
    public long getEventUploadIntervalMs() {
        return _eventUploadIntervalMs;
    }

    /**
     * Sets the event upload interval in milliseconds. The default value is 900000 milliseconds (15min).
     *
     * @param eventUploadIntervalMs event upload interval in milliseconds
     */
    public void setEventUploadIntervalMs(long eventUploadIntervalMs) {
        this._eventUploadIntervalMs = eventUploadIntervalMs;
    }

    /**
     * Enables/Disables Vibrate if push notification comes in.
     * @param enabled vibrate enabled
     */
    public void setPushVibrateEnabled(boolean enabled) {
        _pushVibrateEnabled = enabled;
    }

    /**
     * @return enabled status of vibrate for push notifications
     */
    public boolean isPushVibrateEnabled() {
        return _pushVibrateEnabled;
    }

    /**
     * Enables/Disables Sound if push notification comes in.
     * @param enabled sound enabled
     */
    public void setPushSoundEnabled(boolean enabled) {
        _pushSoundEnabled = enabled;
    }

    /**
     * @return enabled status of sound for push notifications
     */
    public boolean isPushSoundEnabled() {
        return _pushSoundEnabled;
    }

    /**
     * @return true if background location tracking is enabled, otherwise false.
     */
    public boolean isBackgroundLocationEnabled() {
        return _backgroundLocationEnabled;
    }

    /**
     * Enables/Disables background location tracking.
     * @param enabled background location tracking enabled
     */
    public void setBackgroundLocationEnabled(boolean enabled) {
        this._backgroundLocationEnabled = enabled;
    }

    /**
     * @return true if MOCA Driver is enabled, otherwise false.
     */
    public boolean isMocaDriverEnabled() {
        return _mocaDriverEnabled;
    }

    /**
     * Enables/Disables MOCA Driver
     * @param enabled MOCA Driver enabled
     */
    public void setMocaDriverEnabled(boolean enabled) {
        _mocaDriverEnabled = enabled;
    }

    /**
     * Returns custom property. If the property was not loaded for specified custom key then
     * null is returned.
     * @param customKey custom property key
     * @return custom property value
     */
    public String getCustomProperty(String customKey) {
        return _customProperties.get(customKey);
    }

    /**
     * Returns custom property, which is loaded from configuration as Boolean.
     * If not found, then default value is returned.
     *
     * @param customKey custom property key
     * @param defaultValue default value when property is not specified in the configuration
     * @return loaded property value or default
     */
    public boolean getCustomBoolProperty(String customKey, boolean defaultValue) {
        String customValue = _customProperties.get(customKey);
        // Only a stored "true" in any case yields true. Any other stored text, including "yes" or
        // "1", yields false rather than the default. The default applies only when the key is
        // absent or mapped to null.
        return customValue != null ? Boolean.parseBoolean(customValue) : defaultValue;
    }

    /**
     * Fixed value, not read from any configuration.
     */
    public int minSdkVersion() {
        return 15;
    }

    /**
     * Matches the enum name ignoring case, e.g. "info" selects Info. A null or unrecognised name
     * returns the default without any warning.
     */
    private static MOCALogLevel getLogLevel(Properties properties, String propName, MOCALogLevel defaultValue) {
        String logLevelStr = properties.getProperty(propName);

        for(MOCALogLevel l : MOCALogLevel.values()) {
            if(l.name().equalsIgnoreCase(logLevelStr)) {
                return l;
            }
        }

        return defaultValue;
    }

    /**
     * Same case-insensitive matching as above, for a value already read from the manifest bundle.
     */
    private static MOCALogLevel getLogLevel(String logLevelStr, MOCALogLevel defaultValue) {
        for(MOCALogLevel l : MOCALogLevel.values()) {
            if(l.name().equalsIgnoreCase(logLevelStr)) {
                return l;
            }
        }

        return defaultValue;
    }

    /**
     * Integer.valueOf(null) also throws NumberFormatException, so a missing property logs the same
     * warning as a malformed one and falls back to the default. Text outside the int range falls
     * back too.
     */
    private static int getInt(Properties properties, String propName, int defaultValue) {
        String str = properties.getProperty(propName);
        int iValue = defaultValue;
        try {
            iValue = Integer.valueOf(str);
        } catch(NumberFormatException e) {
            MLog.w("Expected integer value of property '" + propName + "'. Using default.");
        }

        return iValue;
    }

    /**
     * Same as getInt for longs: missing, malformed or out-of-range text logs a warning and returns
     * the default.
     */
    private static long getLong(Properties properties, String propName, long defaultValue) {
        String str = properties.getProperty(propName);
        long lValue = defaultValue;
        try {
            lValue = Long.valueOf(str);
        } catch(NumberFormatException e) {
            MLog.w("Expected long value of property '" + propName + "'. Using default.");
        }

        return lValue;
    }

    private static boolean getBool(Properties properties, String propName, boolean defaultValue) {
        String str = properties.getProperty(propName);
        return str != null ? Boolean.valueOf(str) : defaultValue;
    }

    /**
     * Only a missing property fails; an empty value is returned as is.
     */
    private static String getRequiredString(Properties properties, String propName) throws IOException {
        String str = properties.getProperty(propName);

        if(str == null) {
            throw new IOException("Missing property " + propName);
        }

        return str;
    }

    /**
     * Sets custom property with specified key.
     *
     * @param key custom property key
     * @param value custom property value
     */
    public void setCustomProperty(String key, String value) {
        // Null keys are rejected but null values are stored. getCustomProperty therefore returns
        // null both for an absent key and for a key set to null.
        if(key == null) {
            throw new IllegalArgumentException("Custom key must not be null");
        }

        _customProperties.put(key, value);
    }

}
