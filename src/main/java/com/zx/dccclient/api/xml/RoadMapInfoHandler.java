/*
 * Parses data documents of table elements into a RoadMapInfoFeed, creating a RoadMapInfo at each
 * table start, filling id, point1 to point4 and grade from their closing tags, and appending the
 * object when table closes.
 */
package com.zx.dccclient.api.xml;

import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.api.feed.RoadMapInfoFeed;
import com.zx.dccclient.model.RoadMapInfo;
import com.zx.dccclient.utils.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RoadMapInfoHandler extends BaseSaxHandler {

	private RoadMapInfoFeed mRoadMapInfoFeed;
	private StringBuffer sb;
	private RoadMapInfo mRoadMapInfo;

	@Override
	public Feed getFeed() {
		return mRoadMapInfoFeed;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String theString = new String(ch, start, length);
		sb.append(theString);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Matching goes by closing tag name alone, so each field tag must sit inside a table
		// opened after data.
		if (localName.equals("table")) {
			mRoadMapInfoFeed.getRoadMapInfoList().add(mRoadMapInfo);
		} else if (localName.equals("id")) {
			mRoadMapInfo.id = StringUtils.trimAllWhitespace(sb.toString());
		} else if (localName.equals("point1")) {
			mRoadMapInfo.point1 = StringUtils.trimAllWhitespace(sb.toString());
		} else if (localName.equals("point2")) {
			mRoadMapInfo.point2 = StringUtils.trimAllWhitespace(sb.toString());
		} else if (localName.equals("point3")) {
			mRoadMapInfo.point3 = StringUtils.trimAllWhitespace(sb.toString());
		} else if (localName.equals("point4")) {
			mRoadMapInfo.point4 = StringUtils.trimAllWhitespace(sb.toString());
		} else if (localName.equals("grade")) {
			// Integer.parseInt throws NumberFormatException for an empty or non-numeric grade, and
			// nothing here catches it, so the parse stops.
			mRoadMapInfo.grade = Integer.parseInt(StringUtils
					.trimAllWhitespace(sb.toString()));
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Resetting the buffer here limits each closing tag to the text after the latest start
		// tag.
		sb = new StringBuffer();
		if ("data".equals(localName)) {
			mRoadMapInfoFeed = new RoadMapInfoFeed();
		} else if ("table".equals(localName)) {
			mRoadMapInfo = new RoadMapInfo();
		}
	}
}
