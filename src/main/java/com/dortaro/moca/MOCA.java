package com.dortaro.moca;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import com.dortaro.moca.admin.RemoteAdmin;
import com.dortaro.moca.core.ApplicationState;
import com.dortaro.moca.core.Instance;
import com.dortaro.moca.core.StorageManager;
import com.dortaro.moca.location.GeoManager;
import com.dortaro.moca.proximity.ProximityData;
import com.dortaro.moca.proximity.ProximityManager;
import com.dortaro.moca.push.PushManager;
import com.dortaro.moca.switches.Switch;
import com.dortaro.moca.switches.Switchboard;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.trackers.ProfileTracker;
import com.dortaro.moca.utils.MLog;
import com.dortaro.moca.utils.Strings;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Entry point for the MOCA Library.
 *
 * Use the methods in this class
 * to initialize and configure the library.
 */
public final class MOCA {
  /**
   * Guards creation and shutdown of _libContext. The getters read it without the lock.
   */
  static final Object _lock = new Object();
  private static LibContext _libContext;

  /**
   * MOCA Library version.
   */
  private static final String MOCA_VERSION = "1.8.6";

  /**
   * No constructor. Utility class works with static methods.
   *
   * @throws AssertionError MOCA is a utility class that cannot be instantiated.
   */
  private MOCA() { throw new AssertionError(); }

  /**
   * Initializes the MOCA SDK with a default config for the current application.
   *
   * @param application the application object
   */
  public static void initializeSDK(Application application) {
    initializeSDK(application, null);
  }

  /**
   * Initializes the MOCA SDK with the specified configuration object.
   *
   * @param application the application.
   * @param config the configuration.
   */
  public static void initializeSDK(Application application, MOCAConfig config) {
    synchronized (_lock) {
      // Later calls are ignored once a context exists, including calls passing a different config.
      // Call shutdown() first to re-initialize.
      if (_libContext == null) {
        // Returns without creating a context, so every later call that checks initialization
        // throws IllegalStateException.
        if (Build.VERSION.SDK_INT < 14) {
          MLog.e("MOCA SDK is not supported prior to Android API 14.");
          return;
        }

        if (application == null) {
          throw new IllegalArgumentException("Application object must not be null");
        }

        // A null config, as passed by initializeSDK(Application), falls back to the default built
        // from the application.
        if (config == null) {
          config = MOCAConfig.getDefault(application);
        }

        // Always override android preferences with what is in config.
        //
        MLog.setLogLevel(config.getLogLevel());

        MLog.i("Init MOCA SDK, version %s", getVersion());

        try {
          // The context is assigned before initialize() runs. If initialize() throws, both catch
          // blocks clear it again so initialized() returns false and a retry is possible.
          _libContext = new LibContext(application, config);
          _libContext.initialize();

        } catch (IllegalArgumentException iae) {
          _libContext = null;
          throw new MOCAException(MOCAException.ErrorCode.InvalidConfiguration, iae.getMessage());

        } catch (Exception e) {
          _libContext = null;
          throw new MOCAException(MOCAException.ErrorCode.InitException, "Init SDK failed", e);
        }
      }
    }
  }

  /**
   * @return <code>true</code> if SDK is initialized, <code>false</code> otherwise.
   */
  public static boolean initialized() {
    // Read without taking _lock.
    return _libContext != null;
  }

  /**
   * Shuts down the MOCA library and relinquishes the system resources.
   */
  public static void shutdown() {
    // Throws IllegalStateException when not initialized, so a second shutdown() throws. The null
    // check under the lock covers a concurrent shutdown that got there first.
    checkInitialized();
    synchronized (_lock) {
      if (_libContext!= null) {
        _libContext.shutdown();
        _libContext = null;
      }
    }
  }

  /**
   * Returns the version of the MOCA Library.
   *
   * @return The version of the library.
   */
  public static String getVersion() {
    return MOCA_VERSION;
  }

  /**
   * Returns the application key registered for the application.
   *
   * @return the application ID.
   * @exception IllegalStateException if method is called before initialization.
   */
  public static String getAppKey() {
    checkInitialized();
    return _libContext.getAppKey();
  }

