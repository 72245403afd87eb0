package com.soldelia.animeradio;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web search for the song name that StationsActivity passes in the "song_name" extra.
 */
public class BrowserActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// Keeps the search and its links inside this screen instead of an outside browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// The song name is encoded as one query component after search_url, so "Episode 12"
		// becomes "Episode%2012".
		webView.loadUrl(getString(R.string.search_url) + Uri.encode(getIntent().getStringExtra("song_name")));
	}
}
