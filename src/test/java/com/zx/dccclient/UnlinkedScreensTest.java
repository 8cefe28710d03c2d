/*
 * Opens screens that no other screen starts, each through an explicit intent that intent() first
 * checks against the manifest, and drives them in Robolectric against the app booted by Host and
 * the data rows of stubserver.StubServer. The citizen card tests go from the branch list to its
 * map and on to the route planner, passing the chosen branch along in intent extras. The line
 * change test follows the selection highlight. The crossing tests check where the map is centred
 * and that an NFC tag read over the screen starts the car check. One test takes the server's
 * branch rows away under the StubServer class lock and always puts them back, because every test
 * shares that map.
 */
package com.zx.dccclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.veltebex.mapapi.GeoPoint;
import com.zx.dccclient.model.RoadStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Issue 14: the screens nothing in the app starts, each started by an intent as the manifest allows. */
@RunWith(RobolectricTestRunner.class)
public class UnlinkedScreensTest {
	/**
	 * Cast to Location where a test reads what the screens stored on the application object: the
	 * branch list and the checked car.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = Host.boot();
	}

	@Test
	public void citizenCardListsTheBranchesAndItsMapButtonShowsThemOnTheMap() {
		CitizencardActivity list = Host.start(intent(CitizencardActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.citizencard_info);
		// Waits for all four branches and for more than one laid-out child, because the click
		// below needs getChildAt(1) to be a real row view, which an adapter count alone does not
		// promise.
		Host.until("the branches", () -> lv.getAdapter().getCount() == 4 && lv.getChildCount() > 1);
		// The loading dialog must already be gone once the rows are there.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Row 0 in display order: name, opening hours, address, the telephone label and number,
		// then the map link's text.
		assertEquals(Arrays.asList("市民卡服务中心（民族大道）", "周一至周日 9:00-17:30", "南宁市青秀区民族大道100号", "电话：",
				"0771-5550101", "查看地图"), Host.texts(row(lv, 0)));
		// the 西乡塘 branch has no telephone: its telephone row is hidden
		assertEquals(Arrays.asList("市民卡西乡塘服务网点", "周一至周五 9:00-16:30", "南宁市西乡塘区大学东路12号", "查看地图"),
				Host.texts(row(lv, 3)));

		// The second row's button is clicked, so the chosen branch is 朝阳, whose marker is overlay
		// 1 below.
		lv.getChildAt(1).findViewById(R.id.view_map).performClick();
		CitizencardMapActivity map = Host.follow(list);
		// Every branch reached the application object, and each became one overlay on the map.
		assertEquals(4, ((Location) app).getBranchInfos().size());
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.citizencard_show_map)).getMap();
		assertEquals(4, baiduMap.getOverlays().size());
		Host.until("the chosen branch's window", () -> window(map) != null);
		// The info window joins the branch name and the route hint with a newline.
		assertEquals("市民卡朝阳服务网点\n(点击查看路线)", window(map).getText().toString());
		// the chosen branch (GPS 22.8185, 108.3230) is centred in map coordinates, as its marker is
		// (the marker comes from the float, the centre from the text of it)
		LatLng centre = baiduMap.getMapStatus().target;
		assertEquals(((Marker) baiduMap.getOverlays().get(1)).getPosition().latitude, centre.latitude, 1e-5);
		assertEquals(((Marker) baiduMap.getOverlays().get(1)).getPosition().longitude, centre.longitude, 1e-5);
		// Both map coordinates lie above the GPS figures, so the centre went through a conversion
		// and is not the raw fix.
		assertTrue(centre.latitude > 22.8185 && centre.longitude > 108.3230);

		window(map).performClick();
		// Robolectric only records the planner as started here and does not create it; Host.start
		// below builds it from this intent.
		Intent route = shadowOf(map).getNextStartedActivity();
		assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("1", route.getStringExtra("type"));
		assertEquals("市民卡朝阳服务网点", route.getStringExtra("name"));
		// lat and lon travel as strings in the route intent and are parsed back to compare with
		// the centre to within 1e-9.
		assertEquals(centre.latitude, Double.parseDouble(route.getStringExtra("lat")), 1e-9);
		assertEquals(centre.longitude, Double.parseDouble(route.getStringExtra("lon")), 1e-9);
		// the planner takes the branch as its end; the start is picked as on the bus tab
		RoutePlanActivity plan = Host.start(route);
		assertEquals("市民卡朝阳服务网点", ((TextView) plan.findViewById(R.id.end_address)).getText().toString());
		plan.findViewById(R.id.start_address).performClick();
		// The start picker is answered directly with RESULT_OK. Unlike in the route intent, lat
		// and lon come back here as double extras, together with address_code "4" and the name
		// 火车站.
		shadowOf(plan).receiveResult(shadowOf(plan).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putExtra("address_code", "4").putExtra("name", "火车站").putExtra("lat", 22.8262).putExtra("lon", 108.3168));
		plan.findViewById(R.id.transitSearch).performClick();
		ListView plans = (ListView) plan.findViewById(R.id.routeplanlist);
		// Passes once the transit search has put at least one plan in the list.
		Host.until("the plans to the branch", () -> plans.getAdapter() != null && plans.getAdapter().getCount() > 0);
	}

	@Test
	public void aTappedBranchMarkerShowsItsNameAndRouteButton() {
		CitizencardActivity list = Host.start(intent(CitizencardActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.citizencard_info);
		Host.until("the branches", () -> lv.getAdapter().getCount() == 4 && lv.getChildCount() > 1);
		// The first row is chosen this time, so the window opens on another branch and the tap
		// below must move it.
		lv.getChildAt(0).findViewById(R.id.view_map).performClick();
		CitizencardMapActivity map = Host.follow(list);
		MapView mapView = (MapView) map.findViewById(R.id.citizencard_show_map);
		Host.until("the chosen branch's window", () -> window(map) != null);
		Marker jiangnan = (Marker) mapView.getMap().getOverlays().get(2);
		// The marker's map position is projected to a screen point, which tap() turns into view
		// coordinates.
		tap(mapView, mapView.getMap().getProjection().toScreenLocation(jiangnan.getPosition()));
		// The window now names the tapped branch, not the one chosen from the list.
		assertEquals("市民卡江南服务网点\n(点击查看路线)", window(map).getText().toString());
		window(map).performClick();
		Intent route = shadowOf(map).getNextStartedActivity();
		assertEquals("市民卡江南服务网点", route.getStringExtra("name"));
		assertEquals(jiangnan.getPosition().latitude, Double.parseDouble(route.getStringExtra("lat")), 1e-9);
		// my position button and back
		map.findViewById(R.id.curr_location).performClick();
		// The my-position button recentres the map on the latitude held in Location.latGeo.
		assertEquals(Location.latGeo, mapView.getMap().getMapStatus().target.latitude, 1e-9);
		map.findViewById(R.id.btn_checkticket_back).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void noBranchesLeaveAnEmptyList() throws Exception {
		// This is the live map the server reads from, so removing a key here changes what the
		// screen is served.
		Map<String, List<String[]>> rows = serverRows();
		List<String[]> branches;
		synchronized (stubserver.StubServer.class) {
			// remove hands back the branch rows so that the finally block can restore them even
			// when an assertion fails.
			branches = rows.remove("branch");
		}
		try {
			CitizencardActivity list = Host.start(intent(CitizencardActivity.class));
			// With no rows the list count never changes, so the end of loading is seen from the
			// dialog closing.
			Host.until("the load", () -> !ShadowDialog.getLatestDialog().isShowing());
			ListView lv = (ListView) list.findViewById(R.id.citizencard_info);
			assertEquals(0, lv.getAdapter().getCount());
			// The window shows no text but its title: there are no rows and no empty-list message.
			assertEquals(Arrays.asList("市民卡网点"), Host.texts(list.getWindow().getDecorView()));
		} finally {
			synchronized (stubserver.StubServer.class) {
				rows.put("branch", branches);
			}
		}
	}

	@Test
	public void lineChangeNoticesShowTheFirstAndTheTappedLine() {
		BusDiversionInfoActivity screen = Host.start(intent(BusDiversionInfoActivity.class));
		ListView lv = (ListView) screen.findViewById(R.id.diversion_info);
		// Three notices are laid out as rows; line() reads them through getChildAt.
		Host.until("the notices", () -> lv.getChildCount() == 3);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList("6路", "10路", "32路"),
				Arrays.asList(line(lv, 0).getText().toString(), line(lv, 1).getText().toString(), line(lv, 2).getText().toString()));
		// Before any tap, the first notice is shown and highlighted.
		assertShown(screen, "因民族大道地铁施工，6路往埌东方向暂停停靠七星路口站，改停南湖公园站。", "2014-08-31");
		assertHighlighted(lv, 0);

		// Taps row 2 as a click would, with position and id both 2.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		// White text on row 2 marks that the list was redrawn after the tap; 0xFFFFFFFF is opaque
		// white in ARGB.
		Host.until("the redraw", () -> line(lv, 2).getCurrentTextColor() == 0xFFFFFFFF);
		assertShown(screen, "32路临时绕行北湖路，秀厢大道口站临时迁至北湖路口东侧50米。", "2014-07-15");
		assertHighlighted(lv, 2);
	}

	@Test
	public void crossingDetailCentresTheReportAndATagRunsTheCarCheck() {
		RoadStatus report = new RoadStatus();
		report.title = "朝阳路";
		report.details = "朝阳路:朝阳广场路段施工，占用一条车道，请绕行";
		report.lat = "22.8170";
		report.lon = "108.3228";
		Intent intent = intent(CrossDetailMapActivity.class).putExtra(CrossDetailMapActivity.EXTRA_ROAD_STATUS, report);
		// The screen is built through a controller rather than Host.start so that a new intent can
		// later be delivered to the same instance.
		ActivityController<CrossDetailMapActivity> controller = Robolectric.buildActivity(CrossDetailMapActivity.class, intent).setup();
		CrossDetailMapActivity screen = controller.get();
		assertEquals("路况详情", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_title_right).getVisibility());
		com.veltebex.mapapi.MapView mapView = (com.veltebex.mapapi.MapView) screen.findViewById(R.id.mv_cross_detail_info);
		// The centre is kept in E5 units, degrees times 100000: 22.8170 gives 2281700 and 108.3228
		// gives 10832280.
		assertEquals(2281700, mapView.getMapCenter().getLatitudeE5());
		assertEquals(10832280, mapView.getMapCenter().getLongitudeE5());
		assertEquals(16, mapView.getZoomLevel());

		// a car's tag read over this screen: the same check as the other map screens
		controller.newIntent(tagIntent("ZX-V1001", "04A1B2C3D4E501"));
		// The checking dialog is already showing when newIntent returns, before any wait.
		Dialog checking = ShadowDialog.getLatestDialog();
		assertTrue(checking.isShowing());
		Host.until("the car check", () -> !checking.isShowing());
		// Once the dialog has closed, the screen has started the car map.
		Intent car = shadowOf(screen).getNextStartedActivity();
		assertEquals(CarMapActivity.class.getName(), car.getComponent().getClassName());
		// The car found for the tag was stored on the application object.
		assertEquals("桂A12345", ((Location) app).getCa().brandnumber);

		screen.findViewById(R.id.btn_title_left).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void crossingDetailWithoutAUsableReportKeepsTheDefaultCentre() {
		RoadStatus noPlace = new RoadStatus();
		noPlace.lat = "";
		// Covers a missing extra and a report with an empty latitude; both must leave the same
		// centre.
		for (Intent intent : Arrays.asList(intent(CrossDetailMapActivity.class),
				intent(CrossDetailMapActivity.class).putExtra(CrossDetailMapActivity.EXTRA_ROAD_STATUS, noPlace))) {
			CrossDetailMapActivity screen = Host.start(intent);
			GeoPoint centre = ((com.veltebex.mapapi.MapView) screen.findViewById(R.id.mv_cross_detail_info)).getMapCenter();
			// 2282289 in E5 units is 22.82289 degrees.
			assertEquals(2282289, centre.getLatitudeE5());
			assertEquals("路况详情", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		}
	}

	/** An explicit intent for the screen, which the manifest must register. */
	private Intent intent(Class<?> screen) {
		Intent intent = new Intent(app, screen);
		// A null resolve result means the manifest does not register the screen, so the test fails
		// here rather than at launch.
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
		return intent;
	}

