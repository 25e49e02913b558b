package com.dortaro.moca.proximity;

/**
 * How an action was shown: while the app was in the foreground, or from the background through
 * a push notification.
 */
public enum Situation {
  Foreground, Background
}
