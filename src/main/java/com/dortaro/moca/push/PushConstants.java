package com.dortaro.moca.push;

/**
 * Marks the push classes.
 */
public interface PushConstants {
}
