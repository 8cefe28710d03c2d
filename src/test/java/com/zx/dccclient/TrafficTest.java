/*
 * Robolectric tests drive the traffic screens and the road-report speech service against a stub
 * server, with Host booting the app, moving the clock and following started activities. Most tests
 * walk the app's own path: the main screen's traffic tile opens the map, whose title button opens
 * the report list, and the main screen starts CrossingInfoService. BaseMapActivity.mGeoPoint is
 * static state that the service reads for its position, so every test starts and ends with it
 * cleared. Spoken text is never heard; it is read back from the log lines that the
 * SpeechSynthesizer tag carries.
 */
package com.zx.dccclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.zx.clcwclient.service.CrossingInfoService;
import com.zx.dccclient.manager.SharePreferenceManager;
import com.zxjpclient.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Issue 10: traffic map, road-status list, followed road section, spoken road status. */
@RunWith(RobolectricTestRunner.class)
public class TrafficTest {
	// the reports stubs/server/data.txt holds within 5 km of the point the list asks about, newest first
	private static final List<String> NEAR_LIST_POINT = Arrays.asList("民族大道会展路口往东方向车多，行驶缓慢",
			"星光大道与白沙大道交叉口发生交通事故，请减速慢行", "朝阳广场路段施工，占用一条车道，请绕行", "白沙大道亭洪路口车多，行驶缓慢");
	/**
	 * A road name, a colon and then the report: this is the form in which the service speaks a
	 * report, and the newest report on the server has this form.
	 */
	private static final String NEWEST = "民族大道:民族大道会展路口往东方向车多，行驶缓慢";
	/**
	 * The only report expected near the airport road. It differs from NEWEST, so the service
	 * treats it as new.
	 */
	private static final String AIRPORT = "机场高速:吴圩机场高速收费站车多，请减速慢行";

	private Application app;

	@Before
	public void setUp() {
		// Host.boot supplies the application; the offline test later uses it to reach the shadowed
		// ConnectivityManager.
		app = Host.boot();
		// mGeoPoint is static, so a position set by one test would carry into the next one's
		// service polls.
		BaseMapActivity.mGeoPoint = null;
	}

	@After
	public void tearDown() {
		BaseMapActivity.mGeoPoint = null;
	}

