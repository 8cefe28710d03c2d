/*
 * SAX handler that turns a tickets document into one BaseDate row per station, adding up the
 * surplus of every ticket that has the same station text. Each ticket's station and surplus are
 * held in fields until its end tag arrives, and are then merged into the list or appended as a new
 * row. startDocument replaces the static list and resets count, so getAllList and count describe
 * only the latest parse.
 */
package com.zx.clcwclient.api;

import com.zx.dccclient.model.BaseDate;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 所有车站的余票解析（Station 为 ""）：
 * &lt;tickets&gt;&lt;ticket&gt;&lt;station_text/&gt;&lt;start_timer_text/&gt;&lt;surplus_text/&gt;&lt;/ticket&gt;…&lt;/tickets&gt;
 * 每个车站一行，同一车站各班次的余票相加。
 */
public class PullXML extends DefaultHandler {

	/**
	 * Static, so callers can read the result through getAllList after parsing with any instance;
	 * startDocument swaps in a new list rather than clearing this one.
	 */
	private static List<BaseDate> list = new ArrayList<BaseDate>();
	/** 读到的 ticket 个数 */
	public static int count;

	private StringBuilder sb = new StringBuilder();
	private String station;
	private String surplus;

	public static List<BaseDate> getAllList() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		list = new ArrayList<BaseDate>();
		count = 0;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Clearing both fields at each ticket keeps a ticket that has no station_text or
		// surplus_text from reusing the previous ticket's values.
		if ("ticket".equals(name(localName, qName))) {
			station = null;
			surplus = null;
		}
		// The buffer is reset at every start tag, so at an end tag it holds only the text that
		// came after the latest start tag, which is the text of a leaf element.
		sb.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String name = name(localName, qName);
		if ("station_text".equals(name)) {
			station = sb.toString().trim();
		} else if ("surplus_text".equals(name)) {
			surplus = sb.toString().trim();
		} else if ("ticket".equals(name)) {
			count++;
			// The list is searched linearly by station text. For tickets A/3, B/2 and A/4 the
			// result is rows A=7 and B=2, in the order each station first appeared.
			for (BaseDate row : list) {
				if (row.getStation_text().equals(station)) {
					row.setSurplus_text(add(row.getSurplus_text(), surplus));
					return;
				}
			}
			BaseDate row = new BaseDate();
			// A missing station is stored as "", so getStation_text never returns null on rows
			// built here.
			row.setStation_text(station == null ? "" : station);
			row.setSurplus_text(surplus);
			list.add(row);
		}
	}

	/** 两个余票数相加；不是整数时保留原值 */
	private static String add(String a, String b) {
		// If either value is null or not an integer, parseInt throws and the running total a is
		// kept. For example, "5" plus "x" gives "5", and a ticket with no surplus leaves the total
		// unchanged.
		try {
			return String.valueOf(Integer.parseInt(a) + Integer.parseInt(b));
		} catch (NumberFormatException e) {
			return a;
		}
	}

	/** 未开启命名空间时 localName 为空，用 qName */
	static String name(String localName, String qName) {
		// Also used by PullXML_childrid, so both handlers match element names in the same way.
		return localName == null || localName.length() == 0 ? qName : localName;
	}
}
