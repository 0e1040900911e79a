/*
 * Fetches JSON text from a server endpoint and keeps a file cache of the last good answer. getFeed
 * and getAppJSON build the endpoint (realurl) and the target url, then both delegate to getData.
 * getData sends the target url and, when a cached copy exists, that copy's hash as "md5". A
 * response longer than two characters replaces the cache and is returned. Otherwise the cached
 * text is returned, or the raw response when nothing is cached.
 */
package com.lorvevik.AppsBuilder;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

public class JSONManager {
	/**
	 * Sends the feed address to the feed converter endpoint, adding the "thumb" parameter only
	 * when it is given.
	 */
	public static String getFeed(Activity context, String url, String thumb){
		String realurl = context.getString(R.string.baseurl) + context.getString(R.string.feedconverterurl);
		
		HashMap<String, String> datas = new HashMap<String, String>();
		if(thumb != null){
			datas.put("thumb", thumb);
		}
		
		return getData(context, realurl, url, datas);
		
	}
	
	public static String getAppJSON(Activity context, String app){
		String realurl = context.getString(R.string.baseurl) + context.getString(R.string.feedjsonurl);
		// The target is baseurl + appinfo + app, and it is fetched through the feedjsonurl
		// endpoint.
		String url = context.getString(R.string.baseurl) + context.getString(R.string.appinfo) + app;
		
		return getData(context, realurl, url, null);
		
	}
	
	
	public static String getData(Activity context, String realurl, String url, HashMap<String,String> datas){
	
		Log.v("appsbuilder", "loading url : " + url);
		
		File cacheDir;
    	if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
    		File sdDir = Environment.getExternalStorageDirectory();
    		cacheDir=new File(sdDir,"data/appsbuilder"+ context.getString(R.string.id_app)+"/json");
    	}
        else{
            cacheDir=context.getCacheDir();
        }
        
        if(!cacheDir.exists()){
        	cacheDir.mkdirs();
        }
        Log.v("appsbuilder", "created cache");

        // The cache file is keyed by the hash of the target url, not realurl, so the same target
        // always maps to one file.
        File json = new File(cacheDir.getAbsolutePath() + "/" + Utility.hash(url));
        
        String md5 = null;
        String jsondata = null;
        if(json.exists()){
        	Log.v("appsbuilder", "json exists");
        	try {
				BufferedReader in = new BufferedReader(new FileReader(json));
				StringBuilder data = new StringBuilder();
				while (in.ready()) {
					data.append((char) in.read());
				}
				jsondata = data.toString();
				in.close();
				
				// The hash of the cached text lets the server compare it with its current data.
				md5 = Utility.hash(jsondata);
				Log.v("appsbuilder", "json md5 :" + md5);
			}
        	catch (Exception e) {
   				e.printStackTrace();
   				jsondata = null;
   				md5 = null;
   			}
        }
        
        String result = null;
		
        if(datas == null){
			// A caller's map is changed in place: "url" and, when a cache exists, "md5" are added
			// to it.
			datas = new HashMap<String, String>();
		}
		
		datas.put("url", url);
		if(md5 != null){
			datas.put("md5", md5);
		}
		
        result = Utility.getRemoteFile(realurl, datas);
		
		// Only responses longer than two characters are saved. For example, "{}" has length 2, so
		// it is not stored, and the cached copy is returned if there is one.
		if(result != null && result.length() > 2){
			Utility.writeToFile(result, json);
		}
		else{
			if(jsondata != null){
				Log.v("appsbuilder", "using local json");
				result = jsondata;
			}
		}
		
		// This can be null when the request returned nothing and no cached copy exists.
		return result;
		
	}

}
