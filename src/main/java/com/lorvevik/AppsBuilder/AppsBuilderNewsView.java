/*
 * Shows one entry of a JSON array of news items in a WebView and lets the user step to the
 * neighbouring entries or share the current one. The array, the starting position and the title
 * come from the launching Intent as the "items", "index" and "title" extras. onCreate sets up the
 * WebView and reads the extras, then builds the prev/next toolbar from base64 images in the
 * application's info object and calls show for the starting index. The index field is the shared
 * cursor: onClick moves it, show loads the entry at that position, and both share paths read
 * "title" and "link" from the same position.
 */
package com.lorvevik.AppsBuilder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.iharder.Base64;

public class AppsBuilderNewsView extends Activity  implements View.OnClickListener {
	protected WebView mWebView;
	protected JSONArray items;
	protected int index;
	private ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsview);

		
		// The dialog is created here, before the client below that shows and hides it, so those
		// callbacks never see an unset field. It is visible at once and stays up until the first
		// page finishes or fails.
		dialog = ProgressDialog.show(AppsBuilderNewsView.this, "",
                "Loading. Please wait...", true);
		
		
		mWebView = (WebView) findViewById(R.id.content);
		mWebView.setWebViewClient(new WebViewClient() {
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
	        {
	        	
	            return false;
	        }
	    });
		
		mWebView.setFocusable(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		
		// Replaces the client above; shows the progress dialog while pages load
		mWebView.setWebViewClient(new WebViewClient(){
			   @Override
			   public void onPageStarted(WebView view, String url, Bitmap favicon) {
			      super.onPageStarted(view, url, favicon);
			      dialog.show();
			   }

			   @Override
			   public void onPageFinished(WebView view, String url) {
			      super.onPageFinished(view, url);
			      dialog.hide();
			   }
			   
			   @Override
			   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			      super.onReceivedError(view, errorCode, description, failingUrl);
			      dialog.hide();
			   }
			});
		 
		
		String title = getIntent().getStringExtra("title");
		if(title != null){
			TextView t = (TextView)findViewById(R.id.title);
			t.setText(title);
		}
		
		// Defaults to 0 when the extra is absent. If "items" is missing or is not a valid JSON
		// array, the exception is only printed and items keeps its unset value.
		index = getIntent().getIntExtra("index", 0);
		try {
			items = new JSONArray(getIntent().getStringExtra("items"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after setContentView because setToolbar looks up the prev and next buttons in the
		// inflated layout.
		setToolbar();
		
		Utility.setAdv(this);
		Utility.setBackgrounds(this, "header2", "bg2");
		
		show(index);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.newsmenu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String title,link;
	    switch (item.getItemId()) {
	        // Builds an ACTION_SEND intent whose text is an HTML anchor from the current entry's
	        // link and title, turned into styled text by Html.fromHtml. A missing key or a bad
	        // index is only printed, and no chooser opens.
	        case R.id.share:
	        	try {
	        		title = items.getJSONObject(index).getString("title");
	        		link = items.getJSONObject(index).getString("link");
	        		
	        		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND); 
	        		sharingIntent.setType("*/*"); 
	        		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Look this");
	        		sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<a href=\""+ link +"\">"+title+"</a>")); 
	        		startActivity(Intent.createChooser(sharingIntent, "Share using apps-builder.com"));
	        		
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        	break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Decodes "footer_prev_img" and "footer_next_img" from base64 into bitmaps and sets them as
	 * the prev and next button backgrounds. Any exception, such as a missing "style" or "images"
	 * object or bad image data, stops the setup at that point, so the buttons after it get no
	 * image, tag or listener.
	 */
	private void setToolbar(){
    	AppsBuilderApplication app = (AppsBuilderApplication) getApplication();
        JSONObject infos = app.getInfos();
        try {
			infos.getJSONObject("style");
			JSONObject images = infos.getJSONObject("images");
			
			byte[] data = Base64.decode(images.getString("footer_prev_img"));
			Bitmap dimg = BitmapFactory.decodeByteArray(data, 0, data.length);
			
			ImageButton img = (ImageButton) findViewById(R.id.prev);
			img.setBackgroundDrawable(new BitmapDrawable(dimg));
			img.setOnClickListener(this);
			// The tag strings must match the ones onClick compares against, because onClick
			// dispatches on the tag and not on the view id.
			img.setTag("prev");
			
			data = Base64.decode(images.getString("footer_next_img"));
			dimg = BitmapFactory.decodeByteArray(data, 0, data.length);
			
			img = (ImageButton) findViewById(R.id.next);
			img.setBackgroundDrawable(new BitmapDrawable(dimg));
			img.setOnClickListener(this);
			img.setTag("next");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * The parameter shadows the field, so show does not move the cursor and callers must update
	 * this.index themselves, as onClick does. An entry whose "show" is "content" loads its inline
	 * HTML with baseurl as the base, so relative links resolve against it. Any other value loads
	 * the entry's "link".
	 */
	public void show(int index){
		try {
			JSONObject item = items.getJSONObject(index);
			if(item.getString("show").equals("content")){
				mWebView.loadDataWithBaseURL(getString(R.string.baseurl), item.getString("content"), "text/html", "utf-8", null);
			}
			else{
				mWebView.loadUrl(item.getString("link"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog here keeps its window from outliving the activity. Hiding it in
		// the WebView callbacks only makes it invisible.
		dialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Moves the cursor only while it stays inside the array. For example, with 3 items and index
	 * 2, "next" tests 3 < 3, which is false, so nothing changes. With index 0, "prev" tests -1 >=
	 * 0, which is also false.
	 */
	public void onClick(View v) {
		String tag = (String) v.getTag();
		if(tag.equals("next")){
			if((index+1) < items.length()){
				index++;
				show(index);
			}
		}
		else if(tag.equals("prev")){
			if((index-1) >= 0){
				index--;
				show(index);
			}
		}
		else if(tag.equals("share")){
			try {
        		String title = items.getJSONObject(index).getString("title");
        		String link = items.getJSONObject(index).getString("link");
        		
        		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND); 
        		sharingIntent.setType("*/*"); 
        		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Look this");
        		sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<a href=\""+ link +"\">"+title+"</a>")); 
        		startActivity(Intent.createChooser(sharingIntent, "Share using apps-builder.com"));
        		
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
		}
	}

}
