/*
 * Loads images for ImageViews on a background thread with a file cache. displayImage clears the
 * view and queues a request. run takes requests one at a time, and getBitmap returns the cached
 * file for the URL or else downloads the image, decodes it and writes it to the cache. The result
 * is posted to the UI thread through the view's Activity. start must be called before queued
 * requests are processed, and the loop never ends.
 */
package com.lorvevik.AppsBuilder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class ImageManager extends Thread {
    private LinkedBlockingQueue<ImageRef> queue;
    private HashMap<String,Bitmap> imageMap = new HashMap<String,Bitmap>();
    private File cacheDir;
    
    
    public ImageManager(Context context){
    	// Uses a per-app folder under external storage when that is mounted, and the app's
    	// internal cache directory otherwise.
    	if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
    		File sdDir = Environment.getExternalStorageDirectory();
    		cacheDir=new File(sdDir,"data/appsbuilder"+ context.getString(R.string.id_app)+"/images");
    	}
        else
            cacheDir=context.getCacheDir();
        
        if(!cacheDir.exists())
        	cacheDir.mkdirs();
   
        queue = new LinkedBlockingQueue<ImageRef>();
    }
    
    
    
    public void displayImage(String url, Activity activity, ImageView imageView){
    	// A value not starting with "http" is treated as relative, so "/img/a.png" becomes baseurl
    	// + "/img/a.png". "https" addresses also pass unchanged.
    	if(!url.startsWith("http")){
    		url = activity.getString(R.string.baseurl) + url;
    	}
        // Clearing first stops a recycled view from showing its old image while the new request
        // waits in the queue.
        imageView.setImageBitmap(null);
        queue.add(new ImageRef(imageView, url, true));
    }
    
    
    
    private Bitmap getBitmap(String url) {
    	// The cache file is named by the hash of the full URL, so repeated requests for one URL
    	// hit the same file.
    	String filename = Utility.hash(url); 
        File f = new File(cacheDir, filename);

        // decodeFile returns null when the file is absent or cannot be decoded, and the method
        // then falls through to the network.
        Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
        if (bitmap != null)
            return bitmap;
  
        Bitmap bmp = null; 
        try {
            InputStream in = new URL(url).openConnection().getInputStream();
            bmp = BitmapFactory.decodeStream(in);
            in.close();
            writeFile(bmp, f);
            
        }
        catch (Exception ex){
           ex.printStackTrace();
           // On a failed download, null reaches BitmapDisplayer, which leaves the view cleared.
           return null;
        }

        
        return bmp;
    }
    
    private void writeFile(Bitmap bmp, File f) {
    	FileOutputStream out = null;
        try {
         out = new FileOutputStream(f);
         // PNG is lossless, so Bitmap.compress ignores the quality argument of 80.
         bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
        } 
        catch (Exception e) {
         e.printStackTrace();
        }
        finally { 
           try{ if (out != null) out.close(); } 
           catch(Exception ex){} 
        }
   }

    private class BitmapDisplayer implements Runnable{
        Bitmap bitmap;
        ImageView imageView;
        
        public BitmapDisplayer(Bitmap bitmap, ImageView imageView) {
            this.bitmap = bitmap;
            this.imageView = imageView;
        }

        /**
         * Runs through runOnUiThread because views may only be changed on the UI thread.
         */
        public void run() {
            if(bitmap!=null)
                imageView.setImageBitmap(bitmap);
            else
                imageView.setImageBitmap(null);
        }
    }

    
    public void run() 
    {
        while (true) 
        {
            try {
                // take blocks until a request arrives. An interrupt is only printed, and the loop
                // keeps waiting.
                ImageRef imgref = queue.take();
                Bitmap bmp = getBitmap(imgref.getUrl());
                
                BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bmp, imgref.getImgView());
                // The view's context must be an Activity, otherwise this cast fails.
                Activity a = (Activity) imgref.getImgView().getContext();
                a.runOnUiThread(bmpDisplayer);
                
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
       }
   }

}
