package com.dortaro.moca.proximity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCACallback;
import com.dortaro.moca.MOCAProximityService;
import com.dortaro.moca.core.StorageManager;
import com.dortaro.moca.location.GeoManager;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.utils.MLog;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Ranges the known beacons over Bluetooth LE, tracks their sightings and fires the experiences
 * whose triggers they meet.
 */
public class ProximityManager implements MOCAProximityService {

  /** Apple's company id, under which iBeacon advertisements carry their manufacturer data. */
  private static final int IBEACON_COMPANY_ID = 0x004C;
  private static final long PASS_INTERVAL_MS = 1000;
  /** A beacon unseen for this long is out of range. */
  private static final long BEACON_TIMEOUT_MS = 10000;

  private final MOCA.LibContext _ctx;
  private final Handler _handler = new Handler(Looper.getMainLooper());
  private volatile ProximityData _data;
  private ScanCallback _scanCallback;
  /** Readings received since the last pass, by beacon id. */
  private final Map<String, Beacon.Reading> _readings = new HashMap<>();
  /** Beacons in range: when each was last seen and when it came in range. */
  private final Map<Beacon, long[]> _inRange = new HashMap<>();
  /** The data whose beacons _inRange holds. */
  private ProximityData _rangedData;

  private final Runnable _pass = new Runnable() {
    public void run() {
      rangingPass();
      _handler.postDelayed(this, PASS_INTERVAL_MS);
    }
  };

  private ProximityManager(MOCA.LibContext ctx) {
    _ctx = ctx;
  }

  public static ProximityManager getInstance(MOCA.LibContext ctx) {
    return new ProximityManager(ctx);
  }

  /**
   * @return true when the device has Bluetooth LE.
   */
  public static boolean isProximityAvailable(Context context) {
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        && adapter(context) != null;
  }

  private static BluetoothAdapter adapter(Context context) {
    BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    return bm != null ? bm.getAdapter() : null;
  }

  public MOCAProximityService getService() {
    return this;
  }

  public ProximityData getData() {
    return _data;
  }

  public synchronized void start() {
    BluetoothLeScanner scanner = adapter(_ctx.getApplication()).getBluetoothLeScanner();
    if (scanner == null) {
      MLog.w("Bluetooth is off, proximity service not started");
      return;
    }
    _scanCallback = new ScanCallback() {
      @Override
      public void onScanResult(int callbackType, ScanResult result) {
        onAdvertisement(result);
      }
    };
    scanner.startScan(_scanCallback);
    _handler.postDelayed(_pass, PASS_INTERVAL_MS);
    if (_data == null) {
      fetchAsync(null);
    }
  }

  public synchronized void stop() {
    BluetoothLeScanner scanner = adapter(_ctx.getApplication()).getBluetoothLeScanner();
    if (scanner != null && _scanCallback != null) {
      scanner.stopScan(_scanCallback);
    }
    _scanCallback = null;
    _handler.removeCallbacks(_pass);
  }

  public synchronized boolean isRunning() {
    return _scanCallback != null;
  }

