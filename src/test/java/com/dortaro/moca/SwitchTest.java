/*
 * Checks the feature switches end to end. The manifest gives each default, a choice made through
 * MOCA overrides it and survives a restart, and a service runs only once its switch is enabled,
 * available and permitted.
 */
package com.dortaro.moca;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;

public class SwitchTest extends SdkTestCase {

  @Test
  public void configGivesDefaultAndChoicePersistsAcrossRestart() {
    meta.putBoolean("moca.PROXIMITY_SERVICE_ENABLED", false);
    init();
    assertFalse(MOCA.proximityEnabled());
    assertTrue(MOCA.geoTrackingEnabled());
    assertTrue(MOCA.remotePushEnabled());
    assertTrue(MOCA.eventTrackingEnabled());

    // Each setter persists the choice and starts or stops the service at once, so event tracking
    // has stopped even before shutdown.
    MOCA.setProximityEnabled(true);
    MOCA.setGeoTrackingEnabled(false);
    MOCA.setRemotePushEnabled(false);
    MOCA.setEventTrackingEnabled(false);
    assertFalse(MOCA.shared().getTracker().isRunning());
    MOCA.shutdown();

    init();
    assertTrue(MOCA.proximityEnabled());
    assertFalse(MOCA.geoTrackingEnabled());
    assertFalse(MOCA.remotePushEnabled());
    assertFalse(MOCA.eventTrackingEnabled());
    assertFalse(MOCA.shared().getTracker().isRunning());
  }

  @Test
  public void serviceStartsOnlyWhenEnabledAvailableAndPermitted() {
    MOCA.LibContext ctx = init();
    assertTrue(MOCA.hasLocationPermissions());
    // The permissions are granted, but without Play services and the Bluetooth LE feature, geo,
    // push and proximity are unavailable, so geo tracking is not running.
    assertFalse(MOCA.isGeoTrackingAvailable());
    assertFalse(MOCA.isRemotePushAvailable());
    assertFalse(MOCA.isProximityAvailable());
    assertFalse(ctx.switchboard().geoTracking().isRunning());

    installPlayServices();
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    assertTrue(MOCA.isGeoTrackingAvailable());
    assertTrue(MOCA.isProximityAvailable());
    MOCA.setGeoTrackingEnabled(true);
    assertTrue(ctx.switchboard().geoTracking().isRunning());
    MOCA.setGeoTrackingEnabled(false);
    assertFalse(ctx.switchboard().geoTracking().isRunning());

    // With fine location denied, the switch stays enabled but start refuses to run the service.
    shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    assertFalse(MOCA.hasLocationPermissions());
    MOCA.setGeoTrackingEnabled(true);
    assertFalse(ctx.switchboard().geoTracking().isRunning());
  }
}
