package com.dortaro.moca;

/**
 * The MOCA proximity service, as handed out by {@link MOCA#getProximityService()}.
 */
public interface MOCAProximityService {
}
