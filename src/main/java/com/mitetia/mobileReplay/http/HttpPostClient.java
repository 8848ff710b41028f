/*
 * Serialises a payload to JSON with a shared Gson instance and POSTs it through the base class's
 * HTTP client, reporting the result through the callback. Overloads without a gzip flag pass
 * false. Object calls funnel into executeJson, which sends the request, discards the response body
 * and maps the status code or exception onto onSuccess or onFailure.
 */
package com.mitetia.mobileReplay.http;

import android.util.Log;

import com.mitetia.mobileReplay.util.LogUtil;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;

public class HttpPostClient extends AbstractRestServiceClient {
	
	private static Gson gson = new Gson();
		
	@Override
	public void execute(String url, Object object, Callback callback, String contentType) {
		execute(url, object, callback, contentType, false);
	}

	@Override
	public void execute(String url, Object object, Callback callback,
			String contentType, boolean gzip) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String jsonObj = gson.toJson(object);
		if (jsonObj == null) {
			Log.e("FORESEE_CAPTURE", String.format("%s: Error serialising object: %s", "HTTPPostClient", object.toString()));
			callback.onFailure(false);
		}
		executeJson(url, jsonObj, callback, contentType, gzip);
		
	}
	@Override
	public void executeJson(String url, String json, Callback callback,
			String contentType, boolean gzip) {
		HttpClient httpClient = this.getHttpClient();

		LogUtil.d("Http request to %s", url);
		HttpPost httpPost = new HttpPost(url);

		// The base class sets the body, content type and optional compression before the request
		// is sent.
		this.prepareBody(httpPost, json, contentType, gzip);

		// Now make the call
		try {
			HttpResponse result = null;
			result = httpClient.execute(httpPost);
			int code = result.getStatusLine().getStatusCode();
			// Consuming the entity releases the underlying connection; the response body itself is
			// never read.
			if (result.getEntity() != null) {
				result.getEntity().consumeContent();
			}

			// Only 200, 201, 202 and 204 count as success; a 404, for example, goes to
			// onFailure(false).
			switch (code) {
			case HttpStatus.SC_OK:
			case HttpStatus.SC_CREATED:
			case HttpStatus.SC_ACCEPTED:
			case HttpStatus.SC_NO_CONTENT:
				callback.onSuccess();
				break;
			default:
				Log.e("FORESEE_CAPTURE", String.format("Service call returned code: %d", code));
				callback.onFailure(false);
				break;
			}
			LogUtil.d("Http response: %d", code);

		} catch (Exception ex) {
			// This is an exact class match, so only a plain HttpHostConnectException reports true;
			// subclasses and all other exceptions are logged and report false.
			if(ex.getClass().equals(HttpHostConnectException.class)) {
				callback.onFailure(true);
			} else {
				Log.e("FORESEE_CAPTURE", ex.getMessage(), ex);
				callback.onFailure(false);
			}
		}
	}

	@Override
	public void executeJson(String url, String json, Callback callback,
			String contentType) {
	    executeJson(url, json, callback, contentType, false);
	}
}
