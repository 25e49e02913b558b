package com.dortaro.moca.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The example app's only screen.
 */
public class MainActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView text = new TextView(this);
    text.setText("MOCA example");
    setContentView(text);
  }
}
