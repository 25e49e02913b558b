package com.dortaro.moca.proximity;

import com.dortaro.moca.MOCABeacon;
import com.dortaro.moca.MOCAProximity;
import com.dortaro.moca.MOCARegionState;
import com.dortaro.moca.MOCAZone;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.UUID;

/**
 * A known beacon with its ranging state.
 */
public class Beacon implements MOCABeacon {

  /**
   * One advertisement of the beacon: its signal strength and calibrated tx power at 1 m, in dBm.
   */
  public static class Reading {
    final int rssi;
    final int txPower;

    public Reading(int rssi, int txPower) {
      this.rssi = rssi;
      this.txPower = txPower;
    }
  }

  private final String _id;
  private final String _name;
  private final UUID _uuid;
  private final int _major;
  private final int _minor;
  private final Zone _zone;

  private int _rssi;
  private double _accuracy = -1;
  private double _previousAccuracy = -1;
  private MOCAProximity _proximity = MOCAProximity.Unknown;
  private MOCAProximity _previousProximity = MOCAProximity.Unknown;
  private MOCARegionState _state = MOCARegionState.Unknown;
  private Date _stateTime;

  Beacon(JSONObject json, Zone zone) throws JSONException {
    _id = json.getString("id");
    _name = json.optString("name");
    _uuid = UUID.fromString(json.getString("uuid"));
    _major = json.getInt("major");
    _minor = json.getInt("minor");
    _zone = zone;
  }

  @Override public String getId() { return _id; }
  @Override public String getName() { return _name; }
  @Override public UUID getProximityUUID() { return _uuid; }
  @Override public int getMajor() { return _major; }
  @Override public int getMinor() { return _minor; }
  @Override public synchronized int getRssi() { return _rssi; }
  @Override public synchronized double getAccuracy() { return _accuracy; }
  @Override public synchronized MOCAProximity getProximity() { return _proximity; }
  @Override public synchronized MOCAProximity getPreviousProximity() { return _previousProximity; }
  @Override public synchronized double getPreviousAccuracy() { return _previousAccuracy; }
  @Override public synchronized MOCARegionState getState() { return _state; }
  @Override public synchronized Date getCurrentStateTime() { return _stateTime; }
  @Override public MOCAZone getZone() { return _zone; }

  public String getZoneId() {
    return _zone != null ? _zone.getId() : null;
  }

  public String getPlaceId() {
    return _zone != null && _zone.getPlace() != null ? _zone.getPlace().getId() : null;
  }

  /**
   * Takes the ranging state of the same beacon in the data fetched before.
   */
  synchronized void takeState(Beacon old) {
    synchronized (old) {
      _rssi = old._rssi;
      _accuracy = old._accuracy;
      _previousAccuracy = old._previousAccuracy;
      _proximity = old._proximity;
      _previousProximity = old._previousProximity;
      _state = old._state;
      _stateTime = old._stateTime;
    }
  }

  /**
   * The current proximity becomes the previous one and the reading sets the new one; null means
   * no signal. The region state follows.
   */
  public synchronized void updateState(Reading reading) {
    _previousProximity = _proximity;
    _previousAccuracy = _accuracy;
    if (reading == null) {
      _accuracy = -1;
      _proximity = MOCAProximity.Unknown;
    } else {
      _rssi = reading.rssi;
      // Log-distance path loss in free space: the signal falls by 20 dB per tenfold distance.
      _accuracy = Math.pow(10, (reading.txPower - reading.rssi) / 20.0);
      _proximity = _accuracy < 0.5 ? MOCAProximity.Immediate
          : _accuracy < 4 ? MOCAProximity.Near : MOCAProximity.Far;
    }
    MOCARegionState state = reading != null ? MOCARegionState.Inside : MOCARegionState.Outside;
    if (state != _state) {
      _state = state;
      _stateTime = new Date();
    }
  }
}
