/*
 * Base for the SAX handlers here; each subclass builds its result while parsing and returns it
 * from getFeed.
 */
package com.zx.dccclient.api.xml;

import com.zx.dccclient.api.feed.Feed;

import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseSaxHandler extends DefaultHandler {
	
	public static final int DATA_CODE = -1;
	public static final int DATA_ERROR = -2;
	
	public abstract Feed getFeed();


}
