/*
 * Feeds a list or grid of feed entries from a JSONArray. Each row shows "title", shows
 * "description" in list mode, and loads the image whose address is in "thumb". getCount treats a
 * null array as empty. Each adapter starts its own ImageManager thread, which fetches thumbnails
 * asynchronously and sets them on the UI thread.
 */
package com.lorvevik.AppsBuilder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 public class FeedItemAdapter extends ArrayAdapter<String>{
	private final Activity context;
	private final JSONArray datas;
	private ImageManager imageManager;
	/**
	 * Chosen at construction. It selects griditem, which has no description, over listitem.
	 */
	private boolean grid;
	
	public FeedItemAdapter(Activity context, JSONArray jsonArray) {
	    super(context, R.layout.listitem);
	    this.context = context;
	    this.datas = jsonArray;
	    
	    imageManager = new ImageManager(context);
		imageManager.start();
		
		grid = false;
	}
	
	public FeedItemAdapter(Activity context, JSONArray jsonArray,boolean grid) {
	    super(context, R.layout.listitem);
	    this.context = context;
	    this.datas = jsonArray;
	    
	    imageManager = new ImageManager(context);
		imageManager.start();
		
		this.grid = grid;
	}
	
	public int getCount() {
		// Returns 0 for a null array, so the view shows no rows and getView is never called.
		return datas == null ? 0 : datas.length();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		
		// New rows are inflated and their views are cached in a ViewHolder tag. Recycled rows
		// reuse that holder, and the feed fonts are applied only at inflation.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			holder = new ViewHolder();
			
			if(grid){
				rowView = inflater.inflate(R.layout.griditem, null, true);
			}
			else{
				rowView = inflater.inflate(R.layout.listitem, null, true);
				holder.description = (TextView) rowView.findViewById(R.id.description);
				Utility.setFont(context, holder.description, "feed_desc");
			}
			
			holder.title = (TextView) rowView.findViewById(R.id.title);
			Utility.setFont(context, holder.title, "feed_title");
			
			holder.image = (ImageView) rowView.findViewById(R.id.image);
			rowView.setTag(holder);
		} else {
		    holder = (ViewHolder) rowView.getTag();
		}
		
		try {
			JSONObject elem = datas.getJSONObject(position);
			holder.title.setText(elem.getString("title"));
			
			if(!grid){
				// Only in list mode, where holder.description exists.
				holder.description.setText(elem.getString("description"));
			}
			
			// "thumb" is passed as it is. ImageManager adds baseurl only when the value does not
			// start with "http".
			String url = elem.getString("thumb");
			imageManager.displayImage(url, context, holder.image);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rowView;
	}
	
	
	static class ViewHolder {
		public TextView description;
		public TextView title;
		public ImageView image;
	  }
}
