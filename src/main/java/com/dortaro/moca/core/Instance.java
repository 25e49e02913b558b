/*
 * Holds the identity and counters of this installation (id, birth date, session and push numbers,
 * tags, properties, user, segments and the device Profile) and keeps them in private preferences
 * as one JSON string. The private constructor leaves id and birth date unset, so instances come
 * only from getOrCreateInstance, which loads or creates them. Mutators change state under the
 * object's lock, then call persist, which snapshots everything through the synchronized toJson;
 * several also report the change to the tracker. save and uploadAsync PUT the snapshot off the
 * main thread and replace the segments with the cloud's answer.
 */
package com.dortaro.moca.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCACallback;
import com.dortaro.moca.MOCAInstance;
import com.dortaro.moca.MOCATag;
import com.dortaro.moca.MOCAUser;
import com.dortaro.moca.utils.MLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The MOCA instance of this app installation, persisted in the app's preferences and uploaded to
 * the MOCA cloud.
 */
public class Instance implements MOCAInstance {

  /**
   * A preferences file of its own, apart from the app's default preferences, holding the whole
   * instance under the single key below.
   */
  private static final String PREFS_NAME = "com.dortaro.moca.instance";
  private static final String PREFS_KEY = "instance";

  private final MOCA.LibContext _ctx;
  private String _id;
  private Date _birthDay;
  private long _sessionNumber;
  private long _lastSessionLength;
  private int _pushNumber;
  /**
   * True only for an instance created in this process; toJson does not write it, so a reloaded
   * instance reports 0 for IS_NEW_INSTANCE.
   */
  private boolean _isNew;
  private User _user;
  private final Profile _profile = new Profile();
  private final Map<String, Double> _tags = new HashMap<>();
  private final Map<String, Object> _properties = new HashMap<>();
  /**
   * Replaced as a whole after each upload rather than edited, and copied on read.
   */
  private List<String> _segments = new ArrayList<>();

  private Instance(MOCA.LibContext ctx) {
    _ctx = ctx;
  }

  /**
   * Loads the persisted instance, or creates and persists a new one.
   */
  public static Instance getOrCreateInstance(MOCA.LibContext ctx) {
    Instance instance = new Instance(ctx);
    // A missing key on first run and unreadable JSON both fall through to creating a new instance.
    String stored = instance.prefs().getString(PREFS_KEY, null);
    if (stored != null) {
      try {
        instance.fromJson(new JSONObject(stored));
        return instance;
      } catch (JSONException e) {
        MLog.w("Stored MOCA instance is unreadable, creating a new one");
      }
    }
    // A random UUID and the current time become the identity; persisting at once keeps the same id
    // on the next start.
    instance._id = UUID.randomUUID().toString();
    instance._birthDay = new Date();
    instance._isNew = true;
    instance.persist();
    return instance;
  }

  @Override public String getId() { return _id; }
  @Override public Date getBirthDay() { return _birthDay; }
  @Override public synchronized long getSessionNumber() { return _sessionNumber; }
  @Override public synchronized MOCAUser getUser() { return _user; }
  /**
   * Returns a copy, so callers cannot change the list that an upload replaces.
   */
  @Override public synchronized List<String> getSegments() { return new ArrayList<>(_segments); }
  public Profile getProfile() { return _profile; }
  public Location getLastLocation() { return _profile.getLastLocation(); }

  public void setLastLocation(Location location) {
    _profile.setLastLocation(location);
    persist();
  }

  /**
   * @return true when the token differs from the stored one.
   */
  public boolean setPushToken(String token) {
    String old = _profile.getPushToken();
    // Null-safe comparison: null against null, or equal strings, count as unchanged and skip the
    // write.
    if (token == null ? old == null : token.equals(old)) {
      return false;
    }
    _profile.setPushToken(token);
    persist();
    return true;
  }

