package com.dortaro.moca;

/**
 * Proximity of a beacon to the device. The ordinal is tracked.
 */
public enum MOCAProximity {
  Unknown, Immediate, Near, Far
}
