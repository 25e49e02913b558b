package com.dortaro.moca.example;

import android.app.Application;

import com.dortaro.moca.MOCA;

/**
 * The example app: it starts the MOCA SDK, configured by its manifest meta-data.
 */
public class ExampleApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    MOCA.initializeSDK(this);
  }
}
