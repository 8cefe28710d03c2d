/*
 * Gives the tests one shared way to drive the app the way a device would. boot() must run first in
 * each test: it starts StubServer, grants the phone-state permission, sets the device id and
 * registers the tracker of open main screens. follow() and start() launch the activities the app
 * asks for and keep their controllers so comeBack() can pause and resume them; services() does the
 * same for started services. until() is the one wait loop: it runs the main looper while
 * background threads finish. texts() reads a screen's visible strings in layout order.
 */
package com.zx.dccclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zx.dccclient.pager.ViewPagerAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part for the tests and the start runner: the replacement server from stubs/, the
 * device's id, the main looper, and the screens the app starts by intent.
 */
final class Host {

	/** The device id the server's data file gives feedback replies for. */
	static final String IMEI = "860000000000001";

	/**
	 * Only static helpers, so no instance is ever made.
	 */
	private Host() {
	}

	/** Starts the server and gives the device an id the app may read. */
	static Application boot() {
		// The server is started before the app exists, so nothing the app does at start-up can
		// reach the network before it is listening.
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// Without this grant, reading the device id would fail; the id is set right after so the
		// app reads IMEI.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
		// From here on every MainActivity this application creates is tracked, so
		// closeMainScreens() can reach it later.
		app.registerActivityLifecycleCallbacks(mainScreens);
		return app;
	}

	/** Runs the main looper, letting the app's threads work, until the condition holds (15 s at most). */
	static void until(String what, BooleanSupplier condition) {
		// The deadline is fixed once, so the whole wait, not each pass, is limited to 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first runs whatever the app's threads have posted, so the condition sees
			// their results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that becomes true on the
			// last pass still passes.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The short sleep leaves the worker threads time to run between passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** The main screens that are open: their banner timers would outlive the test. */
	private static final MainScreens mainScreens = new MainScreens();

	/**
	 * Stops the banner timer of each main screen the test left open, as the end of the app's
	 * process would; its ticks would otherwise reach the main looper in the tests that follow.
	 */
	static void closeMainScreens() {
		// Only screens still alive are in the set, because destroyed ones have already been
		// removed and collected ones have dropped out of the weak map.
		for (Activity a : mainScreens.open) {
			((ViewPagerAdapter) ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter()).onClose();
		}
		// Clearing the set means a second call, or the next test, never closes the same screen
		// twice.
		mainScreens.open.clear();
	}

	private static final class MainScreens implements ActivityLifecycleCallbacks {
		/**
		 * Weak keys let a screen the test forgets be garbage-collected without being removed by
		 * hand.
		 */
		final Set<Activity> open = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

		public void onActivityCreated(Activity a, Bundle state) {
			// Only main screens are kept, because only their pagers have the adapter that
			// closeMainScreens() casts to.
			if (a instanceof MainActivity) {
				open.add(a);
			}
		}

		public void onActivityDestroyed(Activity a) {
			open.remove(a);
		}

		public void onActivityStarted(Activity a) {
		}

		public void onActivityResumed(Activity a) {
		}

		public void onActivityPaused(Activity a) {
		}

		public void onActivityStopped(Activity a) {
		}

		public void onActivitySaveInstanceState(Activity a, Bundle state) {
		}
	}

	/** Lets the given time pass on the main looper's clock. */
	static void pass(long millis) {
		// The main looper's clock moves on by millis, and each delayed message that falls due in
		// that time runs.
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Starts, as the system would, the activity that the given one asked for last. */
	static <T extends Activity> T follow(Activity from) {
		// Reading the next started intent also removes it from the activity's queue, so each
		// request is followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail(from.getClass().getSimpleName() + " started no activity");
		}
		return start(intent);
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) {
		try {
			// The intent must name an explicit component; its class name is loaded here.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() runs create, start and resume and makes the activity visible, as a system
			// launch would.
			ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
			// The controller is kept so comeBack() can pause and resume this activity later.
			controllers.put(c.get(), c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the visible text views under the given view, in layout order. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// An invisible view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Text is trimmed and blank text is dropped, so padding-only labels add nothing to the
			// list.
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				out.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Writes a PNG of the view to target/screens/name.png. */
	static File png(View view, String name) throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		// createBitmap rejects a zero size, so a view that has not been laid out is drawn as 1 by
		// 1.
		int w = Math.max(1, view.getWidth());
		int h = Math.max(1, view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// The stream is closed in finally, so a failed compress does not leave the file open.
			out.close();
		}
		return file;
	}

	private static Application servicesOf;
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

	/** Starts, as the system would, the services the app asked for since the last call: one instance a class, created once. */
	@SuppressWarnings("unchecked")
	static void services() {
		Application app = RuntimeEnvironment.getApplication();
		// A new application object means a new test, so services started for the previous one are
		// forgotten.
		if (app != servicesOf) {
			servicesOf = app;
			services.clear();
		}
		// Drains every service start queued since the last call; getNextStartedService removes
		// each intent it returns.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			ServiceController<? extends Service> c = services.get(intent.getComponent().getClassName());
			try {
				if (c == null) {
					// A class's first intent creates the service; later intents for the same class
					// reuse that instance.
					c = Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create();
					services.put(intent.getComponent().getClassName(), c);
				}
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			// Each intent is delivered as its own start command, and the map's size is passed as
			// the start id.
			c.withIntent(intent).startCommand(0, services.size());
		}
	}

	/** Hands the result a finished activity set back to the one that started it for a result. */
	static void result(Activity parent, Activity child) {
		// The child's own intent is used as the request, so it must be the intent the parent
		// started it with.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<Activity, ActivityController<?>>();

	/** Pauses and resumes an activity that Host started, as when the user comes back to it from another screen. */
	static void comeBack(Activity activity) {
		// Works only for activities started by start() or follow(); for any other activity the map
		// holds no controller.
		controllers.get(activity).pause().resume();
	}
}
