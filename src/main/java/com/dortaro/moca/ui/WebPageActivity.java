/*
 * Shows a full-screen web page passed in through Intent extras, either as embedded HTML or as a
 * URL, beneath a thin horizontal progress bar. A WebChromeClient feeds load progress into the bar,
 * and a custom WebViewClient shows the bar when a page starts and hides it when it finishes. That
 * client also intercepts two custom-scheme links: one closes the page, the other opens its target
 * in an external browser and then closes. Leaving with Back finishes the activity and starts the
 * app's launch activity.
 */
package com.dortaro.moca.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dortaro.moca.utils.MLog;

public class WebPageActivity extends Activity implements Extras
{
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        
        // Views are built in code: the progress bar on top, the WebView filling the rest.
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                 ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mainLayout.setLayoutParams(params);
        
        final ProgressBar progressBar =
         new ProgressBar(this, null, 
         android.R.attr.progressBarStyleHorizontal);
         
         // Bar height is 3dp converted to pixels with convertDpToPixel.
         ViewGroup.LayoutParams pbParams = new ViewGroup.LayoutParams(
                         ViewGroup.LayoutParams.FILL_PARENT,
                         WebPageActivity.convertDpToPixel(3f, this));
         progressBar.setLayoutParams(pbParams);
         // A max of 100 matches the 0 to 100 progress the chrome client reports, so values map
         // directly.
         progressBar.setMax(100);
         progressBar.setVisibility(View.GONE);
         
         WebView engine = new WebView(this);
         ViewGroup.LayoutParams wvParams = new ViewGroup.LayoutParams(
                 ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
         engine.setLayoutParams(wvParams);
         
         mainLayout.addView(progressBar);
         mainLayout.addView(engine);
         
        setContentView(mainLayout);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        engine.setWebChromeClient(new WebChromeClient(){
         @Override
         public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
        }
        });
        engine.setWebViewClient(new FixedWebViewClient(){
         @Override
         public void onPageStarted(WebView view, String url, 
        Bitmap favicon){
                progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        public void onPageFinished(WebView view, String url){
                progressBar.setVisibility(View.GONE);
        }
         });
        
         engine.getSettings().setJavaScriptEnabled(true);
        
        // Embedded HTML takes precedence; only when it is absent is a URL read, first from
        // ACTION_URL and then from the notification URL extra.
        String html = intent.getExtras().getString(ACTION_EMBEDDED_HTML, null);
        if(html!=null)
        {
        	engine.loadDataWithBaseURL( "" ,html, "text/html", "UTF-8", "" );
        }
        else
        {
	        String url = intent.getExtras().getString(ACTION_URL);
	        if(url==null)
		        url = intent.getExtras().getString("com.moca.push.EXTRA_NOTIFICATION_URL");
	        engine.loadUrl(url);
        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and rounds: 3dp at 480 dpi gives 3 × 3.0 = 9
     * pixels.
     */
    public static int convertDpToPixel(float dp, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }
    
    /**
     * Back is consumed and sent to onBackPressed so it also relaunches the app; other keys return
     * false.
     */
    @Override	
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean result = false;
    	
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		onBackPressed();
    		result = true;
    	}
    	
    	return result;
    }
    
    /**
     * Closes the activity without the relaunch that onBackPressed adds; used by the link commands.
     */
    protected void onBackPressedOnly()
    {
		super.onBackPressed();
    }
    
    /**
     * After finishing, starts the package's launch intent from the Application context; if the
     * package has no launch activity nothing is started.
     */
    @Override
    public void onBackPressed() 
    {
		super.onBackPressed();
    	Application application = getApplication(); 
		Intent intent = 
				application.getPackageManager().
		     	getLaunchIntentForPackage(application.getPackageName());
		if(intent!=null)
		{
			application.startActivity(intent);
		}
    }
    
    private class FixedWebViewClient extends WebViewClient
    {
    	private static final String MOCASDK_GOTO_COMMAND = "mocasdk://goto?url=";
    	private static final String MOCASDK_CLOSEME_COMMAND = "mocasdk://closeme";
    	
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {
            // Returning true stops the WebView from loading the URL itself; only the two commands
            // return true.
            boolean result = true;
            
            // Exact match, ignoring case.
            if(url!=null && url.equalsIgnoreCase(MOCASDK_CLOSEME_COMMAND))
            {
            	onBackPressedOnly();
            }
            else if(url!=null && url.toLowerCase().startsWith(
            		MOCASDK_GOTO_COMMAND))
            {
            	onOpenBrowser(url.substring(
            			MOCASDK_GOTO_COMMAND.length()));
            	onBackPressedOnly();
            }
            else
            {
            	result = false;
            }
            
            return result;
        }
        
        /**
         * Opens the URL with ACTION_VIEW and the BROWSABLE category; any exception, such as no
         * activity matching the URI, is logged, and the caller still closes the page afterward.
         */
        private void onOpenBrowser(String url)
        {
            try
            {
            	Intent intent = new Intent(Intent.ACTION_VIEW);
            	intent.addCategory(Intent.CATEGORY_BROWSABLE);
            	intent.setData(Uri.parse(url));
                startActivity(intent);
            }
            catch(Exception e)
            {
            	MLog.e("Cannot open browser to url "+url);
            }
        }
    }
}
