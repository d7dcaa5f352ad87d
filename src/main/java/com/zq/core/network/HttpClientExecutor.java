/*
 * Sends HTTP requests with the Apache client and returns the reply body as text. All callers share
 * one instance and one static cookieStore. That store is attached to every DELETE, GET, POST and
 * PUT through a BasicHttpContext, so cookies the server sets are sent back on later calls, while
 * the caller's map also goes out as an explicit Cookie header. Each request builds a fresh client.
 * Status codes are only logged: error bodies come back like any other, and callers judge success
 * from the body.
 */
package com.zq.core.network;

import android.net.Uri;
import android.util.Log;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClientExecutor {
	private static final String TAG = HttpClientExecutor.class.getName();
	public static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * Eagerly created singleton; the private constructor makes getInstance the only way in.
	 */
	private static HttpClientExecutor instance = new HttpClientExecutor();
	public static final int TYPE_CM_CU_WAP = 0;
	public static final int TYPE_CT_WAP = 1;
	public static final int TYPE_OTHER_NET = 2;
	/**
	 * Connect and socket-read limits in milliseconds, applied in newHttpClient.
	 */
	private static final int TIMEOUT = 8000;
	private static final int TIMEOUT_SOCKET = 8000;

	/**
	 * Public and static, so it outlives every client and is shared by all requests and threads;
	 * clearing it drops the cookies the server has set.
	 */
	public static BasicCookieStore cookieStore = new BasicCookieStore();

	private HttpClientExecutor() {
	}

	/**
	 * Requires a run of letters, then "://", then no whitespace; when this fails executeGet sends
	 * nothing and returns null.
	 */
	private static boolean checkUrl(String url) {
		return url.matches("^[a-zA-z]+://[^\\s]*$");
	}

	/**
	 * Joins entries as key=value with "; " and URL-encodes only the values. For example,
	 * {apiVersion:"1", deviceId:"d"} gives "apiVersion=1; deviceId=d" in key-set order. A null map
	 * gives an empty string.
	 */
	private static String genCookieStr(Map<String, String> cks) throws Exception {
		String cookieStr = "";
		if (cks != null) {
			int i = 0;
			for (String key : cks.keySet()) {
				cookieStr += (i++ > 0 ? "; " : "") + key + "="
						+ URLEncoder.encode(cks.get(key), "utf-8");
			}
		}
		return cookieStr;
	}

	public static HttpClientExecutor getInstance() {
		return instance;
	}

	/**
	 * A new client and ThreadSafeClientConnManager per call means no connection is reused between
	 * requests. Waiting for a connection from the manager is limited to 5000 ms, and connecting
	 * and reading to TIMEOUT and TIMEOUT_SOCKET. http is registered on port 80 and https on 443
	 * with the default SSL factory.
	 */
	private HttpClient newHttpClient() {

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);

		ConnManagerParams.setTimeout(params, 5000L);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ClientConnectionManager manager = new ThreadSafeClientConnManager(
				params, schemeRegistry);

		DefaultHttpClient client = new DefaultHttpClient(manager, params);
		return client;
	}

	/**
	 * Browser-style headers, applied only by executeGet.
	 */
	private static void setRequestHeader(HttpRequestBase request) {
		request.setHeader("Accept", "*/*");
		request.setHeader("Accept-Language",
				"zh-CN,zh;q=0.8,en;q=0.6");
		request.setHeader("Cache-Control", "no-cache");
		request.setHeader("Connection", "keep-alive");
		request.setHeader(
				"User-Agent",
				"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/44.0.2403.155 Safari/537.36");
	}

	/**
	 * No body is sent, and only the Cookie header carries the map. The body is read in full
	 * whatever the status.
	 */
	public String executeDelete(String url, Map<String, String> cookie) throws Exception {
		Log.i("---req url:",url);
		HttpDelete httpdelete = new HttpDelete(url);

		httpdelete.setHeader("Accept", "text/json");
		httpdelete.setHeader("Content-type", "text/json");
		httpdelete.setHeader("Cookie", genCookieStr(cookie));

		BasicHttpContext localContext = new BasicHttpContext();

		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		HttpResponse response = newHttpClient().execute(httpdelete,
				localContext);
		Log.i(TAG, "Http Code:" + response.getStatusLine().getStatusCode());

		HttpEntity entity = response.getEntity();
		// Decoded as one stream, so a character split across two reads stays whole.
		Reader is = new InputStreamReader(entity.getContent(), "utf-8");
		StringBuffer buffer = new StringBuffer();
		char[] bbuf = new char[8192];
		int hasRead = 0;
		while ((hasRead = is.read(bbuf)) != -1) {
			buffer.append(bbuf, 0, hasRead);
		}
		Log.i(TAG, "---response body:"+buffer);
		String result = buffer.toString();
		Log.e(TAG, ("Http Code:" + response.getStatusLine().getStatusCode()));
		return result;
	}

	public String executeGet(String url, Map<String, String> cookie) throws Exception {
		HttpGet get = null;
		String result = null;
		try {
			if (checkUrl(url)) {
				get = newHttpGet(url);
				setRequestHeader(get);
				get.setHeader("Cookie", genCookieStr(cookie));

				BasicHttpContext localContext = new BasicHttpContext();
				localContext.setAttribute(ClientContext.COOKIE_STORE,
						cookieStore);

				HttpResponse response = newHttpClient().execute(get,
						localContext);
				if (response != null) {
					StatusLine line = response.getStatusLine();
					if (line != null) {
						int code = line.getStatusCode();
						// The body is read even for an error status; the code is only logged.
						result = EntityUtils.toString(response.getEntity(),
								HTTP.UTF_8);
						Log.e(TAG, "Http Code:" + code);
					}
				}
			}
		} finally {
			// Runs after the body is already in result, so the return value is kept; it also frees
			// the connection when an exception escapes.
			if (get != null)
				get.abort();
		}
		return result;
	}

	/**
	 * obj may be a String, sent as UTF-8 text, or a ByteArrayEntity used unchanged; any other type
	 * leaves the request without a body.
	 */
	public String executePost(String url, Object obj,Map<String,String> cookie) throws Exception {
		HttpPost httppost = new HttpPost(url);
		httppost.setHeader("Accept", "text/json");
		httppost.setHeader("Content-type", "text/json");
		httppost.setHeader("Cookie", genCookieStr(cookie));
		HttpEntity stringEntity = null;
		if(obj instanceof String)
			stringEntity = new StringEntity((String)obj,"UTF-8");
		else if(obj instanceof ByteArrayEntity)
			stringEntity = (ByteArrayEntity)obj;
		httppost.setEntity(stringEntity);

		BasicHttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		HttpResponse response = newHttpClient().execute(httppost,
				localContext);

		HttpEntity entity = response.getEntity();
		// Decoded as one stream, so a character split across two reads stays whole.
		Reader is = new InputStreamReader(entity.getContent(), "utf-8");
		StringBuffer buffer = new StringBuffer();
		char[] bbuf = new char[8192];
		int hasRead = 0;
		while ((hasRead = is.read(bbuf)) != -1) {
			buffer.append(bbuf, 0, hasRead);
		}
		Log.i(TAG, "---response body:" + buffer);
		String result = buffer.toString();
		Log.e(TAG, "Http Code:"
				+ response.getStatusLine().getStatusCode());
		return result;
	}

	/**
	 * Same flow as executePost but with string bodies only; the abort in finally runs after the
	 * body is read, so the result survives and the connection is freed on errors too.
	 */
	public String executePut(String url, String paramStr, Map<String, String> cookie) throws Exception {
		HttpPut httpput = null;
		Log.i("---req url:",url);
		try {
			httpput = new HttpPut(url);

			httpput.setHeader("Accept", "text/json");
			httpput.setHeader("Content-type", "text/json");
			httpput.setHeader("Cookie", genCookieStr(cookie));
			HttpEntity stringEntity = new StringEntity(paramStr, "UTF-8");
			httpput.setEntity(stringEntity);

			BasicHttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

			HttpResponse response = newHttpClient().execute(httpput,
					localContext);

			HttpEntity entity = response.getEntity();
			// Decoded as one stream, so a character split across two reads stays whole.
			Reader is = new InputStreamReader(entity.getContent(), "utf-8");
			StringBuffer buffer = new StringBuffer();
			char[] bbuf = new char[8192];
			int hasRead = 0;
			while ((hasRead = is.read(bbuf)) != -1) {
				buffer.append(bbuf, 0, hasRead);
			}
			Log.i(TAG, "---response body:"+buffer);
			String result = buffer.toString();
			Log.e(TAG, ("Http Code:" + response.getStatusLine().getStatusCode()));
			return result;
		} finally {
			if (httpput != null)
				httpput.abort();
		}
	}
	

	/**
	 * Runs the request on a fresh client without the shared cookieStore context and returns the
	 * response unread, so the caller must consume its entity.
	 */
	public HttpResponse getHttpResponse(HttpUriRequest request)
			throws Exception {
		return newHttpClient().execute(request);
	}

	/**
	 * Sets only an accept header; callers add the rest.
	 */
	public HttpGet newHttpGet(String url) throws Exception {
		HttpGet get = new HttpGet(url);
		get.setHeader("accept", "*/*");
		return get;
	}

	public HttpPost newHttpPost(String url) throws Exception {
		HttpPost post = new HttpPost(url);
		post.setHeader("accept", "*/*");
		return post;
	}
}
