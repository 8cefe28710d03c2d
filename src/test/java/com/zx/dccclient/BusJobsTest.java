/*
 * Drives the bus features end to end under Robolectric: the tab screen, line lookup, the search
 * history, the station list with live buses and alarms, the line map, common lines, error reports
 * and transit planning. Each test starts screens with Host.start, takes the next screen with
 * Host.follow and checks widgets, toasts, dialogs and the DatabaseManager tables. Some tests also
 * check the list of BusLine objects held on the application, cast to Location, which several
 * screens read and write. Every test instance gets a fresh application from Host.boot and a
 * database built on it, and closeMainScreens runs after each test. The helpers at the end unwrap
 * header adapters, build rows from adapters, press dialog buttons by label and send touches.
 */
package com.zx.dccclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.manager.SharePreferenceManager;
import com.zx.dccclient.model.BusLine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The bus jobs from the main screen's bus tile. Robolectric's TabHost keeps the tab specs but
 * starts no tab activity, so each tab's activity is started directly by the intent its tab spec
 * holds (the one the real TabHost would start).
 */
@RunWith(RobolectricTestRunner.class)
public class BusJobsTest {
	static final String SIX = "6路 火车站 埌东客运站";
	/**
	 * Initialized before db, because the DatabaseManager is built on this application and field
	 * initializers run in order.
	 */
	private final Application app = Host.boot();
	private final DatabaseManager db = new DatabaseManager(app);

	/**
	 * Runs after every test, so main screens opened by one test are closed before the next test
	 * starts.
	 */
	@After
	public void closeMainScreens() {
		Host.closeMainScreens();
	}

	@Test
	public void busTileOpensTabsAndReloadsAllLines() {
		Activity main = Host.start(new Intent(app, MainActivity.class));
		main.findViewById(R.id.iv_bus).performClick();
		// The tile starts the tab screen, and Host.follow hands back the activity that main
		// started, typed by the variable it is assigned to.
		BusTabActivity tab = Host.follow(main);
		TabHost host = tab.getTabHost();
		// Each tab tag maps to exactly one activity class, read from the intent in its tab spec.
		assertEquals(BusActivity.class.getName(), tabIntent(tab, "公交查询").getComponent().getClassName());
		assertEquals(RoutePlanActivity.class.getName(), tabIntent(tab, "出行计划").getComponent().getClassName());
		assertEquals(BusLineFeedbackActivity.class.getName(), tabIntent(tab, "公交纠错").getComponent().getClassName());
		assertEquals("公交查询", host.getCurrentTabTag());
		// Each assert reads the current tag right after its click, so these steps must stay in
		// this order.
		tab.findViewById(R.id.tab_routeplan).performClick();
		assertEquals("出行计划", host.getCurrentTabTag());
		tab.findViewById(R.id.tab_buslinefeedback).performClick();
		assertEquals("公交纠错", host.getCurrentTabTag());

		// The right title button asks for confirmation first. Cancelling must leave the line table
		// empty, which proves that only the confirm button loads lines.
		tab.findViewById(R.id.btn_title_right).performClick();
		dialogButton("取消");
		assertTrue(db.query_all().isEmpty());
		tab.findViewById(R.id.btn_title_right).performClick();
		dialogButton("刷新");
		// The refresh fills the table with seven rows in the background, so the test polls instead
		// of asserting at once.
		Host.until("the lines stored", () -> db.query_all().size() == 7);
		assertEquals(Arrays.asList("环城1路 火车站 火车站", SIX, SIX), db.query_all().subList(0, 3));
		// A finished refresh also records an update time in shared preferences.
		assertFalse(SharePreferenceManager.getUpDate_Time(app).isEmpty());
	}

