/*
 * Checks that init schedules an upload alarm and a sync alarm, and that alarm and power broadcasts
 * reach SyncService through MOCACoreReceiver. There they upload tracked events and the instance,
 * or fetch proximity data. broadcast runs the resulting SyncService start on the test thread and
 * returns its intent.
 */
package com.dortaro.moca.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCACoreReceiver;
import com.dortaro.moca.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class SyncServiceTest extends SdkTestCase {

  /** Broadcasts the action and runs the SyncService start that reaches MOCACoreReceiver. */
  private Intent broadcast(String action) {
    app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
    idle();
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
    new SyncService().onHandleIntent(started);
    return started;
  }

  @Test
  public void alarmsAndPowerReachSyncServiceWhichUploadsOrFetches() {
    MOCA.LibContext ctx = init();
    List<ShadowAlarmManager.ScheduledAlarm> alarms =
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    // Init is expected to schedule two alarms: the first for uploads, repeating at the configured
    // interval, and the second for sync.
    assertEquals(2, alarms.size());
    assertEquals(MOCACoreReceiver.ACTION_UPLOAD, shadowOf(alarms.get(0).operation).getSavedIntent().getAction());
    assertEquals(ctx.getConfig().getEventUploadIntervalMs(), alarms.get(0).getIntervalMs());
    assertEquals(MOCACoreReceiver.ACTION_SYNC, shadowOf(alarms.get(1).operation).getSavedIntent().getAction());
    // Clearing the services started by init makes the next started service come from the broadcast
    // under test.
    shadowOf(app).clearStartedServices();

    MOCA.track("first");
    broadcast(MOCACoreReceiver.ACTION_UPLOAD);
    assertEquals(1, cloud.getEvents().size());
    assertTrue(cloud.getInstances().containsKey(ctx.getInstance().getId()));

    MOCA.track("second");
    // The power broadcast reaches SyncService under the receiver's own action and uploads the
    // second event, for two in total.
    assertEquals(MOCACoreReceiver.ACTION_POWER_CONNECTED, broadcast(Intent.ACTION_POWER_CONNECTED).getAction());
    assertEquals(2, cloud.getEvents().size());

    broadcast(MOCACoreReceiver.ACTION_SYNC);
    assertNotNull(ctx.getProximityManager().getData());
  }
}
