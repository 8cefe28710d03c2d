/*
 * Wraps each server endpoint the client uses in one synchronous method. Each method builds a form
 * map holding a key string, the request values and a sign made from that key and those values. It
 * POSTs the map through a fresh HttpUtils and parses the XML reply with SaxParserUtil into a
 * model, list, map or plain string. Most endpoints hang off DOMAIN_URL, the road-id list and
 * driving-school calls take their host from system properties, and the push-token call goes by GET
 * to its own address. Failures are caught, printed and logged, and the method then returns
 * whatever its result variable still holds, usually null.
 */
package com.zx.clcwclient.api;

import android.util.Log;

import com.zx.clcwclient.api.HttpUtils.Method;
import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.model.AchieveAgentInfo;
import com.zx.dccclient.model.BookData;
import com.zx.dccclient.model.BookTaxiResult;
import com.zx.dccclient.model.BranchInfo;
import com.zx.dccclient.model.City;
import com.zx.dccclient.model.Complaint;
import com.zx.dccclient.model.DiversionInfo;
import com.zx.dccclient.model.FeedbackAgentDate;
import com.zx.dccclient.model.ImageUrl;
import com.zx.dccclient.model.InterestAddress;
import com.zx.dccclient.model.MonitorTaxi;
import com.zx.dccclient.model.MyCarLog;
import com.zx.dccclient.model.NearTaxi;
import com.zx.dccclient.model.NewRoadStatus;
import com.zx.dccclient.model.Rectification;
import com.zx.dccclient.model.Result;
import com.zx.dccclient.model.Road;
import com.zx.dccclient.model.RoadMapInfo;
import com.zx.dccclient.model.RoadStatus;
import com.zx.dccclient.utils.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApiManager {

	/**
	 * Gates the extra URL and response logging in bookTaxi; no other method reads it.
	 */
	private boolean DEBUG = true;

	/**
	 * Base for nearly every endpoint: each method appends a servlet name straight onto it, so the
	 * trailing slash must stay.
	 */
	public final String DOMAIN_URL = "http://api.example:10011/unicom_zx/servlet/";

	private final String TAG = ApiManager.class.getName();

	/**
	 * Holds the lazily created object handed out by getInstance.
	 */
	private static ApiManager instance;

	/**
	 * Only disconnect reads this field; every request method declares its own local conn, which
	 * shadows it.
	 */
	private HttpUtils conn;

	// 推送平台token提交地址
	private final String SUBMITC2DMID_URL = "http://push.example/push/api/do.php";

	//取公交全部线路id的地址
	private final String ROADLISTINFO_URL = "http://" + System.getProperty("roadid.address", "203.0.113.10:89") + "/unicom_zx/servlet/roadid.do";

	/**
	 * @param orderid
	 * @return 最近一次的预约的订单情况 (电调)
	 */
	public BookTaxiResult getBookTaxiResult(String orderid) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "booktaxiresult2.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// getSign receives the key plus the raw values in the order given here, so the sign
		// corresponds to the orderid posted below.
		String md5 = StringUtils.getSign("zx-key-108-", orderid);

		postData.put("key", "zx-key-108-");

		postData.put("orderid", orderid);

		postData.put("sign", md5);

		// Declared outside the try so the finally block can reach it.
		InputStream is = null;
		BookTaxiResult bookTaxiResult = null;
		try {
			// makeHTTPRequest returns the whole body as a String. It is wrapped back into a byte
			// stream because the SaxParserUtil feed methods read an InputStream, and getBytes uses
			// the platform default charset.
			String response = conn.makeHTTPRequest(Method.POST, Url, postData,
					null);
			is = new ByteArrayInputStream(response.getBytes());

			// Stays null if either the request or the parse throws, so callers must check for
			// null.
			bookTaxiResult = new SaxParserUtil().getBookTaxiResultFeed(is);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		} finally {
			// Closing a ByteArrayInputStream releases nothing, so any exception here is only
			// printed.
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bookTaxiResult;
	}

	/**
	 * @param flag
	 * @return 加载一次二维码的信息判断检测（自助打车）
	 */
	public String getTwoDimensionCode(String qrcode, String tagid, String flag,String imei) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "qrcodecheck.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Signs qrcode, tagid, flag and imei in that order under the 105 key.
		String md5 = StringUtils.getSign("zx-key-105-", qrcode,tagid,flag,imei);

		postData.put("key", "zx-key-105-");
		postData.put("qrcode", qrcode);
		postData.put("tagid", tagid);
		postData.put("flag", flag);
		postData.put("imei", imei);
		postData.put("sign", md5);

		String response = null;
		try {
			// 发送链接请求
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		// Unlike the other String methods, the body is returned without a parser pass: null when
		// the request throws, otherwise the full reply text.
		return response;
	}

	/**
	 * @param other
	 * @return 提交车辆评价
	 */
	public String getVehicleEvaluation(String carId, String trade, String itemId,String other) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "complain.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// The signed order follows the parameters, carId, trade, itemId, other, while carId is
		// posted under the field name id.
		String md5 = StringUtils.getSign("zx-key-106-", carId,trade,itemId,other);

		postData.put("key", "zx-key-106-");
		postData.put("id", carId);
		postData.put("trade", trade);
		postData.put("itemid", itemId);
		postData.put("other", other);
		postData.put("sign", md5);

		String response = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());

			// The parsed value overwrites response. If the parse throws after a successful
			// request, the raw body is returned instead, and if the request throws it stays null.
			response = new SaxParserUtil().getVehicleEvaluationFeed(is);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return response;
	}
	
	/**
	 * @param flag
	 * @return 加载一次评论项grid
	 */
	public List<Complaint> getComplaintList(String flag) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "complainitem.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// The flag argument is signed and then posted as the trade field.
		String md5 = StringUtils.getSign("zx-key-107-", flag);

		postData.put("key", "zx-key-107-");

		
		postData.put("trade", flag);

		postData.put("sign", md5);

		InputStream is = null;
		List<Complaint> list = null;
		try {
			String response = conn.makeHTTPRequest(Method.POST, Url,
					postData, null);
			is = new ByteArrayInputStream(response.getBytes());
			list = new SaxParserUtil().getComplaintListFeed(is);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		} finally {
			try {
				// Close errors are dropped silently here, whereas getBookTaxiResult prints them.
				is.close();
			} catch (Exception e) {
			}
		}

		// null when the request or the parse fails.
		return list;
	}

	/**
	 * @param pageno
	 * @param picno
	 * @return 广告页面信息
	 */
	public String getGalleryWeb(String pageno,String picno) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "ad.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Signs pageno then picno under the 100 key, the same key InspectADUpdate uses with pageno
		// alone.
		String md5 = StringUtils.getSign("zx-key-100-", pageno,picno);

		postData.put("key", "zx-key-100-");
		
		postData.put("pageno", pageno);

		postData.put("picno", picno);

		postData.put("sign", md5);
		
		String response = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());

			// Static parser call; as in getVehicleEvaluation, a parse failure leaves the raw body
			// in response.
			response = SaxParserUtil.getGalleryWebFeed(is);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return response;
	}
	
	/**
	 * Asks adcheck.do about ad page pageno and returns the parser's map. The map starts empty, so
	 * a failed request gives an empty map rather than null, unless the parser itself returns null.
	 */
	public Map<String, String> InspectADUpdate(String pageno) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "adcheck.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		String md5 = StringUtils.getSign("zx-key-100-",pageno);

		postData.put("key", "zx-key-100-");

		postData.put("pageno", pageno);

		postData.put("sign", md5);
		
		String response = null;
		
		Map<String , String> map = new HashMap<String, String>();
		
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());

			map = SaxParserUtil.InspectADUpdateFeed(is);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return map;
	}
	
	

	/**
	 * @param mobile
	 * @return 获取绑定的手机验证码
	 */
	public String GetVerificationCode(String mobile,String flag) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		// GetVerificationCode, GetVerifyVerificationCode, SaveTheBindingMobilePhone and
		// GetMobilePhoneAndAddressByIMEI all post to this servlet under the 122 key. They differ
		// only in the fields sent and in flag.
		String Url = DOMAIN_URL + "verificationcode.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Signs mobile then flag; the sign list must track the fields posted below.
		String md5 = StringUtils.getSign("zx-key-122-", mobile,flag);

		postData.put("key", "zx-key-122-");
		
		postData.put("mobile", mobile);

		postData.put("flag", flag);

		postData.put("sign", md5);
		
		String response = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());

			// getVerificationCodeFeed is the shared single-result parser. It is reused by the
			// binding, statistics, common-address, order-feedback and station-correction calls.
			response = SaxParserUtil.getVerificationCodeFeed(is);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return response;
	}

	/**
	 * 验证手机号的合法性
	 * @param mobile
	 * @param vcode
	 */
	public String GetVerifyVerificationCode(String mobile,String vcode,String imei,String flag) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "verificationcode.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Sign order mobile, vcode, imei, flag matches both the argument order and the fields
		// posted below.
		String md5 = StringUtils.getSign("zx-key-122-", mobile,vcode,imei,flag);

		postData.put("key", "zx-key-122-");
		
		postData.put("mobile", mobile);
		
		postData.put("vcode", vcode);

		postData.put("imei", imei);

		postData.put("flag", flag);

		postData.put("sign", md5);
		
		String response = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());

			response = SaxParserUtil.getVerificationCodeFeed(is);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return response;
	}
	/**
	 * @param mobile
	 * @return 保存手机IMEI绑定的手机号码
	 */
	public String SaveTheBindingMobilePhone(String mobile,String imei,String flag) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "verificationcode.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Same servlet and key as GetVerificationCode, but the signed set adds imei between mobile
		// and flag.
		String md5 = StringUtils.getSign("zx-key-122-", mobile,imei,flag);

		postData.put("key", "zx-key-122-");
		
		postData.put("mobile", mobile);
		
		postData.put("imei", imei);

		postData.put("flag", flag);

		postData.put("sign", md5);
		
		String response = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());

			response = SaxParserUtil.getVerificationCodeFeed(is);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return response;
	}

	/**
	 * @param imei
	 * @return 根据手机的NIMEI获取绑定的手机号码
	 */
	public BookData GetMobilePhoneAndAddressByIMEI(String imei,String flag) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();
		String response = null;
		String Url = DOMAIN_URL + "verificationcode.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Only imei and flag are signed and posted. The reply is parsed into a BookData rather
		// than a string and is null on any failure.
		String md5 = StringUtils.getSign("zx-key-122-", imei, flag);

		postData.put("key", "zx-key-122-");
		
		postData.put("imei", imei);
		
		postData.put("flag", flag);

		postData.put("sign", md5);
		
		BookData bookData = null;
		try {
			
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			InputStream is = new ByteArrayInputStream(response.getBytes());

			bookData = SaxParserUtil.getMobilePhoneAndAddressFeed(is);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return bookData;
	}

	/**
	 * 统计某个模块的使用数据
	 * @param imei
	 * @param funno
	 */
	public String ModuleUseStatistics(String imei,String funno) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "funnostatistic.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Signs imei then funno under the 124 key; the reply goes through the shared single-result
		// parser.
		String md5 = StringUtils.getSign("zx-key-124-", imei,funno);

		postData.put("key", "zx-key-124-");

		postData.put("imei", imei);
		
		postData.put("funno", funno);

		postData.put("sign", md5);
		
		String response = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());

			response = SaxParserUtil.getVerificationCodeFeed(is);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return response;
	}


	/**
	 * 用户我的拍照订单
	 * @param imei
	 */
	public List<MyCarLog> GetMyCarLog(String imei) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();
		String response = null;
		String Url = DOMAIN_URL + "mydistinguishlog.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// imei is the only value sent; the returned list is null when the request or the parse
		// fails.
		String md5 = StringUtils.getSign("zx-key-123-", imei);

		postData.put("key", "zx-key-123-");

		postData.put("imei", imei);

		postData.put("sign", md5);

		List<MyCarLog> MyCarLogList = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());

			MyCarLogList = SaxParserUtil.GetMyCarLogFeed(is);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return  MyCarLogList;
	}
	
	/**
	 * 绑定常用地址
	 * @param imei
	 * @param address
	 */
	public String CommonAddressBinding(String imei,String address) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();
		String response = null;
		String Url = DOMAIN_URL + "addresscommonuse.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// The address is signed and posted as given, with no URL encoding, unlike the content
		// field in CommentFeedbackAgentDate.
		String md5 = StringUtils.getSign("zx-key-125-", imei,address);

		postData.put("key", "zx-key-125-");

		postData.put("imei", imei);
		
		postData.put("address", address);

		postData.put("sign", md5);
		
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());

			response = SaxParserUtil.getVerificationCodeFeed(is);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return  response;
	}


	/**
	 * 获取出租车的即时位置
	 * @param vehicleoid
	 */
	public List<MonitorTaxi> TaxiNowLocation(String vehicleoid) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();
		String response = null;
		String Url = DOMAIN_URL + "taxiposition.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// vehicleoid is the single signed value and is posted under the same field name.
		String md5 = StringUtils.getSign("zx-key-126-", vehicleoid);

		postData.put("key", "zx-key-126-");

		postData.put("vehicleoid", vehicleoid);

		postData.put("sign", md5);

		List<MonitorTaxi> TaxiLocationList = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());

			// Stays null when the request or the parse fails.
			TaxiLocationList = SaxParserUtil.GetTaxiNowLocation(is);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return  TaxiLocationList;
	}
	
	/**
	 *  获取意见反馈类型栏
	 */
	public List<FeedbackAgentDate> getFeedbackAgentDate() {

		// Starts as an empty list, but the parser's return replaces it. A failed request therefore
		// yields an empty list, while a successful one yields whatever the parser built.
		List<FeedbackAgentDate> feedbackAgentInfoList  = new ArrayList<FeedbackAgentDate>();

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "feedbacktypegetting.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// getSign is called with the key alone because this endpoint posts no values.
		String md5 = StringUtils.getSign("zx-key-131-");

		postData.put("key", "zx-key-131-");
		
		postData.put("sign", md5);

		String response = null;
		InputStream is = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			is = new ByteArrayInputStream(response.getBytes());
			
			feedbackAgentInfoList = new SaxParserUtil().getFeedbackAgentDate(is);			

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return feedbackAgentInfoList ;
	}

	/**
	 *  评论意见反馈类型
	 */
	public String CommentFeedbackAgentDate(String typeid,String content,String imei) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();
		
		String response = null;
		String Url = DOMAIN_URL + "feedbacksubmit.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// The sign covers imei, typeid and the raw content in that order, which differs from the
		// argument order. The posted content is the URL-encoded copy made below.
		String md5 = StringUtils.getSign("zx-key-132-", imei, typeid, content);

		postData.put("key", "zx-key-132-");
		
		postData.put("imei",imei);
		
		// typeid travels under the field name type.
		postData.put("type", typeid);

		try {
			// Encoding as UTF-8 turns, for example, "a b&c" into "a+b%26c" before it enters the
			// form.
			postData.put("content", URLEncoder.encode(content,"utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		postData.put("sign", md5);
		
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());
			
			// On a parse failure the raw body stays in response and is returned.
			response = new SaxParserUtil().CommentFeedbackAgentDateFeed(is);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return  response;
	}
	
	/**
	 * 获取意见反馈达成率
	 * @param imei
	 */
	public List<AchieveAgentInfo> AchieveFeedbackAgentDate(String imei) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();
		String response = null;
		// Same empty-list start as getFeedbackAgentDate: a failed request returns it empty, and a
		// parsed reply replaces it.
		List<AchieveAgentInfo> achieveAgentInfoList  = new ArrayList<AchieveAgentInfo>();
		String Url = DOMAIN_URL + "feedbackgetting.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		String md5 = StringUtils.getSign("zx-key-133-", imei);

		postData.put("key", "zx-key-133-");

		postData.put("imei", imei);

		postData.put("sign", md5);

		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
		
			InputStream is = new ByteArrayInputStream(response.getBytes());

			achieveAgentInfoList = new SaxParserUtil().getAchieveFeedbackAgentDate(is);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TGA", "网络请求错误:" + e);
		}
		return  achieveAgentInfoList;
	}
	
	/**
	 *  获取驾考学校信息
	 */
	public String getDrivingTrainingInfo(String idcard) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		// Host and port come from the jiapei.address system property, read on every call, with the
		// default shown as fallback. This call does not use DOMAIN_URL.
		String Url = "http://" + System.getProperty("jiapei.address", "203.0.113.20:90") + "/hibernatetest/JiapeixyInfoServlet";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Uses the zh-prefixed key family, as GetIdCard and idCardBind also do.
		String md5 = StringUtils.getSign("zh-key-001-", idcard);

		postData.put("key", "zh-key-001-");
		
		postData.put("idcard",idcard);
		
		postData.put("sign", md5);

		String response = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			InputStream is = new ByteArrayInputStream(response.getBytes());
			response = SaxParserUtil.getDrivingTrainingInfoFeed(is);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return response;
	}
	
	/**
	 * @param taxicallid
	 * @return 预约订单的状态确认（电调）
	 */
	public String OrderFeedback(String taxicallid, String orderstatus) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "taketaxiresult.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// taketaxiresult.do and the 128 key are shared with OrderFeedbackNoCar, which signs and
		// posts an extra cancelreason after orderstatus.
		String md5 = StringUtils.getSign("zx-key-128-", taxicallid,orderstatus);

		postData.put("key", "zx-key-128-");

		postData.put("taxicallid", taxicallid);
		postData.put("orderstatus", orderstatus);

		postData.put("sign", md5);

		String response = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			InputStream is = new ByteArrayInputStream(response.getBytes());
			response = SaxParserUtil.getVerificationCodeFeed(is);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return response;
	}
	
	/**
	 * 给公交电子站牌数据纠错-名称纠错（名称错误，数据错误，经纬度错误）
	 * @param imei
	 * @param wrongstation
	 * @param rightstation
	 * @param type
	 */
	public String BusErrorNameInfoFeedback(String imei,String wrongstation,String rightstation, String type) {
		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "stationcorrect.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// stationcorrect.do with the 129 key is shared with BusErrorLatLonInfoFeedback. This
		// variant signs imei, wrongstation, rightstation, type; the other puts lon and lat after
		// rightstation instead of wrongstation.
		String md5 = StringUtils.getSign("zx-key-129-", imei,wrongstation,rightstation,type);

		postData.put("key", "zx-key-129-");

		postData.put("imei", imei);
		postData.put("wrongstation", wrongstation);
		postData.put("rightstation", rightstation);
		postData.put("type", type);

		postData.put("sign", md5);

		String response = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			InputStream is = new ByteArrayInputStream(response.getBytes());
			response = SaxParserUtil.getVerificationCodeFeed(is);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return response;
	}
	
	/**
	 * 给公交电子站牌数据纠错-经纬度纠错
	 * @param imei
	 * @param rightstation
	 * @param lon
	 * @param lat
	 * @param type
	 */
	public String BusErrorLatLonInfoFeedback(String imei,String rightstation,String lon, String lat, String type) {
		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "stationcorrect.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// lon and lat are signed and posted as the caller's strings, with no offset applied,
		// unlike getNearTaxi.
		String md5 = StringUtils.getSign("zx-key-129-", imei,rightstation,lon,lat,type);

		postData.put("key", "zx-key-129-");

		postData.put("imei", imei);
		postData.put("rightstation", rightstation);
		postData.put("lon", lon);
		postData.put("lat", lat);
		postData.put("type", type);

		postData.put("sign", md5);

		String response = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			InputStream is = new ByteArrayInputStream(response.getBytes());
			response = SaxParserUtil.getVerificationCodeFeed(is);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return response;
	}
	
	/**
	 * @param cancelreason
	 * @return 预约订单的状态确认（电调）
	 */
	public String OrderFeedbackNoCar(String taxicallid,String orderstatus,String cancelreason) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "taketaxiresult.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// The sign list is OrderFeedback's taxicallid and orderstatus with cancelreason appended
		// at the end.
		String md5 = StringUtils.getSign("zx-key-128-",taxicallid,orderstatus, cancelreason);

		postData.put("key", "zx-key-128-");

		postData.put("taxicallid", taxicallid);
		
		postData.put("orderstatus", orderstatus);

		postData.put("cancelreason", cancelreason);

		postData.put("sign", md5);

		String response = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			InputStream is = new ByteArrayInputStream(response.getBytes());
			response = SaxParserUtil.getVerificationCodeFeed(is);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return response;
	}
	
	/**
	 * Requests scrolltext.do with a fixed flag and returns the parsed text, or the empty string
	 * when anything throws.
	 */
	public String GetNews() {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "scrolltext.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// The literal "1" is signed here and posted as flag below, so the two literals must stay
		// equal.
		String md5 = StringUtils.getSign("zx-key-130-", "1");

		postData.put("key", "zx-key-130-");

		postData.put("flag", "1");

		postData.put("sign", md5);

		String result = "";
		try {
			String response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			InputStream is = new ByteArrayInputStream(response.getBytes());
			result = SaxParserUtil.getNewsString(is);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return result;
	}
	
	/**
	 * Fetches the id card bound to imei. The empty-string default is returned on failure, so a
	 * failure and an empty parse result look the same.
	 */
	public String GetIdCard(String imei) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "idcardgetting.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// The zh-003 key with imei as the only signed value.
		String md5 = StringUtils.getSign("zh-key-003-", imei);

		postData.put("key", "zh-key-003-");

		postData.put("imei", imei);

		postData.put("sign", md5);

		String result = "";
		try {
			String response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			InputStream is = new ByteArrayInputStream(response.getBytes());
			result = SaxParserUtil.getIdCard(is);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return result;
	}
	
	public String idCardBind(String idcard,String imei) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "idcardbind.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// The sign takes imei before idcard, which is the reverse of the argument order.
		String md5 = StringUtils.getSign("zh-key-002-", imei,idcard);

		postData.put("key", "zh-key-002-");

		postData.put("imei", imei);

		postData.put("idcard", idcard);

		postData.put("sign", md5);

		String result = "";
		try {
			String response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			InputStream is = new ByteArrayInputStream(response.getBytes());
			result = SaxParserUtil.getidCardBind(is);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		// The empty string on failure, otherwise the parser's result.
		return result;
	}
	
	/**
	 * 删除公交列表
	 * @param time
	 */
	public List<String> getBusDelete(String time) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();
		String response = null;
		InputStream is = null;
		// Stays null if the request or the parse throws, because the list is only created after a
		// successful parse.
		List<String> data = null;
		
		String Url = DOMAIN_URL + "linedelete.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		String md5 = StringUtils.getSign("zx-key-103-", time);

		postData.put("key", "zx-key-103-");

		postData.put("time", time);

		postData.put("sign", md5);

		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			is = new ByteArrayInputStream(response.getBytes());
			// The parser hands back the ids as one comma-separated string, which is split below.
			String deleteids = SaxParserUtil.getDeleteLineFeed(is);
			
			data = new ArrayList<String>();
			
			// A null parse result leaves the list empty. A reply such as "12,15" yields ["12",
			// "15"], and an empty string yields one empty entry, since String.split returns [""]
			// for it.
			if (deleteids != null) {
				String[] temp = deleteids.split(",");
				for (int i = 0; i < temp.length; i++) {

					data.add(temp[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		} 
		return data;
	}
	
	/**
	 *  更新公交列表
	 */
	public Feed getBusUpDate(String time) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "linecheck.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Same 103 key and time value as getBusDelete. The linecheck.do reply is read by the same
		// getAllLineFeed parser that getAllLine uses.
		String md5 = StringUtils.getSign("zx-key-103-", time);

		postData.put("key", "zx-key-103-");

		postData.put("time", time);

		postData.put("sign", md5);

		String response = null;
		Feed feed = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());
			
			feed = SaxParserUtil.getAllLineFeed(is);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return  feed;
	}
	
	/**
	 * Asks stationposition.do for the stations of busline_id in one direction, posting the id
	 * under field id; returns null on failure.
	 */
	public Feed getAllStation(String busline_id,String direction) {
		
		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "stationposition.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		String md5 = StringUtils.getSign("zx-key-102-", busline_id,direction);

		postData.put("key", "zx-key-102-");
	
		postData.put("id", busline_id);

		postData.put("direction", direction);
		
		postData.put("sign", md5);

		String response = null;
		Feed feed = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());
			
			feed = SaxParserUtil.getAllStationFeed(is);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return  feed;
	}

	/**
	 * 公交实时信息
	 * @param lineid
	 * @param direction
	 */
	public Feed getBusOnline(String lineid,String direction) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "linebus.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Signs lineid then direction under the 104 key; the feed is null on any failure.
		String md5 = StringUtils.getSign("zx-key-104-", lineid,direction);

		postData.put("key", "zx-key-104-");
	
		postData.put("lineid", lineid);
		
		postData.put("direction", direction);

		postData.put("sign", md5);

		String response = null;
		Feed feed = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());
			
			feed = SaxParserUtil.getBusOnlineFeed(is);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return  feed;
	}
	
	public Feed getAllLine() {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "busline.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// With no values to send, only the key is signed.
		String md5 = StringUtils.getSign("zx-key-101-");

		postData.put("key", "zx-key-101-");
		
		postData.put("sign", md5);

		String response = null;
		Feed feed = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());
			
			feed = SaxParserUtil.getAllLineFeed(is);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return  feed;
	}

	/**
	 * @param mobileNum
	 * @return 用户点单请求（电调）
	 */
	public Feed getUserTypeVerificationCode(String mobileNum,String usertype, String flag) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "verificationcode.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Uses the 022 key on verificationcode.do, which differs from the 122 key the
		// GetVerificationCode family uses on the same servlet.
		String md5 = StringUtils.getSign("zx-key-022-", mobileNum,usertype,flag);

		postData.put("key", "zx-key-022-");
		postData.put("mobile", mobileNum);
		postData.put("usertype", usertype);
		postData.put("flag", flag);
		postData.put("sign", md5);

		String response = null;
		Feed feed = null;
		try {
			// The reply string goes straight to the generic getFeed with Result's property map and
			// the tag name data; no byte stream is built.
			Class<Result> c = Result.class;
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			feed = SaxParserUtil.getFeed(c, Result.getParserPropertyMap(), "data", response, false);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return feed;
	}


	/**
	 * Builds the shared object on the first call and returns that same object on every later call.
	 */
	public static ApiManager getInstance() {

		if (instance == null) {
			instance = new ApiManager();
		}
		return instance;
	}

	public void disconnect() {
		conn.abortRequest();
	}


	/**
	 * @param versionID
	 * @return 软件更新地址
	 */
	public String getUpdate(String versionID) {
		return null;
	}

	/**
	 * @param versionID
	 * @return 软件更新文本
	 */
	public Feed getUpdateText(String versionID) {
		return null;
	}

	/**
	 * @param mobileNum
	 * @return 用户点单请求（电调）
	 */
	public Feed getMobileNumber(String mobileNum) {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "mobilenumber.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// The 001 key with the mobile number alone; parsed the same way as
		// getUserTypeVerificationCode into a Result feed.
		String md5 = StringUtils.getSign("zx-key-001-", mobileNum);

		postData.put("key", "zx-key-001-");
		postData.put("mobile", mobileNum);
		postData.put("sign", md5);

		String response = null;
		Feed feed = null;
		try {
			Class<Result> c = Result.class;
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			feed = SaxParserUtil.getFeed(c, Result.getParserPropertyMap(), "data", response, false);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return feed;
	}

	/**
	 * @param lon
	 * @param lat
	 * @return 获得附近的出租车的信息
	 */
	public Feed<NearTaxi> getNearTaxi(String lon, String lat, String distance) {

		// The caller's coordinates are shifted by fixed offsets, and the shifted values are what
		// get signed and posted. For example, lon "120.0" and lat "30.0" become about 119.989489
		// and 29.997113, and String.valueOf may print extra binary digits. Parsing runs outside
		// the try, so a null or non-numeric string throws to the caller.
		double dLon = Double.parseDouble(lon) - 0.010511;
		double dLat = Double.parseDouble(lat) - 0.002887;

		String lonString = String.valueOf(dLon);
		String latString = String.valueOf(dLat);

		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "neartaxi.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		String md5 = StringUtils.getSign("zx-key-002-", lonString, latString, distance);

		postData.put("key", "zx-key-002-");
		postData.put("lon", lonString);
		postData.put("lat", latString);
		postData.put("distance", distance);
		// flag "1" is posted but is not part of the sign.
		postData.put("flag", "1");
		postData.put("sign", md5);

		String response = null;
		Feed<NearTaxi> feed = null;
		try {
			Class<NearTaxi> c = NearTaxi.class;
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			feed = SaxParserUtil.getFeed(c, NearTaxi.getParserPropertyMap(), "item", response, true);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return feed;
	}


	/**
	 * Places a booking on booktaxi2.do. With flag "1" the coordinates are signed and sent; with
	 * flag "0" time is signed and sent instead. flag must be non-null because equals is called on
	 * it, and number and imei are sent either way.
	 */
	public Feed bookTaxi(String mobile ,String lon ,String lat , String address , String destination ,String flag, String time  ,String number,String imei) {

		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "booktaxi2.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		String md5 = "";

		// For "1" the sign covers mobile, lon, lat, address, destination, flag, number, imei;
		// otherwise time replaces lon and lat and sits after flag.
		if (flag.equals("1")) {
			md5 = StringUtils.getSign("zx-key-004-", mobile,lon,lat,address,destination,flag,number,imei);
		} else {
			md5 = StringUtils.getSign("zx-key-004-", mobile,address,destination,flag,time,number,imei);
		}

		postData.put("key", "zx-key-004-");
		postData.put("mobile", mobile);
		
		if (flag.equals("0")){
			// The one-argument URLEncoder.encode uses the platform default charset, so a space,
			// for example, becomes "+". Only the posted copies are encoded; the sign above used
			// the raw strings.
			postData.put("address", URLEncoder.encode(address));
			postData.put("destination", URLEncoder.encode(destination));
			postData.put("flag", flag);
			postData.put("time",time);
			
		} else {
			postData.put("lon", lon);
			postData.put("lat", lat);
			postData.put("address", URLEncoder.encode(address));
			postData.put("destination", URLEncoder.encode(destination));
			postData.put("flag", flag);
		}
		
		postData.put("number", number);
		postData.put("imei", imei);
		postData.put("sign", md5);
		
		Feed feed = null;
		try {
			String response = null;
			
			// Printed only while DEBUG is true; the URL and the sign are concatenated with no
			// separator.
			if (DEBUG) Log.e(TAG, "URL = " + Url+md5);
			
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			
			if (DEBUG) Log.e(TAG, "response = " + response);

			// Result objects are built from the data tag; a runtime exception from getFeed is not
			// caught here.
			feed = SaxParserUtil.getFeed(Result.class, Result.getParserPropertyMap(), "data", response, false);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return feed;
	}


	public Feed getCrossRoad(String lon, String lat, String distance) {

		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "crossroadmonitor.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Signs lon, lat, distance in that order under the 005 key.
		String md5 = StringUtils.getSign("zx-key-005-", lon, lat, distance);

		postData.put("key", "zx-key-005-");
		postData.put("lon", lon);
		postData.put("lat", lat);
		postData.put("distance", distance);
		postData.put("sign", md5);

		Feed feed = null;
		try {
			String response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			// getCrossFeed takes the response string itself rather than a stream.
			feed = SaxParserUtil.getCrossFeed(response);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return feed;
	}


	public Feed getRectification(String lon, String lat) {

		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "rectification.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Signs lon then lat under the 006 key; the feed is null if the request throws.
		String md5 = StringUtils.getSign("zx-key-006-", lon, lat);

		postData.put("key", "zx-key-006-");
		postData.put("lon", lon);
		postData.put("lat", lat);
		postData.put("sign", md5);

		String response = null;
		Feed feed = null;
		try {
			Class<Rectification> c = Rectification.class;
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			feed = SaxParserUtil.getFeed(c, Rectification.getParserPropertyMap(), "data", response, false);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return feed;
	}


	/**
	 * @param lon 
	 * @param lat
	 * @return  离当前地点最近的路况信息
	 */
	public Feed<NewRoadStatus> getLastRoadStatus(String lon, String lat) {

		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "lastroadstatus.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Signs lon then lat under the 007 key and reads NewRoadStatus objects from item tags.
		String md5 = StringUtils.getSign("zx-key-007-", lon, lat);

		postData.put("key", "zx-key-007-");
		postData.put("lon", lon);
		postData.put("lat", lat);
		postData.put("sign", md5);

		Feed<NewRoadStatus> feed = null;
		try {
			Class<NewRoadStatus> c = NewRoadStatus.class;
			String response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			feed = SaxParserUtil.getFeed(c, NewRoadStatus.getParserPropertyMap(), "item", response, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return feed;
	}

	/**
	 * @param lon
	 * @param lat
	 * @param distance
	 * @return   路况查询(实时路况)
	 */
	public Feed<RoadStatus> getRoadStatus(String lon, String lat, String distance) {

		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "roadstatus.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Signs lon, lat, distance under the 008 key, in the same order as the fields posted
		// below.
		String md5 = StringUtils.getSign("zx-key-008-", lon, lat, distance);

		postData.put("key", "zx-key-008-");
		postData.put("lon", lon);
		postData.put("lat", lat);
		postData.put("distance", distance);
		postData.put("sign", md5);
		InputStream is = null;
		Feed<RoadStatus> feed = null;
		String result = null;
		try {
			result = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			is = new ByteArrayInputStream(result.getBytes());
			// Catches every Exception, unlike the neighbouring getFeed callers that catch only
			// IOException, and returns null on any failure.
			feed = SaxParserUtil.getRoadStatusFeed(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feed;
	}

	/**
	 * @return  获得城市列表的信息
	 */
	public Feed<City> getCity() {

		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "alladdress.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// The sign here is a fixed literal rather than a getSign result; the request carries only
		// the key.
		String md5 = "f1f0e2c96ce4336840129f0f700f08f8";

		postData.put("key", "zx-key-010-");
		postData.put("sign", md5);

		String response = null;
		Feed<City> feed = null;
		try {
			Class<City> c = City.class;
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			feed = SaxParserUtil.getFeed(c, City.getParserPropertyMap(), "address", response, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return feed;
	}

	/**
	 * @param c2dm
	 * @return  保存C2DM token 
	 */
	public Result submitC2dmID(String c2dm) {

		HttpUtils conn = new HttpUtils();

		// The pairs are joined in this order to form the hashed string, so reordering them changes
		// the sign.
		String[][] params = {{"version", "1"}, {"action", "TakenAdd"},{"token", c2dm}, {"appId", "YOUR_APP_ID"}, {"appKey", "YOUR_APP_KEY"}};

		Log.e(TAG, "token ="+c2dm);

		StringBuilder paramsBuilder = new StringBuilder();
		if (params !=null)
			for (int i = 0; i < params.length; i++) {
				String[] kv = params[i];
				// Each pair gets a trailing "&", giving for example
				// "version=1&action=TakenAdd&token=abc&...&". The last "&" is cut off before
				// hashing.
				paramsBuilder.append(kv[0] + "=" + kv[1] + "&");
			}

		// 签名为去掉末尾"&"后的参数串的md5
		String md5 = StringUtils.md5(paramsBuilder.toString().substring(0,paramsBuilder.length()-1));

		// The query repeats version, action, token and appId from the signed pairs but not appKey,
		// which enters only the sign. token is appended without URL encoding.
		String Url = SUBMITC2DMID_URL+"?version=1&action=TakenAdd&token="+c2dm+"&appId=YOUR_APP_ID&sign="+md5;

		Result result = null;
		try {
			// The response is discarded, and any exception is swallowed without logging.
			conn.makeHTTPRequest(Method.GET, Url, null, null);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * @param lat
	 * @param lon
	 * @return 城市的地图地址和时间
	 */
	public Feed getCityMapUrl(String lon, String lat){

		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "citymapurl.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Parameter order is lon, lat, whatever the javadoc lists, and lon is signed first.
		String md5 = StringUtils.getSign("zx-key-012-", lon, lat);

		postData.put("key", "zx-key-012-");
		postData.put("lon", lon);
		postData.put("lat", lat);
		postData.put("sign", md5);

		String response = null;
		Feed feed = null;
		try {
			Class<ImageUrl> c = ImageUrl.class;
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			feed = SaxParserUtil.getFeed(c, ImageUrl.getParserPropertyMap(), "data", response, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return feed;
	}


	public Feed getCityRoadList(String lon, String lat) {

		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "roadlist.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Signs lon then lat under the 013 key; Road objects are read from item tags.
		String md5 = StringUtils.getSign("zx-key-013-", lon, lat);

		postData.put("key", "zx-key-013-");
		postData.put("lon", lon);
		postData.put("lat", lat);
		postData.put("sign", md5);

		String response = null;
		Feed feed = null;
		try {
			Class<Road> c = Road.class;
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			feed = SaxParserUtil.getFeed(c, Road.getParserPropertyMap(), "item", response, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return feed;
	}

	/*
	 * 取公交全部线路id
	 */
	public List<String> getRoadListInfo() {

		String result = "";
		List<String> mRoadIdList = null;//解析出该公交所有线路id键值对
		
		// Skips HttpUtils and sends a plain unsigned GET through DefaultHttpClient. The host in
		// ROADLISTINFO_URL was fixed from the roadid.address property when this object was built.
		HttpGet httpGet = new HttpGet(ROADLISTINFO_URL);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams();
			
			HttpResponse httpResponse = httpClient.execute(httpGet);
			
			// Any status other than 200 skips parsing, so the method returns null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity=httpResponse.getEntity(); 
				InputStream inputStream = httpEntity.getContent(); 
				BufferedReader br=new BufferedReader(new InputStreamReader(inputStream)); 
				String line = null; 
				// Lines are joined with no separator, so line breaks in the body are lost before
				// parsing. InputStreamReader here decodes with the platform default charset.
				while((line = br.readLine())!=null) {
					result = result+line;
				}
				
				/*************** sax解析返回的xml数据 **************/
				InputStream is = new ByteArrayInputStream(result.getBytes());
				mRoadIdList = SaxParserUtil.getRoadListInfoString(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mRoadIdList;
	}
	
	/*
	 * 取一条公交的详细信息
	 */
	public Feed<RoadMapInfo> getCityRoadInfo(String roadId) {

		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "roadinfo.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// The road id is posted under field id with the 019 key, and the reply is parsed by
		// getData_zhugandao from a byte stream.
		String md5 = StringUtils.getSign("zx-key-019-", roadId);

		postData.put("key", "zx-key-019-");
		postData.put("id", roadId);
		postData.put("sign", md5);

		Feed<RoadMapInfo> feed = null;
		String response = null;
		try {
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			InputStream is = new ByteArrayInputStream(response.getBytes());
			feed = SaxParserUtil.getData_zhugandao(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feed;
	}

	/**
	 * @param name
	 * @return 常用地址信息
	 */
	public Feed getInterestAddress(String name){

		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "interestaddresslist.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		String md5 = StringUtils.getSign("zx-key-011-", name);

		postData.put("key", "zx-key-011-");
		// The name argument is posted unencoded under the field address.
		postData.put("address", name);
		postData.put("sign", md5);

		String response = null;
		Feed feed = null;
		try {
			Class<InterestAddress> c = InterestAddress.class;
			response = conn.makeHTTPRequest(Method.POST, Url, postData, null);
			feed = SaxParserUtil.getFeed(c, InterestAddress.getParserPropertyMap(), "item", response, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return feed;
	}

	/**
	 * @return 市民卡网点信息，失败时为null
	 */
	public List<BranchInfo> citizenCard() {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "citizencard.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Only the key is signed; the branch list is null when the request or the parse fails.
		String md5 = StringUtils.getSign("zx-key-134-");

		postData.put("key", "zx-key-134-");

		postData.put("sign", md5);

		List<BranchInfo> branchInfos = null;
		try {
			String response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());

			branchInfos = SaxParserUtil.getBranchInfoFeed(is);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return branchInfos;
	}

	/**
	 * @return 公交线路变更通知，失败时为null
	 */
	public List<DiversionInfo> linechangenotification() {

		// 初始化链接池 添加参数
		HttpUtils conn = new HttpUtils();

		String Url = DOMAIN_URL + "linechangenotification.do";
		HashMap<String, String> postData = new HashMap<String, String>();

		// Only the 135 key is signed; like citizenCard, the result is null on any failure.
		String md5 = StringUtils.getSign("zx-key-135-");

		postData.put("key", "zx-key-135-");

		postData.put("sign", md5);

		List<DiversionInfo> diversionInfos = null;
		try {
			String response = conn.makeHTTPRequest(Method.POST, Url, postData, null);

			InputStream is = new ByteArrayInputStream(response.getBytes());

			diversionInfos = SaxParserUtil.getDiversionInfoFeed(is);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "网络请求错误:" + e);
		}
		return diversionInfos;
	}

}
