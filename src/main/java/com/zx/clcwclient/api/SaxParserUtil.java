/*
 * Turns XML responses from the server into the app's model objects, in two styles. String bodies
 * go through SAX: getFeed, getCrossFeed and getRoadMapInfoFeed first parse the body as a Result
 * under the data element to look for a server error, and only then hand the same text to a payload
 * handler. Each SAX run gets a fresh reader built from the shared static factory, which is
 * configured once when the class loads. InputStream bodies go through one Android XmlPullParser
 * loop per response type, which matches element names, fills a model object between its start and
 * end tags and collects it. The static pull methods and getSystemVersion close the stream after a
 * full parse, while the other instance methods leave it open for the caller.
 */
package com.zx.clcwclient.api;

import android.util.Xml;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.api.xml.BaseHandler;
import com.zx.dccclient.api.xml.BaseListHandler;
import com.zx.dccclient.api.xml.CrossHandler;
import com.zx.dccclient.api.xml.RoadMapInfoHandler;
import com.zx.dccclient.model.AchieveAgentInfo;
import com.zx.dccclient.model.BookData;
import com.zx.dccclient.model.BookTaxiResult;
import com.zx.dccclient.model.BranchInfo;
import com.zx.dccclient.model.BusLine;
import com.zx.dccclient.model.BusOnline;
import com.zx.dccclient.model.BusStation;
import com.zx.dccclient.model.CarAuthenticate;
import com.zx.dccclient.model.Complaint;
import com.zx.dccclient.model.DiversionInfo;
import com.zx.dccclient.model.FeedbackAgentDate;
import com.zx.dccclient.model.MonitorTaxi;
import com.zx.dccclient.model.MyCarLog;
import com.zx.dccclient.model.Result;
import com.zx.dccclient.model.RoadMapInfo;
import com.zx.dccclient.model.RoadStatus;
import com.zx.dccclient.model.SystemVersion;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SaxParserUtil {
private final String TAG = SaxParserUtil.class.getName();
	static SAXParser parser;
	/**
	 * Shared by every SAX parse in this class: reader() builds each parser from it, so a setting
	 * changed in the static initializer applies to getCrossFeed, getParseObject,
	 * getParseListObject and getRoadMapInfoFeed alike.
	 */
	static SAXParserFactory factory;

	// A new reader for each parse: SAX readers are not thread-safe, and screens and the service
	// parse at the same time.
	static XMLReader reader() throws ParserConfigurationException, SAXException {
		return factory.newSAXParser().getXMLReader();
	}

	static {
		// Runs once at class load. Configuration errors are only printed, so the class still
		// loads, and any later parse reports its own failure inside the callers' catch blocks.
		try {
			factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);	// 与设备上的解析器一致：localName 为元素名
			try {
				// These two standard SAX feature URIs tell the parser not to include external
				// general or parameter entities referenced from a DOCTYPE. They have their own try
				// so that a parser rejecting them still leaves the factory usable.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// 解析器不支持这些特性时保持默认设置
			}
			parser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * Runs the Result error check first. When no error code is found, CrossHandler parses the same
	 * text and its own Feed replaces the one holding the Result, so a caller sees the Result only
	 * on the error path.
	 */
	static public Feed getCrossFeed(String responseBody) {
		Feed feed=new Feed();
		feed.setError(SaxParserUtil.getParseObject(Result.class,
				Result.getParserPropertyMap(), "data", responseBody));	// 检查是否有错误
		// A missing Result, or one whose code is null, counts as success. For example, a body
		// whose data element yields a code returns the Result-only feed, while one without a code
		// goes on to CrossHandler.
		if (feed.getError()==null || feed.getError().code==null) {
			CrossHandler baseHandler = new CrossHandler();
			try {
				XMLReader xr = reader();
				xr.setContentHandler(baseHandler);
				xr.parse(new InputSource(new StringReader(responseBody)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			feed=baseHandler.getFeed();
		}
		return feed;
	}

	/**
	 * This is the generic SAX entry point: cla, map and rootElement go unchanged to the handler,
	 * and isList picks a list result stored with setList or a single object stored with setObj.
	 */
	static public Feed getFeed(Class cla,HashMap<String, String> map,
			String rootElement,String responseBody,boolean isList){
		Feed feed=new Feed();
		feed.setError(SaxParserUtil.getParseObject(Result.class,
				Result.getParserPropertyMap(), "data", responseBody));	// 检查是否有错误
		// This check is looser than the one in getCrossFeed: the payload is skipped only when the
		// Result has a code and a result as well. A Result with a code but no result still gets
		// its payload parsed, and the error stays set on the feed next to it.
		if (feed.getError()==null || feed.getError().code==null || feed.getError().result==null) {
			if (isList) 
				feed.setList(SaxParserUtil.getParseListObject(
						cla, map, rootElement, responseBody));
			else
				feed.setObj(
						SaxParserUtil.getParseObject(
								cla, map, rootElement, responseBody));
		}
		return feed;
	}
	
	/**
	 * Runs a BaseHandler over the string with a new reader and returns its getReturnT value, cast
	 * unchecked to the T the call site expects. A mismatch between cla and that T therefore shows
	 * up as a ClassCastException at the call site, not here.
	 */
	static public <T> T getParseObject(Class cla,
			HashMap<String, String> map, String rootElement,
			String responseBody) {
		BaseHandler baseHandler = new BaseHandler(cla, map, rootElement);
		try {
			XMLReader xr = reader();
			xr.setContentHandler(baseHandler);
			xr.parse(new InputSource(new StringReader(responseBody)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (T) baseHandler.getReturnT();
	}

	static public <T> ArrayList<T> getParseListObject(
			Class cla, HashMap<String, String> map,
			String rootElement, String responseBody) {
		// Same flow as getParseObject, but BaseListHandler collects the objects and its
		// getRetureListT value is cast to ArrayList<T>.
		BaseListHandler baseListHandler = new BaseListHandler(cla, map,
				rootElement);
		try {
			XMLReader xr = reader();
			xr.setContentHandler(baseListHandler);
			xr.parse(new InputSource(new StringReader(responseBody)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (ArrayList<T>) baseListHandler.getRetureListT();
	}
	
	// 解析呼叫约租车xml文件

	public BookTaxiResult getBookTaxiResultFeed(InputStream is)
			throws XmlPullParserException, IOException {
		// The result object is created only at finishflag, so the response must list finishflag
		// before remark. Without a finishflag the method returns null, and the stream is not
		// closed here.
		int eventType = 0;
		BookTaxiResult btr = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(is, "UTF-8");
		eventType = pullParser.getEventType();
		// The loop walks events until END_DOCUMENT and acts only on start tags. The other pull
		// methods below follow the same shape.
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("finishflag".equals(pullParser.getName())) {
					btr = new BookTaxiResult();
					// nextText reads the element's text and leaves the parser on that element's
					// end tag, so the next() at the bottom of the loop moves past the element
					// instead of visiting it again.
					btr.finishflag=pullParser.nextText();
				} else if ("remark".equals(pullParser.getName())) {
					btr.remark=pullParser.nextText();
				}
				break;
			}
			eventType = pullParser.next();
		}
		return btr;
	}
	public CarAuthenticate getTwoDimensionCodeFeed(InputStream is)
			throws XmlPullParserException, IOException {
		// Fields are gathered into locals as they arrive, and one CarAuthenticate is built when
		// the data element closes. If data never closes the method returns null, and if several
		// data elements close, the last one wins.
		int eventType = 0;
		CarAuthenticate carAuthenticaten = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(is, "UTF-8");
		eventType = pullParser.getEventType();
		String id = null;
		String brandnumber = null;
		String company = null;
		// x and y stay 0 when their elements are absent, which gives a point at 0,0 before
		// conversion.
		double x = 0;
		double y = 0;
		String main=null;
		String mainqualification=null;
		String second=null;
		String secondqualification=null;
		String code=null;
		String trade=null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("id".equals(pullParser.getName())) {
					id = pullParser.nextText();
				} else if ("brandnumber".equals(pullParser.getName())) {
					brandnumber = pullParser.nextText();
				} else if ("company".equals(pullParser.getName())) {
					company = pullParser.nextText();
				} else if ("x".equals(pullParser.getName())) {
					// Double.valueOf throws NumberFormatException on non-numeric text, and that
					// exception propagates out of the method.
					x = Double.valueOf(pullParser.nextText());
				} else if ("y".equals(pullParser.getName())) {
					y = Double.valueOf(pullParser.nextText());
				} else if ("gpstime".equals(pullParser.getName())) {
					// gpstime, speed and direct are read and thrown away, because the
					// CarAuthenticate constructor takes none of them.
					pullParser.nextText();
				} else if ("speed".equals(pullParser.getName())) {
					pullParser.nextText();
				} else if ("direct".equals(pullParser.getName())) {
					pullParser.nextText();
				}else if ("main".equals(pullParser.getName())) {
					main = pullParser.nextText();
				}else if ("mainqualification".equals(pullParser.getName())) {
					mainqualification = pullParser.nextText();
				}else if ("second".equals(pullParser.getName())) {
					second = pullParser.nextText();
				}else if ("secondqualification".equals(pullParser.getName())) {
					secondqualification = pullParser.nextText();
				}else if ("code".equals(pullParser.getName())) {
					code = pullParser.nextText();
				}else if ("trade".equals(pullParser.getName())) {
					trade = pullParser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				if ("data".equals(pullParser.getName())) {
					// LatLng takes latitude first, so y serves as latitude and x as longitude. The
					// point is then converted from GPS coordinates to the map SDK's own
					// coordinates.
					LatLng latLng = new LatLng(y, x);
					carAuthenticaten = new CarAuthenticate(id, converter(latLng),
							brandnumber, company,main,mainqualification,second,secondqualification,code,trade);
				}
				break;
			}
			eventType = pullParser.next();
		}
		return carAuthenticaten;
	}
	/**
	 * 百度坐标转换
	 * 
	 * @param latLng
	 * @return
	 */
	protected LatLng converter(LatLng latLng) {
		// Hands the point to the map SDK's CoordinateConverter with GPS as the source type and
		// returns the newly converted point.
		CoordinateConverter converter = new CoordinateConverter();
		converter.coord(latLng);
		converter.from(CoordinateConverter.CoordType.GPS);
		return converter.convert();
	}
	/**
	 *  解析服务评价xml文件
	 * @param is
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public String getVehicleEvaluationFeed(InputStream is)
			throws XmlPullParserException, IOException {
		// Returns the text of the last result element, or an empty string when there is none, so
		// the value is never null.
		int eventType = 0;
		String result = "";
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(is, "UTF-8");
		eventType = pullParser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_TAG:// 开始元素事件
				if ("result".equals(pullParser.getName())) {
					result = pullParser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:// 结束元素事件
				break;
			}
			eventType = pullParser.next();
		}
		return result;
	}
	/**
	 * 投诉建议xml文件解析
	 * @param is
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public List<Complaint> getComplaintListFeed(InputStream is)
			throws XmlPullParserException, IOException {
		// An item start tag creates a Complaint, id and content fill it, and the item end tag
		// appends it and clears the reference. id and content must therefore sit inside an item,
		// because the object exists only between its tags. An empty document gives an empty list,
		// not null.
		int eventType = 0;
		List<Complaint> l = new ArrayList<Complaint>();
		Complaint c = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(is, "UTF-8");
		eventType = pullParser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_TAG:// 开始元素事件
				if ("item".equals(pullParser.getName())) {
					c = new Complaint();
				}

				else if ("id".equals(pullParser.getName())) {
					c.id = (pullParser.nextText());
				} else if ("content".equals(pullParser.getName())) {
					c.content = pullParser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:// 结束元素事件
				if ("item".equals(pullParser.getName())) {
					l.add(c);
					c = null;
				}
				break;
			}
			eventType = pullParser.next();
		}
		return l;
	}
	//xml文件的解析版本更新xml文件

    public SystemVersion getSystemVersion(InputStream in) throws IOException,
			XmlPullParserException {
		// The version object is created at the data start tag, so mainversion, desc and url must
		// come after it. Without a data element the result is null. Unlike most instance methods
		// here, this one closes the stream.
		SystemVersion sv = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(in, "UTF-8"); // 为xml设置要解析的xml数据
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("data".equals(pullParser.getName())) {
					sv = new SystemVersion();
				} else if ("mainversion".equals(pullParser.getName())) {
					sv.version=pullParser.nextText();
				} else if ("desc".equals(pullParser.getName())) {
					sv.message=pullParser.nextText();
				} else if ("url".equals(pullParser.getName())) {
					sv.url=pullParser.nextText();
				}
				break;
			}
			eventType = pullParser.next();
		}
		in.close();
		return sv;
	}
    //xml文件解析广告链接
	public static String getGalleryWebFeed(InputStream in)
			throws XmlPullParserException, IOException {
		// Returns the text of the last adurl element, or null when there is none.
		int eventType = 0;
		String result = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(in, "UTF-8"); // 为xml设置要解析的xml数据
		eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (pullParser.getName().equals("adurl")) {
					result = pullParser.nextText();
				}
				break;
			}
			eventType = pullParser.next();
		}
		in.close();

		return result;
	}
	
	// 检查广告是否需要更新
	public static Map<String , String> InspectADUpdateFeed(InputStream in)
			throws XmlPullParserException, IOException
	{
		// Pairs each releasetime with the most recent no read before it. For example,
		// <no>3</no><releasetime>t1</releasetime><no>5</no><releasetime>t2</releasetime> gives
		// {3=t1, 5=t2}. A repeated no keeps the later time, and a releasetime that appears before
		// any no is stored under the null key.
		int eventType = 0;
		Map<String , String> result = new HashMap<String , String>();
		String no = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(in, "UTF-8"); // 为xml设置要解析的xml数据
		eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (pullParser.getName().equals("no")) {
					no = pullParser.nextText();
				}
				// This is a plain if rather than else-if, yet it cannot match in the same pass.
				// After nextText on a no element, the parser sits on that element's end tag, so
				// getName still returns no.
				if (pullParser.getName().equals("releasetime")) {
					result.put(no,pullParser.nextText());
				}
				break;
			}
			eventType = pullParser.next();
		}
		in.close();

		return result;
	}

	/**
	 * 从指定的xml输入流中获取验证码。
	 * @param in  xml stream
	 * @return verification code
	 */
	public static String getVerificationCodeFeed(InputStream in) throws XmlPullParserException, IOException	{
		// Returns the last result element's text, or null when the response has none.
		int eventType = 0;
		String result= null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(in, "UTF-8"); // 为xml设置要解析的xml数据
		eventType = pullParser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) 
		{
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (pullParser.getName().equals("result"))
				{
					result = pullParser.nextText();
				}
				break;
			}
			eventType = pullParser.next();
		}
		in.close();
		return result;
	}	
	/**
	 * 从指定的XML输入流中获取每日考报名信息
	 * @param in
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static String getDrivingTrainingInfoFeed(InputStream in) throws XmlPullParserException, IOException
	{
		// Only totalrecord is read, and it is returned as raw text, or null when missing.
		// Everything else in the response is ignored.
		int eventType = 0;
		String result = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(in, "UTF-8"); // 为xml设置要解析的xml数据
		eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_TAG:
				if (pullParser.getName().equals("totalrecord"))
				{
					result = pullParser.nextText();
				}
				break;
			}
			eventType = pullParser.next();
		}
		in.close();
		return result;
	}
	
    /**
     * 从指定xml文件输入流中获取新闻信息
     * @param in xml file stream
     * @return news content
     */
	public static String getNewsString(InputStream in) throws XmlPullParserException, IOException
	{
		// Returns the last content element's text, or an empty string when absent.
		int eventType = 0;
		String result = "";
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(in, "UTF-8"); // 为xml设置要解析的xml数据
		eventType = pullParser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_TAG:
					if (pullParser.getName().equals("content"))
					{
						result = pullParser.nextText();
					}
					break;
			}
			eventType = pullParser.next();
		}
		in.close();
		return result;
	}
	
	/**
	 * 从xml数据文件中获取身份证的id（idcard节点的内容）。
	 * @param inputStream xml file stream
	 * @return id card id
	 */
	 public static String getIdCard(InputStream inputStream) throws XmlPullParserException, IOException {
	        // Returns the idcard text, or an empty string when the element is missing. A later
	        // idcard overwrites an earlier one.
	        int eventType = 0;
	        String result = "";
	        XmlPullParser pullParser = Xml.newPullParser();
	        pullParser.setInput(inputStream, "UTF-8"); // 为xml设置要解析的xml数据
	        eventType = pullParser.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	            switch (eventType) {
	            case XmlPullParser.START_TAG:
	                if (pullParser.getName().equals("idcard")) {
	                    result = pullParser.nextText();
	                }
	                break;
	            }
	            eventType = pullParser.next();
	        }
	        inputStream.close();
	        return result;
	    }  
	 /**
	  * 从XML文件中解析身份证是否和IC卡进行绑定
	  * @param inputStream xml file stream
	  * @return result节点的内容
	  * @throws XmlPullParserException
	  * @throws IOException
	  */
	 public static String getidCardBind(InputStream inputStream) throws XmlPullParserException, IOException	
	 {
		 // Same shape as getVerificationCodeFeed, except that the default is an empty string
		 // instead of null.
		 int eventType = 0;
		 String result = "";
		 XmlPullParser pullParser = Xml.newPullParser();
		 pullParser.setInput(inputStream, "UTF-8");
		 eventType = pullParser.getEventType();
		 while (eventType != XmlPullParser.END_DOCUMENT) {
	            switch (eventType) {
	            case XmlPullParser.START_TAG:
	                if (pullParser.getName().equals("result")) {
	                    result = pullParser.nextText();
	                }
	                break;
	            }
	            eventType = pullParser.next();
	        }
	        inputStream.close();
	        return result;
	 }
		
	 /**
	  *  从指定的XML文件中得到手机号码和地址<br/>
	  *  
	  * @param inputStream xml文件的Stream
	  * @return bookDate 订车的信息
	  * @throws XmlPullParserException
	  * @throws IOException
	  */
	 public static BookData getMobilePhoneAndAddressFeed(InputStream inputStream) throws XmlPullParserException, IOException	
	 {
		 // BookData is created before parsing, so the result is never null. Fields keep their
		 // defaults when mobile or address is missing, and later elements overwrite earlier ones.
		 int eventtype = 0;
		 BookData data = new BookData();
		 XmlPullParser pullParser = Xml.newPullParser();
		 pullParser.setInput(inputStream, "UTF-8");
		 eventtype = pullParser.getEventType();
		 while (eventtype != XmlPullParser.END_DOCUMENT) {
	            switch (eventtype) {
	            case XmlPullParser.START_TAG:
	                if (pullParser.getName().equals("mobile")) {
	                	data.phonemunber = pullParser.nextText();
	                }
	                else if(pullParser.getName().equals("address"))
	                {
	                	data.address = pullParser.nextText();
	                }
	                break;
	            }
	            eventtype = pullParser.next();
	        }
	        inputStream.close();
	        return data;
	 }

	/**
	 * 从xml文件中获取驾乘记录的list
	 * @param inputStream xml文件的Stream
	 * @return myCarLogs 以list形式返回驾乘记录的数据
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	 public static List<MyCarLog> GetMyCarLogFeed(InputStream inputStream) throws XmlPullParserException, IOException	
	 {
		 // Follows the same item pattern as getComplaintListFeed, filling the object through
		 // setters. Entries keep document order.
		 int eventType = 0;
		 MyCarLog myCarLog = null;
		 List<MyCarLog> myCarLogs = new ArrayList<MyCarLog>();
		 XmlPullParser pullParser = Xml.newPullParser();
		 pullParser.setInput(inputStream, "UTF-8");
		 eventType = pullParser.getEventType();
		 while (eventType != XmlPullParser.END_DOCUMENT) 
		 {
	            switch (eventType) 
	            {
		            case XmlPullParser.START_TAG:
		                if (pullParser.getName().equals("item")) 
		                {
		                	myCarLog = new MyCarLog();
		                }
		                else if(pullParser.getName().equals("brandnumber"))
		                {
		                	myCarLog.setBrandnumber(pullParser.nextText());
		                }
		                else if(pullParser.getName().equals("company"))
		                {
		                	myCarLog.setCompany(pullParser.nextText());
		                }
		                else if(pullParser.getName().equals("logtime"))
		                {
		                	myCarLog.setLogtime(pullParser.nextText());
		                }
		                else if(pullParser.getName().equals("type"))
		                {
		                	myCarLog.setType(pullParser.nextText());
		                }
		                break;
		            case XmlPullParser.END_TAG:
		                if ("item".equals(pullParser.getName())) 
		                {
		                	myCarLogs.add(myCarLog);
		                	myCarLog = null;
		                }
		                break;
	            }
	            eventType = pullParser.next();
	        }
	        inputStream.close();
	        return myCarLogs;
	 }
	 
	 public static List<MonitorTaxi> GetTaxiNowLocation(InputStream inputStream) throws XmlPullParserException, IOException	
	 {
		 // Speed and coordinates stay as strings. Unlike getTwoDimensionCodeFeed, no conversion to
		 // map coordinates happens here.
		 int eventType = 0;
		 MonitorTaxi monitorTaxi = null;
		 List<MonitorTaxi> monitorTaxis = new ArrayList<MonitorTaxi>();
		 XmlPullParser pullParser = Xml.newPullParser();
		 pullParser.setInput(inputStream, "UTF-8");
		 eventType = pullParser.getEventType();
		 while (eventType != XmlPullParser.END_DOCUMENT) 
		 {
	            switch (eventType) 
	            {
		            case XmlPullParser.START_TAG:
		                if (pullParser.getName().equals("item")) 
		                {
		                	monitorTaxi = new MonitorTaxi();
		                }
		                else if(pullParser.getName().equals("brandnumber"))
		                {
		                	monitorTaxi.setBrandnumber(pullParser.nextText());
		                }
		                else if(pullParser.getName().equals("speed"))
		                {
		                	monitorTaxi.setSpeed(pullParser.nextText());
		                }
		                else if(pullParser.getName().equals("x"))
		                {
		                	monitorTaxi.setX(pullParser.nextText());
		                }
		                else if(pullParser.getName().equals("y"))
		                {
		                	monitorTaxi.setY(pullParser.nextText());
		                }
		                break;
		            case XmlPullParser.END_TAG:
		                if ("item".equals(pullParser.getName())) 
		                {
		                	monitorTaxis.add(monitorTaxi);
		                	monitorTaxi = null;
		                }
		                break;
	            }
	            eventType = pullParser.next();
	        }
	        inputStream.close();
	        return monitorTaxis;
	 }
	 public List<AchieveAgentInfo> getAchieveFeedbackAgentDate(InputStream is)
				throws XmlPullParserException, IOException {
			// Item pattern over feedback and reply fields. The stream is left open for the caller.
			int eventType = 0;
			
			List<AchieveAgentInfo> l = new ArrayList<AchieveAgentInfo>();
			AchieveAgentInfo f = null;
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(is, "UTF-8");
			eventType = pullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:// 开始元素事件
					if ("item".equals(pullParser.getName())) {
						f = new AchieveAgentInfo();
					}
					else if ("feedbackcontent".equals(pullParser.getName())) {
						f.setFeedbackcontent(pullParser.nextText());
					}
					else if ("feedbacktime".equals(pullParser.getName())) {
						f.setFeedbacktime(pullParser.nextText());
					}
					else if ("replycontent".equals(pullParser.getName())) {
						f.setReplycontent(pullParser.nextText());
					}
					else if ("replytime".equals(pullParser.getName())) {
						f.setReplytime(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:// 结束元素事件
					if ("item".equals(pullParser.getName())) {
						l.add(f);
						f = null;
					}
					break;
				}
				eventType = pullParser.next();
			}
			return l;
		}
	 public List<FeedbackAgentDate> getFeedbackAgentDate(InputStream is)
				throws XmlPullParserException, IOException {
			// Item pattern over typeid and content. The stream is left open for the caller.
			int eventType = 0;
			
			List<FeedbackAgentDate> l = new ArrayList<FeedbackAgentDate>();
			FeedbackAgentDate f = null;
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(is, "UTF-8");
			eventType = pullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:// 开始元素事件
					if ("item".equals(pullParser.getName())) {
						f = new FeedbackAgentDate();
					}
					else if ("typeid".equals(pullParser.getName())) {
						f.setTypeid(pullParser.nextText());
					}
					else if ("content".equals(pullParser.getName())) {
						f.setContent(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:// 结束元素事件
					if ("item".equals(pullParser.getName())) {
						l.add(f);
						f = null;
					}
					break;
				}
				eventType = pullParser.next();
			}
			return l;
		}
	 /**
		 * 从指定的XML文件中得到经纪人评价信息<br/>
		 * <pre>
		 * <info>
		 * 	<result>result</result>
		 * </info>
		 * </pre>
		 * @param inputStream xml file stream
		 * @return info 返回一个字符串
		 * @throws XmlPullParserException
		 * @throws IOException
		 */
		public static String CommentFeedbackAgentDateFeed(InputStream inputStream) throws XmlPullParserException, IOException	
		{
			// Returns the last result text, or null when there is none.
			int eventtype = 0;
			 String result = null;
			 XmlPullParser pullParser = Xml.newPullParser();
			 pullParser.setInput(inputStream, "UTF-8");
			 eventtype = pullParser.getEventType();
			 while(eventtype != XmlPullParser.END_DOCUMENT)
			 {
				 switch (eventtype) 
				 {
					case XmlPullParser.START_TAG:
						if(pullParser.getName().equals("result"))
						{
							result = pullParser.nextText();
						}
						break;
				 }
				 eventtype = pullParser.next();
			 }
			 inputStream.close();
			return result;		
		}
		public static Feed getBusOnlineFeed(InputStream is)
				throws XmlPullParserException, IOException {
			// Groups buses by next station. Each item becomes a BusOnline whose dd or kw is set to
			// 1 according to ndis, and items with the same nsn are folded into the first entry
			// with that nsn. The list ends up with one entry per distinct nsn, with dd and kw
			// summed across those items.
			int eventType = 0;
			Feed<BusOnline> feed=null;
			ArrayList<BusOnline> l =null;
			BusOnline bo = null;
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(is, "UTF-8");
			eventType = pullParser.getEventType();

			boolean sign;
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:// 开始文档事件
					// The list and feed are created on START_DOCUMENT, which is the first event
					// after setInput. Every later step relies on them existing.
					l = new ArrayList<BusOnline>();
					feed=new Feed<BusOnline>();
					break;
				case XmlPullParser.START_TAG:// 开始元素事件
					if (pullParser.getName().equals("item")) {
						bo = new BusOnline();
					}

					else if (pullParser.getName().equals("id")) {
						bo.carid = pullParser.nextText();
					} else if (pullParser.getName().equals("gt")) {
						bo.gt = pullParser.nextText();
					} else if (pullParser.getName().equals("x")) {
						bo.x = pullParser.nextText();
					} else if (pullParser.getName().equals("y")) {
						bo.y = pullParser.nextText();
					} else if (pullParser.getName().equals("sp")) {
						bo.sp = pullParser.nextText(); 
					} else if (pullParser.getName().equals("di")) { 
						bo.di = pullParser.nextText();
					} else if (pullParser.getName().equals("nsn")) {
						bo.nsn = pullParser.nextText();
					} else if (pullParser.getName().equals("ndis")) {
						bo.ndis=pullParser.nextText();
						// ndis must be integer text, or Integer.parseInt throws
						// NumberFormatException. A distance of 50 or less sets dd and anything
						// larger sets kw: 50 sets dd, 51 sets kw.
						if(Integer.parseInt(bo.ndis)<=50){
							bo.dd = 1;
						}
						else
							bo.kw = 1;
					}
					break;
				case XmlPullParser.END_TAG:// 结束元素事件
					if (pullParser.getName().equals("item")) {
						// sign stays true only when no earlier entry has this nsn, and in that
						// case the new object is appended.
						sign=true;
						// 同一下一站的车辆合并计数
						for(int i=0;i<l.size();i++)
						{
							// Every item needs an nsn for this comparison. For example, items (A,
							// ndis 30), (A, 80) and (B, 10) give two entries: the first A gains
							// the second A's kw of 1, and B is added on its own. The second A
							// object is dropped, so its id, coordinates and other fields are not
							// kept.
							if(bo.nsn.equals(l.get(i).nsn))
							{
								l.get(i).dd+=bo.dd;
								l.get(i).kw+=bo.kw;
								sign=false;
								break;
							}
						}
						if(sign)
							l.add(bo);
						bo = null;
					}
					break;
				}
				eventType = pullParser.next();
			}
			feed.setList(l);
			is.close();
			return feed;
		}
		
		public static Feed getAllStationFeed(InputStream is)
				throws XmlPullParserException, IOException {
			int eventType = 0;
			Feed<BusStation> feed=null;
			ArrayList<BusStation> l =null;
			BusStation bs = null;
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(is, "UTF-8");
			eventType = pullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:// 开始文档事件
					l = new ArrayList<BusStation>();
					feed=new Feed<BusStation>();
					break;
				case XmlPullParser.START_TAG:// 开始元素事件
					if(pullParser.getName().equals("info"))
					{
						// Joins the first three attribute values of info with hyphens; attributes
						// a, b and c give a-b-c. With fewer than three attributes,
						// getAttributeValue throws IndexOutOfBoundsException.
						feed.setStationdata(pullParser.getAttributeValue(0)+"-"+pullParser.getAttributeValue(1)+"-"+pullParser.getAttributeValue(2));
					}
					// A separate if, so the else-if chain below handles only tags other than item
					// and info still passes through it harmlessly.
					if (pullParser.getName().equals("item")) {
						bs = new BusStation();
					}

					else if (pullParser.getName().equals("id")) {
						bs.id = pullParser.nextText();
					} else if (pullParser.getName().equals("name")) {
						bs.name = pullParser.nextText();
					} else if (pullParser.getName().equals("seq")) {
						bs.seq = pullParser.nextText();
					} else if (pullParser.getName().equals("x")) {
						bs.x = pullParser.nextText();
					} else if (pullParser.getName().equals("y")) { 
						bs.y = pullParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:// 结束元素事件
					if (pullParser.getName().equals("item")) {
						l.add(bs);
						bs = null;
					}
					break;
				}
				eventType = pullParser.next();
			}
			feed.setList(l);
			is.close();
			return feed;
		}
		
		public static String getDeleteLineFeed(InputStream inputStream) throws XmlPullParserException, IOException	
		{
			// Returns the deleteids text unsplit, or null when the element is absent.
			int eventtype = 0;
			 String deleteids = null;
			 XmlPullParser pullParser = Xml.newPullParser();
			 pullParser.setInput(inputStream, "UTF-8");
			 eventtype = pullParser.getEventType();
			 while(eventtype != XmlPullParser.END_DOCUMENT)
			 {
				 switch (eventtype) 
				 {
					case XmlPullParser.START_TAG:
						if(pullParser.getName().equals("deleteids"))
						{
							deleteids = pullParser.nextText();
						}
						break;
				 }
				 eventtype = pullParser.next();
			 }
			 inputStream.close();
			return deleteids;		
		}
		
		public static Feed getAllLineFeed(InputStream is)
				throws XmlPullParserException, IOException {
			int eventType = 0;
			Feed<BusLine> feed=null;
			ArrayList<BusLine> l =null;
			BusLine line = null;
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(is, "UTF-8");
			eventType = pullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:// 开始文档事件
					l = new ArrayList<BusLine>();
					feed=new Feed<BusLine>();
					break;
				case XmlPullParser.START_TAG:// 开始元素事件
					if (pullParser.getName().equals("item")) {
						line = new BusLine();
					}

					else if (pullParser.getName().equals("id")) {
						line.busline_id = pullParser.nextText();
					} else if (pullParser.getName().equals("direction")) {
						// direction is parsed to an int and stored in diretion. Non-numeric text
						// throws NumberFormatException.
						line.diretion = Integer.parseInt(pullParser.nextText());
					} else if (pullParser.getName().equals("beginstation")) {
						line.beginstation = pullParser.nextText();
					} else if (pullParser.getName().equals("endstation")) {
						line.endstation = pullParser.nextText();
					} else if (pullParser.getName().equals("name")) { 
						line.name = pullParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:// 结束元素事件
					if (pullParser.getName().equals("item")) {
						l.add(line);
						line = null;
					}
					break;
				}
				eventType = pullParser.next();
			}
			feed.setList(l);
			is.close();
			return feed;
		}

		static public Feed getRoadMapInfoFeed(String responseBody) {
			// Same error-check flow as getCrossFeed, with RoadMapInfoHandler producing the
			// returned feed.
			Feed feed=new Feed();
			feed.setError(SaxParserUtil.getParseObject(Result.class,
					Result.getParserPropertyMap(), "data", responseBody));	// 检查是否有错误
			if (feed.getError()==null || feed.getError().code==null) {
				RoadMapInfoHandler baseHandler = new RoadMapInfoHandler();
				try {
					XMLReader xr = reader();
					xr.setContentHandler(baseHandler);
					xr.parse(new InputSource(new StringReader(responseBody)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				feed=baseHandler.getFeed();
			}
			return feed;
		}

		/**
		 * 获取路况地图信息
		 * @param is 
		 * @return data
		 * @throws XmlPullParserException
		 * @throws IOException
		 */
		public static Feed<RoadMapInfo> getData_zhugandao(InputStream is)
				throws XmlPullParserException, IOException {

			// Records are bounded by table elements instead of item. point1 to point4 stay
			// strings, while grade must be integer text or parseInt throws.
			ArrayList<RoadMapInfo> data = null;
			RoadMapInfo zgd = null;
			Feed<RoadMapInfo> feed = null;
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(is, "UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: 
					data = new ArrayList<RoadMapInfo>();
					feed=new Feed<RoadMapInfo>();
					break;
				case XmlPullParser.START_TAG:
					if (pullParser.getName().equals("table")) {
						zgd = new RoadMapInfo();
					} else if (pullParser.getName().equals("id")) {
						zgd.id = pullParser.nextText();
					} else if (pullParser.getName().equals("point1")) {
						zgd.point1 = pullParser.nextText();
					} else if (pullParser.getName().equals("point2")) {
						zgd.point2 = pullParser.nextText();
					} else if (pullParser.getName().equals("point3")) {
						zgd.point3 = pullParser.nextText();
					} else if (pullParser.getName().equals("point4")) {
						zgd.point4 = pullParser.nextText();
					} else if (pullParser.getName().equals("grade")) {
						zgd.grade = Integer.parseInt(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (pullParser.getName().equals("table")) {
						data.add(zgd);
						zgd = null;
					}
					break;
				}
				eventType = pullParser.next();
			}
			feed.setList(data);
			is.close();
			return feed;
		}
		 /**
	     * 根据xml文件解析每个路段的ID
	     * @param in 
	     * @return List
	     * @throws XmlPullParserException
	     * @throws IOException
	     */
	    public static List<String> getRoadListInfoString(InputStream in)throws XmlPullParserException, IOException	
	    {
	        int eventType = 0;
	        // Collects every id element's text in document order, at any depth and with duplicates
	        // kept. An empty document gives an empty list.
	        List <String> mRoadIdList = new ArrayList<String>();
	        XmlPullParser pullParser = Xml.newPullParser();
	        pullParser.setInput(in, "UTF-8");            //为xml设置要解析的xml数据
	        eventType = pullParser.getEventType();
	        
	            while(eventType!=XmlPullParser.END_DOCUMENT)
	            {
	                switch(eventType)
	                {
	                    case XmlPullParser.START_TAG:
	                        if(pullParser.getName().equals("id"))
	                        {
	                            mRoadIdList.add(pullParser.nextText());
	                        }
	                        break;
	                }
	                eventType = pullParser.next();
	            }
	        in.close();
			return mRoadIdList;
	    }

		/**
		 * 获取路况的信息
		 * @param is 
		 * @return data
		 * @throws XmlPullParserException
		 * @throws IOException
		 */
		public static Feed<RoadStatus> getRoadStatusFeed(InputStream is)
				throws XmlPullParserException, IOException {

			// Uses the same START_DOCUMENT setup and item pattern as getAllLineFeed. lon, lat and
			// time stay as raw strings.
			Feed<RoadStatus> feed = null;
			ArrayList<RoadStatus> list = null;
			RoadStatus rs = null;
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(is, "UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<RoadStatus>();
					feed=new Feed<RoadStatus>();
					break;
				case XmlPullParser.START_TAG:
					if (pullParser.getName().equals("item")) {
						rs = new RoadStatus();
					} else if (pullParser.getName().equals("id")) {
						rs.id = pullParser.nextText();
					} else if (pullParser.getName().equals("title")) {
						rs.title = pullParser.nextText();
					} else if (pullParser.getName().equals("details")) {
						rs.details = pullParser.nextText();
					} else if (pullParser.getName().equals("lon")) {
						rs.lon = pullParser.nextText();
					} else if (pullParser.getName().equals("lat")) {
						rs.lat = pullParser.nextText();
					} else if (pullParser.getName().equals("time")) {
						rs.time = pullParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if (pullParser.getName().equals("item")) {
						// rs is not cleared after it is added; the next item start tag replaces it
						// with a new object.
						list.add(rs);
					}
					break;
				}
				eventType = pullParser.next();
			}
			feed.setList(list);
			is.close();
			return feed;
		}

	/**
	 * 市民卡网点：&lt;item&gt;&lt;name/&gt;&lt;businesshours/&gt;&lt;address/&gt;&lt;telephone/&gt;&lt;x/&gt;&lt;y/&gt;&lt;/item&gt;（x 经度、y 纬度）
	 */
	public static List<BranchInfo> getBranchInfoFeed(InputStream inputStream) throws XmlPullParserException, IOException
	{
		int eventType = 0;
		BranchInfo branchInfo = null;
		List<BranchInfo> branchInfos = new ArrayList<BranchInfo>();
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(inputStream, "UTF-8");
		eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_TAG:
					if (pullParser.getName().equals("item")) {
						branchInfo = new BranchInfo();
					} else if (pullParser.getName().equals("name")) {
						branchInfo.name = pullParser.nextText();
					} else if (pullParser.getName().equals("businesshours")) {
						branchInfo.businesshours = pullParser.nextText();
					} else if (pullParser.getName().equals("address")) {
						branchInfo.address = pullParser.nextText();
					} else if (pullParser.getName().equals("telephone")) {
						branchInfo.telephone = pullParser.nextText();
					} else if (pullParser.getName().equals("x")) {
						// x and y go through Float.parseFloat, so missing-digit or non-numeric
						// text throws NumberFormatException out of the method before the stream is
						// closed.
						branchInfo.x = Float.parseFloat(pullParser.nextText());
					} else if (pullParser.getName().equals("y")) {
						branchInfo.y = Float.parseFloat(pullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("item".equals(pullParser.getName())) {
						branchInfos.add(branchInfo);
						branchInfo = null;
					}
					break;
			}
			eventType = pullParser.next();
		}
		inputStream.close();
		return branchInfos;
	}

	/**
	 * 公交线路变更通知：&lt;item&gt;&lt;line/&gt;&lt;detail/&gt;&lt;deadline/&gt;&lt;/item&gt;
	 */
	public static List<DiversionInfo> getDiversionInfoFeed(InputStream inputStream) throws XmlPullParserException, IOException
	{
		int eventType = 0;
		DiversionInfo diversionInfo = null;
		// All three fields stay plain strings, and deadline is not parsed as a date.
		List<DiversionInfo> diversionInfos = new ArrayList<DiversionInfo>();
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(inputStream, "UTF-8");
		eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_TAG:
					if (pullParser.getName().equals("item")) {
						diversionInfo = new DiversionInfo();
					} else if (pullParser.getName().equals("line")) {
						diversionInfo.line = pullParser.nextText();
					} else if (pullParser.getName().equals("detail")) {
						diversionInfo.detail = pullParser.nextText();
					} else if (pullParser.getName().equals("deadline")) {
						diversionInfo.deadline = pullParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("item".equals(pullParser.getName())) {
						diversionInfos.add(diversionInfo);
						diversionInfo = null;
					}
					break;
			}
			eventType = pullParser.next();
		}
		inputStream.close();
		return diversionInfos;
	}

}
