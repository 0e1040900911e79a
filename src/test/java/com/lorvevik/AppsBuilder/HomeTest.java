package com.lorvevik.AppsBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen: the launcher activity downloading the app definition and listing its categories. */
public class HomeTest extends AppsBuilderTestCase {

	@Test
	public void serverDownWithoutCacheShowsTheErrorDialog() throws Exception {
		launch();

		assertEquals("Error Downloading App", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void homeListsTheRootCategoriesWithTheirStyleOrShowsThemInAGrid() throws Exception {
		startServer();
		Activity home = launch();

		ListView list = home.findViewById(R.id.list);
		assertEquals(7, list.getAdapter().getCount());
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("Contacts", text(row, R.id.title));
		assertEquals("Call or write", text(row, R.id.description));
		TextView title = row.findViewById(R.id.title);
		assertEquals(Color.parseColor("#0D47A1"), title.getCurrentTextColor());
		assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
		assertEquals(18f, title.getTextSize(), 0f);
		// "normal normal": neither italic nor bold
		assertEquals(Typeface.NORMAL, ((TextView) row.findViewById(R.id.description)).getTypeface().getStyle());
		assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) home.findViewById(R.id.header).getBackground()).getColor());

		serveDefinition("layout", "grid");
		GridView grid = launch().findViewById(R.id.list);
		assertEquals("Web site", text(grid.getAdapter().getView(2, null, grid), R.id.title));
	}

	@Test
	public void cachedCopyIsShownWhenTheServerAnswersUnchangedOrIsDown() throws Exception {
		startServer();
		Activity home = launch();
		File cache = new File(home.getCacheDir(), Utility.hash("http://localhost:8765/apps/1"));
		assertTrue(cache.setLastModified(1000));

		ListView list = launch().findViewById(R.id.list);
		assertEquals(7, list.getAdapter().getCount());
		// the answer was "unchanged", so the copy was not written again
		assertEquals(1000, cache.lastModified());

		server.stop(0);
		list = launch().findViewById(R.id.list);
		assertEquals(7, list.getAdapter().getCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void homeMenuRefreshesTheDefinitionAndShowsItsInfo() throws Exception {
		startServer();
		Activity home = launch();
		View list = home.findViewById(R.id.list);
		Menu menu = new RoboMenu(home);
		assertTrue(home.onCreateOptionsMenu(menu));

		home.onOptionsItemSelected(menu.findItem(R.id.refresh));
		finishTasks();
		assertNotSame(list, home.findViewById(R.id.list));

		home.onOptionsItemSelected(menu.findItem(R.id.info));
		assertEquals("A sample app served by the server stand-in.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aParentCategoryOpensALevelWithItsChildren() throws Exception {
		startServer();
		Activity level = open(tap(launch(), R.id.list, 0));

		assertEquals("About us", text(level.findViewById(R.id.header), R.id.title));
		ListView list = level.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Our team", text(list.getAdapter().getView(1, null, list), R.id.title));
	}

	@Test
	public void adIsLoadedUnlessTheDefinitionTurnsItOff() throws Exception {
		startServer();
		WebView adv = launch().findViewById(R.id.adv);
		assertEquals(View.VISIBLE, adv.getVisibility());
		assertEquals("http://localhost:8765/adv/1", shadowOf(adv).getLastLoadedUrl());

		serveDefinition("adv", "false");
		adv = launch().findViewById(R.id.adv);
		assertEquals(View.GONE, adv.getVisibility());
	}

	@Test
	public void rowImagesAreDownloadedOnceAndThenTakenFromTheCache() throws Exception {
		startServer();
		ListView list = launch().findViewById(R.id.list);
		ImageView image = list.getAdapter().getView(0, null, list).findViewById(R.id.image);
		assertEquals(48, waitForImage(image).getWidth());

		// the next row shows the same image, from the file that the first download left
		server.stop(0);
		image = list.getAdapter().getView(1, null, list).findViewById(R.id.image);
		assertNotNull(waitForImage(image));
	}
}
