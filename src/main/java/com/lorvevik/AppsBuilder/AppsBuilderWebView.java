package com.lorvevik.AppsBuilder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows a leaf's page under its title: inline HTML (type "html") or a web site (type "url").
 */
public class AppsBuilderWebView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		
		Intent intent = getIntent();
		
		String title = intent.getStringExtra("title");
		if (title != null) {
			TextView t = (TextView) findViewById(R.id.title);
			t.setText(title);
		}
		
		Utility.setAdv(getContext());
		Utility.setBackgrounds(getContext(), "header2", "bg2");
		
		WebView mWebView = (WebView) findViewById(R.id.content);
		if ("html".equals(intent.getStringExtra("type"))) {
			mWebView.loadDataWithBaseURL(getString(R.string.baseurl), intent.getStringExtra("html"), "text/html", "utf-8", null);
		} else {
			mWebView.loadUrl(intent.getStringExtra("url"));
		}
	}

	private AppsBuilderWebView getContext() {
		return this;
	}
}
