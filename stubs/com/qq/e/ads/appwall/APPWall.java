// Stand-in for the ad service's SDK (an ad service is not rebuilt): an app wall that shows a
// plain placeholder, a solid block with the word "AD", in a dialog, without any network.
package com.qq.e.ads.appwall;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;

public class APPWall {

  private final Activity _activity;
  private final String _appId;
  private final String _posId;

  public APPWall(Activity activity, String appId, String posId) {
    _activity = activity;
    _appId = appId;
    _posId = posId;
  }

  /**
   * The placeholder shows in a dialog, which takes the activity's orientation.
   */
  public void setScreenOrientation(int orientation) {
  }

  public void doShowAppWall() {
    if (!BannerView.hasIds(_appId, _posId)) {
      Log.w("APPWall", "No app wall: empty app id or position id");
      return;
    }
    TextView ad = new TextView(_activity);
    BannerView.showPlaceholder(ad, Color.rgb(0x2E, 0x7D, 0x32));
    Dialog wall = new Dialog(_activity);
    wall.setContentView(ad);
    wall.show();
  }
}
