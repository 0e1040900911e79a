/*
 * Feeds a gallery of thumbnails from a JSONArray. Every cell uses the galleryitem layout and shows
 * only the image at each entry's "thumb". getCount treats a null array as empty. Each adapter
 * starts its own ImageManager thread, which loads thumbnails in the background and sets them on
 * the UI thread.
 */
package com.lorvevik.AppsBuilder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryItemAdapter  extends ArrayAdapter<String>{
	private final Activity context;
	private final JSONArray datas;
	private ImageManager imageManager;
	private boolean grid;
	
	public GalleryItemAdapter(Activity context, JSONArray jsonArray) {
	    super(context, R.layout.listitem);
	    this.context = context;
	    this.datas = jsonArray;
	    
	    imageManager = new ImageManager(context);
		imageManager.start();
		
		grid = false;
	}
	
	public GalleryItemAdapter(Activity context, JSONArray jsonArray,boolean grid) {
	    super(context, R.layout.listitem);
	    this.context = context;
	    this.datas = jsonArray;
	    
	    imageManager = new ImageManager(context);
		imageManager.start();
		
		this.grid = grid;
	}
	
	public int getCount() {
		// A null array counts as zero cells.
		return datas == null ? 0 : datas.length();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		
		// Only new cells are inflated, and recycled cells reuse the holder in their tag. The
		// layout does not depend on the grid flag.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			holder = new ViewHolder();
			
			rowView = inflater.inflate(R.layout.galleryitem, null, true);
			holder.image = (ImageView) rowView.findViewById(R.id.image);
			rowView.setTag(holder);
		} else {
		    holder = (ViewHolder) rowView.getTag();
		}
		
		try {
			// A missing "thumb" or a bad position is only printed, and the cell keeps its previous
			// image.
			String url = datas.getJSONObject(position).getString("thumb");
			imageManager.displayImage(url, context, holder.image);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rowView;
	}
	
	
	static class ViewHolder {
		public ImageView image;
	  }
}
