/*
 * Walks the taxi features from the main screen's taxi tile: taxis near a point, place search and
 * history, booking now and for later, following an order, feedback and rebooking, booking records,
 * car tracing, common addresses, booking checks and the order-state service. taxi puts a point
 * into the location.lat and location.lon properties and home clears them, so no test inherits
 * another's position; device gives each test its own device id. Orders land in DatabaseManager
 * records whose record field, by the assertions here, is
 * mobile#pickup#destination#count#lon#lat#time and whose state holds the result. Host.until polls
 * a condition, Host.pass advances the looper's clock and Host.follow starts the screen just asked
 * for.
 */
package com.zx.dccclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.zx.clcwclient.service.CrossingInfoService;
import com.zx.clcwclient.ui.widget.WheelView;
import com.zx.dccclient.constants.Constants;
import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.manager.SharePreferenceManager;
import com.zx.dccclient.model.Record;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Issue 7: the taxi jobs from the main screen's taxi tile, with the server from stubs/ answering. */
@RunWith(RobolectricTestRunner.class)
public class TaxiJobsTest {
	/**
	 * Set by Host.boot before each test; device, the shadows and every DatabaseManager here use
	 * it.
	 */
	private Application app;

	@Before
	public void boot() {
		app = Host.boot();
	}

	@After
	public void home() {
		Host.closeMainScreens();
		// Cleared so the next test starts at the default point unless it sets its own.
		System.clearProperty("location.lat");
		System.clearProperty("location.lon");
	}

	// J1
	@Test
	public void taxisNearMeAreDrawnVacantOrAll() {
		TaxiActivity taxi = taxi(null, null);
		TextView tv = (TextView) taxi.findViewById(R.id.tv);
		// The address line is complete once it holds a newline, the label and then the address
		// found for the point.
		Host.until("the address", () -> tv.getText().toString().contains("\n"));
		assertEquals("当前所在位置\n兴宁区朝阳路18号", tv.getText().toString());
		assertEquals(22.82289, Constants.getLat(), 0.0001); // the position the other screens read
		List<Integer> vacant = icons(taxi);
		assertFalse(vacant.isEmpty());
		assertFalse(vacant.contains(R.drawable.icon_mc));
		((RadioButton) taxi.findViewById(R.id.rb_all_taxi)).performClick();
		// The vacant view draws no icon_mc marker and the all view does, with more markers in
		// total, so icon_mc marks the taxis the vacant view leaves out.
		List<Integer> all = icons(taxi);
		assertTrue(all.contains(R.drawable.icon_mc));
		assertTrue(all.size() > vacant.size());
		// the traffic button: the first tap shows the traffic layer, the next hides it
		BaiduMap map = ((MapView) taxi.findViewById(R.id.mv_taxi)).getMap();
		taxi.findViewById(R.id.btn_traffic).performClick();
		assertTrue(map.isTrafficEnabled());
		taxi.findViewById(R.id.btn_traffic).performClick();
		assertFalse(map.isTrafficEnabled());
		// a fetch cut short by a pause leaves no progress dialog behind
		tv.performClick();
		Host.comeBack(taxi);
		// The loading dialog must be gone after the screen is paused and resumed mid-fetch.
		assertFalse(showing("正在加载周边出租车"));
		// no fix (the SDK's 4.9E-324) even after the retry: the default point, as degrees x 1e5
		System.setProperty("location.lat", "4.9E-324");
		taxi.findViewById(R.id.curr_location).performClick();
		Host.pass(500);
		taxi.findViewById(R.id.curr_location).performClick();
		Host.pass(10500);
		// Two taps 500 ms apart and 10500 ms more let the retry run out before the latitude is
		// read; 22.78 within 0.1 is the default point.
		assertEquals(22.78, Constants.getLat(), 0.1);
	}

