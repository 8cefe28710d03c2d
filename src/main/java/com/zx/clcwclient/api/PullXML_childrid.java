/*
 * SAX handler that makes one BaseDate per ticket element, holding its station, departure time and
 * surplus, in document order and with no merging. A row is created at the ticket start tag, filled
 * in by the end tags of its child elements, and added to the list at the ticket end tag.
 * startDocument replaces the static list and zeroes count_childre, so both reflect only the latest
 * parse.
 */
package com.zx.clcwclient.api;

import com.zx.dccclient.model.BaseDate;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 单个车站的班次解析（Station 为 1-5）：每个 ticket 一行（发车时间、车站、余票）。
 */
public class PullXML_childrid extends DefaultHandler {

	private static List<BaseDate> list = new ArrayList<BaseDate>();
	/** 读到的班次个数 */
	public static int count_childre;

	private StringBuilder sb = new StringBuilder();
	private BaseDate row;

	public static List<BaseDate> getAllList() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		list = new ArrayList<BaseDate>();
		count_childre = 0;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Element names are resolved by PullXML.name, so this works whether or not the parser
		// fills in localName.
		if ("ticket".equals(PullXML.name(localName, qName))) {
			row = new BaseDate();
		}
		sb.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String name = PullXML.name(localName, qName);
		// Outside a ticket, row is null, so the end tags of the wrapper element and any stray
		// child elements are ignored.
		if (row == null) {
			return;
		}
		if ("station_text".equals(name)) {
			row.setStation_text(sb.toString().trim());
		} else if ("start_timer_text".equals(name)) {
			row.setStart_timer_text(sb.toString().trim());
		} else if ("surplus_text".equals(name)) {
			row.setSurplus_text(sb.toString().trim());
		} else if ("ticket".equals(name)) {
			list.add(row);
			count_childre++;
			// Clearing row after it is added keeps later elements from overwriting a row that is
			// already in the list.
			row = null;
		}
	}
}
