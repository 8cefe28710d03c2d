/*
 * Runs the ticket handlers PullXML and PullXML_childrid over fixed ticket replies with a plain SAX
 * reader, then checks the rows and counters they leave in their static fields.
 */
package com.zx.clcwclient.api;

import static org.junit.Assert.assertEquals;

import com.zx.dccclient.model.BaseDate;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** 车票查询回复（SOAP 结果中的内层 XML），按车票界面的方式解析 */
public class PullXMLTest {

	/**
	 * Holds three tickets from two stations, with one station listed twice, so totals per station
	 * differ from rows per ticket.
	 */
	private static final String TICKETS = "<tickets>"
			+ "<ticket><station_text>琅东站</station_text><start_timer_text>08:30</start_timer_text><surplus_text>12</surplus_text></ticket>"
			+ "<ticket><station_text>江南站</station_text><start_timer_text>09:00</start_timer_text><surplus_text>5</surplus_text></ticket>"
			+ "<ticket><station_text>琅东站</station_text><start_timer_text>10:30</start_timer_text><surplus_text>8</surplus_text></ticket>"
			+ "</tickets>";

	private static void parse(ContentHandler handler, String xml) throws Exception {
		// 与 CheckTicketActivity 相同：默认工厂，不开启命名空间
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
	}

	@Test
	public void allStationsGiveOneRowPerStationWithSeatsSummed() throws Exception {
		// Rows follow first appearance; the twice-listed station's seats 12 and 8 are summed to
		// the text "20", while count still counts all three tickets.
		parse(new PullXML(), TICKETS);
		List<BaseDate> list = PullXML.getAllList();
		assertEquals(2, list.size());
		assertEquals("琅东站", list.get(0).getStation_text());
		assertEquals("20", list.get(0).getSurplus_text());
		assertEquals("江南站", list.get(1).getStation_text());
		assertEquals("5", list.get(1).getSurplus_text());
		assertEquals(3, PullXML.count);
	}

	@Test
	public void oneStationGivesOneRowPerDeparture() throws Exception {
		PullXML_childrid handler = new PullXML_childrid();
		parse(handler, TICKETS);
		// The same handler parses a second, one-ticket reply; the asserts expect its list and
		// counter to hold only that reply, so each parse starts over.
		parse(handler, "<tickets><ticket><station_text>江南站</station_text>"
				+ "<start_timer_text>09:00</start_timer_text><surplus_text>5</surplus_text></ticket></tickets>");
		List<BaseDate> list = PullXML_childrid.getAllList();
		assertEquals(1, list.size());
		assertEquals("09:00", list.get(0).getStart_timer_text());
		assertEquals("5", list.get(0).getSurplus_text());
		assertEquals(1, PullXML_childrid.count_childre);
	}
}
