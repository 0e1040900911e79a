package com.lorvevik.AppsBuilder;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

/**
 * The start, not part of the test run: `mvn test -Dtest=HomeStart` runs the server stand-in on
 * this machine, starts the app as its host does and prints what the home screen shows.
 */
public class HomeStart extends AppsBuilderTestCase {

	@Test
	public void start() throws Exception {
		startServer();
		Activity home = launch();
		System.out.println("== " + text(home.findViewById(R.id.header), R.id.title));
		ListView list = home.findViewById(R.id.list);
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			System.out.println(text(row, R.id.title) + " - " + text(row, R.id.description));
		}
	}
}