	private static View row(ListView lv, int i) {
		// Builds a fresh row view from the adapter with nothing to recycle, so rows the list has
		// not laid out can still be read.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static TextView window(CitizencardMapActivity map) {
		MapView mapView = (MapView) map.findViewById(R.id.citizencard_show_map);
		// The map view's first child is taken as the info window; this is null until one is shown.
		return mapView.getChildCount() == 0 ? null : (TextView) mapView.getChildAt(0);
	}

	private static void tap(View view, Point onScreen) {
		int[] loc = new int[2];
		view.getLocationInWindow(loc);
		// Subtracting the view's position in the window turns the point into the view's own
		// coordinates for dispatchTouchEvent.
		float x = onScreen.x - loc[0], y = onScreen.y - loc[1];
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point: a tap with no movement.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Host.until("the tap", () -> true);
	}

	private static TextView line(ListView lv, int row) {
		// Reads laid-out children, unlike row(), so the list must already show the row.
		return (TextView) lv.getChildAt(row).findViewById(R.id.d_line);
	}

	private static void assertShown(BusDiversionInfoActivity screen, String detail, String deadline) {
		assertEquals(detail, ((TextView) screen.findViewById(R.id.d_detail)).getText().toString());
		assertEquals(deadline, ((TextView) screen.findViewById(R.id.d_deadline)).getText().toString());
	}

