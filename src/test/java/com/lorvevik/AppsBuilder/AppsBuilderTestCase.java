package com.lorvevik.AppsBuilder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.AppsBuilderServer;

/**
 * Runs the app as its host does: the launcher activity resolved from the manifest, each next screen
 * created from the intent that the previous one sent, against the server stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
// real bitmaps: the legacy mode decodes a bitmap from any path, even a missing file
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppsBuilderTestCase {

	protected HttpServer server;
	/** The last screen that open() created, to take it through the rest of its life. */
	protected ActivityController<? extends Activity> screen;
	private PausedExecutorService background;

	@Before
	public void holdTasks() {
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
		background.shutdownNow();
	}

	protected void startServer() throws IOException {
		startServer(Paths.get("stubs/data"));
	}

	protected void startServer(Path data) throws IOException {
		if (server != null) {
			server.stop(0);
		}
		server = AppsBuilderServer.start(8765, data);
	}

	/** Serves the stand-in's app definition with one key changed, as a test's own definition. */
	protected void serveDefinition(String key, String value) throws Exception {
		JSONObject definition = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/apps/1")), StandardCharsets.UTF_8));
		Path data = Files.createTempDirectory("definition");
		Files.createDirectories(data.resolve("apps"));
		Files.write(data.resolve("apps/1"), definition.put(key, value).toString().getBytes(StandardCharsets.UTF_8));
		startServer(data);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The bitmap that the image threads hand to the main thread, waited for five seconds at most. */
	protected Bitmap waitForImage(ImageView image) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null) {
				return ((BitmapDrawable) image.getDrawable()).getBitmap();
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** The launcher activity, resolved from the manifest's launcher intent, after its download. */
	protected Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		ActivityInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
		return open(main.setClassName(info.packageName, info.name));
	}

	/** The screen that a tap on the given row of the stand-in's home screen opens. */
	protected Activity openFromHome(int row) throws Exception {
		startServer();
		return open(tap(launch(), R.id.list, row));
	}

	/** Creates the activity that an intent names, and lets its downloads finish. */
	protected Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		screen = Robolectric.buildActivity(type, intent).setup();
		finishTasks();
		return screen.get();
	}

	protected void finishTasks() {
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of the list or grid with the given id and returns the intent that the tap sent. */
	protected Intent tap(Activity activity, int listId, int position) {
		AdapterView<?> list = activity.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}
}