  /**
   * Returns the application secret registered for the application.
   *
   * @return the application secret.
   * @exception IllegalStateException if method is called before initialization.
   */
  public static String getAppSecret() {
    checkInitialized();
    return _libContext.getAppSecret();
  }

  /**
   * Returns the current logging level.
   *
   * @return The current logging level.
   */
  public static MOCALogLevel getLogLevel() {
    return MLog.getLogLevel();
  }

  //------------------------------------------------------------------------
  // Convenience methods.
  //------------------------------------------------------------------------

  /**
   * A convenience method that returns the Application object.
   *
   * @return the application object.
   */
  public static Application getApplication() {
    checkInitialized();
    return _libContext.getApplication();
  }

  /**
   * A convenience method that returns the MOCA instance object.
   *
   * @return the MOCA instance object.
   */
  public static MOCAInstance getInstance() {
    checkInitialized();
    return _libContext.getInstance();
  }

  /**
   * A convenience method that returns the MOCA proximity service object.
   *
   * @return the MOCA proximity service object.
   */
  public static MOCAProximityService getProximityService() {
    checkInitialized();
    // Returns null when no proximity manager was created.
    return _libContext.getProximityManager() != null
        ? _libContext.getProximityManager().getService()
        : null;
  }

  //------------------------------------------------------------------------
  // Proximity Support
  //------------------------------------------------------------------------

  /**
   * @return <code>true</code> if the proximity service is available, <code>false</code> otherwise.
   * @note Library must be initialized.
   */
  public static boolean isProximityAvailable() {
    checkInitialized();
    return ProximityManager.isProximityAvailable(_libContext.getApplication());
  }

  /**
   * Returns whether proximity support is enabled.
   */
  public static boolean proximityEnabled() {
    return switchboard().proximity().isEnabled();
  }

  /**
   * Configures whether proximity support is enabled.
   *
   * @param enabled if set to <code>true</code> proximity service will search for beacons,
   *     and if set <code>false</code> the proximity service will not be running.
   */
  public static void setProximityEnabled(boolean enabled) {
    switchboard().proximity().setEnabled(enabled);
  }

  /**
   * Check if location permissions have been obtained.
   */
  public static boolean hasLocationPermissions() {
    return switchboard().geoTracking().isPermitted();
  }

  //------------------------------------------------------------------------
  // Remote Push Support
  //------------------------------------------------------------------------

  /**
   * Returns whether Google Cloud Messaging (GCM) is available on the user's device.
   *
   * @return <code>true</code> if the required services are available, <code>false</code> otherwise.
   */
  public static boolean isRemotePushAvailable() {
    checkInitialized();
    return PushManager.isGcmAvailable(_libContext.getApplication());
  }

  /**
   * Returns whether remote push functionality is enabled.
   *
   * @return <code>true</code> if remote push functionality is enabled, <code>false</code> otherwise.
   */
  public static boolean remotePushEnabled() {
    return switchboard().remotePush().isEnabled();
  }

  /**
   * Use MOCA.setRemotePushEnabled(boolean) instead
   *
   * @deprecated
   */
  @Deprecated
  public static void setAutoInitOnPush(Context context, boolean enable) {
    MLog.w("setAutoInitOnPush is deprecated. Please remove this method call.");
  }

  /**
   * Use MOCA.isRemotePushAvailable() instead
   */
  @Deprecated
  public static boolean getAutoInitOnPush(Context context) {
    // Always returns false.
    MLog.w("getAutoInitOnPush is deprecated. Please remove this method call.");
    return false;
  }

  /**
   * Use MOCA.setRemotePushEnabled(boolean) instead
   */
  @Deprecated
  public static void handleNotification(Intent intent) {
    MLog.w("MOCA.handleNotification is deprecated. Please remove this method call.");
  }

  /**
   * Enables or disables remote push messaging.
   *
   * @param enabled flag whether to enable or disable remote push notifications.
   */
  public static void setRemotePushEnabled(boolean enabled) {
    switchboard().remotePush().setEnabled(enabled);
  }

  //------------------------------------------------------------------------
  // Geo Tracking Support
  //------------------------------------------------------------------------

