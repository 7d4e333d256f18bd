/*
 * Shows a full-screen translucent dialog holding a web view that loads an ad page from a server
 * URL built from game, player, signature and screen values. The constructor builds the URL and the
 * layout and starts loading at once. Later, show(adId, showType) checks per-ad timestamps in
 * private shared preferences to decide whether to open the dialog. The close button stays hidden
 * until show opens the dialog. Clicking it, or any other dismissal, clears mShowing so show can
 * run again, and links tapped inside the page open outside the app.
 */
package com.dorrara.android.ad;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;
import com.dorrara.android.tool.CloseButton;

@SuppressLint("SetJavaScriptEnabled")
public class DorraraAd extends Dialog{
	private final static String	SHOWAD_SHAREPREF = "SHOWAD_SHAREPREF";
	private final static String	LAST_SHOW_TIME   = "LAST_SHOW_TIME";
	private static final String TAG = "dorrara";
	private Context mContext;	
	private WebView mWebView;
	
	/**
	 * Id of the close button; the layout rules below refer to the web view by its own id 1234, so
	 * the two must differ.
	 */
	private int	closeButtonId = 5678;		  // close button id
	private int CloseCrossDelay = 3000;  // close button 出現的 delay time ( ms )
	private Handler mHandler = new Handler();
	
	private boolean mAutoShow = true;   // 是否自動秀廣告畫面
	/**
	 * Guards show against opening the dialog twice; the close button and onStop reset it.
	 */
	private boolean mShowing  = false;  // 畫面是否正在秀出
	private boolean mIsAdLoadFinish = false;  // WebView data ready
	private boolean serverDisplayAd = true;
	
