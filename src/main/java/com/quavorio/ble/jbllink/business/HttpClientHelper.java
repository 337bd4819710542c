/*
 * Builds a new Apache HttpClient on each call, with connect and socket read timeouts of 6000 ms
 * taken from the two static fields. Changing those fields affects only clients built afterwards.
 */
package com.quavorio.ble.jbllink.business;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientHelper {
	static int readTimeout = 6000;
	static int connectionTimeout = 6000;

	public static HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
		HttpClient client = new DefaultHttpClient(httpParams);

		return client;
	}
}