	@Test
	public void findLineByNameWithSuggestionsAndDirectionChoice() {
		BusActivity bus = busTab();
		AutoCompleteTextView field = (AutoCompleteTextView) bus.findViewById(R.id.et_bus_line);
		View query = bus.findViewById(R.id.iv_bus_query);
		// An empty field and an unknown line each give their own toast, and neither opens a
		// screen.
		query.performClick();
		assertEquals("请输入查询线路", ShadowToast.getTextOfLatestToast());
		field.setText("99路");
		query.performClick();
		assertEquals("没有查询到该条线路信息", ShadowToast.getTextOfLatestToast());

		field.setText("6路");
		// Suggestions load in the background. Both the first and the last entry equal SIX, one for
		// each direction of the line.
		Host.until("suggestions", () -> SIX.equals(field.getAdapter().getItem(0)));
		assertEquals(SIX, field.getAdapter().getItem(field.getAdapter().getCount() - 1));
		// The listener is called by hand with a view built from the adapter, while the field holds
		// the full name. The first direction's station screen opens.
		View suggestion = field.getAdapter().getView(0, null, null);
		field.setText(SIX);
		field.getOnItemClickListener().onItemClick(null, suggestion, 0, 0);
		assertEquals("线路 : 火车站 -> 埌东客运站", text(Host.follow(bus), R.id.tv_start_end));

		// A bare line name that matches two directions opens the chooser, with one row per
		// direction and its first stop.
		field.setText("6路");
		query.performClick();
		LineSelectActivity select = Host.follow(bus);
		ListView rows = (ListView) select.findViewById(R.id.listView);
		assertEquals(Arrays.asList("6路(火车站 -> 埌东客运站)", "始发站 (火车站)"), Host.texts(row(rows, 0)));
		assertEquals(Arrays.asList("6路(埌东客运站 -> 火车站)", "始发站 (埌东客运站)"), Host.texts(row(rows, 1)));
		// Choosing row 1 finishes the chooser and opens the reverse direction, so the shown stops
		// swap.
		tap(rows, 1);
		assertTrue(select.isFinishing());
		assertEquals("线路 : 埌东客运站 -> 火车站", text(Host.follow(select), R.id.tv_start_end));
		assertEquals(Arrays.asList(SIX), names(db.query_empty()));
	}

	@Test
	public void searchHistoryReuseDeleteAndClear() {
		db.insert_empty("10路 西乡塘客运站 江南客运站");
		db.insert_empty("环城1路 火车站 火车站");
		db.insert_empty(SIX);
		BusActivity bus = busTab();
		ListView history = (ListView) bus.findViewById(R.id.lv_bus_empty);
		assertEquals(3, history.getAdapter().getCount());
		assertEquals(Arrays.asList("6路", "埌东客运站"), Host.texts(row(history, 0)));
		// The ring line has one direction, so a tap opens its stations directly and moves it to
		// the top of the history table.
		tap(history, 1);
		assertEquals("环城1路", text(Host.follow(bus), R.id.tv_line));
		assertEquals("环城1路 火车站 火车站", db.query_empty().get(0).get("name"));
		// The row tapped now names a line with two directions. Both directions go into the
		// application's list and the chooser is started.
		tap(history, 1);
		assertEquals(2, ((Location) app).getList().size());
		assertEquals(LineSelectActivity.class.getName(),
				shadowOf(bus).getNextStartedActivity().getComponent().getClassName());

		Host.pass(100); // the list lays its rows out again
		// Five pixels below the top of the first child, so the touch lands inside row 0.
		float top = history.getChildAt(0).getTop() + 5;
		touch(history, MotionEvent.ACTION_DOWN, top);
		Host.pass(1000); // a long press: the dialog shows and no item click follows
		touch(history, MotionEvent.ACTION_UP, top);
		// No started activity proves that the long press held back the item click.
		assertNull(shadowOf(bus).getNextStartedActivity());
		dialogButton("确定");
		assertEquals(Arrays.asList(SIX, "10路 西乡塘客运站 江南客运站"), names(db.query_empty()));
		assertEquals(2, history.getAdapter().getCount());
		// The clear icon also asks for confirmation. Confirming empties the whole history and
		// shows a toast.
		bus.findViewById(R.id.iv_bus_empty).performClick();
		dialogButton("确定");
		assertEquals(0, history.getAdapter().getCount());
		assertEquals("您清空了历史记录信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stationsAndLiveBusesRefreshAndArrivalAlarm() {
		((Location) app).setList(new ArrayList<BusLine>());
		Activity none = Host.start(new Intent(app, BusShowActivity.class));
		none.findViewById(R.id.btn_title_left).performClick(); // no line: the screen still goes back
		assertTrue(none.isFinishing());
		BusShowActivity show = showLine(new BusLine(0, "6", 0, "火车站", "埌东客运站", SIX));
		assertEquals("6路", text(show, R.id.tv_line));
		assertEquals("票价： 2元", text(show, R.id.bus_price));
		assertEquals("首末班 : 06:30 -> 22:30", text(show, R.id.first_and_last));
		ListView stations = (ListView) show.findViewById(R.id.listView);
		// rows() drops the list header, so positions count stations only: 11 stops, from the first
		// station to the last.
		assertEquals(11, rows(stations).getCount());
		assertEquals("火车站", text(row(stations, 0), R.id.tv_bus_show_name));
		assertEquals("埌东客运站", text(row(stations, 10), R.id.tv_bus_show_name));
		// buses() adds up the counts in every row. The live counts arrive in the background, so
		// the test waits for three.
		Host.until("three buses counted", () -> buses(stations) == 3);

		// pull the list down past its header and let go: the buses are fetched again
		TextView hint = (TextView) stations.findViewById(R.id.xlistview_header_hint_textview);
		// Going down at y 20 and moving to 300 pulls the header well past its height. Letting go
		// at 300 starts the reload, and the hint goes back to the pull text when the reload ends.
		touch(stations, MotionEvent.ACTION_DOWN, 20);
		touch(stations, MotionEvent.ACTION_MOVE, 300);
		touch(stations, MotionEvent.ACTION_UP, 300);
		assertEquals("正在加载...", hint.getText().toString());
		Host.until("the refresh to end", () -> "下拉刷新".equals(hint.getText().toString()));
		assertEquals(3, buses(stations));

		int at = 0;
		// Finds the first station that shows a count. The loop has no bound and relies on the
		// three buses counted above.
		while (text(row(stations, at), R.id.tv_bus_show_count).isEmpty()) {
			at++;
		}
		// The first tap turns the alarm on: the icon changes to alarm_off and the device vibrates
		// for 1000 ms. A second tap turns it back.
		row(stations, at).findViewById(R.id.iv_bus_show_alarm).performClick();
		assertEquals(R.drawable.alarm_off, icon(row(stations, at), R.id.iv_bus_show_alarm));
		assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());
		row(stations, at).findViewById(R.id.iv_bus_show_alarm).performClick();
		assertEquals(R.drawable.alarm_on, icon(row(stations, at), R.id.iv_bus_show_alarm));

		// Ten seconds of looper time pass, and the next poll must still count three buses.
		Host.pass(10000);
		Host.until("the next poll", () -> buses(stations) == 3);
	}