  /**
   * Returns whether the decive supports Google Location Services.
   *
   * @return <code>true</code> if the required services are available, <code>false</code> otherwise.
   */
  public static boolean isGeoTrackingAvailable() {
    checkInitialized();
    return GeoManager.isGoogleLocationServicesAvailable(_libContext.getApplication());
  }

  /**
   * Returns <code>true</code> if Geo tracking functionality is enabled, <code>false</code> otherwise.
   */
  public static boolean geoTrackingEnabled() {
    return switchboard().geoTracking().isEnabled();
  }

  /**
   * Enables or disables geolocation tracking.
   *
   * @param enabled if set to <code>true</code> geolocation support will be enabled.
   */
  public static void setGeoTrackingEnabled(boolean enabled) {
    switchboard().geoTracking().setEnabled(enabled);
  }

  //------------------------------------------------------------------------
  // Event Tracking
  //------------------------------------------------------------------------

  /**
   * Returns the state of the event tracker. (enabled/disabled)
   *
   * @return <code>true</code> if event tracker is enabled, <code>false</code> otherwise.
   */
  public static boolean eventTrackingEnabled() {
    return switchboard().eventTracking().isEnabled();
  }

  /**
   * Enables or disables the event tracker functionality.
   *
   * @param enabled whether to enable or disable the event tracking.
   */
  public static void setEventTrackingEnabled(boolean enabled) {
    switchboard().eventTracking().setEnabled(enabled);
  }

  /**
   * Records a simple event. Use this method to track asynchronously
   * events containing just a verb (without item, category, or value fields).
   *
   * @param verb a short description of the event.
   * @return <code>true</code> if tracking was enabled, <code>false</code> otherwise
   */
  public static boolean track(String verb) {
    checkInitialized();
    // Throws IllegalStateException before initialization. The boolean comes from the tracker.
    return _libContext.getTracker().trackCustom(verb);
  }

  /**
   * Records an event containing a verb and associated value asynchronously.
   *
   * @param verb a short description of the event.
   * @param value an associated value with the verb.
   * @return <code>true</code> if tracking was enabled, <code>false</code> otherwise
   */
  public static boolean track(String verb, long value) {
    checkInitialized();
    return _libContext.getTracker().trackCustom(verb, value);
  }

  /**
   * Records an event containing a verb and associated item asynchronously.
   *
   * @param verb a short description of the event.
   * @param item representing the item associated with the verb.
   * @return <code>true</code> if tracking was enabled, <code>false</code> otherwise
   */
  public static boolean track(String verb, String item) {
    checkInitialized();
    return _libContext.getTracker().trackCustom(verb, item);
  }

  /**
   * Records an event containing a verb, associated item and value asynchronously.
   *
   * @param verb a short description of the event.
   * @param item representing the item associated with the verb.
   * @param value an optional value associated with the verb.
   * @return <code>true</code> if tracking was enabled, <code>false</code> otherwise
   */
  public static boolean track(String verb, String item, long value) {
    checkInitialized();
    return _libContext.getTracker().trackCustom(verb, item, value);
  }

  /**
   * Records an event containing a verb, associated item and category asynchronously.
   *
   * @param verb a short description of the event.
   * @param category optional category of the item associated with the verb.
   * @param item representing the item associated with the verb.
   * @return <code>true</code> if tracking was enabled, <code>false</code> otherwise
   */
  public static boolean track(String verb, String category, String item) {
    checkInitialized();
    return _libContext.getTracker().trackCustom(verb, category, item);
  }

  /**
   * Records an event containing a verb, associated category, item and value asynchronously.
   *
   * @param verb a short description of the event.
   * @param category optional category of the item associated with the verb.
   * @param item representing the item associated with the verb.
   * @param value an optional value associated with the verb.
   * @return <code>true</code> if tracking was enabled, <code>false</code> otherwise
   */
  public static boolean track(String verb, String category, String item, long value) {
    checkInitialized();
    return _libContext.getTracker().trackCustom(verb, category, item, value);
  }

  /**
   * Records an event containing a verb and collection of attributes asynchronously.
   *
   * @param verb a short description of the event.
   * @param attrs an hash map containing attributes associated with this event.
   * @return <code>true</code> if tracking was enabled, <code>false</code> otherwise
   */
  public static boolean track(String verb,
      Map<String, Object> attrs)
  {
    checkInitialized();
    return _libContext.getTracker().trackCustom(verb, attrs);
  }

