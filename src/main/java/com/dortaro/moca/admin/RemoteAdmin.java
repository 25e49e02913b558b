package com.dortaro.moca.admin;

import android.content.Intent;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCACoreReceiver;
import com.dortaro.moca.services.SyncService;
import com.dortaro.moca.utils.MLog;

/**
 * Runs the commands that the MOCA cloud sends by push.
 */
public class RemoteAdmin {

  private final MOCA.LibContext _ctx;

  private RemoteAdmin(MOCA.LibContext ctx) {
    _ctx = ctx;
  }

  public static RemoteAdmin getInstance(MOCA.LibContext ctx) {
    return new RemoteAdmin(ctx);
  }

  /**
   * "sync" fetches the proximity data and "upload" uploads the queued events and the instance;
   * anything else is ignored.
   */
  public void executeCommand(String command) {
    String action = "sync".equals(command) ? MOCACoreReceiver.ACTION_SYNC
        : "upload".equals(command) ? MOCACoreReceiver.ACTION_UPLOAD : null;
    if (action == null) {
      MLog.w("Ignoring unknown remote command " + command);
      return;
    }
    MLog.d("Remote command " + command);
    SyncService.startServiceWithWakeLock(_ctx.getApplication(), new Intent(action));
  }
}
