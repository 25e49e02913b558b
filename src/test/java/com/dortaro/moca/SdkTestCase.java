package com.dortaro.moca;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import cloud.CloudServer;

/**
 * Runs each test on an application whose manifest meta-data configures the SDK against the cloud
 * stand-in, with background work run inline.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

  protected Application app;
  protected CloudServer cloud;
  protected Bundle meta = new Bundle();

  @Before
  public void setUpSdk() throws Exception {
    app = RuntimeEnvironment.getApplication();
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_FINE_LOCATION);
    cloud = new CloudServer(0, "key", "secret",
        new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/cloud/cloud-data.json")), "UTF-8")));
    meta.putString("moca.APP_KEY", "key");
    meta.putString("moca.APP_SECRET", "secret");
    meta.putString("moca.GCM_SENDER", "1234");
    meta.putString("moca.CUSTOM_API_URL", cloud.getUrl());
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData = meta;
  }

  @After
  public void tearDownSdk() {
    if (MOCA.initialized()) {
      MOCA.shutdown();
    }
    cloud.stop();
  }

  protected MOCA.LibContext init() {
    MOCA.initializeSDK(app);
    return MOCA.shared();
  }

  /** Puts Google Play services on the device, as GCM and location services need it. */
  protected void installPlayServices() {
    PackageInfo gms = new PackageInfo();
    gms.packageName = "com.google.android.gms";
    gms.versionCode = 7500000;
    shadowOf(app.getPackageManager()).installPackage(gms);
    PermissionInfo receive = new PermissionInfo();
    receive.name = "com.google.android.c2dm.permission.RECEIVE";
    shadowOf(app.getPackageManager()).addPermissionInfo(receive);
  }

  /** Runs what is posted to the main thread, such as broadcasts and callbacks. */
  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The events queued on disk, one line each. */
  protected List<String> queued() throws Exception {
    File file = new File(app.getFilesDir(), "moca_events");
    return file.exists() ? Files.readAllLines(file.toPath()) : Collections.<String>emptyList();
  }

  /** Uploads the queued events and returns those at the cloud whose field has that value. */
  protected List<JSONObject> uploaded(String field, String value) {
    MOCA.shared().getStorageManager().uploadAsync();
    List<JSONObject> found = new ArrayList<>();
    for (JSONObject event : cloud.getEvents()) {
      if (value.equals(event.optString(field))) found.add(event);
    }
    return found;
  }

  protected List<Notification> notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  /** Runs the call and returns what its callback got: the result or the error. */
  protected static <T> Object outcome(Consumer<MOCACallback<T>> call) {
    final Object[] outcome = new Object[1];
    call.accept(new MOCACallback<T>() {
      public void success(T result) { outcome[0] = result; }
      public void failure(MOCAException error) { outcome[0] = error; }
    });
    idle();
    return outcome[0];
  }
}
