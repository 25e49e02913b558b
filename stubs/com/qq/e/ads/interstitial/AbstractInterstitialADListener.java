// Stand-in for the ad service's SDK (an ad service is not rebuilt): what an interstitial tells
// its app.
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {

  public abstract void onADReceive();

  public abstract void onNoAD(int errorCode);
}
