/*
 * Sends one HTTP request on an AsyncTask worker thread and returns the whole reply body as a UTF-8
 * string to the listener on the main thread. The url, body and method are fixed at construction,
 * and the arguments passed to execute are ignored. Timeouts are 10 s to connect and 20 s per read.
 */
package com.vallavia.http;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// 联网请求：把params作为请求体发送到url，把返回的文本（失败时为null）交给postExecute
public class RequestTask extends AsyncTask<String, Integer, String> {
	private final String mUrl;
	private final String mParams;
	private final String mMethod;
	private final RequestTaskInterface mListener;

	public RequestTask(Context pContext, String pUrl, String pParams, String pMethod, RequestTaskInterface pListener) {
		mUrl = pUrl;
		mParams = pParams;
		mMethod = pMethod;
		mListener = pListener;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setRequestMethod(mMethod);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			// A body is written only for non-empty params, encoded as UTF-8.
			if (mParams != null && mParams.length() > 0) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(mParams.getBytes(StandardCharsets.UTF_8));
				}
			}
			// Non-200 replies return null, just like network failures, so a listener can't tell
			// the two apart.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					result.write(buffer, 0, n);
				}
			}
			// The bytes are collected first and decoded once, so a multi-byte UTF-8 character that
			// is split across two reads stays whole.
			return result.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		mListener.postExecute(result);
	}
}