  /**
   * @return the number of the next notification.
   */
  public synchronized Integer addPushDisplayed() {
    // Numbers start at 1, because the counter is incremented before it is returned; it is saved
    // each time, so it keeps growing across restarts.
    _pushNumber++;
    persist();
    return _pushNumber;
  }

  public void beginSession() {
    // Only the counter change is locked; persist takes the lock again inside toJson, so the
    // snapshot it writes includes this change.
    synchronized (this) {
      _sessionNumber++;
    }
    persist();
    _ctx.getTracker().trackStartFirstSession();
  }

  public void endSessionWithLength(long seconds) {
    synchronized (this) {
      _lastSessionLength = seconds;
    }
    persist();
    _ctx.getTracker().trackEndSession();
  }

  @Override
  public synchronized Set<MOCATag> getTags() {
    Set<MOCATag> tags = new HashSet<>();
    for (final Map.Entry<String, Double> tag : _tags.entrySet()) {
      tags.add(new MOCATag() {
        public String getName() { return tag.getKey(); }
        public Double getValue() { return tag.getValue(); }
      });
    }
    return tags;
  }

  @Override public synchronized boolean containsTag(String name) { return _tags.containsKey(name); }
  @Override public synchronized Double getTagValue(String name) { return _tags.get(name); }

  /**
   * Adds 1 to the tag's value.
   */
  @Override
  public void addTag(String name) {
    // A missing tag starts at 1; otherwise the value grows by one, e.g. 2.0 becomes 3.0.
    Double old = getTagValue(name);
    setTag(name, old != null ? old + 1 : 1);
  }

  /**
   * Sets the tag to the number the value holds.
   */
  @Override
  public void addTag(String name, String value) {
    // The string must parse as a double; null or non-numeric text throws from Double.parseDouble
    // before anything changes.
    setTag(name, Double.parseDouble(value));
  }

  private void setTag(String name, double value) {
    Double old;
    synchronized (this) {
      // put returns the previous value, which the delta needs: e.g. 2 then 5 is tracked as value 5
      // with delta 3, and a new tag's delta equals its value.
      old = _tags.put(name, value);
    }
    persist();
    _ctx.getTracker().trackTag(name, null, value, value - (old != null ? old : 0));
  }

  @Override public synchronized Object getProperty(String key) { return _properties.get(key); }

  @Override
  public void setProperty(String key, Object value) {
    synchronized (this) {
      _properties.put(key, value);
    }
    persist();
  }

  @Override
  public MOCAUser login(String userid) {
    User user = new User(userid);
    synchronized (this) {
      _user = user;
    }
    persist();
    _ctx.getTracker().trackUserLogin(user);
    return user;
  }

  @Override
  public void save(final MOCACallback<MOCAInstance> callback) {
    // The upload runs on the serial background executor; the callback, which may be null, gets the
    // instance or the MOCAException on the main thread.
    StorageManager.runAsync(new Callable<MOCAInstance>() {
      public MOCAInstance call() throws Exception {
        upload();
        return Instance.this;
      }
    }, callback);
  }

  /**
   * Uploads the instance in the background.
   */
  public void uploadAsync() {
    save(null);
  }

  /**
   * Sends the instance to the cloud and keeps the segments of its answer.
   */
  private void upload() throws JSONException {
    // send throws a MOCAException without a connection or on an HTTP error, and the segments are
    // then left unchanged.
    String answer = _ctx.getStorageManager().send("PUT", "/instances/" + _id, toJson().toString());
    // An answer without a segments array clears the segments, since the loop then adds nothing.
    JSONArray segments = new JSONObject(answer).optJSONArray("segments");
    List<String> list = new ArrayList<>();
    for (int i = 0; segments != null && i < segments.length(); i++) {
      list.add(segments.getString(i));
    }
    synchronized (this) {
      _segments = list;
    }
    persist();
    MLog.d("Instance uploaded, segments %s", list);
  }

