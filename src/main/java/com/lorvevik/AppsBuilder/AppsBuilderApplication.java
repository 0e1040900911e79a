/*
 * Holds the downloaded app definition JSON in the Application object, where each screen reads it
 * through getInfos.
 */
package com.lorvevik.AppsBuilder;

import android.app.Application;

import org.json.JSONObject;

public class AppsBuilderApplication extends Application {

	private JSONObject infos;
	
	public JSONObject getInfos() {
		return infos;
	}

	public void setInfos(JSONObject infos) {
		this.infos = infos;
	}
	
 
}
