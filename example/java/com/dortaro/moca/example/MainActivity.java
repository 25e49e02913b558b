package com.dortaro.moca.example;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.alnefen.ad.AdManager;

/**
 * The example app's only screen, with an ad banner.
 */
public class MainActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView text = new TextView(this);
    text.setText("MOCA example");
    setContentView(text);

    // The ad service's ids and a banner docked at the bottom, as the app's settings give them.
    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("st_appId", "demo-app")
        .putString("st_banner_pos_id", "demo-banner").putBoolean("st_is_vm", false).apply();
    AdManager.init(this).initBannerAd(true);
  }
}
