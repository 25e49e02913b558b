package com.dortaro.moca.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The host of the example app under Robolectric, in the place of a device: it installs the app,
 * granting the permissions its manifest asks for, starts it, brings its activity to the foreground,
 * then sends it to the background. The SDK's log goes to stdout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleHost.InstalledApplication.class)
public class ExampleHost {

  /** The example app as installed on the host, with its permissions granted. */
  public static class InstalledApplication extends ExampleApplication {
    @Override
    public void onCreate() {
      shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
          Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
      super.onCreate();
    }
  }

  @Test
  public void run() throws InterruptedException {
    System.out.println("== the app's activity comes to the foreground");
    ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
    settle();
    System.out.println("== on screen: " + describe(activity.get().getWindow().getDecorView()));
    System.out.println("== the app goes to the background");
    activity.pause().stop();
    settle();
    activity.destroy();
  }

  /** The views on screen, with their text. */
  private static String describe(View view) {
    String text = view instanceof TextView ? "(\"" + ((TextView) view).getText() + "\")" : "";
    StringBuilder views = new StringBuilder(view.getClass().getSimpleName() + text);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      views.append(" [");
      for (int i = 0; i < group.getChildCount(); i++) {
        views.append(i > 0 ? ", " : "").append(describe(group.getChildAt(i)));
      }
      views.append("]");
    }
    return views.toString();
  }

  /** Lets the SDK's background work finish and runs what it posts to the main thread. */
  private static void settle() throws InterruptedException {
    for (int i = 0; i < 10; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