  /**
   * Matches an iBeacon advertisement to a known beacon by UUID, major and minor.
   */
  private void onAdvertisement(ScanResult result) {
    ScanRecord record = result.getScanRecord();
    byte[] data = record != null ? record.getManufacturerSpecificData(IBEACON_COMPANY_ID) : null;
    ProximityData proximityData = _data;
    // Type 0x02, length 0x15: a 16-byte UUID, major, minor and the tx power at 1 m.
    if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15 || proximityData == null) {
      return;
    }
    ByteBuffer buffer = ByteBuffer.wrap(data, 2, 21);
    UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
    int major = buffer.getShort() & 0xFFFF;
    int minor = buffer.getShort() & 0xFFFF;
    int txPower = buffer.get();
    for (Beacon beacon : proximityData.getBeacons()) {
      if (beacon.getProximityUUID().equals(uuid) && beacon.getMajor() == major && beacon.getMinor() == minor) {
        synchronized (_readings) {
          _readings.put(beacon.getId(), new Beacon.Reading(result.getRssi(), txPower));
        }
      }
    }
  }

  /**
   * Updates the beacons seen or lost since the last pass, tracks their sightings, then fires the
   * experiences whose triggers they meet.
   */
  private void rangingPass() {
    final long now = SystemClock.elapsedRealtime();
    final EventTracker tracker = _ctx.getTracker();
    final Set<Beacon> changed = new HashSet<>();
    final ProximityData data = _data;
    if (data != _rangedData) {
      keepRangingState(data);
    }
    synchronized (_readings) {
      for (Map.Entry<String, Beacon.Reading> reading : _readings.entrySet()) {
        Beacon beacon = (Beacon) data.getBeaconById(reading.getKey());
        if (beacon == null) {
          continue;
        }
        beacon.updateState(reading.getValue());
        long[] seen = _inRange.get(beacon);
        if (seen == null) {
          _inRange.put(beacon, new long[] { now, now });
          tracker.trackProximity("enter", beacon, beacon.getProximity());
        } else {
          seen[0] = now;
        }
        changed.add(beacon);
      }
      _readings.clear();
    }
    for (Iterator<Map.Entry<Beacon, long[]>> it = _inRange.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<Beacon, long[]> entry = it.next();
      long[] seen = entry.getValue();
      if (now - seen[0] > BEACON_TIMEOUT_MS) {
        Beacon beacon = entry.getKey();
        beacon.updateState(null);
        tracker.trackProximity("exit", beacon);
        tracker.trackEndProximitySighting(beacon, (seen[0] - seen[1]) / 1000.0);
        it.remove();
        changed.add(beacon);
      }
    }
    if (data == null || changed.isEmpty()) {
      return;
    }
    final Date time = new Date();
    for (Experience experience : data.getExperiences()) {
      if (changed.contains(experience.getTrigger().getSource().getBeacon())
          && experience.getTrigger().evaluateWithTime(time)) {
        MLog.d("Experience %s fires: %s", experience.getId(), experience.getTrigger().getCaption());
        experience.getAction().fire();
      }
    }
  }

  /**
   * Hands the state of the beacons in range on to the same beacons, by id, in new data, so a
   * refresh is not a new visit. A beacon the new data drops keeps its old object until it exits.
   */
  private void keepRangingState(ProximityData data) {
    Map<Beacon, long[]> inRange = new HashMap<>(_inRange);
    _inRange.clear();
    for (Map.Entry<Beacon, long[]> entry : inRange.entrySet()) {
      Beacon beacon = (Beacon) data.getBeaconById(entry.getKey().getId());
      if (beacon != null) {
        beacon.takeState(entry.getKey());
      }
      _inRange.put(beacon != null ? beacon : entry.getKey(), entry.getValue());
    }
    _rangedData = data;
  }

  /**
   * Fetches the proximity data from the cloud in the background and keeps it.
   */
  public void fetchAsync(final MOCACallback<ProximityData> callback) {
    StorageManager.runAsync(new Callable<ProximityData>() {
      public ProximityData call() throws Exception {
        String answer = _ctx.getStorageManager().send("GET", "/proximity", null);
        _data = new ProximityData(new JSONObject(answer));
        MLog.d("Proximity data fetched: %d beacons, %d experiences",
            _data.getBeacons().size(), _data.getExperiences().size());
        // The geofences follow the places of the new data.
        GeoManager geo = _ctx.getGeoManager();
        if (geo.isRunning()) {
          geo.start();
        }
        return _data;
      }
    }, callback);
  }

  /**
   * Shows the action of the known experience with that id: the tap on its local push.
   */
  public void handleActionFromPush(String actionId) {
    ProximityData data = _data;
    if (data != null) {
      for (Experience experience : data.getExperiences()) {
        if (experience.getId().equals(actionId)) {
          handleActionFromPush(experience.getAction());
          return;
        }
      }
    }
    MLog.w("Unknown action " + actionId);
  }

  public void handleActionFromPush(Action action) {
    action.display(Situation.Background);
  }

  /**
   * @return true when the instance is in the segment.
   */
  public boolean acceptSegment(String segment) {
    return _ctx.getInstance().getSegments().contains(segment);
  }
}
