/*
 * Plays the start a launcher and the system would make and reports each screen instead of
 * asserting. The splash is given 3000 ms of looper time, then every intent it queued is started in
 * the order it was sent, each screen gets about 5 s of both real and looper time for its first
 * requests, and show prints its texts, the path of its PNG and any dialog over it. Native graphics
 * make the pictures real renderings.
 */
package com.zx.dccclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Start runner (README: mvn -q test -Dtest=StartApp): does what the launcher and the system do. It
 * starts the replacement server, launches the launcher activity, lets the splash time pass, follows
 * the activities the app starts, and prints each screen shown with its texts, writing a PNG of it to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.boot();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		// The launcher activity comes from the package manager's first match, as a launcher would
		// pick it.
		launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		Activity begin = Robolectric.buildActivity(BeginActivity.class, launcher).setup().get();
		show(begin);
		Host.pass(3000);
		List<Intent> started = new ArrayList<Intent>();
		// getNextStartedActivity hands back the newest intent first; adding each at index 0
		// restores the order of sending, so the main screen starts before the guide over it.
		for (Intent next; (next = shadowOf(begin).getNextStartedActivity()) != null;) {
			started.add(0, next);
		}
		for (Intent intent : started) {
			Activity activity = Host.start(intent);
			// the screen's first requests (upgrade check, ads) answer within a few seconds; the
			// main looper's clock keeps pace with them
			for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
				Host.pass(50);
				Thread.sleep(50);
			}
			show(activity);
		}
	}

	/**
	 * Dialogs already reported; shared across calls, so a dialog still showing under a later
	 * screen is printed once, with the first screen it appeared over.
	 */
	private static final Set<Dialog> shown = new HashSet<Dialog>();

	private static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		String name = activity.getClass().getSimpleName();
		System.out.println("== screen: " + name);
		System.out.println("   texts: " + Host.texts(root));
		System.out.println("   picture: " + Host.png(root, name));
		// Every dialog ever shown is listed, dismissed ones too, hence the isShowing check; add
		// returns false for one already reported.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && shown.add(dialog)) {
				View dialogRoot = dialog.getWindow().getDecorView();
				System.out.println("   dialog over it: " + Host.texts(dialogRoot));
				System.out.println("   picture: " + Host.png(dialogRoot, name + "-dialog"));
			}
		}
	}
}
