package com.dortaro.moca.core;

/**
 * Whether the application is in the foreground (Active), not yet started (Inactive) or in the
 * background. The ordinal is tracked.
 */
public enum ApplicationState {
  Active, Inactive, Background
}
