package com.dortaro.moca;

/**
 * Whether the device is inside or outside the signal range of a beacon.
 */
public enum MOCARegionState {
  Unknown, Inside, Outside
}