  //------------------------------------------------------------------------
  // Perform Fetch
  //------------------------------------------------------------------------

  /**
   * Initiates a proximity zones fetch operation.
   * This call is asynchronous.
   *
   * @param callback callback object invoked when the operation completes.
   * @return <code>true</code> if the fetch was initiated, <code>false</code> otherwise
   */
  public static boolean performFetchWithCallback(MOCACallback<ProximityData> callback) {
    checkInitialized();
    // Returns false when there is no proximity manager or when fetchAsync throws. The exception is
    // logged, not passed on, and the callback is not invoked here in either case.
    boolean initiated = false;
    try {
      if (_libContext.getProximityManager() != null) {
        _libContext.getProximityManager().fetchAsync(callback);
        initiated = true;
      }
    } catch (Exception e) {
      MLog.e("performFetchWithCallback failed", e);
    }
    return initiated;
  }

  //------------------------------------------------------------------------
  // Misc. Static methods.
  //------------------------------------------------------------------------

  /**
   * Checks whether the MOCA has been initialized.
   *
   * @throws IllegalStateException if library has not been initialized.
   */
  private static void checkInitialized() {
    if (_libContext == null) {
      throw new IllegalStateException("MOCA SDK has not been initialized. You must call "
          + "MOCA.initializeSDK(application, config) before using the MOCA library.");
    }
  }

  /**
   * Convenience method to return the switchboard.
   */
  private static Switchboard switchboard() {
    // Every switch getter and setter goes through here, so each throws IllegalStateException
    // before initialization.
    checkInitialized();
    return _libContext.switchboard();
  }

  /**
   * Return the associated LibContext.
   *
   * @note Used only in internal logic.
   */
  protected static LibContext getLibContext() {
    // Unlike shared(), returns null instead of throwing when not initialized.
    return _libContext;
  }

  /**
   * Convenience method so that instantiated services
   * don't need to access the LibContext directly.
   *
   * @return the MOCA Lib context.
   */
  public static LibContext shared() {
    checkInitialized();
    return _libContext;
  }

  /**
   * Returns the application context of the current application.
   */
  public static Context getApplicationContext() {
    checkInitialized();
    return _libContext.getApplication().getApplicationContext();
  }

  /**
   * Returns the package name of the current application as a string.
   */
  public static String getPackageName() {
    // Throws IllegalStateException before initialization, through getApplicationContext().
    return MOCA.getApplicationContext().getPackageName();
  }

  /**
   * Returns the package permission name as a string.
   */
  public static String getMOCAPermission() {
    // For package "com.example.app" this gives "com.example.app.permission.MOCA_DATA".
    return MOCA.getApplicationContext().getPackageName() + ".permission.MOCA_DATA";
  }

  /**
   * Returns the package manager.
   */
  public static PackageManager getPackageManager() {
    return MOCA.getApplicationContext().getPackageManager();
  }

  /**
   * Main library context.
   */
  public final static class LibContext
  {
    /**
     * The normal order is Initializing, Ready, ShuttingDown, Finalized.
     */
    public enum LibState {
      Initializing,
      Ready,
      ShuttingDown,
      Finalized
    }

    private final Application _application;
    private final String _appKey;
    private final String _appSecret;
    private MOCAConfig _config;
    private StorageManager _storageManager;
    private Instance _instance;
    private RemoteAdmin _admin;
    private ProximityManager _proximityManager;
    private EventTracker _tracker;
    private ProfileTracker _profileTracker;
    private GeoManager _geoManager;
    private PushManager _pushManager;
    private Switchboard _switchboard;

    private LifecycleHandler _lifecycleHandler;

    private LibState _libState;
    private ApplicationState _appState;
    /**
     * Null whenever no session is open.
     */
    private Long _foregroundTimestamp;
    private Locale _locale;
    private Activity _topLevelActivity;

