package com.dortaro.moca;

import java.util.Date;
import java.util.UUID;

/**
 * Represents iBeacon metadata.
 */
public interface MOCABeacon {

  /**
   * @return A beacon unique id string.
   */
  String getId();

  /**
   * Returns the name, if any, associated with this beacon.
   *
   * @return A beacon name.
   */
  String getName();

  /**
   * Get beacon UUID.
   *
   * @return the UUID.
   */
  UUID getProximityUUID();

  /**
   * Beacon's major value.
   */
  int getMajor();

  /**
   * Beacon's minor value.
   */
  int getMinor();

  /**
   * Beacon's rssi value.
   */
  int getRssi();

  /**
   * Beacon's accuracy value.
   */
  double getAccuracy();

  /**
   * Beacon's proximity to device.
   */
  MOCAProximity getProximity();

  /**
   * Beacon's previous proximity value.
   */
  MOCAProximity getPreviousProximity();

  /**
   * Beacon's previous accuracy value.
   */
  double getPreviousAccuracy();

  /**
   * Returns the most current region state for this beacon.
   * @return the state.
   */
  MOCARegionState getState();

  /**
   * Returns the most most recent time the region transitioned to the current state.
   * @return a timestamp
   */
  Date getCurrentStateTime();

  /**
   * If the current ranged beacon is also represented as a zone, then that zone is returned by this
   * method. Otherwise, if this beacon is not represented as a zone, null is returned.
   *
   * @return the zone or null if this beacon is not represented as zone.
   */
  MOCAZone getZone();
}