	@Test
	public void lineOnTheMapWithMovingBuses() throws Exception {
		BusShowActivity show = showLine(new BusLine(0, "10", 1, "江南客运站", "西乡塘客运站", "10路 西乡塘客运站 江南客运站"));
		show.findViewById(R.id.btn_busshowmap).performClick();
		BusShowMapActivity map = Host.follow(show);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bus_show_map)).getMap();
		// The test waits for more than four overlays: the route line and its markers are drawn in
		// the background.
		Host.until("the line drawn", () -> baidu.getOverlays().size() > 4);
		List<Polyline> lines = of(baidu, Polyline.class);
		assertEquals(1, lines.size());
		List<com.baidu.mapapi.model.LatLng> points = lines.get(0).getPoints();
		assertEquals(10, points.size());
		List<Marker> markers = of(baidu, Marker.class);
		// Markers 1 and 2 sit on the first and last points of the route. busMarkers therefore
		// skips the first three markers and treats the rest as buses.
		assertEquals(points.get(0), markers.get(1).getPosition());
		assertEquals(points.get(9), markers.get(2).getPosition());
		// 江南客运站 is the first stop of direction 1, south of 西乡塘客运站
		assertTrue(points.get(0).latitude < points.get(9).latitude);
		map.findViewById(R.id.btn_traffic).performClick(); // the first tap shows the traffic layer
		assertTrue(baidu.isTrafficEnabled());
		// The positions are saved as a string. Both real time and looper time are then advanced,
		// and the test waits until any bus marker has a new position.
		String before = positions(busMarkers(baidu));
		Thread.sleep(1500);
		Host.pass(10000);
		Host.until("the buses moved", () -> !before.equals(positions(busMarkers(baidu))));
	}

	@Test
	public void commonLinesAddDeleteClearAndOpenFromTheBusTab() {
		// Built with a controller, so the tab can be paused while the common-lines screen is in
		// front and resumed later to reload.
		ActivityController<BusActivity> tab = Robolectric.buildActivity(BusActivity.class,
				tabIntent(Host.start(new Intent(app, BusTabActivity.class)), "公交查询")).setup();
		BusActivity bus = tab.get();
		Host.until("the lines loaded", () -> db.query_all().size() == 7);
		// With no common lines saved, the empty layout is the one shown.
		assertEquals(View.VISIBLE, bus.findViewById(R.id.none_busline_layout).getVisibility());
		bus.findViewById(R.id.add_common_bus).performClick();
		CommonBusLineActivity common = Host.follow(bus);
		tab.pause().stop();
		AutoCompleteTextView field = (AutoCompleteTextView) common.findViewById(R.id.et_busline);
		View save = common.findViewById(R.id.save_busline);
		ListView saved = (ListView) common.findViewById(R.id.lv_busline);
		// A bare fragment is refused. Only a full line name, as the suggestions give it, can be
		// saved.
		field.setText("路");
		save.performClick();
		assertEquals("暂不支持模糊设置，请输入后直接选择下拉框中的路线进行保存", ShadowToast.getTextOfLatestToast());
		for (String line : new String[] { "32路 金桥客运站 青秀山", SIX, "10路 西乡塘客运站 江南客运站" }) {
			field.setText(line);
			save.performClick();
			assertEquals(line + "已设置为常用公交线路", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(3, saved.getAdapter().getCount());
		saved.getOnItemLongClickListener().onItemLongClick(saved, row(saved, 0), 0, 0);
		dialogButton("确定");
		assertEquals(Arrays.asList(SIX, "32路 金桥客运站 青秀山"), names(db.query_commonline()));

		tab.restart().resume();
		assertEquals(View.VISIBLE, bus.findViewById(R.id.busling_layout).getVisibility());
		ListView shown = (ListView) bus.findViewById(R.id.lv_common_busline);
		assertEquals(Arrays.asList("6路", "埌东客运站"), Host.texts(row(shown, 0)));
		tap(shown, 0);
		assertEquals(LineSelectActivity.class.getName(),
				shadowOf(bus).getNextStartedActivity().getComponent().getClassName());

		// Clearing on the common-lines screen empties its list and shows its empty layout.
		common.findViewById(R.id.iv_bus_empty).performClick();
		dialogButton("确定");
		assertEquals(0, saved.getAdapter().getCount());
		assertEquals(View.VISIBLE, common.findViewById(R.id.bus_rllll2).getVisibility());
	}

	@Test
	public void reportWrongStationNameAndPosition() {
		// The error-report activity is started from its tab spec intent.
		Activity report = Host.start(tabIntent(Host.start(new Intent(app, BusTabActivity.class)), "公交纠错"));
		View submit = report.findViewById(R.id.submit_error);
		((RadioButton) report.findViewById(R.id.busline_name_error)).setChecked(true);
		submit.performClick();
		assertEquals("纠错地址不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) report.findViewById(R.id.new_name)).setText("朝阳广场(朝阳路口)");
		((TextView) report.findViewById(R.id.error_name1)).setText("无此站");
		submit.performClick();
		// The stub refuses a station it does not know with the network-error text.
		Host.until("the refusal", () -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		((TextView) report.findViewById(R.id.error_name1)).setText("朝阳广场");
		submit.performClick();
		Host.until("the report stored", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

		((RadioButton) report.findViewById(R.id.busline_location_error)).setChecked(true);
		((TextView) report.findViewById(R.id.error_name2)).setText("民族广场");
		submit.performClick();
		assertEquals("请使用地图选点获取该站点正确经纬度", ShadowToast.getTextOfLatestToast());
		// the main screen has started locating before the bus tile is tapped
		((Location) app).mLocationClient.start();
		// Gives the started location client half a second of looper time to report a position.
		Host.pass(500);
		report.findViewById(R.id.map_bt).performClick();
		IntentForResult pick = shadowOf(report).getNextStartedActivityForResult();
		MapPoiActivity poi = Host.start(pick.intent);
		MapView map = (MapView) poi.findViewById(R.id.address_map);
		int[] at = new int[2];
		map.getLocationInWindow(at);
		// The centre of the map in window coordinates. click() sends its touches through the
		// activity, so they land on whatever view is at that point.
		float x = at[0] + map.getWidth() / 2f, y = at[1] + map.getHeight() / 2f;
		click(poi, x, y); // drops the marker
		click(poi, x, y); // the marker opens its window
		// The marker's window is the last child added to the MapView.
		View window = map.getChildAt(map.getChildCount() - 1);
		assertEquals("点击设为选中地址", ((TextView) window).getText().toString());
		window.performClick();
		assertTrue(poi.isFinishing());
		// The picker's result is handed back with receiveResult, and the form then shows the
		// latitude and longitude it received.
		shadowOf(report).receiveResult(pick.intent, shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
		assertEquals(View.VISIBLE, report.findViewById(R.id.latlon_ll).getVisibility());
		// The picked point lies within 0.1 degrees of latitude 22.8.
		assertEquals(22.8, Double.parseDouble(text(report, R.id.tv_lat)), 0.1);
		submit.performClick();
		Host.until("the position report stored", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void planTransitRouteAndSeeItOnTheMap() {
		RoutePlanActivity plan = Host.start(tabIntent(Host.start(new Intent(app, BusTabActivity.class)), "出行计划"));
		plan.findViewById(R.id.transitSearch).performClick();
		// Searching before both places are chosen shows a toast and sends no search.
		assertEquals("请选择规划目的地或出发地", ShadowToast.getTextOfLatestToast());
		pick(plan, R.id.start_address, "朝阳广场");
		pick(plan, R.id.end_address, "南湖公园");
		assertEquals("南湖公园", text(plan, R.id.end_address));
		plan.findViewById(R.id.transitSearch).performClick();
		ListView plans = (ListView) plan.findViewById(R.id.routeplanlist);
		// Plans arrive in the background, and between two and five are expected.
		Host.until("the plans", () -> plans.getAdapter() != null);
		int count = plans.getAdapter().getCount();
		assertTrue(count >= 2 && count <= 5);
		List<String> first = Host.texts(row(plans, 0));
		assertTrue(first.toString(), first.get(1).startsWith("步行约") && first.get(1).endsWith("到达朝阳广场站"));
		assertTrue(first.toString(), first.get(2).startsWith("乘坐6路(开往埌东客运站方向)，经过"));
		assertTrue(first.toString(), first.get(3).endsWith("到达终点"));

		tap(plans, 0);
		RoutePlanMapActivity map = Host.follow(plan);
		// The radio buttons for plans 3 and 5 show only when that many plans exist.
		assertEquals(count >= 3 ? View.VISIBLE : View.GONE, map.findViewById(R.id.RadioButton3).getVisibility());
		assertEquals(count == 5 ? View.VISIBLE : View.GONE, map.findViewById(R.id.RadioButton5).getVisibility());
		MapView view = (MapView) map.findViewById(R.id.map);
		// Two taps on next reach the ride step and one tap back reaches the walk. The map shows
		// the current step's text.
		map.findViewById(R.id.next).performClick();
		map.findViewById(R.id.next).performClick();
		assertTrue(Host.texts(view).contains(first.get(2)));
		map.findViewById(R.id.pre).performClick();
		assertTrue(Host.texts(view).contains(first.get(1)));
		((RadioButton) map.findViewById(R.id.RadioButton2)).performClick();
		// Choosing plan 2 draws exactly one route line.
		assertEquals(1, of(view.getMap(), Polyline.class).size());

		pick(plan, R.id.end_address, "机场");
		plan.findViewById(R.id.transitSearch).performClick();
		// A destination with no route gives the no-result toast.
		Host.until("no route", () -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));

		// the same plans from a start at the first stop: two or four steps
		TransitRouteResult shorter = new TransitRouteResult();
		// Takes the route lines the application kept from the last search and removes the first
		// step of each. These lines are changed in place.
		for (TransitRouteLine line : ((Location) app).getLines()) {
			line.getAllStep().remove(0);
			shorter.getRouteLines().add(line);
		}
		plan.onGetTransitRouteResult(shorter);
		for (int i = 0; i < count; i++) {
			// Fed straight into the result callback, row 0 shows one text more than its steps and
			// the other rows show one text per step.
			assertEquals(shorter.getRouteLines().get(i).getAllStep().size() + (i == 0 ? 1 : 0), Host.texts(row(plans, i)).size());
		}
	}

	// ------------------------------------------------------------------ helpers

	private static Intent tabIntent(BusTabActivity tab, String tag) {
		// Reads the content intent of the tab spec through two shadows, the TabHost's and then the
		// spec's.
		return shadowOf(shadowOf(tab.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/** The bus tab's first page, once its empty line table has loaded by itself. */
	private BusActivity busTab() {
		BusActivity bus = Host.start(tabIntent(Host.start(new Intent(app, BusTabActivity.class)), "公交查询"));
		// Seven rows is the full line table after the load the bus tab starts on its own.
		Host.until("the lines loaded", () -> db.query_all().size() == 7);
		return bus;
	}

	private BusShowActivity showLine(BusLine line) {
		((Location) app).setList(new ArrayList<BusLine>(Arrays.asList(line)));
		BusShowActivity show = Host.start(new Intent(app, BusShowActivity.class));
		Host.until("the stations", () -> ((ListView) show.findViewById(R.id.listView)).getAdapter() != null);
		return show;
	}

	/** Chooses a place on ManualPoiActivity by name and hands the result back to the planner. */
	private static void pick(RoutePlanActivity plan, int button, String name) {
		plan.findViewById(button).performClick();
		IntentForResult asked = shadowOf(plan).getNextStartedActivityForResult();
		Activity poi = Host.start(asked.intent);
		((TextView) poi.findViewById(R.id.address_key)).setText(name);
		ListView found = (ListView) poi.findViewById(R.id.addresslist);
		Host.until("places found", () -> found.getAdapter().getCount() > 0);
		tap(found, 0);
		// The place picker's result is handed back with receiveResult, the same way the report
		// test does it.
		shadowOf(plan).receiveResult(asked.intent, shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// The pull-down list wraps its adapter in a HeaderViewListAdapter because of its header.
		// Unwrapping it makes position 0 the first data row.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView list, int position) {
		// Builds a fresh view from the adapter with no view to reuse, so rows not yet laid out on
		// screen can be read too.
		return rows(list).getView(position, null, list);
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/** Buses counted over all station rows ("N辆开往", "M辆到达"). */
	private static int buses(ListView stations) {
		ListAdapter rows = rows(stations);
		int n = 0;
		// One matcher is reused across rows with reset. For example, a row with "2辆开往" and "1辆到达"
		// adds 3.
		Matcher m = Pattern.compile("(\\d+)辆(开往|到达)").matcher("");
		for (int i = 0; i < rows.getCount(); i++) {
			m.reset(text(row(stations, i), R.id.tv_bus_show_count));
			while (m.find()) {
				n += Integer.parseInt(m.group(1));
			}
		}
		return n;
	}

	private static List<Marker> busMarkers(BaiduMap map) {
		List<Marker> markers = of(map, Marker.class);
		// Skips the first three markers, two of which mark the ends of the route. Math.min returns
		// an empty list when there are fewer than three.
		return markers.subList(Math.min(3, markers.size()), markers.size());
	}

	private static String positions(List<Marker> markers) {
		// Joins latitude and longitude for each marker in order, so comparing two strings shows
		// whether any bus moved.
		StringBuilder sb = new StringBuilder();
		for (Marker m : markers) {
			sb.append(m.getPosition().latitude).append(',').append(m.getPosition().longitude).append(';');
		}
		return sb.toString();
	}

	private static <T extends Overlay> List<T> of(BaiduMap map, Class<T> type) {
		List<T> out = new ArrayList<T>();
		// Keeps only the overlays of the given runtime type, in the map's overlay order.
		for (Overlay o : map.getOverlays()) {
			if (type.isInstance(o)) {
				out.add(type.cast(o));
			}
		}
		return out;
	}

	private static void dialogButton(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Searches the touchable views of the latest dialog for a button with this exact label. If
		// none matches, the test fails with the label in the message.
		for (View v : dialog.getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
				v.performClick();
				// Calls Host.until with a condition that holds at once, the same step click()
				// takes after its taps.
				Host.until("the dialog's work", () -> true);
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// The event's time is now, x is fixed at 40 and only y varies. The event is recycled after
		// dispatch.
		MotionEvent e = MotionEvent.obtain(now, now, action, 40, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void click(Activity a, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time, dispatched through the activity, so the
		// view under that point receives the tap.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
			a.dispatchTouchEvent(e);
			e.recycle();
		}
		Host.until("the tap handled", () -> true);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int icon(View row, int id) {
		// Compares drawables by the resource id each one was created from.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Collects the "name" column of each row, in row order.
	 */
	static List<Object> names(List<Map<String, Object>> rows) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> r : rows) {
			out.add(r.get("name"));
		}
		return out;
	}
}
