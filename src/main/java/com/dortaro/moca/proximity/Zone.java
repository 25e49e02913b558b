/*
 * Links a zone id to its place, which is null when the data names no matching place; both are
 * fixed at construction.
 */
package com.dortaro.moca.proximity;

import com.dortaro.moca.MOCAPlace;
import com.dortaro.moca.MOCAZone;

/**
 * A zone inside a place.
 */
public class Zone implements MOCAZone {

  private final String _id;
  private final MOCAPlace _place;

  Zone(String id, MOCAPlace place) {
    _id = id;
    _place = place;
  }

  @Override public String getId() { return _id; }
  @Override public MOCAPlace getPlace() { return _place; }
}