	// J2
	@Test
	public void taxisNearASearchedPlaceAndThePlacesKept() {
		TaxiActivity taxi = taxi(null, null);
		taxi.findViewById(R.id.ib_interest_back).performClick();
		// No search made yet, so the history button only toasts history_none.
		assertEquals(app.getString(R.string.history_none), ShadowToast.getTextOfLatestToast());
		search(taxi, "不存在的地方");
		// The search answers asynchronously, so the test polls for the not-found toast.
		Host.until("no place", () -> app.getString(R.string.search_none).equals(ShadowToast.getTextOfLatestToast()));
		search(taxi, "广场");
		Host.until("the places", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog places = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, places.getListView().getCount());
		// The second of the two places opens its detail dialog with name and address.
		shadowOf(places).clickOnItem(1);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(Host.texts(detail.getWindow().getDecorView()).contains("名称：民族广场\n地址：青秀区民族大道与古城路交汇处"));
		// The wait below needs a dialog shown after this count as well as no loading dialog and
		// the new address, so it cannot pass before the fetch for the place has started and ended.
		int before = ShadowDialog.getShownDialogs().size();
		detail.findViewById(R.id.positiveButton).performClick();
		TextView tv = (TextView) taxi.findViewById(R.id.tv);
		Host.until("the place's address", () -> tv.getText().toString().endsWith("民族大道与古城路交汇处")
				&& ShadowDialog.getShownDialogs().size() > before && !showing("正在加载"));
		assertFalse(icons(taxi).isEmpty());
		taxi.findViewById(R.id.ib_interest_back).performClick();
		// The history now holds two entries.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		taxi.findViewById(R.id.iv_arrow_down).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_history_position).performClick();
		ListView common = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(1, common.getCount());
		// The common places popup lists one entry, the chosen place's name.
		assertEquals("民族广场", common.getAdapter().getItem(0));
	}

