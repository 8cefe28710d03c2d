/*
 * Exercises DatabaseManager in Robolectric over each of its tables, with a fresh manager on the
 * test application for every test. Each test writes through the manager and reads back through its
 * query methods. The asserted orders and return values pin down how rows are replaced, merged,
 * updated and deleted.
 */
package com.zx.dccclient.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zx.dccclient.model.BusLine;
import com.zx.dccclient.model.Record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 本地数据库：公交线路、查询历史、常用线路、订车记录、广告时间 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	private DatabaseManager db;

	@Before
	public void setUp() {
		db = new DatabaseManager(RuntimeEnvironment.getApplication());
	}

	private static BusLine line(String id, int direction, String name) {
		// Only the id, direction and name vary; the other constructor arguments are the same for
		// every line.
		return new BusLine(0, id, direction, "火车站", "南湖", name);
	}

	private static List<String> names(List<Map<String, Object>> rows) {
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> row : rows) {
			// Rows come back as maps, and only their "name" entry is read.
			names.add((String) row.get("name"));
		}
		return names;
	}

	@Test
	public void lineTableReplacesQueriesAndDeletes() {
		db.insert_line(new ArrayList<BusLine>(Arrays.asList(line("L1", 0, "1路 上行"))));
		// The second insert replaces the whole table, so 1路 from the first call is gone; the call
		// reports 1.
		assertEquals(1, db.insert_line(new ArrayList<BusLine>(Arrays.asList(
				line("L12", 0, "12路 上行"), line("L6", 1, "6路 下行"), line("L6", 0, "6路 上行")))));
		// The asserted order puts both 6路 rows ahead of 12路, although 12路 went in first.
		assertEquals(Arrays.asList("6路 下行", "6路 上行", "12路 上行"), db.query_all());
		// A name query matches both directions of 6路, with the direction 1 row first.
		List<BusLine> six = db.query_line("6路");
		assertEquals(2, six.size());
		assertEquals("L6", six.get(0).busline_id);
		assertEquals(1, six.get(0).diretion);
		// Deleting by id removes both directions.
		db.delete_line(Arrays.asList("L6"));
		assertEquals(Arrays.asList("12路 上行"), db.query_all());
	}

	@Test
	public void lineUpdateDeletesUpdatesAndAppends() {
		db.insert_line(new ArrayList<BusLine>(Arrays.asList(
				line("L1", 0, "1路 上行"), line("L2", 0, "2路 上行"), line("L3", 0, "3路 上行"))));
		// L1 is deleted, L2 is rewritten in place and L4 is appended; the call reports 1.
		assertEquals(1, db.update_line(Arrays.asList("L1"), Arrays.asList(
				line("L2", 0, "2路 改线"), line("L4", 1, "4路 下行"))));
		assertEquals(Arrays.asList("2路 改线", "3路 上行", "4路 下行"), db.query_all());
		// Only one 2路 row remains, so the update did not add a second copy.
		assertEquals(1, db.query_line("2路").size());
	}

	@Test
	public void historyKeepsOneRowPerNameNewestFirst() {
		db.insert_empty("6路");
		db.insert_empty("火车站");
		// A repeated name moves to the front instead of adding a row.
		db.insert_empty("6路");
		assertEquals(Arrays.asList("6路", "火车站"), names(db.query_empty()));
		db.delete_empty("6路");
		assertEquals(Arrays.asList("火车站"), names(db.query_empty()));
		db.delete_empty();
		assertTrue(db.query_empty().isEmpty());
	}

	@Test
	public void commonLineKeepsOneRowPerNameNewestFirst() {
		db.insert_commonline("10路");
		db.insert_commonline("6路");
		db.insert_commonline("10路");
		assertEquals(Arrays.asList("10路", "6路"), names(db.query_commonline()));
		db.delete_commonline("10路");
		assertEquals(Arrays.asList("6路"), names(db.query_commonline()));
		db.delete_commonline();
		assertTrue(db.query_commonline().isEmpty());
	}

	@Test
	public void recordIsStoredUpdatedAndDeletedByCode() {
		db.insert_record("O1", "民族大道-火车站", "0", "0");
		db.insert_record("O2", "南湖-机场", "0", "1");
		// Records come back newest first.
		assertEquals(Arrays.asList("O2", "O1"), codes(db.query_record_all()));
		// query_record_not lists the records whose last argument was "0": O2 had "1", and the
		// update to "1" below takes O1 out as well.
		assertEquals(Arrays.asList("O1"), codes(db.query_record_not()));
		db.update_record("O1", "3", "1");
		// The middle argument of update_record is the new state.
		assertEquals("3", db.query_record_by_code("O1").state);
		assertTrue(db.query_record_not().isEmpty());
		db.delete_record_by_code("O2");
		assertEquals(Arrays.asList("O1"), codes(db.query_record_all()));
	}

	private static List<String> codes(List<Record> records) {
		List<String> codes = new ArrayList<String>();
		for (Record r : records) {
			codes.add(r.code);
		}
		return codes;
	}

	@Test
	public void adTimeIsStoredUpdatedAndDeleted() {
		db.insert_ad("1", "2", "2014-05-01 08:00:00");
		assertEquals("2014-05-01 08:00:00", db.query_ad("1", "2"));
		// A pair that is not stored gives an empty string, not null.
		assertEquals("", db.query_ad("1", "3"));
		db.update_ad("1", "2", "2014-05-02 09:00:00");
		assertEquals("2014-05-02 09:00:00", db.query_ad("1", "2"));
		db.delete_ad("1", "2");
		assertEquals("", db.query_ad("1", "2"));
	}
}