    protected LibContext(Application application, MOCAConfig config) {
      this._application = application;
      this._appKey = config.getAppKey();
      this._config = config;

      // A key made only of whitespace, such as "  ", is also rejected because of trim(). The app
      // secret below follows the same rule.
      if (_appKey == null || _appKey.trim().length() == 0) {
        throw new IllegalArgumentException("MOCA app key must not be null or empty");
      }

      this._appSecret = config.getAppSecret();

      if (_appSecret == null || _appSecret.trim().length() == 0) {
        throw new IllegalArgumentException("MOCA app secret must not be null or empty");
      }

      this._appState = ApplicationState.Inactive;
      // Fixed to US. Nothing in this class changes it.
      this._locale = Locale.US;
      this._libState = LibState.Initializing;
    }

    public LibState getState() { return _libState; }
    public String getAppKey() { return _appKey; }
    public String getAppSecret() {return _appSecret; }
    public MOCAConfig getConfig() { return _config; }
    public String getGcmSender() { return _config.getGcmSender(); }
    public MOCALogLevel getLogLevel() {return _config.getLogLevel(); }
    public Application getApplication() { return _application; }
    public ApplicationState getApplicationState() { return _appState; }
    public PushManager getPushManager() { return _pushManager; }
    public RemoteAdmin getAdmin() { return _admin; }
    public ProximityManager getProximityManager() { return _proximityManager; }
    public StorageManager getStorageManager() { return _storageManager; }
    public Instance getInstance() { return _instance; }
    public EventTracker getTracker() { return _tracker; }
    public ProfileTracker getProfileTracker() { return _profileTracker; }
    public GeoManager getGeoManager() { return _geoManager; }
    public Locale getLocale() { return _locale; }
    public Switchboard switchboard() { return _switchboard; }
    public Activity getTopLevelActivity() { return _topLevelActivity; }

    /**
     * Initializes the context and all service modules.
     */
    private void initialize() {
      _libState = LibState.Initializing;

      _storageManager = StorageManager.getOrCreateInstance(this);

      _tracker = EventTracker.getInstance(this);
      _profileTracker = ProfileTracker.getInstance(this);

      // The instance must be created AFTER the storage manager and tracker are set!!!
      _instance = Instance.getOrCreateInstance(this);

      _admin = RemoteAdmin.getInstance(this);
      _pushManager = PushManager.getInstance(this);
      _geoManager = GeoManager.getInstance(this);
      _proximityManager = ProximityManager.getInstance(this);

      // The config switches must be set up BEFORE the startup listeners are attached!!!
      //
      _switchboard = new Switchboard(this);
      switchboard().initServices();

      _storageManager.start();

      // Setup application life cycle callbacks
      _lifecycleHandler = new LifecycleHandler();
      // Callbacks are registered as the last step. onEnterForeground and onLeaveForeground use
      // _switchboard and _storageManager, so those must already be set when the first callback
      // arrives.
      _application.registerActivityLifecycleCallbacks(_lifecycleHandler);

      // Ready is set only after every step above. If any step throws, the state stays Initializing
      // and MOCA.initializeSDK clears the context.
      _libState = LibState.Ready;
    }

    /**
     * Shuts down the context and all service modules.
     */
    protected void shutdown() {
      // Callbacks are unregistered first so no foreground or background transition runs while
      // services are being shut down.
      _libState = LibState.ShuttingDown;

      if (_lifecycleHandler != null) {
        _application.unregisterActivityLifecycleCallbacks(_lifecycleHandler);
        _lifecycleHandler = null;
      }

      // Ordering of shutdowns is important here.
      switchboard().shutdownServices();

      // Must shutdown storage manager last.
      if (_storageManager != null) {
        _storageManager.shutdown();
        _storageManager = null;
      }
      // Nulled after the services are shut down. Calls through MOCA already fail in
      // checkInitialized because MOCA.shutdown clears _libContext.
      _switchboard = null;

      _libState = LibState.Finalized;
    }

    void beginSessionAndUpload(boolean uploadNow) {
      // The foreground start time is kept here so endSessionAndUpload can work out the session
      // length.
      this._foregroundTimestamp = System.currentTimeMillis();
      this._instance.beginSession();
      if (uploadNow) {
        this._instance.uploadAsync(); // Upload immediately
      }
    }

