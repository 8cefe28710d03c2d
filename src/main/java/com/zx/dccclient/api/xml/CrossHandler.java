/*
 * Parses a data document of item elements, each with id, name, lon, lat, status, videoUrl and
 * nested table elements, into a CrossItemFeed. startElement creates the feed, item or table
 * objects and records in curState which leaf was opened; characters buffers text; endElement
 * either attaches a finished item or table or writes the buffered text into the field curState
 * names. Elements must nest as data, then item, then table, since each close writes into the
 * object its parent opened.
 */
package com.zx.dccclient.api.xml;

import com.zx.dccclient.api.feed.CrossItemFeed;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.model.CrossItem;
import com.zx.dccclient.model.CrossTable;
import com.zx.dccclient.utils.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CrossHandler extends BaseSaxHandler {

	private CrossItemFeed mCrossItemFeed;
	private StringBuffer sb;
	private CrossItem mCrossItem;
	private CrossTable mCrossTable;
	/**
	 * Holds the code of the last opened tag; closing tags do not clear it, only the next start tag
	 * does.
	 */
	private int curState = 0;// 0－－其他；1--item;2--id;3--name；4--lon;5--lat;6--status;
	private final int CROSS_ITEM = 1;
	private final int CROSS_ID = 2;
	private final int CROSS_NAME = 3;
	private final int CROSS_LON = 4;
	private final int CROSS_LAT = 5;
	private final int CROSS_STATUS = 6;
	private final int CROSS_VIDEOURL = 7;
	private final int TABLE = 10;
	private final int TABLE_TNAME = 11;
	private final int TABLE_SPEED = 12;
	private final int TABLE_POINT1 = 13;
	private final int TABLE_POINT2 = 14;
	private final int TABLE_POINT3 = 15;
	private final int TABLE_POINT4 = 16;

	@Override
	public Feed getFeed() {
		return mCrossItemFeed;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String theString = new String(ch, start, length);
		sb.append(theString);
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A fresh buffer per start tag means a leaf's close sees only the text since its own start
		// tag.
		sb = new StringBuffer();
		if ("data".equals(localName)) {
			mCrossItemFeed = new CrossItemFeed();
		} else if ("item".equals(localName)) {
			mCrossItem = new CrossItem();
			curState = CROSS_ITEM;
		} else if ("id".equals(localName)) {
			curState = CROSS_ID;
		} else if ("name".equals(localName)) {
			curState = CROSS_NAME;
		} else if ("lon".equals(localName)) {
			curState = CROSS_LON;
		} else if ("lat".equals(localName)) {
			curState = CROSS_LAT;
		} else if ("status".equals(localName)) {
			curState = CROSS_STATUS;
		} else if ("videoUrl".equals(localName)) {
			curState = CROSS_VIDEOURL;
		} else if ("table".equals(localName)) {
			mCrossTable = new CrossTable();
			curState = TABLE;
		} else if ("tname".equals(localName)) {
			curState = TABLE_TNAME;
		} else if ("speed".equals(localName)) {
			curState = TABLE_SPEED;
		} else if ("point1".equals(localName)) {
			curState = TABLE_POINT1;
		} else if ("point2".equals(localName)) {
			curState = TABLE_POINT2;
		} else if ("point3".equals(localName)) {
			curState = TABLE_POINT3;
		} else if ("point4".equals(localName)) {
			curState = TABLE_POINT4;
		}else {
			curState = 0;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// 标签结束
		if ("item".equals(localName)) {
			// item and table closes are tested by name first, because curState still holds the
			// code of the last leaf opened inside them.
			mCrossItemFeed.addItem(mCrossItem);
		} else if ("table".equals(localName)) {
			// Needs an item opened earlier, since the table is attached to the current mCrossItem.
			mCrossItem.tables.add(mCrossTable);
		} else {
			switch (curState) {
			case CROSS_ID:
				// For <id> 12 </id>, startElement set CROSS_ID and a fresh buffer, so this stores
				// " 12 " after StringUtils.trimAllWhitespace.
				mCrossItem.id = StringUtils.trimAllWhitespace(sb.toString());
				break;

			case CROSS_NAME:
				mCrossItem.name = StringUtils.trimAllWhitespace(sb.toString());
				break;

			case CROSS_LON:
				mCrossItem.lon = StringUtils.trimAllWhitespace(sb.toString());
				break;

			case CROSS_LAT:
				mCrossItem.lat = StringUtils.trimAllWhitespace(sb.toString());
				break;

			case CROSS_STATUS:
				mCrossItem.status = StringUtils.trimAllWhitespace(sb.toString());
				break;
			case CROSS_VIDEOURL:
				mCrossItem.videoUrl = StringUtils.trimAllWhitespace(sb.toString());
				break;
			case TABLE_TNAME:
				mCrossTable.tname=StringUtils.trimAllWhitespace(sb.toString()); 
				break;
			case TABLE_SPEED:
				mCrossTable.speed=StringUtils.trimAllWhitespace(sb.toString());
				break;
			case TABLE_POINT1:
				mCrossTable.point1=StringUtils.trimAllWhitespace(sb.toString());
				break;
			case TABLE_POINT2:
				mCrossTable.point2=StringUtils.trimAllWhitespace(sb.toString());
				break;
			case TABLE_POINT3:
				mCrossTable.point3=StringUtils.trimAllWhitespace(sb.toString());
				break;
			case TABLE_POINT4:
				mCrossTable.point4=StringUtils.trimAllWhitespace(sb.toString());
				break;
			default:
				curState = 0;
				break;
			}
		}
	}
}
