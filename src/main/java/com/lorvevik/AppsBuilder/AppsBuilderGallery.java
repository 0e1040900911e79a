/*
 * Shows the images of a remote feed as a grid and opens a full image viewer for a tapped item.
 * onCreate hands the intent's url to DownloadTask. Its onPreExecute sets the gallery layout and
 * shows a progress dialog, doInBackground fetches and parses the feed, and onPostExecute binds the
 * items to the grid and closes the dialog. A tap passes the whole items array as JSON, together
 * with the tapped index and the title, to AppsBuilderGalleryView.
 */
package com.lorvevik.AppsBuilder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsBuilderGallery extends Activity implements AdapterView.OnItemClickListener {

	
	/**
	 * Assigned on the background thread in DownloadTask and read on the UI thread by onItemClick.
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

	    	// Cells exist only after onPostExecute, so feed has been assigned by then.
	    	JSONArray items = feed.getJSONArray("items");
	    	
	    	Intent intent = new Intent(this,AppsBuilderGalleryView.class);
	    			
	    	intent.putExtra("items", items.toString());
	    	// The viewer starts at this index within the items array passed above.
	    	intent.putExtra("index", position);
	    	intent.putExtra("title", getIntent().getStringExtra("title"));
	    	
	    	startActivity(intent);
	    	
    	} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    
    /**
     * Downloads the feed given by its single url argument; the items array it returns fills the
     * grid adapter in onPostExecute.
     */
    private class DownloadTask extends AsyncTask<String, Integer, JSONArray> {

		@Override
		protected void onPreExecute() {
			
			// The gallery layout holds a grid with the id content, which onPostExecute looks up.
			AppsBuilderGallery.this.setContentView(R.layout.gallery);
			
			Utility.setAdv(getContext());
			
			Utility.setBackgrounds(getContext(),"header2","bg2");
			
			dialog = ProgressDialog.show(getContext(), "", "Loading. Please wait...", true);    
		}
		
		@Override
		protected JSONArray doInBackground(String ... urls) {
			
			String url = urls[0];
			JSONArray items = null;

        	try {

        		AppsBuilderApplication app = (AppsBuilderApplication)getContext().getApplication();
                
            	// The default thumbnail is taken from style.defaultimg in the stored app
            	// definition. Any failure here or below is caught, and the method returns null.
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
	    	
	        GridView gridView = (GridView)findViewById(R.id.content);
			
			gridView.setOnItemClickListener(getContext());
	    	
	    	// items is null when the download or parsing failed.
	    	GalleryItemAdapter adapter = new GalleryItemAdapter(getContext(),items);
	    	
	    	gridView.setAdapter(adapter);
			
			String title = getIntent().getStringExtra("title");
			
			if (title != null) {
				TextView t = (TextView) findViewById(R.id.title); 
				t.setText(title);
			}
			
			// Closes the dialog opened in onPreExecute once the grid and title are set.
			dialog.dismiss();
		}
		
		
		
    }
    



	private AppsBuilderGallery getContext() {
		return this;
	}

	
}
