package com.dortaro.moca.proximity.trigger;

import com.dortaro.moca.MOCABeacon;
import com.dortaro.moca.MOCAPlace;
import com.dortaro.moca.MOCAZone;

/**
 * What a trigger watches: a beacon, and through it a zone and a place.
 */
public class TriggerSource {

  private final MOCABeacon _beacon;

  public TriggerSource(MOCABeacon beacon) {
    _beacon = beacon;
  }

  public boolean hasBeacon() { return _beacon != null; }
  public MOCABeacon getBeacon() { return _beacon; }
  public boolean hasZone() { return getZone() != null; }
  public MOCAZone getZone() { return _beacon != null ? _beacon.getZone() : null; }
  public boolean hasPlace() { return getPlace() != null; }
  public MOCAPlace getPlace() { return getZone() != null ? getZone().getPlace() : null; }
}
