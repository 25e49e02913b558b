/*
 * Checks the proximity side of the SDK. It fetches beacon and experience data from the stubbed
 * cloud and ranges simulated iBeacon advertisements into proximity changes, enter, exit and
 * sighting events, and trigger notifications. It fires each action type while an activity is in
 * the foreground, and it rejects experience JSON that names an unknown trigger type or beacon.
 * Advertisements are pushed straight into the registered BLE scan callbacks, and the main looper's
 * clock is advanced so the SDK's ranging timers run.
 */
package com.dortaro.moca.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAProximity;
import com.dortaro.moca.SdkTestCase;
import com.dortaro.moca.proximity.action.CustomAction;
import com.dortaro.moca.ui.WebPageActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

public class ProximityTest extends SdkTestCase {

  /** Hands the running scan an iBeacon advertisement of the beacon with that minor. */
  private void advertise(int minor, int rssi) {
    // The buffer holds a 6-byte header, the 16-byte UUID, major 100, the given minor and one
    // signed byte: 6 + 16 + 2 + 2 + 1 = 27, so array() is exactly the record.
    UUID uuid = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");
    ByteBuffer ad = ByteBuffer.allocate(27).put(new byte[] { 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15 })
        .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
        .putShort((short) 100).putShort((short) minor).put((byte) -59);
    BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    ScanResult result = new ScanResult(
        adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(ad.array()), rssi, 0);
    // Every callback the shadow scanner holds gets the result, so nothing happens unless a scan
    // has been started.
    for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
      callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
    }
  }

  @Test
  public void fetchGivesData() {
    init();
    // The fetch result comes back through outcome, and the test expects two beacons and three
    // experiences in it, with beacon-2 in zone-1 and place-1.
    ProximityData data = (ProximityData) outcome(MOCA::performFetchWithCallback);
    assertEquals(2, data.getBeacons().size());
    assertEquals(3, data.getExperiences().size());
    assertEquals("zone-1", ((Beacon) data.getBeaconById("beacon-2")).getZoneId());
    assertEquals("place-1", ((Beacon) data.getBeaconById("beacon-2")).getPlaceId());
    // The shared context's proximity manager and the public proximity service must be one object.
    assertSame(MOCA.shared().getProximityManager(), MOCA.getProximityService());
  }

  @Test
  public void rangingTracksSightingsAndFiresTriggersOnce() throws Exception {
    // Bluetooth permissions, the LE feature and an enabled adapter are set up before init, and the
    // test then expects proximity to be running.
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
    MOCA.LibContext ctx = init();
    assertTrue(ctx.switchboard().proximity().isRunning());
    // After idling, the fetched data is expected to hold beacon-1.
    idle();
    Beacon door = (Beacon) ctx.getProximityManager().getData().getBeaconById("beacon-1");

    advertise(1, -65);
    // After one second on the main looper, RSSI -65 makes beacon-1 Near, one enter event carries
    // Near's ordinal, and one notification shows the welcome text.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(MOCAProximity.Near, door.getProximity());
    assertEquals(1, uploaded("verb", "enter").size());
    assertEquals(MOCAProximity.Near.ordinal(), uploaded("verb", "enter").get(0).getInt("proximity"));
    assertEquals(1, notifications().size());
    assertEquals("Welcome! Tap to see today's offers.", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

    // The refetch replaces the data, so beacon-1 is looked up again. The stronger signal of -50
    // makes it Immediate, with no second enter event and no second notification.
    outcome(MOCA::performFetchWithCallback);
    door = (Beacon) ctx.getProximityManager().getData().getBeaconById("beacon-1");
    advertise(1, -50);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(MOCAProximity.Immediate, door.getProximity());
    assertEquals(1, notifications().size());
    assertEquals(1, uploaded("verb", "enter").size());

    // With no advertisement for 12 seconds, the beacon drops to Unknown, exit and sighting events
    // are uploaded, and a second notification appears. Another 12 seconds add none, so each
    // trigger fires only once.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
    assertEquals(MOCAProximity.Unknown, door.getProximity());
    assertEquals(1, uploaded("verb", "exit").size());
    assertEquals(1, uploaded("verb", "sighting").get(0).getLong("visit_dwell_time"));
    assertEquals(2, notifications().size());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
    assertEquals(2, notifications().size());

    MOCA.setProximityEnabled(false);
    assertFalse(ctx.switchboard().proximity().isRunning());
  }

  @Test
  public void actionsShowTheirContentInForeground() throws Exception {
    MOCA.LibContext ctx = init();
    outcome(MOCA::performFetchWithCallback);
    // An activity is started so the app is in the foreground, and clearing the started activities
    // leaves only what the actions open.
    Robolectric.buildActivity(Activity.class).setup();
    shadowOf(app).clearNextStartedActivities();
    List<Experience> experiences = ctx.getProximityManager().getData().getExperiences();
    // Experiences 0 and 1 start WebPageActivity with a URL and with embedded HTML. Experience 2
    // broadcasts ACTION_CUSTOM with its content.
    experiences.get(0).getAction().fire();
    Intent url = shadowOf(app).getNextStartedActivity();
    assertEquals(WebPageActivity.class.getName(), url.getComponent().getClassName());
    assertEquals("http://example.com/welcome", url.getStringExtra("com.dortaro.moca.ui.ACTION_URL"));
    experiences.get(1).getAction().fire();
    assertEquals("<h1>Thanks for visiting</h1>",
        shadowOf(app).getNextStartedActivity().getStringExtra("com.dortaro.moca.ui.ACTION_EMBEDDED_HTML"));
    experiences.get(2).getAction().fire();
    Intent custom = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
    assertEquals(CustomAction.ACTION_CUSTOM, custom.getAction());
    assertEquals("coupon:COUNTER10", custom.getStringExtra(CustomAction.EXTRA_CONTENT));

    // Each fire also uploads a display event. The first carries its campaign, experience, shown
    // URL, a displayed count of 1 and its beacon.
    List<JSONObject> displayed = uploaded("verb", "display");
    assertEquals(3, displayed.size());
    assertEquals("camp-1", displayed.get(0).getString("campaign"));
    assertEquals("exp-welcome", displayed.get(0).getString("experience"));
    assertEquals("http://example.com/welcome", displayed.get(0).getString("item"));
    assertEquals(1, displayed.get(0).getInt("displayed"));
    assertEquals("beacon-1", displayed.get(0).getString("beacon"));
  }

  @Test
  public void experienceWithUnknownTriggerOrBeaconIsInvalid() throws Exception {
    // Both triggers must fail: dwell is not an accepted type, and enterBeacon names a beacon
    // absent from data that has no beacons. The constructor must throw JSONException.
    for (String trigger : new String[] { "{\"type\":\"dwell\",\"beaconId\":\"b\"}", "{\"type\":\"enterBeacon\",\"beaconId\":\"none\"}" }) {
      try {
        new ProximityData(new JSONObject("{\"experiences\":[{\"id\":\"e\",\"trigger\":" + trigger
            + ",\"action\":{\"type\":\"custom\",\"content\":{}}}]}"));
        fail(trigger);
      } catch (JSONException expected) {
      }
    }
  }
}
