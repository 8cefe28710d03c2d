/*
 * Robolectric tests of the main screen's network work against StubServer: refreshing the ad banner
 * pictures, offering, downloading, cancelling and installing an upgrade, fetching the speech
 * service, syncing bus lines and counting tile taps. Activities started through start() are
 * remembered and torn down after each test, and the system properties the tests set to steer the
 * server's replies are cleared then. Background work is waited for with Host.until, which keeps
 * the main looper running, except in the one test that has to leave looper messages pending on
 * purpose.
 */
package com.zx.dccclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.manager.SharePreferenceManager;
import com.zx.dccclient.model.BusLine;
import com.zx.dccclient.utils.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The main screen's network jobs (issue 6) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenJobsTest {

	/**
	 * Controllers of the activities started through start(), so that close() can pause, stop and
	 * destroy each one after the test.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	private Application app;

	@Before
	public void boot() {
		app = Host.boot();
		// the app's folder on the SD card: FileHelper fixed its path when first loaded, while each
		// test has its own external storage, where the download tasks write
		new File(FileHelper.FILE_LOCATION).mkdirs();
		new File(Environment.getExternalStorageDirectory(), "ZXDCCClient").mkdirs();
	}

	@After
	public void close() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		// Both properties are cleared, so the next test meets the server's default version and has
		// no refused request.
		System.clearProperty("server.upgrade.version");
		System.clearProperty("server.refuse");
	}

	@Test
	public void adBannerDropsOlderPicturesShowsTheServersAndOpensTheTappedAd() throws Exception {
		DatabaseManager db = new DatabaseManager(app);
		// cached black pictures; only slot 4's is older than the server's release (2014-05-01 08:00)
		for (int slot = 1; slot <= 6; slot++) {
			// Only slot 4 gets the older stamp, so it alone should have its cached picture dropped
			// and fetched again; the other five keep their files.
			cachePicture("1_" + slot, slot == 4 ? "2014-04-01 00:00:00" : "2014-05-02 00:00:00", db);
		}
		MainActivity main = start(MainActivity.class, null);
		File older = new File(FileHelper.FILE_LOCATION + "1_4.jpg");
		Host.until("the older picture dropped", () -> !older.exists());
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// The page is selected on every pass because the pager lays out its pages only around the
		// current item; a blue channel above 150 with red below 100 tells the fetched picture
		// apart from the cached black one.
		Host.until("slot 4 showing the server's blue picture", () -> {
			pager.setCurrentItem(3, false);
			int c = colour(page(pager, 3));
			return Color.blue(c) > 150 && Color.red(c) < 100;
		});
		// The refreshed slot's stamp now starts with today's day in yyyy-MM-dd form.
		assertTrue(db.query_ad("1", "4").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		assertEquals("2014-05-02 00:00:00", db.query_ad("1", "1"));
		Host.until("slot 1 still showing its cached picture", () -> {
			pager.setCurrentItem(0, false);
			return colour(page(pager, 0)) == Color.BLACK;
		});

		pager.setCurrentItem(3, false);
		Host.until("page laid out", () -> page(pager, 3) != null);
		// performClick returns true only when the page has a click listener.
		assertTrue(page(pager, 3).performClick());
		Intent link = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://ads.example:10011/ad/1_4.html", link.getDataString());
	}

	@Test
	public void newerVersionAtStartIsDownloadedWithProgressThenInstalled() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		Dialog offer = dialog("版本升级");
		assertTrue(Host.texts(offer.getWindow().getDecorView()).toString().contains("1.公交到站提醒更准确"));
		// Menu rows are maps; row 3 is the upgrade entry.
		Map<?, ?> upgradeRow = (Map<?, ?>) ((ListView) main.findViewById(R.id.listView)).getAdapter().getItem(3);
		assertNotNull(upgradeRow.get("menu_up")); // the red dot on "检测更新"
		press(offer, "在线升级");
		// The progress screen is started with the intent the main screen asked for, as the system
		// would.
		DownloadProgressActivity progress = start(DownloadProgressActivity.class, nextStarted(main));
		assertTrue(Host.texts(progress.getWindow().getDecorView()).contains("1.1"));

		// The install request comes from the main screen only once the download has finished.
		Intent install = nextStarted(main);
		assertTrue(progress.isFinishing()); // it saw the whole length arrive
		assertInstallView(install, "ZXDCCClient.apk");
	}

	@Test
	public void upgradeFromTheMenuCanBeCancelledAndAnEqualVersionIsUpToDate() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		press(dialog("版本升级"), "下次再说");
		// The file the upgrade download writes into on the test's external storage.
		File apk = new File(Environment.getExternalStorageDirectory(), "ZXDCCClient/ZXDCCClient.apk");
		menu(main, 3);
		press(dialog("版本升级"), "在线升级");
		ActivityController<DownloadProgressActivity> progress = Robolectric
				.buildActivity(DownloadProgressActivity.class, nextStarted(main)).setup();
		// Waiting for the first bytes makes the cancel happen in the middle of the download, not
		// before it starts.
		Host.until("the download under way", () -> apk.length() > 0);
		progress.get().findViewById(R.id.progress_tv_cancel).performClick();
		assertTrue(progress.get().isFinishing());
		progress.pause().stop().destroy();
		Host.until("the download stopped", () -> ShadowToast.showedToast("更新已取消"));
		// After the cancel no install screen was asked for.
		assertNull(shadowOf(main).getNextStartedActivity());

		System.setProperty("server.upgrade.version", "1.0"); // the app's own version
		MainActivity again = start(MainActivity.class, null);
		// With the versions equal, the start-up check already reports being up to date.
		Host.until("the start check", () -> ShadowToast.showedToast("已经是最新版本"));
		ShadowToast.reset();
		menu(again, 3);
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

		// versions compare part by part as numbers: 1.10 is newer than 1.9
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		System.setProperty("server.upgrade.version", "1.10");
		start(MainActivity.class, null);
		dialog("版本升级");
	}

	@Test
	public void closingTheScreenWhileItsPicturesDownloadDropsTheirRefresh() throws Exception {
		// With no cached pictures, all six slots have to be downloaded.
		for (int slot = 1; slot <= 6; slot++) {
			new File(FileHelper.FILE_LOCATION + "1_" + slot + ".jpg").delete();
		}
		CountDownLatch hold = new CountDownLatch(1); // app tasks run one by one: the pictures wait for this
		// This task holds the executor until the latch is released, so the screen's picture tasks
		// queue up behind it.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				try {
					hold.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		hold.countDown();
		// the pictures arrive while the main looper waits, so their refreshes are pending at the close
		File last = new File(FileHelper.FILE_LOCATION + "1_6.jpg");
		// Sleep is used here instead of Host.until, because until would idle the main looper and
		// run the very refreshes that must still be pending when the screen is destroyed.
		for (long end = System.currentTimeMillis() + 15000; !last.exists() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// The extra wait gives the last download time to post its refresh.
		Thread.sleep(300);
		// The screen is destroyed first and only then is the looper run, so the pending refreshes
		// run against a destroyed screen; the test passes if nothing throws.
		main.destroy();
		Host.pass(1000);
	}

	@Test
	public void closingTheScreenDuringTheUpgradeDownloadReleasesItsReceiver() throws Exception {
		// Built directly rather than through start(), because the test destroys it itself.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		press(dialog("版本升级"), "在线升级");
		main.destroy();
		// After the destroy, no receiver for END_BROADCAST may remain registered.
		Host.until("the download's receiver released", () -> shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(r -> r.intentFilter.hasAction("android.broadcast.END_BROADCAST")));
	}

	@Test
	public void speechServiceIsDownloadedWhenNotInstalled() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		press(dialog("版本升级"), "下次再说");
		menu(main, 5);
		press(dialog("语音服务启动"), main.getString(R.string.start_download));
		Intent shown = nextStarted(main);
		// The progress screen is given version "0".
		assertEquals("0", shown.getStringExtra("version"));
		DownloadProgressActivity progress = start(DownloadProgressActivity.class, shown);
		assertTrue(Host.texts(progress.getWindow().getDecorView()).contains("讯飞语音"));
		assertInstallView(nextStarted(main), "SpeechService.apk");

		// Registering a package under this name makes the same menu row report it installed
		// instead of offering a download.
		PackageInfo speech = new PackageInfo();
		speech.packageName = "com.iflytek.speechcloud";
		shadowOf(app.getPackageManager()).installPackage(speech);
		menu(main, 5);
		assertEquals("您已经安装了讯飞语音，可以使用语音服务功能", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void busLinesChangedSinceTheLastSyncAreAppliedAtStart() throws Exception {
		DatabaseManager db = localLines();
		// The sync time is kept as a string of epoch milliseconds, here parsed from a day in local
		// time.
		String since = "" + new SimpleDateFormat("yyyy-MM-dd").parse("2014-05-01").getTime();
		SharePreferenceManager.setUpDate_Time(app, since);
		start(MainActivity.class, null);
		// The stored sync time changing is the sign that the sync has finished.
		Host.until("the sync time stored", () -> !since.equals(SharePreferenceManager.getUpDate_Time(app)));
		// line 15 withdrawn 05-08; 10, 32 and the one-way 环城1路 changed after 05-01; 6 (changed 04-20) left as it was
		assertEquals(Arrays.asList("6路 旧站名", "6路 旧站名", "10路 西乡塘客运站 江南客运站", "10路 西乡塘客运站 江南客运站",
				"32路 金桥客运站 青秀山", "32路 金桥客运站 青秀山", "环城1路 火车站 火车站"), db.query_all());
		assertEquals("青秀山", db.query_line("32路").get(0).endstation);
		long stored = Long.parseLong(SharePreferenceManager.getUpDate_Time(app));
		// After a sync, the stored time is the moment of the sync, within one minute of now.
		assertTrue(Math.abs(System.currentTimeMillis() - stored) < 60000);
	}

	@Test
	public void busSyncWithoutAReplyShowsNetErrorAndKeepsTheTables() throws Exception {
		DatabaseManager db = localLines();
		SharePreferenceManager.setUpDate_Time(app, "1398873600000");
		// The server refuses requests to linecheck.do, so the sync gets no reply.
		System.setProperty("server.refuse", "linecheck.do");
		MainActivity main = start(MainActivity.class, null);
		Host.until("the error shown", () -> ShadowToast.showedToast(main.getString(R.string.net_error)));
		// Without a reply, neither the sync time nor the local lines change.
		assertEquals("1398873600000", SharePreferenceManager.getUpDate_Time(app));
		assertEquals(Arrays.asList("6路 旧站名", "6路 旧站名", "15路 停运线路"), db.query_all());
	}

	@Test
	public void eachModuleTileTapIsCountedForTheDevice() {
		// An id of this test's own, so the server keeps the tap counts under a key no other test
		// writes to.
		String imei = "860000000000506";
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
		MainActivity main = start(MainActivity.class, null);
		// Each expected map is the count per module after the tap; the order of the taps shows the
		// keys: taxi is 1, traffic 2, bus 3 and ticket 4, and the second taxi tap raises 1=1 to
		// 1=2.
		tap(main, R.id.iv_taxi, TaxiActivity.class, imei, "{1=1}");
		tap(main, R.id.iv_bus, BusTabActivity.class, imei, "{1=1, 3=1}");
		tap(main, R.id.iv_traffic, CrossInfoActivity.class, imei, "{1=1, 2=1, 3=1}");
		tap(main, R.id.iv_ticket, CheckTicketActivity.class, imei, "{1=1, 2=1, 3=1, 4=1}");
		tap(main, R.id.iv_taxi, TaxiActivity.class, imei, "{1=2, 2=1, 3=1, 4=1}");
	}

	private void tap(MainActivity main, int tile, Class<?> screen, String imei, String counts) {
		main.findViewById(tile).performClick();
		assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The server publishes each device's counts in the system property
		// stubserver.usage.<imei>.
		Host.until("the count " + counts, () -> counts.equals(System.getProperty("stubserver.usage." + imei)));
		long back = System.currentTimeMillis() + 500; // the user comes back to the main screen
		// A clock condition is used so the main looper keeps running while the time passes.
		Host.until("the user's return", () -> System.currentTimeMillis() > back);
	}

	private DatabaseManager localLines() {
		DatabaseManager db = new DatabaseManager(app);
		db.insert_line(new ArrayList<BusLine>(Arrays.asList(new BusLine(0, "6", 0, "火车站", "埌东", "6路 旧站名"),
				new BusLine(0, "6", 1, "埌东", "火车站", "6路 旧站名"), new BusLine(0, "15", 0, "南湖", "北湖", "15路 停运线路"))));
		return db;
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	private static void menu(MainActivity main, int item) {
		// The menu is opened before its list is clicked, as a user would have to.
		main.findViewById(R.id.iv_menu).performClick();
		ListView list = (ListView) main.findViewById(R.id.listView);
		list.performItemClick(null, item, item);
	}

	private static Dialog dialog(String title) {
		// A one-slot array, because the lambda cannot assign a local variable.
		Dialog[] found = new Dialog[1];
		Host.until("the dialog " + title, () -> {
			found[0] = ShadowDialog.getLatestDialog();
			// The dialog counts only when it is showing and its title is among its visible texts.
			return found[0] != null && found[0].isShowing()
					&& Host.texts(found[0].getWindow().getDecorView()).contains(title);
		});
		return found[0];
	}

	private static void press(Dialog dialog, String label) {
		ArrayList<View> buttons = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(buttons, label, View.FIND_VIEWS_WITH_TEXT);
		for (View b : buttons) {
			// Only a Button is pressed, because the title or message can hold the same text.
			if (b instanceof Button) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		// The intent is read inside the condition, and reading it takes it off the queue, so each
		// call returns a new request.
		Host.until("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	private static void assertInstallView(Intent install, String file) throws Exception {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ZXDCCClient/" + file).getPath(),
				install.getData().getPath());
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(install.getData().getPath())) {
			// A zip archive, which an APK is, begins with the two bytes "PK".
			assertEquals(2, in.read(head));
		}
		assertEquals("PK", new String(head, "US-ASCII")); // the package the server sent
	}

	/** The pager's page at the position, if laid out (pages sit one pager width apart). */
	private static View page(ViewGroup pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			// A zero width means the pager is not laid out yet, so no page is taken to match.
			if (pager.getWidth() > 0 && v.getLeft() == position * pager.getWidth()) {
				return v;
			}
		}
		return null;
	}

	private static int colour(View page) {
		if (page == null || !(page.getBackground() instanceof BitmapDrawable)) {
			// 0 is transparent, so a page with no picture never equals Color.BLACK, which is
			// opaque 0xFF000000.
			return 0;
		}
		Bitmap b = ((BitmapDrawable) page.getBackground()).getBitmap();
		// The centre pixel is sampled, away from any edge of the picture.
		return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static void cachePicture(String name, String stamp, DatabaseManager db) throws Exception {
		// A small bitmap filled with black, saved as a JPEG under the cache name, such as 1_4.jpg.
		Bitmap b = Bitmap.createBitmap(48, 16, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLACK);
		try (FileOutputStream out = new FileOutputStream(FileHelper.FILE_LOCATION + name + ".jpg")) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A name such as "1_4" is split into "1" and "4" for the database row.
		db.insert_ad(name.split("_")[0], name.split("_")[1], stamp);
	}
}
