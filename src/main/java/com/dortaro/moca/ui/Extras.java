package com.dortaro.moca.ui;

/**
 * Names of the intent extras that the actions hand to WebPageActivity.
 */
public interface Extras {
  String ACTION_URL = "com.dortaro.moca.ui.ACTION_URL";
  String ACTION_EMBEDDED_HTML = "com.dortaro.moca.ui.ACTION_EMBEDDED_HTML";
}
