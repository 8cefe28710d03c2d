/*
 * Checks the rules beneath the bus screens, using the seven lines from the stub server. The first
 * test types names into BusActivity, checks which screen opens and reads the lines put into the
 * application's list. The second test parses hand-built XML with SaxParserUtil and checks how live
 * buses fold into one entry per next station.
 */
package com.zx.dccclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.locSDK.test.Location;
import com.zx.clcwclient.api.SaxParserUtil;
import com.zx.dccclient.database.DatabaseManager;
import com.zx.dccclient.model.BusLine;
import com.zx.dccclient.model.BusOnline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The rules the bus jobs rest on, with the lines of the server from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class BusRulesTest {
	private final Application app = Host.boot();
	private final DatabaseManager db = new DatabaseManager(app);

	/** A typed name matches every line whose name holds it; one match opens it, more ask for a direction. */
	@Test
	public void lineMatchingAndDirectionChoice() {
		BusActivity bus = Host.start(new Intent(app, BusActivity.class));
		Host.until("the lines loaded", () -> db.query_all().size() == 7);
		Object[][] cases = {
				// typed, screen opened, lines offered (id/direction)
				{ "1路", BusShowActivity.class, "1/0" }, // 10路 holds "0路", not "1路"
				{ "3", LineSelectActivity.class, "32/0 32/1" },
				{ "6路'", LineSelectActivity.class, "6/0 6/1" }, // quotes and the like are dropped
				{ "路", LineSelectActivity.class, "1/0 6/0 6/1 10/0 10/1 32/0 32/1" }, // by leading number
		};
		// Each case types, queries and reads the next started activity. It then lists the offered
		// lines as busline_id/diretion pairs joined by spaces.
		for (Object[] c : cases) {
			((TextView) bus.findViewById(R.id.et_bus_line)).setText((String) c[0]);
			bus.findViewById(R.id.iv_bus_query).performClick();
			Intent next = shadowOf(bus).getNextStartedActivity();
			assertEquals((String) c[0], ((Class<?>) c[1]).getName(), next.getComponent().getClassName());
			StringBuilder offered = new StringBuilder();
			for (BusLine l : ((Location) app).getList()) {
				offered.append(offered.length() == 0 ? "" : " ").append(l.busline_id).append('/').append(l.diretion);
			}
			assertEquals(c[2], offered.toString());
		}
	}

	/** Buses heading for one station merge into one entry; within 50 m a bus has arrived. */
	@Test
	public void liveBusesAreCountedPerStation() throws Exception {
		// The limit is 50 m, inclusive. B1 at 20 m and B4 at 50 m count as arrived at 朝阳广场 and B3
		// at 80 m as heading there, all merged into one entry under B1. B2 at 51 m is only
		// heading.
		String xml = "<data>" + bus("B1", "朝阳广场", 20) + bus("B2", "民族广场", 51) + bus("B3", "朝阳广场", 80)
				+ bus("B4", "朝阳广场", 50) + "</data>";
		List<BusOnline> buses = SaxParserUtil.getBusOnlineFeed(
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getList();
		// Entries keep the order in which their stations first appear.
		assertEquals(2, buses.size());
		assertEquals("朝阳广场 B1 kw1 dd2", entry(buses.get(0)));
		assertEquals("民族广场 B2 kw1 dd0", entry(buses.get(1)));
	}

	private static String bus(String id, String next, int metres) {
		// Builds one item with a fixed time, position, speed and heading. Only the bus id, next
		// station and distance vary.
		return "<item><id>" + id + "</id><gt>08:00:00</gt><x>108.32</x><y>22.81</y><sp>20</sp><di>90</di><nsn>" + next
				+ "</nsn><ndis>" + metres + "</ndis></item>";
	}

	private static String entry(BusOnline b) {
		// Turns an entry into one string: station, car id, then the heading and arrived counts.
		return b.nsn + " " + b.carid + " kw" + b.kw + " dd" + b.dd;
	}
}
