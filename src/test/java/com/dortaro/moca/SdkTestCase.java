package com.dortaro.moca;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;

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

  /** Runs what is posted to the main thread, such as broadcasts and callbacks. */
  protected static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