	@Test
	public void trafficTileOpensTheMapAtTheLocatedPoint() {
		MainActivity main = startMain();
		main.findViewById(R.id.iv_traffic).performClick();
		CrossInfoActivity map = Host.follow(main);
		assertTrue(Host.texts(map.getWindow().getDecorView()).contains("路况信息"));
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapsView)).getMap();
		assertTrue(baiduMap.isTrafficEnabled());
		assertEquals(15f, baiduMap.getMapStatus().zoom, 0);
		assertAt(baiduMap.getMapStatus().target, Location.latGeo, Location.lonGeo);
		assertEquals(1, baiduMap.getOverlays().size());
		assertAt(((Marker) baiduMap.getOverlays().get(0)).getPosition(), Location.latGeo, Location.lonGeo);
		assertEquals(22.82289, Location.latGeo, 1e-9);
		// the ad panel: six dots, hidden 2 s after the start; the handle shows it again
		assertEquals(6, ((ViewGroup) map.findViewById(R.id.viewGroup)).getChildCount());
		View panel = map.findViewById(R.id.inc);
		ImageView handle = (ImageView) map.findViewById(R.id.handler);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The handle's icon changes first. The panel is checked only after a further 600 ms of
		// clock time.
		Host.until("the panel's auto-hide", () -> image(handle) == R.drawable.down_on);
		Host.pass(600);
		assertEquals(View.GONE, panel.getVisibility());
		handle.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(R.drawable.up_on, image(handle));
		// my position: the map comes back to it with a single marker
		map.findViewById(R.id.curr_location).performClick();
		assertEquals(1, baiduMap.getOverlays().size());
		map.findViewById(R.id.btn_title_right).performClick();
		assertEquals(CrossInfoListActivity.class.getName(),
				shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listShowsTheNearReportsNewestFirstAndPullReloads() {
		CrossInfoListActivity list = Host.start(listIntent());
		XListView lv = (XListView) list.findViewById(R.id.lv);
		Host.until("the road reports", () -> rows(lv).size() == 4);
		assertTrue(Host.texts(list.getWindow().getDecorView()).contains("路况列表"));
		List<String> infos = new ArrayList<String>();
		for (View row : rows(lv)) {
			infos.add(text(row, R.id.tv_info));
			assertEquals(View.GONE, row.findViewById(R.id.iv_follow).getVisibility());
		}
		assertEquals(NEAR_LIST_POINT, infos);
		// the server's times: 8, 12, 25 and 50 minutes before it started
		List<View> rows = rows(lv);
		// Adding 1440 and taking the remainder keeps the gap right across midnight. If the server
		// starts at 00:20, row 0 reads 00:12 (12) and row 3 reads 23:30 (1410), so (12 − 1410 +
		// 1440) % 1440 = 42.
		assertEquals(42, (minutes(text(rows.get(0), R.id.tv_index)) - minutes(text(rows.get(3), R.id.tv_index)) + 1440) % 1440);
		// The list is kept in a static field. Comparing the reference shows when a reload has
		// replaced it, which works even though the contents come back the same.
		Object before = CrossInfoListActivity.mRoadStatusList;
		pull(lv);
		assertEquals("正在加载...", text(lv, R.id.xlistview_header_hint_textview));
		Host.until("the reload", () -> CrossInfoListActivity.mRoadStatusList != before);
		assertEquals("下拉刷新", text(lv, R.id.xlistview_header_hint_textview));
		rows = rows(lv);
		assertEquals(4, rows.size());
		// offline: no load starts, so the header closes at once
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		pull(lv);
		assertEquals("下拉刷新", text(lv, R.id.xlistview_header_hint_textview));

		// under 30 minutes old stands out
		int black = app.getResources().getColor(R.color.black);
		int grey = app.getResources().getColor(R.color.cross_text);
		assertEquals(black, color(rows.get(0), R.id.tv_info));
		assertEquals(app.getResources().getColor(R.color.btn_textcolor_false), color(rows.get(0), R.id.tv_index));
		// the code compares times of day, so in the first hour a report from before midnight stands out too
		if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 0) {
			assertEquals(grey, color(rows.get(3), R.id.tv_info));
			assertEquals(grey, color(rows.get(3), R.id.tv_index));
		}
	}

	@Test
	public void followedSectionIsSavedAndMarkedInTheList() {
		ActivityController<CrossInfoListActivity> listScreen = Robolectric.buildActivity(CrossInfoListActivity.class,
				listIntent()).setup();
		CrossInfoListActivity list = listScreen.get();
		XListView lv = (XListView) list.findViewById(R.id.lv);
		Host.until("the road reports", () -> rows(lv).size() == 4);
		list.findViewById(R.id.btn_follow_cross).performClick();
		CommonCrossInfoActivity follow = Host.follow(list);
		EditText field = (EditText) follow.findViewById(R.id.common_crossinfo_et);
		View submit = follow.findViewById(R.id.verify_submit);
		// a blank name: save is off and stores nothing
		field.setText("   ");
		assertFalse(submit.isClickable());
		submit.performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		// The blank name was rejected, so nothing was stored and the stored value is still the
		// empty default.
		assertEquals("", SharePreferenceManager.getCommonCrossInfo(app));

		// The surrounding spaces test that the name is trimmed before it is saved.
		field.setText(" 民族大道 ");
		assertTrue(submit.isClickable());
		submit.performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("民族大道", SharePreferenceManager.getCommonCrossInfo(app));
		follow.findViewById(R.id.btn_checkticket_back).performClick();
		assertTrue(follow.isFinishing());

		// Pausing and resuming makes the list read the saved name again, without rebuilding the
		// activity.
		listScreen.pause().resume();
		assertEquals("民族大道", text(list.getWindow().getDecorView(), R.id.tv_follow_cross));
		Object before = CrossInfoListActivity.mRoadStatusList;
		pull(lv);
		Host.until("the reload", () -> CrossInfoListActivity.mRoadStatusList != before);
		List<View> rows = rows(lv);
		// Of NEAR_LIST_POINT, only the first report contains the saved name, so only its row
		// carries the follow icon.
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.iv_follow).getVisibility());
		for (View row : rows.subList(1, rows.size())) {
			assertEquals(View.GONE, row.findViewById(R.id.iv_follow).getVisibility());
		}

		// opened again: the saved name is back, and the clear icon empties the field
		list.findViewById(R.id.btn_follow_cross).performClick();
		follow = Host.follow(list);
		field = (EditText) follow.findViewById(R.id.common_crossinfo_et);
		assertEquals("民族大道", field.getText().toString());
		View clear = follow.findViewById(R.id.delete_et);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", field.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
		assertFalse(follow.findViewById(R.id.verify_submit).isClickable());
	}

	@Test
	public void serviceSpeaksEachNewReportNearTheDevice() {
		installSpeechService();
		ServiceController<CrossingInfoService> service = startService();
		// no position yet: the newest report the server holds
		Host.until("the first report spoken", () -> spoken().size() == 1);
		assertEquals(NEWEST, spoken().get(0));

		// the position as the map screens keep it (degrees x 1e5): the same report is not spoken again
		BaseMapActivity.mGeoPoint = new LatLng(22.8229 * 1e5, 108.3287 * 1e5);
		Host.pass(10 * 60 * 1000);
		// Showing that nothing was spoken needs a real wait. This one lasts 1.5 s of wall time,
		// long enough for the poll's answer to arrive.
		long end = System.currentTimeMillis() + 1500;
		Host.until("the poll's answer", () -> System.currentTimeMillis() > end);
		assertEquals(1, spoken().size());
		// near the airport road only: a new report
		BaseMapActivity.mGeoPoint = new LatLng(22.6140 * 1e5, 108.1720 * 1e5);
		Host.pass(10 * 60 * 1000);
		Host.until("the airport report spoken", () -> spoken().size() == 2);
		assertEquals(AIRPORT, spoken().get(1));
		// back in town: the city report differs from the last one spoken, so it is new again
		BaseMapActivity.mGeoPoint = new LatLng(22.8229 * 1e5, 108.3287 * 1e5);
		// A second start command, with start id 2, sets off the next check without moving the
		// clock ten minutes.
		service.startCommand(0, 2);
		Host.until("the city report spoken again", () -> spoken().size() == 3);
		assertEquals(NEWEST, spoken().get(2));
		service.destroy();
	}

	@Test
	public void nothingIsSpokenWithoutTheSpeechService() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output goes to the real stream and is also copied, so the test can see that the service
		// fetched the report even though nothing is spoken.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				printed.write(b);
			}
		}, true));
		try {
			ServiceController<CrossingInfoService> service = startService();
			// The report is printed only once it is fetched, so the empty check that follows
			// cannot pass just because the fetch had not happened yet.
			Host.until("the report fetched", () -> printed.toString().contains(NEWEST));
			assertTrue(spoken().isEmpty());
			service.destroy();
		} finally {
			// Restored in finally, so a failed assertion does not leave System.out redirected for
			// later tests.
			System.setOut(out);
		}
	}

	// ---- helpers

	private MainActivity startMain() {
		// The extra 500 ms lets the first location fix arrive, which the map and the service both
		// depend on.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.pass(500); // the first location fix
		return main;
	}

	/**
	 * The list gets its intent the way the app builds it, through the main screen and the map's
	 * title button, so any extras the map adds are included.
	 */
	private Intent listIntent() {
		MainActivity main = startMain();
		main.findViewById(R.id.iv_traffic).performClick();
		CrossInfoActivity map = Host.follow(main);
		map.findViewById(R.id.btn_title_right).performClick();
		return shadowOf(map).getNextStartedActivity();
	}

	private void installSpeechService() {
		PackageInfo speech = new PackageInfo();
		// Marking this package as installed is what lets the service speak. The test without it
		// expects silence.
		speech.packageName = "com.iflytek.speechcloud";
		shadowOf(app.getPackageManager()).installPackage(speech);
	}

	/** MainActivity asks for the service; it is started as the system would. */
	private ServiceController<CrossingInfoService> startService() {
		MainActivity main = startMain();
		// MainActivity only asks for the service to start. Robolectric does not run it, so the
		// test builds it from the requested intent.
		Intent intent = shadowOf(main).getNextStartedService();
		assertEquals(CrossingInfoService.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(CrossingInfoService.class, intent).create().startCommand(0, 1);
	}

	private static List<String> spoken() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
			// The prefix "speak: " is 7 characters long, so substring(7) leaves just the spoken
			// text.
			if (item.msg.startsWith("speak: ")) {
				out.add(item.msg.substring(7));
			}
		}
		return out;
	}

	/** The report rows the list shows (its pull header is not one). */
	private static List<View> rows(XListView lv) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// The pull header and any footer have no tv_info view, so checking for it keeps only
			// report rows, in the order they appear on screen.
			if (lv.getChildAt(i).findViewById(R.id.tv_info) != null) {
				rows.add(lv.getChildAt(i));
			}
		}
		return rows;
	}

	private static void pull(XListView lv) {
		long t = SystemClock.uptimeMillis();
		// A 390 px drag downward from y = 10 to y = 400, with no pause, is enough to pull the
		// header past its refresh threshold.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int color(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getCurrentTextColor();
	}

	private static int minutes(String hhmm) {
		// The format check makes a bad time fail with the text itself as the message. For "08:05"
		// the result is 8 × 60 + 5 = 485.
		assertTrue(hhmm, hhmm.matches("\\d\\d:\\d\\d"));
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	private static int image(ImageView view) {
		// Returns the resource id the shown drawable was created from, so icons can be compared by
		// resource rather than by bitmap.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static void assertAt(LatLng point, double lat, double lon) {
		// The tolerance of 1e-9 requires the map to use the located point exactly, not just
		// roughly.
		assertEquals(lat, point.latitude, 1e-9);
		assertEquals(lon, point.longitude, 1e-9);
	}
}
