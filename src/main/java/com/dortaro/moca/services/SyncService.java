/*
 * Handles wakeful sync intents on IntentService's worker thread. startServiceWithWakeLock forwards
 * only the action, and onHandleIntent dispatches it either to a proximity data fetch or to uploads
 * of the queued events and the instance. The wake lock is released once onHandleIntent returns,
 * after those calls are started.
 */
package com.dortaro.moca.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCACoreReceiver;
import com.dortaro.moca.utils.MLog;

/**
 * Uploads the queued events and the instance, or fetches the proximity data, in the background.
 */
public class SyncService extends IntentService {

  public SyncService() {
    super("SyncService");
  }

  /**
   * Starts the service with the intent's action, holding a wake lock until it is done.
   */
  public static void startServiceWithWakeLock(Context context, Intent intent) {
    // Only the action is copied; extras of the incoming intent are dropped.
    Intent service = new Intent(context, SyncService.class).setAction(intent.getAction());
    WakefulBroadcastReceiver.startWakefulService(context, service);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    try {
      // A sync arriving before the library is set up is dropped, not retried.
      if (!MOCA.initialized()) {
        MLog.w("MOCA is not initialized. Ignore sync intent.");
        return;
      }
      MOCA.LibContext ctx = MOCA.shared();
      // A null intent gives a null action, which ends in the unsupported branch.
      String action = intent != null ? intent.getAction() : null;
      if (MOCACoreReceiver.ACTION_SYNC.equals(action)) {
        ctx.getProximityManager().fetchAsync(null);
      } else if (MOCACoreReceiver.ACTION_UPLOAD.equals(action)
          || MOCACoreReceiver.ACTION_POWER_CONNECTED.equals(action)) {
        ctx.getStorageManager().uploadAsync();
        ctx.getInstance().uploadAsync();
      } else {
        MLog.w("Unsupported sync action " + action);
      }
    } catch (Exception ex) {
      // Exceptions are logged and swallowed so the service keeps handling later intents.
      MLog.e("SyncService handle intent failed", ex);
    } finally {
      // Releases the wake lock taken by startWakefulService on every path, including the early
      // return.
      WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
  }
}