	// J3
	@Test
	public void callATaxiNowPollsUntilACarIsFound() {
		device("860000000000701");
		TaxiActivity taxi = taxi(null, null);
		taxi.findViewById(R.id.btn_curbook).performClick();
		ImmediateActivity imm = Host.follow(taxi);
		// The screen first looks up the device's bound mobile behind a progress dialog; input
		// before it closes could be overwritten.
		Host.until("the bound mobile", () -> !showing("正在获取手机号"));
		imm.findViewById(R.id.iv_yes).performClick();
		// The checks run in order: an empty mobile is reported before an empty destination.
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		text(imm, R.id.mobile_et, "13800138001");
		imm.findViewById(R.id.iv_yes).performClick();
		assertEquals("目的地不能为空", ShadowToast.getTextOfLatestToast());
		imm.findViewById(R.id.address_replenish).performClick();
		AddressListActivity landmarks = Host.follow(imm);
		ListView list = (ListView) landmarks.findViewById(R.id.addresslist);
		Host.until("the landmarks", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		row(list, 1);
		// Host.result hands the landmark screen's result back to the booking screen, which shows
		// the landmark's name.
		Host.result(imm, landmarks);
		assertEquals("民族广场", ((TextView) imm.findViewById(R.id.address_replenish)).getText().toString());
		text(imm, R.id.destination_et, "南宁东站");
		((RadioButton) imm.findViewById(R.id.RadioButton2)).setChecked(true);
		// RadioButton2 checked just above makes the count field 2, seen in the record below.
		OrderTimeActivity order = confirm(imm);
		poll(order, "派车完成");
		Record r = new DatabaseManager(app).query_record_all().get(0);
		assertTrue(r.state, r.state.startsWith("成功:V"));
		// The pickup is the landmark's address followed by its name, then the typed destination
		// and the count.
		assertTrue(r.record, r.record.startsWith("13800138001#青秀区民族大道与古城路交汇处民族广场#南宁东站#2#"));
	}

	// J4
	@Test
	public void followTheOrderAndSayImAboard() {
		device("860000000000702");
		OrderTimeActivity order = bookNow(taxi("22.84500", "108.29550"), "13800138002");
		order.findViewById(R.id.already_aboard).performClick();
		// Before a car is dispatched the aboard button only toasts a refusal.
		assertEquals("系统还未有车辆派送，无法提交", ShadowToast.getTextOfLatestToast());
		poll(order, "派车完成");
		List<String> shown = Host.texts(order.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("系统已接受您的订单，正在向车台提交..."));
		order.findViewById(R.id.already_aboard).performClick();
		Host.until("the answer", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	// J5
	@Test
	public void noTaxiCameSendsTheReasonThenRebooks() {
		device("860000000000703");
		OrderTimeActivity order = bookNow(taxi("22.81400", "108.34650"), "13800138003");
		poll(order, "派车完成");
		order.findViewById(R.id.no_aboard).performClick();
		// Saying no taxi came opens the feedback screen and finishes the order screen.
		OrderFeedbackActivity feedback = Host.follow(order);
		assertTrue(order.isFinishing());
		((RadioButton) feedback.findViewById(R.id.feedback_RadioButton4)).setChecked(true);
		feedback.findViewById(R.id.submit_feedback).performClick();
		// Option 4 needs its own text; submitting without it is refused.
		assertEquals("提交内容不能为空", ShadowToast.getTextOfLatestToast());
		text(feedback, R.id.other_feedback_et, "司机说找不到上车点");
		feedback.findViewById(R.id.submit_feedback).performClick();
		Host.until("the answer", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		feedback.findViewById(R.id.already_aboard).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Rebooking from the feedback screen asks for confirmation and finishes the screen once
		// the new order is placed.
		Host.until("the new order", () -> feedback.isFinishing());
		Host.services();
		poll(Host.follow(feedback), "派车完成");
		// The first order and the rebooked one are both stored.
		assertEquals(2, new DatabaseManager(app).query_record_all().size());
	}

	// J6 (native graphics: the picker's window frame applies its padding)
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bookForLaterWithTheTimeFromTheWheels() {
		device("860000000000704");
		TaxiActivity taxi = taxi(null, null);
		taxi.findViewById(R.id.btn_furbook).performClick();
		BookTaxiActivity book = Host.follow(taxi);
		Host.until("the bound mobile", () -> !showing("正在获取手机号"));
		Calendar past = Calendar.getInstance();
		past.set(Calendar.DAY_OF_MONTH, 1);
		past.set(Calendar.HOUR_OF_DAY, 0);
		past.set(Calendar.MINUTE, 0);
		// The first of this month at 00:00 lies in the past, so the screen toasts
		// choose_time_error and keeps no time.
		time(book, past);
		assertEquals(app.getString(R.string.choose_time_error), ShadowToast.getTextOfLatestToast());
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, 1);
		later.set(Calendar.HOUR_OF_DAY, 9);
		later.set(Calendar.MINUTE, 30);
		time(book, later);
		TextView tv = (TextView) book.findViewById(R.id.tv_time);
		// %tF prints the date as year-month-day, followed by the minute the wheels picked.
		assertEquals(String.format("%tF 09:30", later), tv.getText().toString());
		text(book, R.id.et_street, "朝阳广场");
		text(book, R.id.et_mobile, "13800138004");
		text(book, R.id.destination_et, "南宁站");
		book.findViewById(R.id.btn_book).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Host.until("the booking", () -> !new DatabaseManager(app).query_record_all().isEmpty());
		later.set(Calendar.SECOND, 0);
		later.set(Calendar.MILLISECOND, 0);
		// The wheels set no seconds, so the stored time is the picked minute with seconds and
		// milliseconds zero; for a booking the count field holds the word 预约订车 and both
		// coordinates are empty.
		assertEquals("13800138004#朝阳广场#南宁站#预约订车###" + later.getTimeInMillis(),
				new DatabaseManager(app).query_record_all().get(0).record);
	}

	// J7
	@Test
	public void bookingRecordsOpenAndDelete() {
		DatabaseManager db = new DatabaseManager(app);
		long now = System.currentTimeMillis();
		// Three records: two immediate orders an hour apart and one booking, each with its own
		// state.
		db.insert_record("20260101901", "13800138005#朝阳路18号#南宁东站#2#108.3287#22.82289#" + (now - 3600000), "无车调派", "1");
		db.insert_record("20260101902", "13800138005#朝阳路18号#南宁站#1#108.3287#22.82289#" + now, "成功:V1003", "1");
		db.insert_record("20260101903", "13800138005#朝阳广场#南宁站#预约订车###" + now, "成功:V1004", "1");
		TaxiActivity taxi = taxi(null, null);
		taxi.findViewById(R.id.btn_title_record).performClick();
		RecordActivity records = Host.follow(taxi);
		ListView list = (ListView) records.findViewById(R.id.listView);
		// The rows come out in reverse order of insertion: the number column shows the count or
		// 预约订车, and the taxi code is the car after 成功:, empty for an order no car took.
		assertEquals("{预约订车=V1004, 数量:1=V1003, 数量:2=}", rows(list, "number", "taxicode"));
		row(list, 2);
		// Only a successful order can be tracked.
		assertEquals("只能追踪成功订单", ShadowToast.getTextOfLatestToast());
		row(list, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Confirming tracks row 1 and passes its car code as the extra code.
		assertEquals("V1003", shadowOf(records).getNextStartedActivity().getStringExtra("code"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// A long press with confirmation deletes row 1 from the database and from the list.
		assertEquals(2, db.query_record_all().size());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("{预约订车=V1004, 数量:2=}", rows(list, "number", "taxicode"));
		assertEquals("{预约订车=, 数量:2=无车调派}", rows(list, "number", "result"));
		// rebooking the row tapped last sends its count and stores the order as the list reads it
		records.onClickAlertDialog(1);
		Host.until("the new order", () -> db.query_record_all().size() == 3);
		String rebooked = db.query_record_all().get(0).record;
		// The new order keeps the mobile, the addresses, the count 1 and the coordinates of that
		// row; only the time is new.
		assertTrue(rebooked, rebooked.startsWith("13800138005#朝阳路18号#南宁站#1#108.3287#22.82289#"));
		// a shorter history list leaves none of the longer one behind
		SharePreferenceManager.setBookTaxi_Record(app, new ArrayList<String>(Arrays.asList("a", "b")));
		SharePreferenceManager.setBookTaxi_Record(app, new ArrayList<String>());
		assertTrue(SharePreferenceManager.getBookTaxi_Record(app).isEmpty());
	}

	// J8
	@Test
	public void followMyTaxiOnTheMap() {
		device("860000000000705");
		OrderTimeActivity order = bookNow(taxi("22.81500", "108.38850"), "13800138006");
		poll(order, "派车完成");
		order.findViewById(R.id.taxi_track).performClick();
		CarTracingActivity trace = Host.follow(order);
		MapView map = (MapView) trace.findViewById(R.id.taxi_tracing_map);
		// Two overlays mark the car found; the car's marker is the first.
		Host.until("the taxi", () -> map.getMap().getOverlays().size() == 2);
		Marker car = (Marker) map.getMap().getOverlays().get(0);
		Host.pass(10000);
		// Ten seconds of looper time let the next position arrive, and the wait holds until the
		// marker has moved.
		Host.until("the taxi moving", () -> !((Marker) map.getMap().getOverlays().get(0)).getPosition().equals(car.getPosition()));
		Marker now = (Marker) map.getMap().getOverlays().get(0);
		// The marker's map position is projected to screen pixels and tapped there, which opens
		// the car's details with its plate.
		Point p = map.getMap().getProjection().toScreenLocation(now.getPosition());
		tap(trace, p.x, p.y);
		assertTrue(Host.texts(map).toString(), Host.texts(map).get(0).startsWith("车牌号:桂A"));
	}

	// J9
	@Test
	public void commonAddressesByKeywordOrMapComeBackOnBooking() {
		device("860000000000706");
		TaxiActivity taxi = taxi("22.83300", "108.31450");
		taxi.findViewById(R.id.btn_curbook).performClick();
		ImmediateActivity imm = Host.follow(taxi);
		Host.until("the bound mobile", () -> !showing("正在获取手机号"));
		imm.findViewById(R.id.get_destination_list_btn).performClick();
		// With no common address yet, the list button asks to add some and its positive button
		// opens the common address screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		CommonAddressActivity common = Host.follow(imm);
		Host.until("the stored addresses", () -> !showing("正在获取常用地址"));
		common.findViewById(R.id.verify_submit).performClick();
		// Submitting with no address is refused.
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		common.findViewById(R.id.add_iv1).performClick();
		ManualPoiActivity byWord = Host.follow(common);
		text(byWord, R.id.address_key, "广场");
		ListView found = (ListView) byWord.findViewById(R.id.addresslist);
		// Typing the keyword alone starts the search, since setText notifies the field's text
		// watchers; two places come back.
		Host.until("the places", () -> found.getAdapter().getCount() == 2);
		row(found, 0);
		Host.result(common, byWord);
		assertEquals("朝阳广场", ((TextView) common.findViewById(R.id.name1)).getText().toString());
		common.findViewById(R.id.add_iv2).performClick();
		ManualPoiActivity byMap = Host.follow(common);
		byMap.findViewById(R.id.map_btn).performClick();
		MapPoiActivity pin = Host.follow(byMap);
		View map = pin.findViewById(R.id.address_map);
		Host.until("the map's layout", () -> map.getWidth() > 0);
		int[] at = new int[2];
		map.getLocationInWindow(at);
		// The same point 40 px right of and 60 px above the map's center is tapped twice, then the
		// map's first child is clicked to take the landmark there.
		tap(pin, at[0] + map.getWidth() / 2 + 40, at[1] + map.getHeight() / 2 - 60);
		tap(pin, at[0] + map.getWidth() / 2 + 40, at[1] + map.getHeight() / 2 - 60);
		((MapView) map).getChildAt(0).performClick();
		Host.result(byMap, pin);
		Host.until("the landmark", () -> byMap.isFinishing());
		// Results pass back in turn: pin screen to keyword screen, then keyword screen to the
		// common address screen.
		Host.result(common, byMap);
		assertEquals("南宁火车站", ((TextView) common.findViewById(R.id.name2)).getText().toString());
		common.findViewById(R.id.verify_submit).performClick();
		// The two addresses are stored on the server.
		Host.until("the answer", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		Activity now = again(taxi, R.id.btn_curbook), later = again(taxi, R.id.btn_furbook);
		// Both booking screens list the two stored addresses, and item 0 fills each one's field.
		for (Activity booking : new Activity[] { now, later }) {
			booking.findViewById(R.id.get_destination_list_btn).performClick();
			AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(2, picker.getListView().getCount());
			shadowOf(picker).clickOnItem(0);
		}
		// The for-later screen fills its street with district, street and the address's name.
		assertEquals("兴宁区朝阳路18号朝阳广场", ((TextView) later.findViewById(R.id.et_street)).getText().toString());
		Host.comeBack(later);
		Host.until("the addresses again", () -> !showing("正在获取手机号"));
		later.findViewById(R.id.get_destination_list_btn).performClick();
		// After a pause and resume the list still holds two entries, not a doubled list.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		// the pickup from the first common address, the destination from the second: the taxi comes to the pickup
		assertEquals("朝阳广场", ((TextView) now.findViewById(R.id.address_replenish)).getText().toString());
		now.findViewById(R.id.get_address_list_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		text(now, R.id.mobile_et, "13800138009");
		place((ImmediateActivity) now);
		String record = new DatabaseManager(app).query_record_all().get(0).record;
		// The stored coordinates are those of the address chosen above.
		assertTrue(record, record.contains("#108.329#22.8235#"));
	}

	// the booking checks of 预约打车, in their order, then the server's refusal of a time past 7 days
	@Test
	public void bookingChecksRefuseInTheirOrder() {
		device("860000000000707");
		TaxiActivity taxi = taxi(null, null);
		BookTaxiActivity book = (BookTaxiActivity) again(taxi, R.id.btn_furbook);
		// Resource names of the toasts in the order the screen checks; after each click the
		// matching runnable below clears that check, so the next click reaches the next one.
		String[] said = { "choose_time_null", "text_street_null", "mobile_title", "validate_mobile", "text_destination_null" };
		Runnable[] fix = { () -> {
			// the next month on the month wheel alone (in December the year wheel follows it)
			book.findViewById(R.id.tv_time).performClick();
			// Month wheel item 1 is next month, as in the index formula of time.
			ChooseTimeActivity wheels = Host.follow(book);
			((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(1);
			wheels.findViewById(R.id.btn_title_right).performClick();
			Host.result(book, wheels);
		}, () -> text(book, R.id.et_street, "朝阳广场"), () -> text(book, R.id.et_mobile, "1380013"),
				() -> text(book, R.id.et_mobile, "13800138007"), () -> text(book, R.id.destination_et, "南宁站") };
		for (int i = 0; i < said.length; i++) {
			book.findViewById(R.id.btn_book).performClick();
			assertEquals(app.getString(app.getResources().getIdentifier(said[i], "string", app.getPackageName())),
					ShadowToast.getTextOfLatestToast());
			fix[i].run();
		}
		book.findViewById(R.id.btn_book).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Host.until("the refusal", () -> app.getString(R.string.taxi_surbook_error4).equals(ShadowToast.getTextOfLatestToast()));
		// The server refuses the time and no record is stored.
		assertTrue(new DatabaseManager(app).query_record_all().isEmpty());
	}

	// the order states CrossingInfoService reacts to: none found, and an order the server does not know
	@Test
	public void ordersWithoutACarEndAsTheServerSays() {
		device("860000000000708");
		// A record still searching before the screen starts.
		new DatabaseManager(app).insert_record("19990101001", "13800138008#朝阳路18号#南宁站#1#108.3287#22.82289#0", "正在找车", "0");
		TaxiActivity taxi = taxi("22.61400", "108.17900");
		// No taxis near this point, so the taxi screen toasts taxi_null.
		assertEquals(app.getString(R.string.taxi_null), ShadowToast.getTextOfLatestToast());
		OrderTimeActivity order = bookNow(taxi, "13800138008");
		// The new order ends with no taxi answering.
		poll(order, "无出租车应答");
		order.findViewById(R.id.no_aboard).performClick();
		// With no car dispatched, saying no taxi came is refused as well.
		assertEquals("系统还未有车辆派送，无法提交", ShadowToast.getTextOfLatestToast());
		List<String> states = new ArrayList<String>();
		for (Record r : new DatabaseManager(app).query_record_all()) {
			states.add(r.state);
		}
		// The new order first, with 无车调派, then the older one, marked 无效订单.
		assertEquals("[无车调派, 无效订单]", states.toString());
	}

	// an order still searching when the service starts again (the app restarted) is stored with its car
	@Test
	public void aResumedOrderIsStoredWithItsCar() {
		device("860000000000709");
		TaxiActivity taxi = taxi("22.78500", "108.29600");
		taxi.findViewById(R.id.btn_curbook).performClick();
		ImmediateActivity imm = Host.follow(taxi);
		Host.until("the bound mobile", () -> !showing("正在获取手机号"));
		text(imm, R.id.mobile_et, "13800138010");
		text(imm, R.id.destination_et, "南宁站");
		// The order is placed but Host.services is not called for it; the service built next
		// handles it.
		place(imm);
		Robolectric.buildService(CrossingInfoService.class).create();
		DatabaseManager db = new DatabaseManager(app);
		long end = System.currentTimeMillis() + 20000;
		// Looper time moves in 5 s steps with 20 ms of real time between, for at most 20 s of real
		// time, until the state leaves 正在找车.
		while ("正在找车".equals(db.query_record_all().get(0).state) && System.currentTimeMillis() < end) {
			Host.pass(5000);
			SystemClock.sleep(20);
		}
		assertEquals("成功:V1007", db.query_record_all().get(0).state);
	}

	// ---------------------------------------------------------------- the user's steps

	/** Main screen, located at the given bd09 point (null: the default), then the taxi tile. */
	private TaxiActivity taxi(String lat, String lon) {
		// Without a latitude the properties stay as home left them, so the default point applies.
		if (lat != null) {
			System.setProperty("location.lat", lat);
			System.setProperty("location.lon", lon);
		}
		// A fresh main screen on each call, followed by 500 ms of looper time before its queued
		// intents are drained.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.services();
		Host.pass(500);
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the guide, shown over the main screen on a first run
		}
		main.findViewById(R.id.iv_taxi).performClick();
		// Host.follow takes the taxi screen the tile just queued, the only one left after the
		// drain.
		TaxiActivity taxi = Host.follow(main);
		Host.pass(500);
		// the fetch has ended: with every taxi near busy, the vacant view draws none and says nothing
		Host.until("the taxis near the point", () -> !showing("正在加载周边出租车"));
		return taxi;
	}

	/** 即时打车 with the located point: mobile, destination, bind on first use; the order screen. */
	private OrderTimeActivity bookNow(TaxiActivity taxi, String mobile) {
		taxi.findViewById(R.id.btn_curbook).performClick();
		ImmediateActivity imm = Host.follow(taxi);
		Host.until("the bound mobile", () -> !showing("正在获取手机号"));
		// The mobile is typed only after the lookup dialog closes, so the looked-up number cannot
		// overwrite it.
		text(imm, R.id.mobile_et, mobile);
		text(imm, R.id.destination_et, "南宁东站");
		return confirm(imm);
	}

	private OrderTimeActivity confirm(ImmediateActivity imm) {
		// The order must be placed before Host.services runs and the order screen is followed.
		place(imm);
		Host.services();
		return Host.follow(imm);
	}

	/** 立即订车, binding the mobile on first use, until the order is placed and stored. */
	private static void place(ImmediateActivity imm) {
		imm.findViewById(R.id.iv_yes).performClick();
		// Each order shows the binding dialog, and its positive button confirms it.
		Host.until("the mobile check", () -> showing("首次打车将绑定您的手机号"));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// peek leaves the intent queued, so the caller's Host.follow can still take the order
		// screen.
		Host.until("the order", () -> shadowOf(imm).peekNextStartedActivity() != null);
	}

	/** Another booking screen from the taxi screen, once it has its bound mobile and addresses. */
	private Activity again(TaxiActivity taxi, int button) {
		taxi.findViewById(button).performClick();
		Activity booking = Host.follow(taxi);
		// Waits for the mobile lookup, as bookNow does, before the screen is used.
		Host.until("the bound mobile", () -> !showing("正在获取手机号"));
		return booking;
	}

	/** Lets the service's 30 s polls and the screen's 5 s redraws run until the text shows. */
	private static void poll(Activity screen, String text) {
		// At most 20 s of real time; each round advances 5 s of looper time, so a 30 s poll comes
		// due after six rounds, and sleeps 20 ms so background answers can arrive.
		long end = System.currentTimeMillis() + 20000;
		while (!Host.texts(screen.getWindow().getDecorView()).toString().contains(text)) {
			if (System.currentTimeMillis() > end) {
				// The failure lists what the screen did show.
				fail("no " + text + " in " + Host.texts(screen.getWindow().getDecorView()));
			}
			Host.pass(5000);
			SystemClock.sleep(20);
		}
	}

	private static void time(BookTaxiActivity book, Calendar t) {
		book.findViewById(R.id.tv_time).performClick();
		ChooseTimeActivity wheels = Host.follow(book);
		View minute = wheels.findViewById(R.id.minute);
		Rect seen = new Rect();
		minute.getGlobalVisibleRect(seen);
		// The minute wheel's visible width must equal its full width, which native graphics apply
		// through the picker's window padding.
		assertEquals("the minute wheel is cut off", minute.getWidth(), seen.width());
		Calendar now = Calendar.getInstance();
		int[] ids = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.minute };
		// Wheel indexes from a calendar: the year as an offset from now, the month as an offset
		// mod 12 (November to January gives (0 - 10 + 12) % 12 = 2), the day minus one, the hour
		// as is, and minutes in steps of 5, so 09:30 picks hour 9 and minute item 6.
		int[] items = { t.get(Calendar.YEAR) - now.get(Calendar.YEAR), (t.get(Calendar.MONTH) - now.get(Calendar.MONTH) + 12) % 12,
				t.get(Calendar.DAY_OF_MONTH) - 1, t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE) / 5 };
		for (int i = 0; i < ids.length; i++) {
			((WheelView) wheels.findViewById(ids[i])).setCurrentItem(items[i]);
		}
		wheels.findViewById(R.id.btn_title_right).performClick();
		Host.result(book, wheels);
	}

	private void search(TaxiActivity taxi, String words) {
		text(taxi, R.id.et_search, words);
		taxi.findViewById(R.id.ib_search).performClick();
	}

	private void device(String id) {
		// Must run before the screens read the device id.
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId(id);
	}

	/**
	 * setText, not typed keys, though text watchers still see the change.
	 */
	private static void text(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** key1=key2 of each row of the list. */
	private static String rows(ListView list, String key1, String key2) {
		// Kept in list order; rows sharing a key1 value collapse into one entry.
		Map<Object, Object> out = new LinkedHashMap<Object, Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			out.put(row.get(key1), row.get(key2));
		}
		return out.toString();
	}

	private static void row(ListView list, int i) {
		// A fresh row view with position and id both i reaches the list's item click listener.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static void tap(Activity a, float x, float y) {
		// A down and an up at the same point, 50 ms apart with the same down time, dispatched
		// through the activity as a finger tap.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static boolean showing(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Every dialog ever shown is listed, so only those still showing count, matched by a
			// substring of their joined texts.
			if (d.isShowing() && Host.texts(d.getWindow().getDecorView()).toString().contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** The icons of the markers on the taxi map. */
	private static List<Integer> icons(TaxiActivity taxi) {
		List<Integer> out = new ArrayList<Integer>();
		try {
			// Reads each marker's private icon and that icon's resourceId by reflection; every
			// overlay on the taxi map must be a Marker.
			Field icon = Marker.class.getDeclaredField("icon");
			icon.setAccessible(true);
			for (Overlay o : ((MapView) taxi.findViewById(R.id.mv_taxi)).getMap().getOverlays()) {
				Object d = icon.get(o);
				Field id = d.getClass().getDeclaredField("resourceId");
				id.setAccessible(true);
				out.add(id.getInt(d));
			}
		} catch (ReflectiveOperationException e) {
			// Reflection failures become assertion errors, so the test fails rather than ending in
			// an error.
			throw new AssertionError(e);
		}
		return out;
	}
}
