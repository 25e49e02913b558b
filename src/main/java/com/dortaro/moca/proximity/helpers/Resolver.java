package com.dortaro.moca.proximity.helpers;

import com.dortaro.moca.MOCABeacon;

/**
 * Finds the beacons that triggers refer to by id.
 */
public interface Resolver {

  /**
   * @return the beacon with that id, or null.
   */
  MOCABeacon getBeaconById(String id);
}
