/*
 * Shows one level of the app's category tree and routes each tap to the matching screen. Without a
 * categories extra this is the home screen: DownloadTask fetches the app definition, stores it in
 * the Application and takes its top-level categories. With the extra, it parses that JSON array
 * instead. onPostExecute then picks a grid or list layout from the definition's layout field and
 * binds the categories. An entry with children opens another instance of this activity with those
 * children. A leaf opens a web, contact, gallery, audio or feed screen according to its option
 * fields.
 */
package com.lorvevik.AppsBuilder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsBuilderCategory extends Activity implements AdapterView.OnItemClickListener { 

	/**
	 * Set by DownloadTask: true after a home-screen load, false for a nested level. It decides the
	 * options menu and the header and background images.
	 */
	private boolean isHome;
	
	/**
	 * The entries shown at this level, written on the background thread and indexed by click
	 * position in onItemClick.
	 */
	private JSONArray categories;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// A JSON array string passed by a parent level through onItemClick; null only for the home
		// screen.
		String cats =  intent.getStringExtra("categories");
		
		// no categories passed: this is the home screen, load the app definition
		if (cats == null) 
			setContentView(R.layout.splashscreen);
		
		// Both cases go through DownloadTask. A null argument means that the app definition is
		// fetched, and a non-null one means that this level's array is parsed.
		new DownloadTask().execute(cats);
		
	}
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = false;
        // Only the home screen gets the refresh and info menu; nested levels fall back to the
        // default menu.
        if (isHome) {
        	MenuInflater inflater = getMenuInflater();
        	inflater.inflate(R.menu.homemenu, menu);
        	ret = true;
        } else {
        	ret = super.onCreateOptionsMenu(menu);
        }
        return ret;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
		boolean ret = false;
        switch (item.getItemId()) {
        
        
        case R.id.refresh:
        	// A null argument takes the home-screen path again: the app definition is downloaded,
        	// stored and re-bound. The layout is rebuilt in onPostExecute.
        	new DownloadTask().execute((String)null);
        	ret = true;
        	break;
        case R.id.info:
            
        	AppsBuilderApplication app =  (AppsBuilderApplication)getApplication();
            
    		JSONObject infos = app.getInfos();
    		
        	try {
				// The text comes from the info field of the stored app definition. If infos is
				// null or has no info field, the exception is logged and no dialog appears.
				String info = infos.getString("info");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(info);
				AlertDialog alert = builder.create();
				alert.show();
	    		
			} catch (Exception e) { 
				e.printStackTrace();
			}
			
			ret = true;
        	break;
        	
        default :
        	ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
	
	      
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {  
    		
        	// position indexes categories, because the same array was handed to the adapter in
        	// onPostExecute.
        	JSONObject elem = categories.getJSONObject(position);
        	
        	JSONArray childs = elem.getJSONArray("child");
        	
        	
        	// A non-empty child array means this entry is a submenu. Its name becomes the title
        	// extra of the new level.
        	if (childs.length() > 0) {
            	
            	Intent intent = new Intent(this,AppsBuilderCategory.class);
    			
    			// The children travel as a JSON string, so the new instance parses them in its own
    			// DownloadTask rather than downloading anything.
    			intent.putExtra("categories", childs.toString());
    			intent.putExtra("title", elem.getString("nome"));
    			
    			startActivity(intent);
    			
        	} else {
        		
        		JSONObject option = elem.getJSONObject("option");

    			String type = option.getString("type");
    			
    			// A text entry passes its HTML in the html extra with type html. A site entry
    			// passes its address in the url extra with type url.
    			if (type.equals("text") || type.equals("site")) {
    				Intent intent = new Intent(this,AppsBuilderWebView.class);
    				intent.putExtra("title", elem.getString("nome"));
            		if (type.equals("text")) {
            			intent.putExtra("type", "html");
            			intent.putExtra("html", option.getString("txt"));
            			
            		} else {
            			intent.putExtra("type", "url");
            			intent.putExtra("url", option.getString("url"));	
            		}
            		
            		startActivity(intent);
            	}
            	
            	
            	// Every other non-special type reaches the urltype branch below. A missing urltype
            	// throws there and is only logged.
            	else if (type.equals("special")) {
            		// Only the contact subtype opens a screen; any other special subtype does
            		// nothing on tap.
            		if (option.getString("subtype").equals("contact")) {
            			Intent intent = new Intent(this,AppsBuilderContact.class);
        				intent.putExtra("title", elem.getString("nome"));
        				intent.putExtra("items", option.getJSONArray("values").toString());
        				startActivity(intent);
            		}
            	} else {
            		
            		// urltype picks the screen: image opens the gallery, audio opens the audio
            		// player, and any other value opens the plain feed list. All three receive the
            		// url and title extras.
            		String urltype = option.getString("urltype");
            		
            		if (urltype.equals("image")) {
            			Intent intent = new Intent(this,AppsBuilderGallery.class);
        				intent.putExtra("title", elem.getString("nome"));
        				intent.putExtra("url", option.getString("url"));
        				startActivity(intent);
            		} else if (urltype.equals("audio")) {
            			Intent intent = new Intent(this,AppsBuilderAudio.class);
    					intent.putExtra("url", option.getString("url"));
                        intent.putExtra("title", elem.getString("nome"));
    					
                        startActivity(intent);
            		} else {
            			Intent intent = new Intent(this,AppsBuilderFeed.class);
            			intent.putExtra("title", elem.getString("nome"));
            			intent.putExtra("url", option.getString("url"));
                        startActivity(intent);
            		}
            	}
            	
        		
            	
        	}
        	
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	}
	


	/**
	 * Loads this level's categories on a background thread. The result value is always 0L; the
	 * real output is in the categories, isHome and application fields that onPostExecute reads.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Long> {

		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected Long doInBackground(String ... params) {

			String cats = params[0];
			
			if (cats == null) {
			
				// The app id is a string resource; JSONManager.getAppJSON is expected to return
				// the definition's text, or null when nothing could be loaded.
				String appid = getString(R.string.id_app);
				
				String data = JSONManager.getAppJSON(getContext(), appid);
	    		    		
	    		AppsBuilderApplication app =  (AppsBuilderApplication)getApplication();
	            
	    		try {
	    			// A null download clears the stored definition, which makes onPostExecute show
	    			// the error dialog instead of a list.
	    			if (data == null) {
	            		app.setInfos(null);
	            	} else {
	            		JSONObject entries = new JSONObject(data);

	            		app.setInfos(entries);
	                    
	            		// A definition without a categories array throws here; the catch then
	            		// clears the stored definition, so this counts as a failed download.
	            		categories = entries.getJSONArray("categories");
	            		
	            	}
	    			
	    			// Set after both branches above, so even a failed home load counts as home.
	    			isHome = true;
	    			
	            } catch (JSONException e) {
					e.printStackTrace();
					app.setInfos(null);
				}
			} else {
				try {
					// A nested level parses the array handed over by its parent. If parsing fails,
					// categories keeps its previous value and the level still builds its layout.
					categories = new JSONArray(cats);
					isHome = false;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return 0L;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Long result) {
			
			AppsBuilderApplication app =  (AppsBuilderApplication)getApplication();
	        
			JSONObject infos = app.getInfos();
			
			// A nested level also takes this branch if the Application's stored definition is
			// null.
			if (infos == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    		builder.setMessage("Error Downloading App");
	    		AlertDialog alert = builder.create();
	    		alert.show();
			} else {
			
			    String layout;
				try {
					layout = infos.getString("layout");
				} catch (JSONException e) {
					e.printStackTrace();
					// A missing layout field falls back to the list layout.
					layout = "list";
				}
				
				
				// Only the exact value grid gives a grid; any other value gives a list. Both
				// layouts use the id list for the view, and this activity handles the clicks in
				// both.
				if (layout.equals("grid")) {
					setContentView(R.layout.gridview);
	
					GridView gridView = (GridView)findViewById(R.id.list);
					
					gridView.setOnItemClickListener(getContext());
					
					CatItemAdapter adapter = new CatItemAdapter(getContext(),categories,true);
					
					gridView.setAdapter(adapter);
					
				} else {
			        
					setContentView(R.layout.listview);
			        
			        ListView listView = (ListView) findViewById(R.id.list);
			        
			        listView.setOnItemClickListener(getContext());
			        
			    	CatItemAdapter adapter = new CatItemAdapter(getContext(),categories);
			    	
			    	listView.setAdapter(adapter);
			        
			    }
				
				// The home screen uses the header and bg images, and nested levels use header2 and
				// bg2.
				if (isHome) {
					Utility.setBackgrounds(getContext(),"header","bg");
					
				} else {
					Utility.setBackgrounds(getContext(),"header2","bg2");
				}
				
				// The home screen is launched without a title extra, so it keeps the title that
				// the layout provides.
				String title = getIntent().getStringExtra("title");
				
				if (title != null) {
					TextView t = (TextView) findViewById(R.id.title); 
					t.setText(title);
				}

				// The ad is set up last, after setContentView has replaced the splash layout.
				Utility.setAdv(getContext());
    		
			}
		}
			
    }




	private AppsBuilderCategory getContext() {
		return this;
	}
}
