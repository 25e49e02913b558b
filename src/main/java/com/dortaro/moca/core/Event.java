/*
 * Builds an event record in memory and turns it into the JSON that is queued and uploaded. The
 * timestamp is fixed when the event is created, not when it is sent, and the setters chain by
 * returning the same event. toJson writes the type, the timestamp, one key per field named by
 * Dimension.key(), and an optional nested custom object.
 */
package com.dortaro.moca.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A tracked event: its type, time, fields and custom properties.
 */
public class Event {

  private final String _type;
  private final long _timestamp;
  private final Map<Dimension, Object> _fields;
  private Map<String, Object> _customProperties;

  private Event(String type, Map<Dimension, Object> fields) {
    _type = type;
    _timestamp = System.currentTimeMillis();
    // A map passed to create is used as is, not copied, so the setters below write into the
    // caller's map; null gets a fresh empty map.
    _fields = fields != null ? fields : new HashMap<Dimension, Object>();
  }

  public static Event create(String type) {
    return new Event(type, null);
  }

  public static Event create(String type, Map<Dimension, Object> fields) {
    return new Event(type, fields);
  }

  public Event setVerb(String verb) {
    _fields.put(Dimension.VERB, verb);
    return this;
  }

  public Event setCategory(String category) {
    _fields.put(Dimension.CATEGORY, category);
    return this;
  }

  public Event setItem(String item) {
    _fields.put(Dimension.ITEM, item);
    return this;
  }

  public Event setValue(long value) {
    _fields.put(Dimension.VALUE, value);
    return this;
  }

  public Event setCustomProperties(Map<String, Object> properties) {
    _customProperties = properties;
    return this;
  }

  /**
   * @return the JSON form in which the event is stored and uploaded.
   */
  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("type", _type);
    json.put("timestamp", _timestamp);
    for (Map.Entry<Dimension, Object> field : _fields.entrySet()) {
      // Null values become JSONObject.NULL so the key still appears; putting a plain null would
      // remove it.
      json.put(field.getKey().key(), field.getValue() != null ? field.getValue() : JSONObject.NULL);
    }
    if (_customProperties != null) {
      json.put("custom", new JSONObject(_customProperties));
    }
    return json;
  }
}
