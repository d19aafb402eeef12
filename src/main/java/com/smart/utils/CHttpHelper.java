/*
 * Sends GET, POST, PUT and DELETE requests with the Apache HttpClient and returns the response
 * body as a string. Each public method creates a fresh client, passes the URL through backend(),
 * sets the standard headers through setHeaders and then calls execute, which shuts the client down
 * afterwards. Header values come from the class constants, the stored authorization in CSettings,
 * and per-request overrides carried by CConnectionInfo.
 */
package com.smart.utils;

import android.util.Log;

import com.smart.church.CSettings;
import com.smart.data.CConnectionInfo;

import java.io.IOException;
import java.util.regex.Matcher;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CHttpHelper {
	public final static String APPLICATION_JSON = "application/json";
	public final static String MULTIPART_FORM_DATA = "multipart/form-data";
	/**
	 * The %1$s placeholder takes the boundary string through String.format.
	 */
	public final static String MULTIPART_MIXED_WITH_BOUNDARY = "multipart/mixed; boundary=%1$s";

	private static final String DefaultContentType = "application/json";

	private static final String AuthorizationHeader = "Authorization";
	private static final String ContentTypeHeader = "Content-Type";
	private static final String ClientPlatformHeader = "ClientPlatform";
	private static final String ChurchHeader = "Church";
	private static final String ApiVersionHeader = "ApiVersion";

	private static final String ClientPlatformType = "android";
	/**
	 * Sent on every request unless CConnectionInfo supplies its own API version.
	 */
	private static final String ApiVersionType = "1.6";

	public CHttpHelper(){
		
	}
	
	/**
	 * A new client is needed on every call because execute shuts down the connection manager of
	 * the one it is given.
	 */
	public String getData(String url, CConnectionInfo connectionInfo) throws IOException {
		DefaultHttpClient client = getNewHttpClient();

		HttpGet getRequest = new HttpGet(backend(url));
		setHeaders(connectionInfo, getRequest);

		return execute(client, getRequest);
	}

	public String postData(String url, CConnectionInfo connectionInfo, HttpEntity entity) throws IOException {
		DefaultHttpClient client = getNewHttpClient();

		HttpPost post = new HttpPost(backend(url));
		setHeaders(connectionInfo, post);

		if(entity != null){
			post.setEntity(entity);
		}

		return execute(client, post);
	}
	
	public String deleteData(String url, CConnectionInfo connectionInfo) throws IOException {
		DefaultHttpClient client = getNewHttpClient();

		HttpDelete deleteRequest = new HttpDelete(backend(url));
		setHeaders(connectionInfo, deleteRequest);

		return execute(client, deleteRequest);
	}

	/**
	 * HttpDelete cannot carry an entity, so this variant builds an HttpDeleteWithBody to send a
	 * request body.
	 */
	public String deleteData(String url, CConnectionInfo connectionInfo, HttpEntity entity) throws IOException {
		DefaultHttpClient client = getNewHttpClient();

		HttpDeleteWithBody deleteRequest = new HttpDeleteWithBody(backend(url));
		setHeaders(connectionInfo, deleteRequest);
		if(entity != null){
			deleteRequest.setEntity(entity);
		}

		return execute(client, deleteRequest);
	}
	
	public String putData(String url, CConnectionInfo connectionInfo, HttpEntity entity) throws IOException {
		DefaultHttpClient client = getNewHttpClient();

		HttpPut putRequest = new HttpPut(backend(url));
		setHeaders(connectionInfo, putRequest);

		if(entity != null){
			putRequest.setEntity(entity);
		}

		return execute(client, putRequest);
	}
	
	/**
	 * Order matters: defaults are set first and setHeader replaces any header of the same name, so
	 * the CConnectionInfo values set afterwards override Content-Type and ApiVersion.
	 * Authorization is sent only when a stored value exists and the connection info does not
	 * disable it.
	 */
	private void setHeaders(CConnectionInfo connectionInfo, HttpRequestBase request){
		request.setHeader(ContentTypeHeader, DefaultContentType);
		request.setHeader(ClientPlatformHeader, ClientPlatformType);
		request.setHeader(ApiVersionHeader, ApiVersionType);

		String authHeader = CSettings.getAuthorization();

		// With no connection info, authorization stays enabled.
		boolean disableAuthorization = (connectionInfo != null) ? connectionInfo.isDisableAuthorization() : false;
		if (authHeader != null && disableAuthorization == false) {
			request.setHeader(AuthorizationHeader, authHeader);
		}

		if(connectionInfo != null){
			request.setHeader(ContentTypeHeader, connectionInfo.getContentType());
			String churchHeader = connectionInfo.getChurchId();
			if (churchHeader != null) {
				request.setHeader(ChurchHeader, churchHeader);
			}
			String apiVersion = connectionInfo.getApiVersion();
			if(apiVersion != null){
				request.setHeader(ApiVersionHeader, apiVersion);
			}
		}
	}
	
	/**
	 * Reading a body with EntityUtils.toString can consume a streamed entity, so multipart
	 * entities are replaced with a placeholder instead of being read.
	 */
	@SuppressWarnings("unused")
	private void printLog(String url, String method, Header[] serverHeaders, String result, Header[] clientHeaders, HttpEntity entity, StatusLine status){
		String body = null;
		if(entity != null){
			if(entity instanceof MultipartEntity){
				body = "{MultipartEntity}";
			} else {
				try {
					body = EntityUtils.toString(entity);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		Log.i("REQUEST", "[" + method + "]:" + url + "\nHeaders:" + getHeaders(clientHeaders, null) + ((body != null) ? "Body:" + body : "") + "\nHeaders:" + getHeaders(serverHeaders, status) + "Result:" + result);
	}

	/**
	 * Prints the status code first when one is given, then one tab-indented "name: value" line per
	 * header; headers must not be null.
	 */
	private String getHeaders(Header[] headers, StatusLine status){
		StringBuilder builder = new StringBuilder();
		builder.append("{\n");
		if(status != null){
			builder.append("\tstatus: " + status.getStatusCode() + "\n");
		}
		for(Header header : headers){
			builder.append("\t" + header.getName() + ": " + header.getValue() + "\n");
		}
		builder.append("\n}\n");

		return builder.toString();
	}
	
	/**
	 * With the system property church.backend set (e.g. "http://127.0.0.1:8123"), the url's
	 * scheme, host and port are replaced by it and its path and query kept; unset, the url stands.
	 */
	public static String backend(String url) {
		String backend = System.getProperty("church.backend");
		// The pattern matches the scheme, "://" and the authority up to the first "/", "?" or "#";
		// quoteReplacement keeps any "$" or "\" in the property value literal.
		return (backend == null) ? url : url.replaceFirst("^[^:/?#]+://[^/?#]*", Matcher.quoteReplacement(backend));
	}

	/**
	 * Runs the request and returns the response body as text; the client's connections are shut
	 * down afterwards. The status code is not checked, so error bodies are returned just like
	 * success bodies.
	 */
	private static String execute(DefaultHttpClient client, HttpRequestBase request) throws IOException {
		try {
			HttpResponse httpResponse = client.execute(request);
			return EntityUtils.toString(httpResponse.getEntity());
		} finally {
			// Runs after the body has been read into a string and also when execution throws, so
			// the connections are released in both cases.
			client.getConnectionManager().shutdown();
		}
	}

	public static DefaultHttpClient getNewHttpClient() {
		DefaultHttpClient result = null;
		result = new DefaultHttpClient();
		return result;
	}
}