  /**
   * @return the device values of the given fields; those without a value are left out.
   */
  public Map<Dimension, Object> getPropertiesForKeys(Dimension[] keys) {
    // Each field is asked for its device value and nulls are left out, so an event only gets
    // fields known below; VERB, for example, maps to nothing.
    Map<Dimension, Object> properties = new HashMap<>();
    for (Dimension key : keys) {
      Object value = getDeviceValue(key);
      if (value != null) {
        properties.put(key, value);
      }
    }
    return properties;
  }

  private Object getDeviceValue(Dimension key) {
    switch (key) {
      case SESSION_LENGTH: return _lastSessionLength;
      case LANG: return Locale.getDefault().getLanguage();
      case COUNTRY: return Locale.getDefault().getCountry();
      case DEVICE_TYPE: return "android";
      case DEVICE_MODEL: return Build.MODEL;
      case DEVICE_NAME: return Build.DEVICE;
      case OS: return "Android";
      case OS_VERSION: return Build.VERSION.RELEASE;
      case MOCA_VERSION: return MOCA.getVersion();
      case IS_NEW_INSTANCE: return _isNew ? 1 : 0;
      case PUSH_STATUS: return _profile.getPushToken() != null ? 1 : 0;
      case LOCATION_STATUS:
        // 1 only when a switchboard exists and its geo tracking reports running; otherwise 0.
        return _ctx.switchboard() != null && _ctx.switchboard().geoTracking().isRunning() ? 1 : 0;
      case CARRIER:
        TelephonyManager tm = (TelephonyManager) _ctx.getApplication()
            .getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getNetworkOperatorName() : null;
      default: return null;
    }
  }

  private SharedPreferences prefs() {
    return _ctx.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Writes the instance to the app's preferences.
   */
  public void persist() {
    try {
      // apply writes the preferences in the background, so this does not block the calling thread.
      prefs().edit().putString(PREFS_KEY, toJson().toString()).apply();
    } catch (JSONException e) {
      MLog.e("Saving MOCA instance failed", e);
    }
  }

  /**
   * Synchronized so the snapshot is taken while no mutator holds the lock; the birth date is
   * stored as epoch milliseconds.
   */
  private synchronized JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("id", _id);
    json.put("birthDay", _birthDay.getTime());
    json.put("sessionNumber", _sessionNumber);
    json.put("lastSessionLength", _lastSessionLength);
    json.put("pushNumber", _pushNumber);
    json.put("tags", new JSONObject((Map) _tags));
    json.put("properties", new JSONObject(_properties));
    json.put("segments", new JSONArray(_segments));
    // A null user makes JSONObject.put remove the key, which fromJson then reads back as no user.
    json.put("user", _user != null ? _user.getId() : null);
    json.put("profile", _profile.toJson());
    return json;
  }

  /**
   * Called only on a freshly constructed object, so the collections it fills start empty.
   */
  private synchronized void fromJson(JSONObject json) throws JSONException {
    _id = json.getString("id");
    _birthDay = new Date(json.getLong("birthDay"));
    // Counters missing from the JSON default to 0, while a missing id, birthDay, tags, properties,
    // segments or profile throws JSONException, which getOrCreateInstance answers by creating a
    // new instance.
    _sessionNumber = json.optLong("sessionNumber");
    _lastSessionLength = json.optLong("lastSessionLength");
    _pushNumber = json.optInt("pushNumber");
    JSONObject tags = json.getJSONObject("tags");
    for (Iterator<String> it = tags.keys(); it.hasNext(); ) {
      String name = it.next();
      _tags.put(name, tags.getDouble(name));
    }
    JSONObject properties = json.getJSONObject("properties");
    for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
      String name = it.next();
      _properties.put(name, properties.get(name));
    }
    JSONArray segments = json.getJSONArray("segments");
    for (int i = 0; i < segments.length(); i++) {
      _segments.add(segments.getString(i));
    }
    String user = json.optString("user", null);
    _user = user != null ? new User(user) : null;
    _profile.fromJson(json.getJSONObject("profile"));
  }
}
