/*
 * Places ads from the imported ad SDK into the host Activity: a banner attached either to the
 * activity's content or to its own window, an interstitial popup, and an app wall. One shared
 * instance is created by init from the first Activity passed in, and it reads placement flags and
 * ad ids from stored preferences once. Later init calls return that same instance until clean
 * removes any floating banner window and drops it. The isTurn preference gates the banner and the
 * interstitial.
 */
package com.alnefen.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.e.ads.appwall.APPWall;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.alnefen.utils.PrefUtil;
import com.umeng.analytics.game.UMGameAgent;

import java.io.IOException;
import java.io.InputStream;

public class AdManager {
	private static AdManager mAdManager;
	private Activity mActivity;
	/**
	 * When true the banner is anchored at the bottom edge, otherwise at the top; like the other
	 * flags it defaults to true when the preference is absent.
	 */
	private boolean isBottom;
	private boolean isFloating;// 悬浮还是贴片
	private String appId;
	private String bannerId;
	private String appWallId;
	private String interstitialId;
	/**
	 * When false, initBannerAd and showInterstitialAd do nothing.
	 */
	private boolean isTurn;
	/**
	 * Set only by addFloatingView; clean needs it to remove that window view.
	 */
	private View mFloatingView;

	/**
	 * Every setting is read once here, so a preference change takes effect only after clean and a
	 * fresh init.
	 */
	private AdManager(Activity mActivity) {
		super();
		this.mActivity = mActivity;
		isBottom = PrefUtil.getBool(mActivity, "st_is_bottom", true);
		isFloating = PrefUtil.getBool(mActivity, "st_is_vm", true);
		appId = PrefUtil.getString(mActivity, "st_appId", "");
		bannerId = PrefUtil.getString(mActivity, "st_banner_pos_id",
				"");
		appWallId = PrefUtil.getString(mActivity,
				"st_app_wall_pos_id", "");
		interstitialId = PrefUtil.getString(mActivity,
				"st_interteristal_pos_id", "");
		isTurn = PrefUtil.getBool(mActivity, "st_is_turn", true);
	}

	/**
	 * Once an instance exists the argument is ignored, so the stored Activity is the one passed
	 * first after startup or after the last clean.
	 */
	public static AdManager init(Activity mActivity) {
		if (mAdManager == null) {
			mAdManager = new AdManager(mActivity);
		}
		return mAdManager;
	}
	
    /**
     * Adds the view as a separate window rather than into the activity layout, 500dp by 50dp and
     * centred at the top or bottom edge; FLAG_NOT_TOUCH_MODAL lets touches outside it reach the
     * windows behind.
     */
    private void addFloatingView(View bv) {
    	WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(); 
    	WindowManager mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (isBottom) {
        	wmParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        }else {
        	wmParams.gravity = Gravity.TOP | Gravity.CENTER;
		}
        wmParams.x = 0; 
        wmParams.y = 0; 
        wmParams.width = dip2px(mActivity,500); 
        wmParams.height = dip2px(mActivity,50); 
        mWindowManager.addView(bv, wmParams);
        mFloatingView = bv;
	}
    
    /**
     * Multiplies by density and adds 0.5 before truncating, which rounds: at density 1.5, 25dp
     * gives 37.5 + 0.5 = 38.0, so 38 pixels.
     */
    public int dip2px(Activity activity, float dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    

	/**
	 * Builds a RelativeLayout holding the banner and, if hasClose, a 20dp close image in its
	 * top-right corner, then attaches it and starts loading; each call makes a new container and
	 * banner.
	 */
	public void initBannerAd(final boolean hasClose) {
		if (isTurn) {
			final RelativeLayout relativeLayout = new RelativeLayout(mActivity);
			final ImageView mIvCancel = new ImageView(mActivity);
			mIvCancel.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					UMGameAgent.onEvent(mActivity, "clickCancel");
					// Hides the whole container, banner included; the view stays attached, so a
					// floating window is not removed here.
					relativeLayout.setVisibility(View.GONE);
				}
			});
			InputStream cancel = null;
			// If the asset cannot be opened, the close button is still added and clickable but has
			// no image.
			try {
				cancel = mActivity.getAssets().open("st_cancel.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (cancel != null) {
				mIvCancel.setBackgroundDrawable(Drawable.createFromStream(
						cancel, null));
				try {
					cancel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
					dip2px(mActivity, 20), dip2px(mActivity, 20));
			cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cancelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mIvCancel.setLayoutParams(cancelParams);
			mIvCancel.setId(2);
			BannerView bv = new BannerView(mActivity, ADSize.BANNER, appId,
					bannerId);
			// Passes a refresh interval of 10 to the SDK.
			bv.setRefresh(10);
			bv.setADListener(new AbstractBannerADListener() {
	
				public void onADReceiv() {
					Log.i("AD_DEMO", "ONBannerReceive");
				}
	
				public void onNoAD(int arg0) {
					Log.i("AD_DEMO", "BannerNoAD，eCode=" + arg0);
				}
			});
	
			RelativeLayout.LayoutParams bvParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bv.setLayoutParams(bvParams);
	
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
	
			RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
	
			// layoutParams positions the container inside the activity's FrameLayout content when
			// not floating, while rlayoutParams is set on the container itself.
			if (isBottom) {
				layoutParams.gravity = Gravity.BOTTOM;
				rlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			} else {
				rlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.gravity = Gravity.TOP;
			}
			
			relativeLayout.setLayoutParams(rlayoutParams);
			relativeLayout.addView(bv);
			if (hasClose) {
				relativeLayout.addView(mIvCancel);
			}
			if (isFloating) {
				addFloatingView(relativeLayout);
			}else {
				mActivity.addContentView(relativeLayout, layoutParams);
			}
			// Loading starts only after the view is attached; the listener only logs the outcome.
			bv.loadAD();
		} 
	}

	/**
	 * Creates a new interstitial on each call and shows it as a popup only from onADReceive, so a
	 * failed load shows nothing.
	 */
	public void showInterstitialAd() {
		
		if (isTurn) {
			final InterstitialAD iad = new InterstitialAD(mActivity, appId, interstitialId);
			iad.setADListener(new AbstractInterstitialADListener() {
	
				public void onNoAD(int arg0) {
					Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + arg0);
				}
	
				public void onADReceive() {
					iad.showAsPopupWindow();
				}
			});
			iad.loadAD();
		}
	}
	
	/**
	 * Removes the floating window, if one was added, through the stored Activity's WindowManager,
	 * then clears the instance so the next init rereads the preferences.
	 */
	public static void clean() {
		if (mAdManager != null && mAdManager.mFloatingView != null) {
			((WindowManager) mAdManager.mActivity.getSystemService(Context.WINDOW_SERVICE))
					.removeView(mAdManager.mFloatingView);
		}
		mAdManager = null;
	}
	
	public void showAppwall() {
		// Unlike the banner and interstitial, this path does not check isTurn.
		APPWall wall = new APPWall(mActivity, appId, appWallId);
		wall.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		wall.doShowAppWall();
	}

}
