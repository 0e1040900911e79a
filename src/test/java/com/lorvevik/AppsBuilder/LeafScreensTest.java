package com.lorvevik.AppsBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/** The screens behind the home screen's leaves, each reached by a tap on its row. */
public class LeafScreensTest extends AppsBuilderTestCase {

	private static final String BASE = "http://localhost:8765";

	private static ShadowWebView content(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.content));
	}

	/** Picks a menu item as the user does and returns the intent that it sent. */
	private static Intent pick(Activity screen, int itemId) {
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onOptionsItemSelected(menu.findItem(itemId));
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Checks a share chooser: it sends the item's title, linked to the item's link. */
	private static void assertShares(Intent chooser, String title, String link) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Spanned text = (Spanned) send.getCharSequenceExtra(Intent.EXTRA_TEXT);
		assertEquals(title, text.toString());
		assertEquals(link, text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
	}

	@Test
	public void textLeafShowsItsHtmlUnderItsTitle() throws Exception {
		Activity page = openFromHome(1);

		assertEquals(AppsBuilderWebView.class, page.getClass());
		assertEquals("Welcome", text(page.findViewById(R.id.header), R.id.title));
		assertEquals("<h1>Welcome</h1><p>Hello from the app.</p>", content(page).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void siteLeafLoadsItsUrl() throws Exception {
		startServer();
		Activity home = launch();
		Activity page = open(tap(home, R.id.list, 2));

		assertEquals(AppsBuilderWebView.class, page.getClass());
		assertEquals(BASE + "/site/index.html", content(page).getLastLoadedUrl());
		// the leaf's urltype opens no feed screen on top of it
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void contactsListTheirEntriesAndOpenEachByItsType() throws Exception {
		Activity contacts = openFromHome(3);
		ListView list = contacts.findViewById(R.id.list);
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Mail", text(row, R.id.title));
		assertEquals("info@example.com", text(row, R.id.description));

		List<Uri> opened = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Intent intent = tap(contacts, R.id.list, i);
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			opened.add(intent.getData());
		}
		assertEquals(Arrays.asList(Uri.parse("tel:+390555010"), Uri.parse("sms:+390555011"), Uri.parse("mailto:info@example.com"),
				Uri.parse("http://maps.google.com/?q=Via%20Roma%201%20Milano"), Uri.parse(BASE + "/site/index.html")), opened);
	}

	@Test
	public void newsFeedListsTheConvertedItems() throws Exception {
		Activity feed = openFromHome(4);

		assertEquals(AppsBuilderFeed.class, feed.getClass());
		ListView list = feed.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("New site", text(row, R.id.title));
		assertEquals("Our site is online", text(row, R.id.description));
	}

	@Test
	public void newsItemShowsContentOrLinkStepsWithinTheItemsAndShares() throws Exception {
		AppsBuilderNewsView news = (AppsBuilderNewsView) open(tap(openFromHome(4), R.id.list, 0));
		ShadowWebView web = content(news);
		assertEquals("<h1>Opening day</h1><p>We open on Monday.</p>", web.getLastLoadDataWithBaseURL().data);

		news.findViewById(R.id.prev).performClick();
		assertEquals(0, news.index);
		news.findViewById(R.id.next).performClick();
		assertEquals(BASE + "/site/index.html", web.getLastLoadedUrl());
		news.findViewById(R.id.next).performClick();
		assertEquals(1, news.index);

		assertShares(pick(news, R.id.share), "New site", BASE + "/site/index.html");
	}

	@Test
	public void galleryShowsOneCellPerItem() throws Exception {
		Activity gallery = openFromHome(5);

		AdapterView<?> grid = gallery.findViewById(R.id.content);
		assertEquals(2, grid.getAdapter().getCount());
		ImageView cell = grid.getAdapter().getView(1, null, grid).findViewById(R.id.image);
		assertEquals(96, waitForImage(cell).getWidth());
	}

	@Test
	public void imageViewShowsTheImageAndSavesOrSharesIt() throws Exception {
		Activity image = open(tap(openFromHome(5), R.id.content, 1));

		assertEquals(AppsBuilderGalleryView.class, image.getClass());
		assertTrue(content(image).getLastLoadDataWithBaseURL().data.contains("<img src='" + BASE + "/images/photo2.png'/>"));
		Intent save = pick(image, R.id.save);
		assertEquals(Intent.ACTION_VIEW, save.getAction());
		assertEquals(Uri.parse(BASE + "/images/photo2.png"), save.getData());
		assertShares(pick(image, R.id.share), "Red", BASE + "/site/index.html#red");
	}

	@Test
	public void audioTapPlaysTheItemAndShowsThePlayer() throws Exception {
		Activity audio = openFromHome(6);
		// the host's part: what Robolectric's MediaPlayer plays at each URL
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio, Uri.parse(BASE + "/audio/low.wav")), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio, Uri.parse(BASE + "/audio/high.wav")), new ShadowMediaPlayer.MediaInfo(2000, 500));
		AppsBuilderAudio player = (AppsBuilderAudio) audio;

		// the tap returns while the stream buffers, and playback starts once it is ready
		tap(audio, R.id.list, 1);
		assertFalse(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(player.isPlaying());
		assertEquals(2000, player.getDuration());
		Field field = AppsBuilderAudio.class.getDeclaredField("controller");
		field.setAccessible(true);
		MediaController controller = (MediaController) field.get(audio);
		assertTrue(controller.isShowing());

		controller.hide();
		assertFalse(controller.isShowing());
		pick(audio, R.id.showplayer);
		assertTrue(controller.isShowing());

		// leaving the screen stops and releases the player
		field = AppsBuilderAudio.class.getDeclaredField("player");
		field.setAccessible(true);
		MediaPlayer mediaPlayer = (MediaPlayer) field.get(audio);
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
	}

	@Test
	public void audioFeedThatCannotBeLoadedLeavesAnEmptyList() throws Exception {
		startServer();
		Intent intent = tap(launch(), R.id.list, 6);

		// the server is down
		server.stop(0);
		assertEquals(0, ((ListView) open(intent).findViewById(R.id.list)).getAdapter().getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the process was restarted, so the app definition is gone
		((AppsBuilderApplication) RuntimeEnvironment.getApplication()).setInfos(null);
		assertEquals(0, ((ListView) open(intent).findViewById(R.id.list)).getAdapter().getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
