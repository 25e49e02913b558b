// Stand-in for the ad service's SDK (an ad service is not rebuilt): an interstitial that shows a
// plain placeholder ad, a solid block with the word "AD", in a popup window, without any network.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;

public class InterstitialAD {

  private final Activity _activity;
  private final String _appId;
  private final String _posId;
  private AbstractInterstitialADListener _listener;
  private boolean _loaded;

  public InterstitialAD(Activity activity, String appId, String posId) {
    _activity = activity;
    _appId = appId;
    _posId = posId;
  }

  public void setADListener(AbstractInterstitialADListener listener) {
    _listener = listener;
  }

  public void loadAD() {
    if (!BannerView.hasIds(_appId, _posId)) {
      if (_listener != null) _listener.onNoAD(BannerView.ERROR_NO_ID);
      return;
    }
    _loaded = true;
    if (_listener != null) _listener.onADReceive();
  }

  public void showAsPopupWindow() {
    if (!_loaded) {
      return;
    }
    TextView ad = new TextView(_activity);
    BannerView.showPlaceholder(ad, Color.rgb(0xA0, 0x3C, 0x1E));
    PopupWindow popup = new PopupWindow(ad, 600, 400, true);
    popup.showAtLocation(_activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
  }
}
