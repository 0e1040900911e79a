package com.lorvevik.AppsBuilder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.AdapterView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app as its host does: the launcher activity resolved from the manifest, each next screen
 * created from the intent that the previous one sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppsBuilderTestCase {

	private PausedExecutorService background;

	@Before
	public void holdTasks() {
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void stopTasks() {
		background.shutdownNow();
	}

	/** The launcher activity, resolved from the manifest's launcher intent, after its download. */
	protected Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		ActivityInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
		return open(main.setClassName(info.packageName, info.name));
	}

	/** Creates the activity that an intent names, and lets its downloads finish. */
	protected Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		finishTasks();
		return activity;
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
