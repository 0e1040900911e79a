/*
 * MediaController subclass whose hide override calls straight through to the parent; the audio
 * screen uses it as its playback bar.
 */
package com.lorvevik.AppsBuilder;

import android.content.Context;
import android.widget.MediaController;

public class AppsBuilderMediaController extends MediaController {

	public AppsBuilderMediaController(Context context) {
		super(context);
	}

	@Override
	public void hide() 
	{
	    super.hide();
	}

}
