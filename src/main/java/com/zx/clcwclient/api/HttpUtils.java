/*
 * Wrapper around the Apache HTTP client that builds GET or POST requests from key/value maps plus
 * optional headers, runs them, and returns the body as a callback stream, a UTF-8 string or a raw
 * stream. Each makeHTTPRequest variant takes the same path: getHTTPRequest picks createHttpGet or
 * createHttpPost, addHeader copies custom headers, and executeHttpRequest sends the request. The
 * latest request is kept in a field so abortRequest can cancel it. The two makeHTTPRequest
 * overloads shut the client's connection manager down in their finally blocks, so a given client
 * serves only the requests made before that point.
 */
package com.zx.clcwclient.api;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	private static final String TAG = "HttpUtils";
	/**
	 * Seconds; multiplied by 1000 below, giving 30000 ms for both the connect timeout and the read
	 * timeout.
	 */
	private static final int TIMEOUT = 30;

	/**
	 * Overwritten by each makeHTTPRequest call so that abortRequest can reach the request in
	 * flight.
	 */
	private HttpRequestBase httpRequest;
	private DefaultHttpClient httpClient;
	private static boolean DEBUG = true;

	enum Method {
		GET, POST
	};

	public HttpUtils() {
		httpClient = createHttpClient();
	}

	public HttpUtils(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * Only the plain "http" scheme on port 80 is registered, so an https URL finds no scheme and
	 * cannot be executed by this client.
	 */
	private static DefaultHttpClient createHttpClient() {
		// Sets up the http part of the service.
		final SchemeRegistry supportedSchemes = new SchemeRegistry();

		// Register the "http" protocol scheme, it is required
		// by the default operator to look up socket factories.
		final SocketFactory sf = PlainSocketFactory.getSocketFactory();
		supportedSchemes.register(new Scheme("http", sf, 80));
		final HttpParams httpParams = createHttpParams();

		// With redirects off, a 3xx reply reaches the caller as is and takes the non-200 branch of
		// the make methods.
		HttpClientParams.setRedirecting(httpParams, false);

		// Creates a ThreadSafeClientConnManager.
		final ClientConnectionManager ccm = new ThreadSafeClientConnManager(
				httpParams, supportedSchemes);

		return new DefaultHttpClient(ccm, httpParams);
	}

	private static HttpParams createHttpParams() {
		final HttpParams httpParams = new BasicHttpParams();

		// Turn off stale checking.
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);

		// Default connection and socket timeout of 30 seconds.
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT * 1000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 2048);

		return httpParams;
	}

	/**
	 * Leaves both fields null, so this instance cannot run another request afterwards.
	 */
	public void abortRequest() {
		if (httpRequest != null) {
			httpRequest.abort();
		}
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
		httpRequest = null;
		httpClient = null;
	}

	public HttpPost createHttpPost(String url, Map<String, String> data,
			Map<String, String> customizedHeader) {
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		addHeader(httpPost, customizedHeader);

		// With null data the form entity is still set, but its body is empty.
		if (data != null) {
			for (Entry<String, String> item : data.entrySet()) {
				params.add(new BasicNameValuePair(item.getKey(), item
						.getValue()));
				if (DEBUG)
					Log.d(TAG, item.getKey() + "=" + item.getValue());
			}

			// Builds a GET-style URL for the log only; the request body comes from params, which
			// include pairs whose value is null, while this string skips them.
			if (DEBUG) {
				StringBuilder params2 = new StringBuilder(url);
				params2.append('?');
				for (Entry<String, String> item : data.entrySet()) {
					if (item.getValue() == null) {
						;
					}

					else {
						String key = URLEncoder.encode(item.getKey());
						String value = URLEncoder.encode(item.getValue());
						params2.append(key).append("=").append(value)
								.append("&");
					}
				}
				// Drops the trailing "&"; if every value was null or data was empty, this removes
				// the "?" instead, leaving only the URL.
				params2.deleteCharAt(params2.length() - 1);
				Log.d(TAG, "testing get api:" + params2.toString());
			}
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 encoding failure is rethrown unchecked, so callers need not handle it.
			throw new IllegalArgumentException(
					"Unable to encode http parameters.");
		}

		return httpPost;
	}

	public HttpGet createHttpGet(String url, Map<String, String> data,
			Map<String, String> customizedHeader)
			throws IllegalArgumentException {

		// Example: {a="1", b=null} gives "?a=1&", and the trailing "&" is then deleted, leaving
		// "?a=1". Empty data, or data whose values are all null, ends up as an empty string, so
		// the URL is used as is.
		StringBuilder params = new StringBuilder();
		if (data != null) {
			params.append('?');
			for (Entry<String, String> item : data.entrySet()) {
				if (item.getValue() == null) {
				} else {
					String key = URLEncoder.encode(item.getKey());
					String value = URLEncoder.encode(item.getValue());
					params.append(key).append("=").append(value).append("&");
				}
			}
			params.deleteCharAt(params.length() - 1);
		}

		HttpGet httpGet;
		try {
			// The HttpGet constructor throws IllegalArgumentException for a URL that cannot be
			// parsed as a URI, and that exception reaches the caller unchanged.
			httpGet = new HttpGet(url + params);
		} catch (IllegalArgumentException e) {
			throw e;
		}
		addHeader(httpGet, customizedHeader);

		return httpGet;
	}

	private void addHeader(HttpRequestBase request,
			Map<String, String> customizedHeader) {

		if (customizedHeader != null) {
			for (Entry<String, String> item : customizedHeader.entrySet()) {
				// addHeader adds rather than replaces, so a name already on the request is sent
				// twice.
				Header header = new BasicHeader(item.getKey(), item.getValue());
				request.addHeader(header);
			}
		}
	}

	/**
	 * Returns null when method is null, because neither branch matches; the request that follows
	 * would then fail.
	 */
	private HttpRequestBase getHTTPRequest(Method method, String webAddress,
			Map<String, String> data, Map<String, String> customizedHeader)
			throws IllegalArgumentException {
		HttpRequestBase httpRequestBase = null;
		if (Method.GET == method) {
			try {
				httpRequestBase = createHttpGet(webAddress, data,
						customizedHeader);
			} catch (IllegalArgumentException e) {
				throw e;
			}

		} else if (Method.POST == method) {
			httpRequestBase = createHttpPost(webAddress, data, customizedHeader);
		}
		return httpRequestBase;
	}

	public HttpResponse executeHttpRequest(HttpRequestBase httpRequest)
			throws IOException {
		if (DEBUG) {
			Log.d(TAG,
					"executing HttpRequest for:"
							+ httpRequest.getURI().toString());
		}
		// On an IOException the request is aborted to release its connection, then the exception
		// is rethrown.
		try {
			return httpClient.execute(httpRequest);
		} catch (IOException e) {
			httpRequest.abort();
			throw e;
		}
	}

	/**
	 * The stream handed to the callback is valid only while the callback runs, because the finally
	 * block consumes the entity and shuts the connection manager down. Any reading must finish
	 * inside onResponseReceived. A non-200 status calls no callback and throws nothing.
	 */
	public void makeHTTPRequest(Method method, String webAddress,
			Map<String, String> data, Map<String, String> customizedHeader,
			OnResponseReceivedListener callback, int requestID)
			throws IOException {

		/* Get the HttpRequest */
		httpRequest = getHTTPRequest(method, webAddress, data, customizedHeader);
		/* Get the HttpResponse */
		HttpResponse httpResponse = executeHttpRequest(httpRequest);
		/* Execute callback methods after response received */
		HttpEntity httpEntity = null;
		try {
			httpEntity = httpResponse.getEntity();

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				if (callback != null) {
					executeResponseCallback(callback,
							httpEntity.getContent(), requestID);
				}
			} else {
				if (DEBUG) {
					Log.d(TAG, "Request failure! url:" + webAddress);
				}
			}
		} finally {

			if (httpEntity != null) {
				httpEntity.consumeContent();
			}

			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns the body decoded as UTF-8 when the status is 200, and null for any other status;
	 * network errors still surface as IOException.
	 */
	public String makeHTTPRequest(Method method, String webAddress,
			Map<String, String> data, Map<String, String> customizedHeader)
			throws IOException {

		/* Get the HttpRequest */
		httpRequest = getHTTPRequest(method, webAddress, data, customizedHeader);

		/* Get the HttpResponse */
		HttpResponse httpResponse = executeHttpRequest(httpRequest);
		HttpEntity httpEntity = null;
		String result = null;
		try {
			httpEntity = httpResponse.getEntity();
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Logs the status code whether or not DEBUG is set.
			Log.e("http_code", statusCode + "");
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpEntity, HTTP.UTF_8);
				if (DEBUG) {
					Log.d(TAG, "response:" + result);
				}
			} else {
				if (DEBUG) {
					Log.e(TAG, "Request failure! url:" + webAddress);
				}
			}
		} finally {
			if (httpEntity != null) {
				httpEntity.consumeContent();
			}
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Returns the live content stream without consuming it or shutting the connection manager
	 * down, so the caller owns the stream and must close it. The result is null for any non-200
	 * status.
	 */
	public InputStream makeHTTPRequest2(Method method, String webAddress,
			Map<String, String> data, Map<String, String> customizedHeader)
			throws IOException {
		InputStream result = null;
		/* Get the HttpRequest */
		httpRequest = getHTTPRequest(method, webAddress, data, customizedHeader);

		/* Get the HttpResponse */
		HttpResponse httpResponse = executeHttpRequest(httpRequest);
		HttpEntity httpEntity = null;
		httpEntity = httpResponse.getEntity();
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			result = httpEntity.getContent();
		} else {
			if (DEBUG) {
				Log.e(TAG, "Request failure! url:" + webAddress);
			}
		}
		return result;
	}

	/**
	 * requestID is passed through unchanged, so one listener can tell apart the requests it
	 * started.
	 */
	public interface OnResponseReceivedListener {

		public void onResponseReceived(InputStream in, int requestID);

	}

	private void executeResponseCallback(OnResponseReceivedListener callback,
			InputStream in, int requestID) {
		callback.onResponseReceived(in, requestID);
	}
}
