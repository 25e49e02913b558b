package com.dortaro.moca;

/**
 * Log levels of the MOCA library, from the most to the least verbose.
 */
public enum MOCALogLevel {
  Verbose, Debug, Info, Warning, Error
}
