/*
 * Image viewer built on the news view. It reuses the inherited items array, current index and web
 * view, and changes only how one item is rendered and which menu is shown. show wraps the item's
 * content URL in a small HTML page with a centered img tag. The menu can open that image URL in
 * another app or share a link built from the item's title and link fields.
 */
package com.lorvevik.AppsBuilder;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsBuilderGalleryView extends AppsBuilderNewsView {
	
	/**
	 * Renders the item at the given index of the inherited items array into the inherited web
	 * view.
	 */
	@Override
	public void show(int index) {
		try {
			JSONObject item =  items.getJSONObject(index);
     
		    StringBuffer html = new StringBuffer(1024);
		    // The viewport starts at half scale and lets the user zoom between 0.2 and 2.0.
		    html.append("<html><head><meta name='viewport' content='width=device-width; initial-scale=0.5; minimum-scale=0.2; maximum-scale=2.0; user-scalable=1;' />");
		    html.append("<style type='text/css'> * { margin:0;padding:0;text-align:center} </style>");
		    html.append("</head><body>");
		    html.append("<img src='");
		    // The URL is HTML-escaped so that quotes or ampersands cannot break out of the src
		    // attribute.
		    html.append(TextUtils.htmlEncode(item.getString("content")));
		    html.append("'/></body></html>");
		    // The base URL from resources is what relative image paths in content resolve against.
		    mWebView.loadDataWithBaseURL(getString(R.string.baseurl), html.toString(), "text/html", "utf-8",null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.imagemenu, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
	        case R.id.save:
			   	try {
				   // an item without a title still opens
				   items.getJSONObject(index).optString("title");
			   	   // save opens the image URL itself with ACTION_VIEW, leaving it to another app
			   	   // to display or save. The index is the inherited current position.
			   	   String link = items.getJSONObject(index).getString("content");
			   	   Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			   	   intent.setData(Uri.parse(link));
			   	   startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
	            return true;
	        case R.id.share:
	        	String title = "";
			   	try {
				   // Share needs both title and link; if either is missing, the exception is
				   // logged and nothing is shared.
				   title = items.getJSONObject(index).getString("title");
			   	   String link = items.getJSONObject(index).getString("link");
              	   Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
              	   // The wildcard type lets any app that accepts a send intent appear in the
              	   // chooser.
              	   sharingIntent.setType("*/*"); 
              	   sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Look this");
              	 // The extra text is an anchor whose href is the link and whose text is the title,
              	 // turned into styled text by Html.fromHtml.
              	 sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
             		 Html.fromHtml("<a href=\"" + link + "\">" + title + "</a>"));
              	   startActivity(Intent.createChooser(sharingIntent, "Share using sharehub.example"));
				} catch (Exception e) {
					e.printStackTrace();
				}
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	

}
