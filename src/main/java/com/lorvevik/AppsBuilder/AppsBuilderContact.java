/*
 * Lists contact entries passed as a JSON array in the items extra. On a tap it builds a URI from
 * the entry's type and value and opens it with an ACTION_VIEW intent, so the system picks the app
 * that handles that scheme.
 */
package com.lorvevik.AppsBuilder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsBuilderContact extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Parsed once in onCreate, then indexed by click position in onItemClick.
	 */
	private JSONArray items; 
	private ProgressDialog dialog;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.listview);
		
		Intent intent = getIntent();
		
		try {
			
			// If the extra is missing or not valid JSON, the exception is logged and no adapter is
			// set. The list then stays empty and has no rows to click.
			items = new JSONArray(intent.getStringExtra("items"));
			
			ListView listView = (ListView) findViewById(R.id.list);
			
			listView.setOnItemClickListener(getContext());        
			
			ContactItemAdapter adapter = new ContactItemAdapter(getContext(), items);
			
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Utility.setAdv(getContext());
		Utility.setBackgrounds(getContext(),"header2","bg2");
		
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		try {  
    		
			// The adapter was given this same array, so the position of a row is its index in
			// items.
			JSONObject it = items.getJSONObject(position);
			
			String type = it.getString("type");
			
			String value = it.getString("value");
			
			// Unknown types use the raw value as the URI. Phone, sms and mail get a scheme prefix,
			// so phone "555" gives "tel:555". Map becomes a map search query on the encoded value.
			String url = value;
			
			if (type.equals("phone")) {
				url = "tel:" + value;
			} else if (type.equals("sms")) {
				url = "sms:" + value;
			} else if (type.equals("mail")) {
				url =  "mailto:" + value; 
			} else if (type.equals("map")) {
				url =  "http://maps.google.com/?q=" + Uri.encode(value); 
			} 
			 
			// The intent sets no target app; the Uri's scheme decides which app handles it.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	}
	

	private AppsBuilderContact getContext() {
		return this;
	}

}
