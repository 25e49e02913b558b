// Stand-in for the ad service's SDK (an ad service is not rebuilt): what a banner tells its app.
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

  public abstract void onADReceiv();

  public abstract void onNoAD(int errorCode);
}
