/*
 * Checks event tracking end to end. Track calls append lines to the on-disk moca_events queue,
 * uploads send them and empty it, and sessions follow activity starts and stops. A zero disk
 * cache, no network or an uninitialized SDK each keep events from the cloud.
 */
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

import java.util.Collections;
import java.util.Locale;

public class TrackingTest extends SdkTestCase {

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
    // Each of the seven track overloads queues one line.
    assertEquals(7, queued().size());

    ctx.getStorageManager().uploadAsync();
    assertEquals(7, cloud.getEvents().size());
    assertTrue(queued().isEmpty());
    // Index 5 is the sixth call, "rated", carrying verb, category, item and value. Index 6 holds
    // the map under "custom".
    JSONObject rated = cloud.getEvents().get(5);
    assertEquals("_custom", rated.getString("type"));
    assertEquals("rated", rated.getString("verb"));
    assertEquals("sport", rated.getString("category"));
    assertEquals("shoes", rated.getString("item"));
    assertEquals(4, rated.getLong("value"));
    assertEquals("mail", cloud.getEvents().get(6).getJSONObject("custom").getString("network"));

    MOCA.setEventTrackingEnabled(false);
    // With the switch off, track returns false and writes nothing.
    assertFalse(MOCA.track("ignored"));
    assertTrue(queued().isEmpty());
  }

  @Test
  public void sessionRunsFromFirstActivityStartedToLastStopped() throws Exception {
    init();
    ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
    assertEquals(1, MOCA.getInstance().getSessionNumber());
    assertEquals(1, cloud.getInstances().get(MOCA.getInstance().getId()).getLong("sessionNumber"));
    assertEquals(Locale.getDefault().getCountry(), uploaded("type", "_start_session").get(0).getString("country"));

    // The pause lets the session reach a length of at least 1 before it ends.
    Thread.sleep(1100);
    ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
    MOCA.track("during");
    first.pause().stop();
    // The start event was flushed by the uploaded call above, so only "during" is queued. Stopping
    // one of two activities does not end the session.
    assertEquals(1, queued().size());

    // Stopping the last activity ends the session, empties the queue and leaves two alarms
    // scheduled.
    second.pause().stop();
    assertTrue(queued().isEmpty());
    assertTrue(uploaded("type", "_session").get(0).getLong("session_length") >= 1);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    assertEquals(2, alarms.getScheduledAlarms().size());
    MOCA.track("in background");
    // Starting an activity again opens session 2, and the queue is then empty, "in background"
    // included. Shutdown clears the alarms.
    Robolectric.buildActivity(Activity.class).setup();
    assertEquals(2, MOCA.getInstance().getSessionNumber());
    assertTrue(queued().isEmpty());
    MOCA.shutdown();
    assertTrue(alarms.getScheduledAlarms().isEmpty());
  }

  @Test
  public void eventBeyondDiskCacheIsRefused() throws Exception {
    // A 0 MB disk cache leaves no room, so track refuses the first event.
    meta.putInt("moca.CACHE_DISK_SIZE_IN_MB", 0);
    init();
    assertFalse(MOCA.track("too much"));
    assertTrue(queued().isEmpty());
  }

  @Test
  public void offlineUploadKeepsEvents() throws Exception {
    try {
      MOCA.track("early");
      fail();
    } catch (IllegalStateException expected) {
    }
    // Before init, track throws. With no active network, the upload leaves the event on disk and
    // nothing reaches the cloud.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    MOCA.LibContext ctx = init();
    MOCA.track("kept");
    ctx.getStorageManager().uploadAsync();
    assertEquals(1, queued().size());
    assertTrue(cloud.getEvents().isEmpty());
  }
}
