/*
 * Holds the device's push token, last known location and two push counters under the object's
 * lock, and converts them to and from the nested JSON that Instance persists and uploads. The
 * token and location setters are package-private, so they are changed through Instance, which
 * persists after each change. The public counters are changed here directly and are only saved by
 * the instance's next persist.
 */
package com.dortaro.moca.core;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SDK knows of the device: its push token, last location and push counters. Persisted
 * and uploaded with the instance.
 */
public class Profile {

  private String _pushToken;
  private Location _lastLocation;
  private long _pushDisplayed;
  private long _pushOpened;

  public synchronized String getPushToken() { return _pushToken; }
  synchronized void setPushToken(String token) { _pushToken = token; }
  public synchronized Location getLastLocation() { return _lastLocation; }
  synchronized void setLastLocation(Location location) { _lastLocation = location; }
  public synchronized void addPushDisplayed() { _pushDisplayed++; }
  public synchronized long getPushOpened() { return _pushOpened; }
  public synchronized void addPushOpened() { _pushOpened++; }

  synchronized JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("pushToken", _pushToken);
    json.put("pushDisplayed", _pushDisplayed);
    json.put("pushOpened", _pushOpened);
    // Without a location the key is left out, and fromJson then keeps the location null.
    if (_lastLocation != null) {
      // Only latitude, longitude, altitude, accuracy and time survive the round trip; accuracy is
      // widened from float for JSON.
      json.put("location", new JSONObject()
          .put("lat", _lastLocation.getLatitude())
          .put("lon", _lastLocation.getLongitude())
          .put("alt", _lastLocation.getAltitude())
          .put("accuracy", (double) _lastLocation.getAccuracy())
          .put("time", _lastLocation.getTime()));
    }
    return json;
  }

  synchronized void fromJson(JSONObject json) {
    _pushToken = json.optString("pushToken", null);
    _pushDisplayed = json.optLong("pushDisplayed");
    _pushOpened = json.optLong("pushOpened");
    JSONObject loc = json.optJSONObject("location");
    if (loc != null) {
      // The restored location gets the fixed provider name "moca" rather than the provider it came
      // from.
      _lastLocation = new Location("moca");
      _lastLocation.setLatitude(loc.optDouble("lat"));
      _lastLocation.setLongitude(loc.optDouble("lon"));
      _lastLocation.setAltitude(loc.optDouble("alt"));
      _lastLocation.setAccuracy((float) loc.optDouble("accuracy"));
      _lastLocation.setTime(loc.optLong("time"));
    }
  }
}
