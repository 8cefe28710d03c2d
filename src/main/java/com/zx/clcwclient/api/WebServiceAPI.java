/*
 * Calls the .NET SOAP 1.1 operation TK_SchQuery_XML with four string parameters through ksoap2 and
 * returns the first property of the response body as a string. Any failure during the call or
 * while reading the reply is caught, logged and turned into the literal string "Error".
 */
package com.zx.clcwclient.api;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceAPI {
	/** WebService命名空间 */
	private final String NAMESPACE = "http://app.service.example/WebServiceForTickets/Service1.asmx";
	/** 链接WebService的地址 */
	private final String ENDPOINT = "http://app.service.example/LWSPWebService/Service1.asmx?wsdl";
	/** SOAP的链接地址 */
	private final String SOAP = "http://app.service.example/WebServiceForTickets/Service1.asmx/TK_SchQuery_XML";
	/**
	 * Instance field reused across calls, so concurrent calls on one object overwrite each other's
	 * result.
	 */
	private  String result;
	/**
	 * 日志标识
	 */
	private String TAG = WebServiceAPI.class.getSimpleName();
	public  String getHttpMainDate(String verify,String endname,String startdate,String Station){
		String methodName="TK_SchQuery_XML";
		String soapAction=SOAP;
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		rpc.addProperty("verify",verify);
		rpc.addProperty("endname",endname);
		rpc.addProperty("startdate",startdate);
		rpc.addProperty("Station",Station);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		//设置是否调用的.Net开发的WebService
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE transport=new HttpTransportSE(ENDPOINT);
		try {
			transport.call(soapAction, envelope);
			//获取返回的数据
			SoapObject object = (SoapObject) envelope.bodyIn;
			//获取返回数据中的第一个参数
			result = object.getProperty(0).toString();
			
		} catch (Exception e) {
			e.printStackTrace();
			// Callers can tell failure from success only by comparing the result with this string.
			result="Error";
			//把错误信息写入日志
			Log.i(TAG, "WebService请求getLogin错误:"+e);
		}
		return result;
		
	}
	
	
	

}
