package com.dorrara.gameball.task;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrara.android.R;

/**
 * Shows the support page (extra "csUrl") for the player (extra "playerId").
 */
public class WebViewServiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_service);
		String playerId = getIntent().getStringExtra("playerId");
		String csUrl = getIntent().getStringExtra("csUrl");
		WebView webView = (WebView) findViewById(R.id.webview_service);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(csUrl + "?player_id=" + Uri.encode(playerId));
	}
}
