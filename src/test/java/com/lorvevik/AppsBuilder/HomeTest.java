package com.lorvevik.AppsBuilder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home jobs: the launcher activity downloading the app definition. */
public class HomeTest extends AppsBuilderTestCase {

	@Test
	public void serverDownWithoutCacheShowsTheErrorDialog() throws Exception {
		launch();

		assertEquals("Error Downloading App", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