    void endSessionAndUpload(boolean uploadNow) {
      // A null timestamp means no session is open, so an end without a matching begin does
      // nothing. Clearing it afterwards keeps a second call from ending the same session twice.
      if (this._foregroundTimestamp != null) {
        // Integer division truncates to whole seconds, so 90,500 ms gives 90.
        long foreTimeSecs = (System.currentTimeMillis() - this._foregroundTimestamp) / 1000;
        this._instance.endSessionWithLength(foreTimeSecs);
        this._foregroundTimestamp = null;
        if (uploadNow) {
          this._instance.uploadAsync(); // Upload immediately
        }
      }
    }

    private void onEnterForeground() {
      // Upload all the cached events when the application re-enters the foreground.
      final Switch gs = _switchboard.geoTracking();
      // Started only if not already running, so coming back to the foreground does not restart it.
      if (!gs.isRunning()) {
        gs.start();
      }
      this._appState = ApplicationState.Active;

      // Uploads at once on entering the foreground. On leaving, the session is closed without an
      // immediate instance upload.
      this.beginSessionAndUpload(true);

      // This really only needs to be done on application launch,
      // but there's no harm in calling it again.
      _storageManager.start();
    }

    private void onLeaveForeground() {
      // We only want to stop location tracking if it was
      // never explicitly enabled as a background service.
      final Switch gs = _switchboard.geoTracking();
      // Left running in the background only when the config enables background location.
      if (gs.isRunning() && !_config.isBackgroundLocationEnabled()) {
        gs.stop();
      }
      this._appState = ApplicationState.Background;

      // End the session and upload cached events when going into the background.
      this.endSessionAndUpload(false);
      _storageManager.uploadAsync();

      // This really only needs to be done on application termination,
      // but there's no harm in calling it again.
      _storageManager.stop();
    }

    private void setTopLevelActivity(Activity topLevelActivity) {
      this._topLevelActivity = topLevelActivity;
    }

    public boolean hasInternetConnection() {
      ConnectivityManager cm =
          (ConnectivityManager)_application.getSystemService(Context.CONNECTIVITY_SERVICE);
      // getActiveNetworkInfo returns null when there is no active network, which counts as no
      // connection.
      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
      return activeNetwork != null && activeNetwork.isConnected();
    }

    // Application Life Cycle Support
    //
    private class LifecycleHandler implements Application.ActivityLifecycleCallbacks {
      /**
       * Starts at 0 for each LibContext. Only starts and stops seen after registration are
       * counted.
       */
      private AtomicInteger _startsCounter = new AtomicInteger(0);

      @Override
      public void onActivityCreated(Activity activity, Bundle bundle) {
        MLog.v("onActivityCreated: "+ Strings.toString(bundle));
      }

      @Override
      public void onActivityStarted(Activity activity) {
        MLog.v("onActivityStarted: "+activity.getLocalClassName());

        // Counts activities that are started but not yet stopped. Only the 0 to 1 step counts as
        // entering the foreground. When one activity opens another, the new one is started before
        // the old one is stopped, so the count stays at 1 or more and no session ends between
        // screens. With A started (0→1, foreground), B started (1→2) and A stopped (2→1), the app
        // is still in the foreground.
        if (_startsCounter.getAndIncrement() == 0) {
          LibContext.this.onEnterForeground();
        }
      }

      @Override
      public void onActivityResumed(Activity activity) {
        MLog.v("onActivityResumed: "+activity.getLocalClassName());
        // The top-level activity is set only while an activity is resumed. Between a pause and the
        // next resume it is null.
        LibContext.this.setTopLevelActivity(activity);
      }

      @Override
      public void onActivityPaused(Activity activity) {
        MLog.v("onActivityPaused: "+activity.getLocalClassName());
        LibContext.this.setTopLevelActivity(null);
      }

      @Override
      public void onActivityStopped(Activity activity) {
        MLog.v("onActivityStopped: %s", activity.getLocalClassName());

        // Only the last stop (1→0) moves the app to the background. A later start from 0 begins a
        // new session.
        if (_startsCounter.decrementAndGet() == 0) {
          LibContext.this.onLeaveForeground();
        }
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        MLog.v("onActivitySaveInstanceState: "+activity.getLocalClassName());
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        MLog.v("onActivityDestroyed: "+activity.getLocalClassName());
      }
    }
  }
}
