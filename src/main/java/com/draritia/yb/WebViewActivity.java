/*
 * Opens the page named by the intent in a WebView with JavaScript on, and registers QYJSInterface
 * under the name "android", which is the name page scripts use to reach it.
 */
package com.draritia.yb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the page of the "url" extra under the "title" extra, with QYJSInterface as the page's
 * JavaScript bridge.
 */
public class WebViewActivity extends Activity {

	private WebView mWebView;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		findViewById(R.id.backmain_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The back button finishes the screen with the right-push animation, the reverse
				// of the left push used when screens open.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		Bundle extras = getIntent().getExtras();
		// Without extras, the title keeps its layout text and an empty URL is loaded.
		String url = "";
		if (extras != null) {
			((TextView) findViewById(R.id.title_txt)).setText(extras.getString("title"));
			url = extras.getString("url");
		}

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new QYJSInterface(this), "android");
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an outside browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(url);
	}
}
