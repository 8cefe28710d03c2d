/*
 * Turns repeated XML records into a list: each closing tag other than the record's root copies the
 * buffered text into a public field of the same name on the current object, and each closing root
 * tag appends that object to the list.
 */
package com.zx.dccclient.api.xml;

import com.zx.dccclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.SAXException;

public class BaseListHandler extends BaseHandler {

	private ArrayList list;
	
	public BaseListHandler(Class cla, HashMap<String,String> propertyMap,String rootElement)
	{
		super(cla,propertyMap,rootElement);
	}
	

	@Override
	public void startDocument() throws SAXException {
		list=new ArrayList();	
	}


	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try
		{
			if (localName.equals(rootElement))
			{
				list.add(t);
			}
			else if (!StringUtils.isBlank(curProperty))
			{
				// getField finds only public fields; a missing field or a failed set is caught
				// below and printed, and that element is skipped without stopping the parse.
				t.getClass().getField(curProperty).set(t,StringUtils.stripEnd(sb.toString(),null));
				curProperty="";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	public List getRetureListT() {
		return list;
	}

}
