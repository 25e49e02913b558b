package com.dortaro.moca.proximity.trigger;

import com.dortaro.moca.MOCABeacon;
import com.dortaro.moca.MOCAProximity;
import com.dortaro.moca.proximity.helpers.Resolver;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A trigger that is evaluated as true when a user enters a beacon signal range.
 */
public class EnterBeaconTrigger extends BaseTrigger {

  private MOCABeacon _beacon;

  protected EnterBeaconTrigger(MOCABeacon beacon, MOCAProximity proximity)
  {
    // A trigger must always have a beacon, because getCaption() and evaluation dereference it.
    if (beacon == null)
      throw new IllegalArgumentException("beacon must not be null");
    _beacon = beacon;
  }

  protected EnterBeaconTrigger(JSONObject json, Resolver resolver) throws JSONException {
    final String id = json.getString("beaconId");
    // An id the resolver cannot find fails as JSONException, so no trigger is built without a
    // beacon.
    _beacon = resolver.getBeaconById(id);
    if (_beacon == null) {
      throw new JSONException("Missing beacon");
    }
  }

  /**
   * Get a general description of this trigger.
   * @return Description of this trigger
   */
  public String getCaption() {
    return String.format("when a user approaches '%s' beacon", _beacon.getName());
  }

  /**
   * Evaluate this trigger with a given time.
   * @param time Date used to evaluate this trigger.
   * @return True if this trigger is evaluated as true, false otherwise
   */
  public boolean evaluateWithTime(Date time) {
    final MOCAProximity prevState = _beacon.getPreviousProximity();
    final MOCAProximity curState = _beacon.getProximity();

    // Fires only on the move from Unknown to any known proximity. Moving between known states, for
    // example Near to Immediate, never fires. The time argument plays no part.
    return prevState == MOCAProximity.Unknown && curState != MOCAProximity.Unknown;
  }

  /**
   * Return the primary source object of the trigger.
   * @return The source object of this trigger
   */
  public TriggerSource getSource() {
    return new TriggerSource(_beacon);
  }
}
