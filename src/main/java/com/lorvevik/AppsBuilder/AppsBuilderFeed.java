/*
 * Lists the items of a remote feed and opens the article view for a tapped item. onCreate hands
 * the intent's url to DownloadTask. Its onPreExecute sets the list layout and shows a progress
 * dialog, doInBackground fetches and parses the feed, and onPostExecute binds the items and closes
 * the dialog. A tap passes the whole items array as JSON, together with the tapped index and the
 * title, so the next screen can move between items without downloading again.
 */
package com.lorvevik.AppsBuilder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsBuilderFeed extends Activity implements AdapterView.OnItemClickListener {

	
	/**
	 * Written on the background thread by DownloadTask and read by onItemClick; it holds the whole
	 * parsed feed, not just its items.
	 */
	private JSONObject feed;
	private ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		String url =  intent.getStringExtra("url");
		
		// The layout is set in DownloadTask.onPreExecute rather than here.
		new DownloadTask().execute(url);

	}

	
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {

	    	// Rows exist only after onPostExecute, by which time doInBackground has assigned feed.
	    	JSONArray items = feed.getJSONArray("items");
	    	
	    	Intent intent = new Intent(this,AppsBuilderNewsView.class);
	    			
	    	intent.putExtra("items", items.toString());
	    	// The index is the list position, which matches the item's place in the items array
	    	// passed above.
	    	intent.putExtra("index", position);
	    	intent.putExtra("title", getIntent().getStringExtra("title"));
	    	
	    	startActivity(intent);
	    	
    	} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    
    /**
     * Downloads the feed given by its single url argument; the items array it returns feeds the
     * list adapter in onPostExecute.
     */
    private class DownloadTask extends AsyncTask<String, Integer, JSONArray> {

		@Override
		protected void onPreExecute() {
			
			// Runs on the UI thread before the download, so the layout exists for the backgrounds,
			// ad and dialog set next.
			AppsBuilderFeed.this.setContentView(R.layout.listview);
			
			Utility.setBackgrounds(getContext(),"header2","bg2");
			
			Utility.setAdv(getContext());
        	
			dialog = ProgressDialog.show(getContext(), "", "Loading. Please wait...", true);    
		}
		
		@Override
		protected JSONArray doInBackground(String ... urls) {
			
			String url = urls[0];
			JSONArray items = null;

        	try {

        		AppsBuilderApplication app = (AppsBuilderApplication)getContext().getApplication();
                
            	// The default thumbnail is taken from style.defaultimg in the stored app
            	// definition. If that is missing, the exception is caught below and the method
            	// returns null.
            	String thumb =  app.getInfos().getJSONObject("style").getString("defaultimg");
        		
        		String data = JSONManager.getFeed(getContext(),url,thumb);
                
                // Stores the full feed for onItemClick, which later reads its items array again.
                feed = new JSONObject(data);
            	
            	items = feed.getJSONArray("items");

            	
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
            // Stays null if the download or parsing fails; the adapter then receives null.
            return items;
            
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(JSONArray items) {

			ListView listView = (ListView) findViewById(R.id.list);
	        
	        listView.setOnItemClickListener(getContext());        
	    	
	    	// items is null when the download or parsing failed.
	    	FeedItemAdapter adapter = new FeedItemAdapter(getContext(),items);
	    	
	    	listView.setAdapter(adapter);
	    	
			String title = getIntent().getStringExtra("title");
			
			if (title != null) {
				TextView t = (TextView) findViewById(R.id.title); 
				t.setText(title);
			}
			
			// Closes the dialog opened in onPreExecute once the list and title are in place.
			dialog.dismiss();
		}
		
		
		
    }
    



	private AppsBuilderFeed getContext() {
		return this;
	}

	
}
