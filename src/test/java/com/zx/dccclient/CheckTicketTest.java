package com.zx.dccclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zx.clcwclient.api.WebServiceAPI;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Bus-ticket check from the main screen's ticket tile: search by day, destination and station, one
 * station's departures from a row's "详情", and picking a destination. The SOAP ticket service of
 * stubs/server answers from its timetable; today's departures already gone are dropped, so the
 * searches here are for tomorrow or the day after.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CheckTicketTest {
	private static final long DAY = 86400000L;
	private CheckTicketActivity ticket;

	@Before
	public void open() {
		Host.boot();
		ticket = Host.start(new Intent(RuntimeEnvironment.getApplication(), CheckTicketActivity.class));
	}

	@After
	public void closeMainScreens() {
		Host.closeMainScreens();
	}

	@Test
	public void searchesByDayDestinationAndStation() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_ticket).performClick();
		ticket = Host.follow(main);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat weekday = new SimpleDateFormat("EEEE", Locale.CHINA);
		long now = System.currentTimeMillis();
		assertEquals(day.format(now), text(R.id.checkticket_edittext4));
		assertEquals(weekday.format(now), text(R.id.week_tv));

		// the destination is left empty first
		ticket.findViewById(R.id.seekticket_button).performClick();
		assertEquals("请输入目的地", ShadowToast.getTextOfLatestToast());
		assertNull(list().getAdapter());

		ticket.findViewById(R.id.chepiaorb2).performClick();
		String tomorrow = day.format(now + DAY);
		assertEquals(tomorrow, text(R.id.checkticket_edittext4));
		assertEquals(weekday.format(now + DAY), text(R.id.week_tv));
		List<List<String>> rows = search("北海");
		assertEquals(Arrays.asList("发车日期", "起点", "终点", "发车站", "剩余票数", ""), header());
		assertEquals(4, rows.size());
		// 琅东站's three departures tomorrow, seats summed
		assertEquals(Arrays.asList(tomorrow, "南宁", "北海", "埌东站", "85", "详情"), rows.get(0));
		assertEquals(Arrays.asList("埌东站", "江南站", "西乡塘站", "金桥站"), column(rows, 3));
	}

	@Test
	public void showsOneStationsDeparturesFromARowsDetails() {
		ticket.findViewById(R.id.chepiaorb3).performClick();
		String date = text(R.id.checkticket_edittext4);
		List<List<String>> rows = search("北海");
		// the rows keep what was searched when the day or destination changes afterwards
		ticket.findViewById(R.id.chepiaorb2).performClick();
		((EditText) ticket.findViewById(R.id.checkticket_edittext2)).setText("钦州");
		assertEquals(rows, rows(list()));
		// 详情 needs no tap on its row first
		list().getChildAt(1).findViewById(R.id.details_button).performClick();
		assertEquals("江南站", shadowOf(ticket).getNextStartedActivity().getStringExtra("station"));
		Activity details = details(0);
		assertEquals(Arrays.asList(Arrays.asList(date, "07:30", "南宁", "北海", "埌东站", "24"),
				Arrays.asList(date, "10:00", "南宁", "北海", "埌东站", "37"),
				Arrays.asList(date, "14:30", "南宁", "北海", "埌东站", "42")),
				rows((ListView) details.findViewById(R.id.popu_listview)));
		details.findViewById(R.id.popu_back_button).performClick();
		assertTrue(details.isFinishing());
	}

	@Test
	public void pickedDestinationFillsTheFieldAndCancelLeavesIt() {
		ticket.findViewById(R.id.city_add_btn).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(ticket).getNextStartedActivityForResult();
		Activity city = Host.start(asked.intent);
		ListView cities = (ListView) city.findViewById(R.id.city_list);
		assertTrue(cities.getCount() > 1);
		shadowOf(cities).performItemClick(1);
		assertTrue(city.isFinishing());
		shadowOf(ticket).receiveResult(asked.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("钦州", text(R.id.checkticket_edittext2));

		ticket.findViewById(R.id.city_add_btn).performClick();
		asked = shadowOf(ticket).getNextStartedActivityForResult();
		city = Host.start(asked.intent);
		city.findViewById(R.id.btn_checkticket_back).performClick();
		assertTrue(city.isFinishing());
		shadowOf(ticket).receiveResult(asked.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("钦州", text(R.id.checkticket_edittext2));

		// the picked destination is searched like a typed one: 钦州 leaves from 江南站 only
		ticket.findViewById(R.id.chepiaorb2).performClick();
		assertEquals(Arrays.asList("江南站"), column(search(""), 3));
	}

	/** Each spinner station sends the server's code for it (江南站 is 2 though listed fourth). */
	@Test
	public void stationChoiceSendsItsOwnCode() {
		ticket.findViewById(R.id.chepiaorb2).performClick();
		String[][] expected = { { "埌东站", "07:30", "10:00", "14:30" }, { "安吉站" }, { "西乡塘站", "16:00" },
				{ "江南站", "08:20" }, { "金桥站", "12:00" } };
		for (int i = 0; i < expected.length; i++) {
			ticket.findViewById(R.id.checkticket_spinner).performClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i + 1);
			List<List<String>> rows = search("北海");
			assertEquals(Arrays.asList("发车日期", "时间", "起点", "终点", "发车站", "剩余票数"), header());
			List<String> times = new ArrayList<String>(Arrays.asList(expected[i]));
			String station = times.remove(0);
			assertEquals(station, times, column(rows, 1));
			for (List<String> row : rows) {
				assertEquals(station, row.get(4));
			}
		}
	}

	/** The server's names of the all-stations rows are shown so that 详情 asks for that station. */
	@Test
	public void eachRowsDetailsAskForItsOwnStation() {
		ticket.findViewById(R.id.chepiaorb2).performClick();
		search("北海");
		String[][] expected = { { "埌东站", "07:30", "10:00", "14:30" }, { "江南站", "08:20" },
				{ "西乡塘站", "16:00" }, { "金桥站", "12:00" } };
		for (int i = 0; i < expected.length; i++) {
			List<List<String>> rows = rows((ListView) details(i).findViewById(R.id.popu_listview));
			List<String> times = new ArrayList<String>(Arrays.asList(expected[i]));
			assertEquals(times.remove(0), rows.get(0).get(4));
			assertEquals(times, column(rows, 1));
		}
	}

	/**
	 * A reply the client can't use comes back from WebServiceAPI as "Error": the list screen and
	 * the details screen show the network error; an empty or one-row reply still shows as rows.
	 */
	@Test
	public void errorRepliesShowTheNetworkErrorAndEmptyOnesNoRows() {
		ticket.findViewById(R.id.chepiaorb2).performClick();
		String date = text(R.id.checkticket_edittext4);
		String netError = ticket.getString(R.string.net_error);
		// a control character the service's XML reader refuses: it answers a SOAP Fault
		String unreadable = "北海\u0008";
		assertEquals("Error", new WebServiceAPI().getHttpMainDate("LWSP", unreadable, date, ""));
		search(unreadable);
		assertEquals(netError, ShadowToast.getTextOfLatestToast());
		assertNull(list().getAdapter());

		assertEquals(0, search("河池").size());
		assertEquals(Arrays.asList("江南站"), column(search("防城港"), 3));

		Intent intent = new Intent(ticket, CheckTicketTetailsActivity.class).putExtra("timer", date)
				.putExtra("endstation", unreadable).putExtra("station", "江南站").putExtra("surplus", "1");
		ShadowToast.reset();
		Activity details = Host.start(intent);
		waitForReply();
		assertEquals(netError, ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) details.findViewById(R.id.popu_listview)).getAdapter());
	}

	private String text(int id) {
		return ((TextView) ticket.findViewById(id)).getText().toString();
	}

	private ListView list() {
		return (ListView) ticket.findViewById(R.id.main_listView);
	}

	private List<String> header() {
		List<String> out = new ArrayList<String>();
		for (int id : new int[] { R.id.textView5, R.id.textView6, R.id.textView7, R.id.textView8, R.id.textView9,
				R.id.textView10 }) {
			out.add(text(id));
		}
		return out;
	}

	/** Types the destination (none: keeps the field), taps 查询 and waits for the rows shown. */
	private List<List<String>> search(String destination) {
		if (destination.length() > 0) {
			((EditText) ticket.findViewById(R.id.checkticket_edittext2)).setText(destination);
		}
		ShadowToast.reset();
		ticket.findViewById(R.id.seekticket_button).performClick();
		waitForReply();
		return rows(list());
	}

	private static void waitForReply() {
		Dialog progress = ShadowDialog.getLatestDialog();
		Host.until("the ticket service's reply", () -> !progress.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps row i of the results, then its 详情, and waits for the departures it opens. */
	private Activity details(int i) {
		ListView list = list();
		list.performItemClick(list.getChildAt(i), i, i);
		list.getChildAt(i).findViewById(R.id.details_button).performClick();
		Activity details = Host.follow(ticket);
		waitForReply();
		return details;
	}

	/** The texts of each row as the list's adapter lays it out. */
	private static List<List<String>> rows(ListView list) {
		List<List<String>> out = new ArrayList<List<String>>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(Host.texts(adapter.getView(i, null, list)));
		}
		return out;
	}

	private static List<String> column(List<List<String>> rows, int i) {
		List<String> out = new ArrayList<String>();
		for (List<String> row : rows) {
			out.add(row.get(i));
		}
		return out;
	}
}
