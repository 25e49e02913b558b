/*
 * Drives the SDK's location handling with simulated fixes from the shadowed LocationManager. The
 * first test expects each fix to become a _geo event and the last location, and expects a provider
 * switch or a location broadcast to replace that location. The second fetches proximity data first
 * so that crossing a place yields enter then exit. The third ties tracking to the activity
 * lifecycle through the BACKGROUND_LOCATION_ENABLED meta-data flag.
 */
package com.dortaro.moca.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCACoreReceiver;
import com.dortaro.moca.SdkTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class GeoManagerTest extends SdkTestCase {

  private LocationManager locationManager() {
    return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * Altitude 12, accuracy 5 and speed 1.5 are fixed so the first test can check that each _geo
   * field is copied from the fix.
   */
  private static Location at(double latitude, double longitude) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setAltitude(12);
    location.setAccuracy(5);
    location.setSpeed(1.5f);
    location.setTime(System.currentTimeMillis());
    return location;
  }

  /** Moves the device and delivers what the SDK receives for it. */
  private void move(Location location) {
    shadowOf(locationManager()).simulateLocation(location);
    idle();
  }

  /**
   * Play services is installed before init, and the first test expects geo tracking to be running
   * as soon as this returns.
   */
  private MOCA.LibContext initWithLocation() {
    installPlayServices();
    return init();
  }

  @Test
  public void locationsBecomeGeoEventsAndTheLastLocation() throws Exception {
    MOCA.LibContext ctx = initWithLocation();
    assertTrue(ctx.switchboard().geoTracking().isRunning());
    move(at(57.64911, 10.40744));
    JSONObject geo = uploaded("type", "_geo").get(0);
    assertEquals(57.64911, geo.getDouble("geo_latitude"), 1e-9);
    assertEquals(10.40744, geo.getDouble("geo_longitude"), 1e-9);
    assertEquals(12, geo.getDouble("geo_altitude"), 1e-9);
    assertEquals(5, geo.getDouble("geo_accuracy"), 1e-9);
    assertEquals(1.5, geo.getDouble("geo_speed"), 1e-9);
    assertEquals("u4pruydqq", geo.getString("geo_hash"));
    assertEquals(57.64911, ctx.getInstance().getLastLocation().getLatitude(), 1e-9);

    // A later event carries the geohash of the last location too, as this tag event shows.
    MOCA.getInstance().addTag("seen");
    assertEquals("u4pruydqq", uploaded("type", "_tag").get(0).getString("geo_hash"));

    // With GPS disabled and only a network last-known fix set, the SDK is expected to take that
    // fix as its last location once the looper runs.
    shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(41.50, 2.20));
    shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    idle();
    assertEquals(41.50, ctx.getInstance().getLastLocation().getLatitude(), 1e-9);

    // A broadcast to MOCACoreReceiver with the fix under this extra key also replaces the last
    // location.
    app.sendBroadcast(new Intent(MOCACoreReceiver.LOCATION).setPackage(app.getPackageName())
        .putExtra("com.google.android.location.LOCATION", at(41.60, 2.30)));
    idle();
    assertEquals(41.60, ctx.getInstance().getLastLocation().getLatitude(), 1e-9);
  }

  @Test
  public void crossingAPlaceGeofenceTracksEnterAndExit() throws Exception {
    MOCA.LibContext ctx = initWithLocation();
    ctx.getProximityManager().fetchAsync(null);
    idle();
    // The second fix is 0.015 degrees of latitude, about 1.7 km, north of the first, so the test
    // expects one enter into place-1 and then one exit.
    move(at(41.3851, 2.1735));
    move(at(41.40, 2.17));
    List<JSONObject> proximity = uploaded("type", "_proximity");
    assertEquals(2, proximity.size());
    assertEquals("enter", proximity.get(0).getString("verb"));
    assertEquals("place-1", proximity.get(0).getString("place"));
    assertEquals("exit", proximity.get(1).getString("verb"));
  }

  @Test
  public void backgroundStopsUpdatesUnlessBackgroundLocationIsEnabled() {
    MOCA.LibContext ctx = initWithLocation();
    ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
    // With the default meta-data, stopping the only activity leaves tracking running, and turning
    // tracking off removes every location listener.
    activity.pause().stop();
    assertTrue(ctx.switchboard().geoTracking().isRunning());
    MOCA.setGeoTrackingEnabled(false);
    assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    MOCA.shutdown();

    // With background location off, tracking runs while an activity is started and stops once that
    // activity is stopped.
    meta.putBoolean("moca.BACKGROUND_LOCATION_ENABLED", false);
    ctx = init();
    MOCA.setGeoTrackingEnabled(true);
    activity = Robolectric.buildActivity(Activity.class).setup();
    assertTrue(ctx.switchboard().geoTracking().isRunning());
    activity.pause().stop();
    assertFalse(ctx.switchboard().geoTracking().isRunning());
  }
}