	@SuppressLint("SetJavaScriptEnabled")
	public DorraraAd(Context context, DorraraBase dorrara , String serverUrl , String gameKey) {
		super(context , android.R.style.Theme_Translucent);
		mContext = context;

		// Although it is sent under the key "width", this value is the display density in dpi, not
		// a pixel width.
		int width = getScreenDpi();
		int screenWidth = getScreenShortEdge();
		int adSize = getAdSize(screenWidth);
		
		Bundle parameters = new Bundle();
		parameters.putString("game_id", gameKey);
		parameters.putString("device", "android");
		parameters.putString("width", width + "");
		parameters.putString("screen_width", screenWidth + "");
		parameters.putString("game_user_id", dorrara.getPlayerId());
		parameters.putString("sig", dorrara.getSig());

		String url = serverUrl + "?" + Util.encodeUrl(parameters);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		RelativeLayout rLayout = new RelativeLayout(context);
		rLayout.setLayoutParams(rlp);
		rLayout.setPadding(0 , 0 , 0 ,0);
		
        // The web view is an adSize-by-adSize square centred in the layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adSize , adSize);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        
		
        mWebView = new WebView(context);
        mWebView.setId(1234);
        mWebView.setLayoutParams(params);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        
        mWebView.setBackgroundColor(Color.WHITE);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is enabled so the ad page's scripts run.
        webSettings.setJavaScriptEnabled(true);
        
        mWebView.setWebViewClient(new MyWebViewClient());
        
        
        // There is close cross
        btn = new CloseButton(context);
        btn.setId(closeButtonId);
        
        RelativeLayout.LayoutParams cross_params = (RelativeLayout.LayoutParams) btn.getLayoutParams();
        // Put the close cross on the left or right corner at random
        if (System.currentTimeMillis() % 2 == 0) {
        	// Negative margins push the button 15 dp outward past the web view's edge and 7 dp
        	// above its top, so it overlaps the corner.
        	cross_params.setMargins(btn.dp2px(-15), btn.dp2px(-7), 0, 0);
        	cross_params.addRule(RelativeLayout.ALIGN_LEFT, mWebView.getId());
        } else {
        	cross_params.setMargins(0, btn.dp2px(-7), btn.dp2px(-15), 0);
        	cross_params.addRule(RelativeLayout.ALIGN_RIGHT, mWebView.getId());
        }
        cross_params.addRule(RelativeLayout.ALIGN_TOP  , mWebView.getId());
        // Hidden until show() opens the dialog.
        btn.setVisibility(CloseButton.GONE);
        btn.setLayoutParams(cross_params);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn.setVisibility(View.GONE);
				mShowing = false;
				dismiss();
			}
		});
        
        rLayout.addView(mWebView);
        rLayout.addView(btn);
        this.setContentView(rLayout);

        // Loading starts here, so the page can be ready before show() is first called.
        mWebView.loadUrl(url);
	}
	
	private CloseButton btn;
	
	/**
	 * Runs however the dialog is dismissed, the back button too, so show() can open it again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mShowing = false;
	}
	
	public boolean isShowed(int adId) {
		SharedPreferences sharedPref = mContext.getSharedPreferences(SHOWAD_SHAREPREF, Context.MODE_PRIVATE);
		long lasttime = sharedPref.getLong(LAST_SHOW_TIME +adId ,0);
		
		// Any stored timestamp means the ad was shown at some time; 0 is the default when nothing
		// is stored for this id.
		return lasttime != 0;
	}
	
	public boolean IsShowedToday(int adId) {
		SharedPreferences sharedPref = mContext.getSharedPreferences(SHOWAD_SHAREPREF, Context.MODE_PRIVATE);
		long lasttime = sharedPref.getLong(LAST_SHOW_TIME + adId ,0);
		long currTime = System.currentTimeMillis();
		
		Util.log("dorrara ad", lasttime + "," + currTime);
		
		// Both times become whole days since the epoch in UTC, so 23:00 UTC and 01:00 UTC the next
		// day count as different days; with nothing stored, lasttime 0 is day 0 and does not match
		// today.
		return ( (lasttime/86400000) == (currTime/86400000) );
	}
	
	public void SetShowedToday(int adId) {
		SharedPreferences sharedPref = mContext.getSharedPreferences(SHOWAD_SHAREPREF, Context.MODE_PRIVATE);
		long currTime = System.currentTimeMillis();
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putLong(LAST_SHOW_TIME + adId, currTime);
		// commit writes synchronously, so the record is saved before show returns.
		edit.commit();
	}
	
	// Show Type ,0:show only once ,1:show once a day ,other:always show
	public void show(int adId ,int showType) {
		boolean canShow = true;
		
		switch( showType )
		{	
			case 0 :
				canShow = !isShowed(adId);
			break;
			case 1 :
				canShow = !IsShowedToday(adId);
				
			break;
			default://other
		}
		
        // A blocked or already-showing call does nothing and records nothing.
        if (!mShowing && canShow)
        {
        	mShowing = true;
        	super.show();
        	// The close button is made visible only once the dialog is up.
        	this.btn.setVisibility(CloseButton.VISIBLE);
        	// The timestamp is stored on every successful show, whatever the showType, so a later
        	// call with type 0 or 1 sees it.
        	SetShowedToday(adId);
        }
	}
	
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			getContext().startActivity(intent);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Util.log(TAG, "InterstitialAd onPageStarted: " + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Util.log(TAG, "InterstitialAd onPageFinished: " + url);
			mIsAdLoadFinish = true;
		}
	}
	
	// 根據螢幕尺寸來決定要秀的廣告圖尺寸
	private int	getAdSize( int screenWidth )
	{
		// For example, a 1080 px short edge gives 720, and 1600 gives 1066, which is capped to
		// 1000.
		int adSize = screenWidth*2/3;
		if ( adSize > 1000 ) adSize=1000;
		return adSize;
	}
	
	// 取得螢幕 dpi 值
	private int getScreenDpi()
	{
		// requestWindowFeature must run before setContentView; the constructor calls both helpers
		// before it sets the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		return outMetrics.densityDpi;
	}
	
	// 取得螢幕較短的邊
	private int getScreenShortEdge()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		
		Point size = new Point();
	    display.getSize(size);
	    // The shorter of width and height in pixels, so the ad size comes out the same in portrait
	    // and landscape.
	    return Math.min(size.x, size.y);
	}
}
