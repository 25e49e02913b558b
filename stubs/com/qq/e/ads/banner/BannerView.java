// Stand-in for the ad service's SDK (an ad service is not rebuilt): a banner that shows a plain
// placeholder ad, a solid block with the word "AD", without any network.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {

  /** The answer when the app id or the position id is empty. */
  public static final int ERROR_NO_ID = 4001;

  private final String _appId;
  private final String _posId;
  private AbstractBannerADListener _listener;

  public BannerView(Activity activity, ADSize size, String appId, String posId) {
    super(activity);
    _appId = appId;
    _posId = posId;
  }

  /** The stand-in shows one placeholder and never refreshes it. */
  public void setRefresh(int seconds) {
  }

  public void setADListener(AbstractBannerADListener listener) {
    _listener = listener;
  }

  public void loadAD() {
    if (!hasIds(_appId, _posId)) {
      if (_listener != null) _listener.onNoAD(ERROR_NO_ID);
      return;
    }
    showPlaceholder(this, Color.rgb(0x1E, 0x5A, 0xA0));
    if (_listener != null) _listener.onADReceiv();
  }

  /** An ad is served only for an app id and a position id. */
  public static boolean hasIds(String appId, String posId) {
    return appId != null && !appId.isEmpty() && posId != null && !posId.isEmpty();
  }

  /** Makes the view the placeholder ad: the word "AD" on a solid block of the colour. */
  public static void showPlaceholder(TextView view, int color) {
    view.setText("AD");
    view.setGravity(Gravity.CENTER);
    view.setTextColor(Color.WHITE);
    view.setBackgroundColor(color);
  }
}
