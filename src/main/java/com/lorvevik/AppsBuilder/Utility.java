/*
 * Provides static helpers for the app's activities. They read the "style" and "images" objects
 * from the application's info JSON to colour text and fill the header and list backgrounds, decode
 * base64 images scaled to the screen width, and configure the ad WebView. They also post form data
 * over HTTP, write strings to files and compute MD5 hex digests. setBackgrounds passes the display
 * width through setBackground into getDrawableFromBase64, so background images are scaled to the
 * screen's width. Most helpers catch their own failures and either return null or false or leave
 * the view partly styled, so callers should check results.
 */
package com.lorvevik.AppsBuilder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.iharder.Base64;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class Utility {

	/**
	 * Decodes the base64 text and scales the bitmap uniformly so its width equals width. For
	 * example, a width of 480 with a 240x100 image gives a factor of 2 and a 480x200 result.
	 * Returns null when base64 decoding throws IOException.
	 */
	public static Drawable getDrawableFromBase64(String dimg, int width) {
		BitmapDrawable bmd=null;
		try {
			byte[] data=Base64.decode(dimg);
			Bitmap img=BitmapFactory.decodeByteArray(data, 0, data.length);
			int w=img.getWidth();
			int h=img.getHeight();
			float factor=((float)width)/((float)w);
			Matrix matrix=new Matrix();
			matrix.postScale(factor, factor);
			// The same factor on both axes keeps the aspect ratio, and true turns on filtering for
			// smoother scaling.
			Bitmap resizedBitmap=Bitmap.createBitmap(img, 0, 0,
					w, h, matrix, true);
			bmd=new BitmapDrawable(resizedBitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmd;
	}
	/**
	 * Posts datas as a URL-encoded form and returns the response body. It returns null on any
	 * exception, including a timeout, a status of 300 or above (BasicResponseHandler throws on
	 * those) or a null datas map.
	 */
	public static String getRemoteFile(String url, HashMap<String, String> datas) {
		String result;
		try
		{
			HttpParams httpParameters = new BasicHttpParams();
			// The connection must be made within 3 seconds, and each read may then wait up to 5
			// seconds.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpclient=new DefaultHttpClient(httpParameters);
			HttpPost request=new HttpPost(url);

			// added parameters
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			for (Iterator<String> it=datas.keySet().iterator();it.hasNext();) {
				String k=it.next();
				nameValuePairs.add(new BasicNameValuePair(k, datas.get(k)));
			}

			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Create a response handler
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			try {
				result=httpclient.execute(request, responseHandler);
			}
			finally {
				// A new client is built for every call, so its connection manager is shut down
				// here whether execute succeeded or threw.
				httpclient.getConnectionManager().shutdown();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			result=null;
		}
		return result;
	}
	/**
	 * Creates or overwrites file with data in the platform's default charset. It returns true only
	 * when both the write and the close succeed; otherwise it tries to close the stream and
	 * returns false.
	 */
	public static boolean writeToFile(String data, File file) {
		boolean result;
		OutputStreamWriter out=null;
		try {
			out= new OutputStreamWriter(new FileOutputStream(file));
			out.write(data);
			out.close();
			result=true;
		}
		catch (Exception e) {
			e.printStackTrace();
			result=false;
			try { if (out!=null) out.close(); }
			catch (Exception ex) {}
		}
		return result;
	}

	/**
	 * Sets the colour from key+"_color", defaulting to black. The optional key+"_font" value is
	 * read as space-separated tokens for style, weight and size. A first token other than "normal"
	 * means italic, and a second means bold, so "italic bold 14px" gives BOLD_ITALIC at size 14.
	 * Fewer than three tokens or an unparsable size throw and are caught, leaving any colour or
	 * typeface already applied.
	 */
	public static void setFont(Activity context, TextView text, String key) {
		AppsBuilderApplication app=(AppsBuilderApplication)(context.getApplication());
		JSONObject infos=app.getInfos();
		try
		{
			JSONObject style=infos.getJSONObject("style");
			String color=style.optString(key+"_color", "#000000");
			text.setTextColor(Color.parseColor(color));
			String font=style.optString(key+"_font",null);
			if (font!=null) {
				String[] fonts=font.split(" ");
				if (!fonts[0].equals("normal") && !fonts[1].equals("normal"))
				{
					text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
				}
				else if (!fonts[0].equals("normal"))
				{
					text.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
				}
				else if (!fonts[1].equals("normal"))
				{
					text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				}
				else
				{
					text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
				// Stripping "px" lets "14px" parse as 14. TextView.setTextSize(float) treats the
				// value as scaled pixels.
				String s=fonts[2].replace("px", "");
				float f=Float.parseFloat(s);
				text.setTextSize(f);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Styles both the header and the list views. If "images" or "style" is missing from the info
	 * JSON, neither view is changed.
	 */
	public static void setBackgrounds(Activity context, String headerkey, String bgkey) {
		AppsBuilderApplication app=(AppsBuilderApplication)(context.getApplication());
		JSONObject infos=app.getInfos();
		Display display = context.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();  // deprecated
		try
		{
			JSONObject images=infos.getJSONObject("images");
			JSONObject style=infos.getJSONObject("style");
			setBackground(context, width, images, style, R.id.header, headerkey);
			setBackground(context, width, images, style, R.id.list, bgkey);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A view absent from the current layout is skipped. An image under key+"_bgimg" takes priority
	 * over key+"_bgcolor", which defaults to black.
	 */
	private static void setBackground(Activity context, int width, JSONObject images, JSONObject style, int id, String key) {
		View v=context.findViewById(id);
		if (v!=null)
		{
			String dimg=images.optString(key+"_bgimg",null);
			if (dimg==null)
			{
				v.setBackgroundColor(Color.parseColor(style.optString(key+"_bgcolor", "#000000")));
			}
			else
			{
				Drawable d=getDrawableFromBase64(dimg, width);
				v.setBackgroundDrawable(d);
			}
		}
	}
	/**
	 * Assumes the layout contains R.id.adv. The ad is shown when the info JSON is null or its
	 * "adv" value is missing or "true"; any other value hides it, but the ad URL is still loaded.
	 */
	public static void setAdv (Activity context) {
		WebView mWebView=(WebView)context.findViewById(R.id.adv);
		mWebView.setFocusable(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLightTouchEnabled(false);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		AppsBuilderApplication app=(AppsBuilderApplication)context.getApplication();
		if (app.getInfos()==null || app.getInfos().optString("adv","true").equals("true"))
		{
			mWebView.setEnabled(true);
			mWebView.setVisibility(View.VISIBLE);
		}
		else
		{
			mWebView.setEnabled(false);
			mWebView.setVisibility(View.GONE);
		}
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.v("appsbuilder", "adv loaded ");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Replaces the WebView's error page with empty content.
				view.loadData("", "text/html", "utf-8");
			}
		});
		// The three string resources are joined with no separator, so any slashes must already be
		// part of the resources.
		String url=context.getString(R.string.baseurl)+context.getString(R.string.adurl)+context.getString(R.string.id_app);
		Log.v("appsbuilder", url);
		mWebView.loadUrl(url);
	}

	/**
	 * Returns the hex MD5 of text's bytes in the platform charset. Signum 1 keeps the number
	 * positive, and toString(16) drops leading zeros, so the result can be shorter than 32
	 * characters. It returns null only when MD5 is unavailable.
	 */
	public static String hash(String text)
	{
		String hashword = null;
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(text.getBytes());
			BigInteger hash = new BigInteger(1,md5.digest());
			hashword = hash.toString(16);
		}
		catch (NoSuchAlgorithmException nsae)
		{
			nsae.printStackTrace();
		}
		return hashword;
	}
}
