package com.dortaro.moca;

/**
 * A zone inside a place, covered by beacons.
 */
public interface MOCAZone {

  /**
   * @return the zone id.
   */
  String getId();

  /**
   * @return the place this zone belongs to.
   */
  MOCAPlace getPlace();
}
