/*
 * Reflection-based SAX handler that fills one object of class cla per parse. On each rootElement
 * start tag, a fresh instance is created with cla.newInstance. Child elements listed in
 * propertyMap set curProperty to a field name, and the matching end tag writes the buffered text
 * to that public field. After parsing, getReturnT hands back the instance.
 */
package com.zx.dccclient.api.xml;

import com.zx.dccclient.utils.StringUtils;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 通用 SAX 解析：遇到 rootElement 时新建 cla 的实例，
 * propertyMap 中的元素名（键）的文本写入同名公有字段（值）。
 */
public class BaseHandler extends DefaultHandler {

	protected Class cla;
	protected HashMap<String, String> propertyMap;
	protected String rootElement;
	protected Object t;
	protected String curProperty = "";
	protected StringBuffer sb = new StringBuffer();

	public BaseHandler(Class cla, HashMap<String, String> propertyMap, String rootElement) {
		this.cla = cla;
		this.propertyMap = propertyMap;
		this.rootElement = rootElement;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		sb.setLength(0);
		// Matching uses localName only, so the parser must report local names, which needs
		// namespace awareness turned on.
		if (localName.equals(rootElement)) {
			try {
				// Each rootElement replaces t, so if the document has several, getReturnT returns
				// the last one. If creation fails, the SAXException stops the parse.
				t = cla.newInstance();
			} catch (Exception e) {
				throw new SAXException(e);
			}
		} else if (t != null && propertyMap.containsKey(localName)) {
			curProperty = propertyMap.get(localName);
		} else {
			curProperty = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			if (!StringUtils.isBlank(curProperty)) {
				// getField finds only public fields, and the value is always a String, so the
				// target field must be a public String field named by the propertyMap value.
				t.getClass().getField(curProperty).set(t, StringUtils.stripEnd(sb.toString(), null));
				// Clearing curProperty means only the first end tag after a property start writes,
				// so the end tag of the parent element does not overwrite the value.
				curProperty = "";
			}
		} catch (Exception e) {
			// A missing or wrong field is printed and skipped, and parsing continues with the
			// other properties.
			e.printStackTrace();
		}
	}

	/**
	 * @return 解析出的对象，文档中没有 rootElement 时为 null
	 */
	public Object getReturnT() {
		return t;
	}
}
