package com.dortaro.moca.proximity.trigger;

import com.dortaro.moca.proximity.helpers.Resolver;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A condition that fires an experience's action.
 */
public abstract class BaseTrigger {

  public abstract String getCaption();

  public abstract boolean evaluateWithTime(Date time);

  public abstract TriggerSource getSource();

  /**
   * Builds the trigger of a type: "enterBeacon" or "exitBeacon".
   *
   * @throws JSONException on another type, or when the beacon is unknown.
   */
  public static BaseTrigger fromJson(JSONObject json, Resolver resolver) throws JSONException {
    final String type = json.getString("type");
    if ("enterBeacon".equals(type)) {
      return new EnterBeaconTrigger(json, resolver);
    } else if ("exitBeacon".equals(type)) {
      return new ExitBeaconTrigger(json, resolver);
    }
    throw new JSONException("Unknown trigger type " + type);
  }
}
