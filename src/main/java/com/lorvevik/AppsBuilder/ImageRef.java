package com.lorvevik.AppsBuilder;

import android.widget.ImageView;

/**
 * One queued image request of ImageManager: the view to fill and the image URL.
 */
public class ImageRef {
	private ImageView imgView;
	private String url;

	public ImageRef(ImageView imgView, String url, boolean cache) {
		this.imgView = imgView;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public ImageView getImgView() {
		return imgView;
	}
}
