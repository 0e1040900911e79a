/*
 * Plays audio entries from a downloaded feed. onCreate starts a DownloadTask with the intent's
 * url, which fetches and parses the feed off the UI thread and then fills a list. Tapping a row
 * resets the one shared MediaPlayer, points it at that item's content URL and prepares it
 * asynchronously, and onPrepared starts playback. The activity itself implements
 * MediaPlayerControl by forwarding to the player, so the controller anchored to the header drives
 * playback through these methods. The player is released in onDestroy.
 */
package com.lorvevik.AppsBuilder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsBuilderAudio extends Activity implements AdapterView.OnItemClickListener, MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {

    /**
     * Created once in onCreate and reused for every track; reset before each new source.
     */
    private MediaPlayer player;
    /**
     * Bound to this activity and its header view in onPostExecute, shown when a track is picked.
     */
    private AppsBuilderMediaController controller;
    /**
     * Parsed feed, assigned on the background thread in DownloadTask and read by onItemClick to
     * find the tapped item's URL.
     */
    private JSONObject feed;
    private ProgressDialog dialog; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        player = new MediaPlayer();
        player.setOnPreparedListener(this);

        // Created before the download starts so onItemClick and onDestroy can always reach it.
        controller = new AppsBuilderMediaController(this);

        Intent intent = getIntent();
        
        String url =  intent.getStringExtra("url");

        // No setContentView here, because DownloadTask.onPreExecute sets the layout before the
        // progress dialog appears.
        new DownloadTask().execute(url);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	try {

	    	// Rows exist only after onPostExecute, so feed has been assigned by then; position
	    	// indexes the same items array the adapter was built from.
	    	JSONArray items = feed.getJSONArray("items");
	    	
	    	String url = items.getJSONObject(position).getString("content");
	    	
	    	Log.v("appsbuilder","playing " + url);
	    	
	    	// reset returns the player to its idle state, which setDataSource requires even while
	    	// a previous track is playing or still preparing.
	    	player.reset();
	        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        player.setDataSource(AppsBuilderAudio.this, Uri.parse(url));
	
	        // The source is prepared off the UI thread; onPrepared starts it once it is ready.
	        player.prepareAsync();
	        
	        controller.setEnabled(true);
	        // show(0) keeps the controller on screen with no timeout while the track loads and
	        // plays.
	        controller.show(0);
    	
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audiomenu, menu);
        return true;
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.showplayer:
        	// Without an argument the controller uses its default timeout before hiding.
        	controller.show();
            break;

        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Downloads the feed named by its single url argument and returns the items array, which
     * onPostExecute on the UI thread gives to the list adapter.
     */
    private class DownloadTask extends AsyncTask<String, Integer, JSONArray> {

		@Override
		protected void onPreExecute() {
			
			// Runs on the UI thread before doInBackground, so the layout, ads, backgrounds and
			// dialog exist before the list is filled.
			AppsBuilderAudio.this.setContentView(R.layout.listview);
        	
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
                
            	// The default thumbnail is style.defaultimg in the app definition; if getInfos()
            	// is null or lacks it, the exception is caught below and items stays null.
            	String thumb =  app.getInfos().getJSONObject("style").getString("defaultimg");
        		
        		String data = JSONManager.getFeed(getContext(),url,thumb);
                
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
	        
	        // Row taps go to this activity's onItemClick.
	        listView.setOnItemClickListener(getContext());        
	    	
	    	FeedItemAdapter adapter = new FeedItemAdapter(getContext(),items);
	    	
	    	listView.setAdapter(adapter);
	    	
	    	// Anchored to the header so the bar is placed against that view; setMediaPlayer routes
	    	// its buttons to the MediaPlayerControl methods below.
	    	controller.setAnchorView(findViewById(R.id.header));
	    	controller.setMediaPlayer(getContext());
	    	
			String title = getIntent().getStringExtra("title");
			
			if (title != null) {
				TextView t = (TextView) findViewById(R.id.title); 
				t.setText(title);
			}
			
			// The dialog shown in onPreExecute is closed only here, after the list and title are
			// set.
			dialog.dismiss();
		}
			
    }
    



	private AppsBuilderAudio getContext() {
		return this;
	}

	@Override
	protected void onDestroy() {
		// The controller is hidden before the player is released; a released MediaPlayer cannot be
		// used again.
		controller.hide();
		player.release();
		super.onDestroy();
	}



	@Override
	public void onPrepared(MediaPlayer mp) {
		// Called once prepareAsync finishes, so playback starts only when the newly selected
		// source is ready.
		mp.start();
	}



	@Override
	public void start() {
		player.start();
	}



	@Override
	public void pause() {
		player.pause();
	}



	@Override
	public int getDuration() {
		return player.getDuration();
	}



	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}



	@Override
	public void seekTo(int pos) {
		player.seekTo(pos);
	}



	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}



	@Override
	public int getBufferPercentage() {
		// Always 0, so the controller shows no buffered progress for streamed audio.
		return 0;
	}



	/**
	 * Pause and both seek directions are always reported as allowed, so the controller enables all
	 * of those buttons.
	 */
	@Override
	public boolean canPause() {
		return true;
	}



	@Override
	public boolean canSeekBackward() {
		return true;
	}



	@Override
	public boolean canSeekForward() {
		return true;
	}



	@Override
	public int getAudioSessionId() {
		return player.getAudioSessionId();
	}
	
	
}
