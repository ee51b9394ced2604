/*
 * Runs as an AsyncTask. doInBackground fetches mUrl on a worker thread and writes the body to a
 * file. onProgressUpdate forwards percentages to the progress listener, and onPostExecute hands
 * the result to the result listener on the main thread. The pContext argument is not kept.
 */
package com.vallavia.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.vallavia.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 下载apk到外部存储的Common.iAPKName，报告下载进度，把保存的文件路径（失败时为null）交给postExecute
public class DownLoadAPK extends AsyncTask<String, Integer, String> {
	private final String mUrl;
	private final RequestTaskInterface mListener;
	private final UpdateProcessInterface mProcessListener;

	public DownLoadAPK(Context pContext, String pUrl, RequestTaskInterface pListener, UpdateProcessInterface pProcessListener) {
		mUrl = pUrl;
		mListener = pListener;
		mProcessListener = pProcessListener;
	}

	@Override
	protected String doInBackground(String... params) {
		// The name comes from Common.iAPKName, so each download overwrites the previous file.
		File file = new File(Environment.getExternalStorageDirectory(), Common.iAPKName);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			// Any status other than 200 returns null before the output file is opened.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// This is -1 when the server sends no length; in that case no progress is ever
			// published.
			long length = connection.getContentLengthLong();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[1024];
				long done = 0;
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					done += n;
					if (length > 0) {
						// Multiplying before dividing keeps precision: 512 bytes of 2048 gives
						// 51200 / 2048 = 25.
						publishProgress((int) (done * 100 / length));
					}
				}
			}
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			// Removes the partial file so a failed download leaves nothing to install.
			file.delete();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mProcessListener.processUpdate(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		mListener.postExecute(result);
	}
}