	/** Only the selected line has the highlight background and white text. */
	private void assertHighlighted(ListView lv, int selected) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView line = line(lv, i);
			int res = i == selected ? R.drawable.dcc_bus_lxgg_btnbg_hl : R.drawable.dcc_bus_lxgg_btnbg_n;
			// The shadow reports which drawable resource the background was built from; the cast
			// fails if the background is not a BitmapDrawable.
			assertEquals(res, shadowOf(((BitmapDrawable) line.getBackground())).getCreatedFromResId());
			// Opaque white for the selected line, opaque black for the rest.
			assertEquals(i == selected ? 0xFFFFFFFF : 0xFF000000, line.getCurrentTextColor());
		}
	}

	/** What the foreground dispatch hands the screen when a tag is held to the phone. */
	private static Intent tagIntent(String text, String hexId) {
		// Two hex digits make one byte, so 14 digits give 7 bytes; an odd last digit would be
		// dropped.
		byte[] id = new byte[hexId.length() / 2];
		for (int i = 0; i < id.length; i++) {
			id[i] = (byte) Integer.parseInt(hexId.substring(2 * i, 2 * i + 2), 16);
		}
		// A mock tag with that id and no technologies; the intent carries it together with the
		// NDEF message.
		Tag tag = Tag.createMockTag(id, new int[0], new android.os.Bundle[0], 0);
		// The message holds one text record carrying the given text.
		NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", text));
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message });
	}

	/** The server's data rows, read once for the whole test JVM; a test may take some away for a while. */
	@SuppressWarnings("unchecked")
	private static Map<String, List<String[]>> serverRows() throws Exception {
		Field f = stubserver.StubServer.class.getDeclaredField("rows");
		f.setAccessible(true);
		// get(null) works because the field is static; the map returned is the server's own
		// object, so changes to it reach the server.
		return (Map<String, List<String[]>>) f.get(null);
	}
}
