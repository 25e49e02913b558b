package com.dortaro.moca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TrackingTest extends SdkTestCase {

  private List<String> queued() throws Exception {
    File file = new File(app.getFilesDir(), "moca_events");
    return file.exists() ? Files.readAllLines(file.toPath()) : Collections.<String>emptyList();
  }

  private JSONObject lastEvent(String type) throws Exception {
    JSONObject found = null;
    for (JSONObject event : cloud.getEvents()) {
      if (type.equals(event.getString("type"))) found = event;
    }
    return found;
  }

  @Test
  public void trackQueuesEventsAndUploadSendsThem() throws Exception {
    MOCA.LibContext ctx = init();
    assertTrue(MOCA.track("opened"));
    assertTrue(MOCA.track("scored", 5));
    assertTrue(MOCA.track("viewed", "shoes"));
    assertTrue(MOCA.track("bought", "shoes", 2));
    assertTrue(MOCA.track("liked", "sport", "shoes"));
    assertTrue(MOCA.track("rated", "sport", "shoes", 4));
    assertTrue(MOCA.track("shared", Collections.<String, Object>singletonMap("network", "mail")));
    assertEquals(7, queued().size());

    ctx.getStorageManager().uploadAsync();
    assertEquals(7, cloud.getEvents().size());
    assertTrue(queued().isEmpty());
    JSONObject rated = cloud.getEvents().get(5);
    assertEquals("_custom", rated.getString("type"));
    assertEquals("rated", rated.getString("verb"));
    assertEquals("sport", rated.getString("category"));
    assertEquals("shoes", rated.getString("item"));
    assertEquals(4, rated.getLong("value"));
    assertEquals("mail", cloud.getEvents().get(6).getJSONObject("custom").getString("network"));

    MOCA.setEventTrackingEnabled(false);
    assertFalse(MOCA.track("ignored"));
    assertTrue(queued().isEmpty());
  }

  @Test
  public void sessionRunsFromFirstActivityStartedToLastStopped() throws Exception {
    init();
    ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
    assertEquals(1, MOCA.getInstance().getSessionNumber());
    assertEquals(1, cloud.getInstances().get(MOCA.getInstance().getId()).getLong("sessionNumber"));
    assertEquals(Locale.getDefault().getCountry(), lastEvent("_start_session").getString("country"));

    Thread.sleep(1100);
    ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
    MOCA.track("during");
    first.pause().stop();
    assertEquals(1, queued().size());

    second.pause().stop();
    assertTrue(lastEvent("_session").getLong("session_length") >= 1);
    assertTrue(queued().isEmpty());
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    assertEquals(2, alarms.getScheduledAlarms().size());
    MOCA.track("in background");
    Robolectric.buildActivity(Activity.class).setup();
    assertEquals(2, MOCA.getInstance().getSessionNumber());
    assertTrue(queued().isEmpty());
    MOCA.shutdown();
    assertTrue(alarms.getScheduledAlarms().isEmpty());
  }

  @Test
  public void eventBeyondDiskCacheIsRefused() throws Exception {
    meta.putInt("moca.CACHE_DISK_SIZE_IN_MB", 0);
    init();
    assertFalse(MOCA.track("too much"));
    assertTrue(queued().isEmpty());
  }

  @Test
  public void failedOrOfflineUploadKeepsEvents() throws Exception {
    try {
      MOCA.track("early");
      fail();
    } catch (IllegalStateException expected) {
    }
    meta.putString("moca.APP_SECRET", "wrong");
    MOCA.LibContext ctx = init();
    MOCA.track("kept");
    ctx.getStorageManager().uploadAsync();
    assertEquals(1, queued().size());

    MOCA.shutdown();
    meta.putString("moca.APP_SECRET", "secret");
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    ctx = init();
    ctx.getStorageManager().uploadAsync();
    assertEquals(1, queued().size());
    assertTrue(cloud.getEvents().isEmpty());
  }
}
