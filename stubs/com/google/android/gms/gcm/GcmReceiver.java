// Stand-in for Google Play services' GCM receiver, which a GCM app declares in its manifest: it
// hands each message to the app's service that declares the message's action, under a wake lock.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.List;

public class GcmReceiver extends WakefulBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Intent service = new Intent(intent.getAction()).setPackage(context.getPackageName());
    List<ResolveInfo> services = context.getPackageManager().queryIntentServices(service, 0);
    if (!services.isEmpty()) {
      service.setClassName(context, services.get(0).serviceInfo.name).putExtras(intent);
      startWakefulService(context, service);
    }
  }
}
