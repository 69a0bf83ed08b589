/*
 * Fetches a URL's body into memory on a background thread while the calling thread waits up to
 * timeout seconds, checking once per second. The worker sets code, bytes and finish, and the
 * caller stops waiting as soon as it sees finish set. After the last second, the caller closes the
 * response and stops the worker. Because start blocks, the getters hold their results once it
 * returns, and message ends as either a finish note or "bad internet".
 */
package com.selranix.shop.gui.update.network;

import com.solratia.client.impl.InternetCommon;

import library.CheckSSL;
import library.LogV2;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public class DownloadData extends InternetCommon {

	/**
	 * The worker writes this field and the caller reads it, so volatile makes the worker's writes
	 * visible to the caller.
	 */
	private volatile byte[] bytes;
	private int timeout;
	private volatile int code;
	/**
	 * Set only after a 200 response body has been fully read, so a non-200 reply leaves it false
	 * and the caller waits out the full timeout.
	 */
	private volatile boolean finish = false;
	private String message = "";
	private CloseableHttpResponse response;
	private Thread t;

	public DownloadData(int timeout) {
		this.timeout = timeout;
	}

	public void start(final String urlDownload) {
		System.out.println("DownloadData start");
		t = new Thread(() -> {
			try {
				CloseableHttpClient httpclient = CheckSSL.client();
				HttpGet httpget = new HttpGet(urlDownload);
				// token comes from InternetCommon, and when it is set it is sent as the
				// Authorization header.
				if (token != null) {
					System.out.println("DownloadData Authorization set");
					httpget.setHeader("Authorization", token);
				}
				response = httpclient.execute(httpget);
				System.out.println("response.returnResponse();");

				code = response.getStatusLine().getStatusCode();
				LogV2.append("log/log.txt",
						urlDownload + " - DownloadData.this.code :" + code);
				if (code == 200) {
					System.out.println("DownloadData download bytes");
					bytes = EntityUtils.toByteArray(response.getEntity());
					int length = bytes.length;
					LogV2.append("log/log.txt", urlDownload + " - length :" + length);
					System.out.println("DownloadData download bytes.length=" + length);
					finish = true;
					message = "finish";
				}
				httpclient.close();
			} catch (Exception ioexc) {
				System.out.println("ioexc " + ioexc.getMessage());
				message = "bad internet";
			}
		});
		t.start();
		LogV2.append("log/log.txt", urlDownload + " - " + this.timeout);
		// Poll once a second; on the last second close the response and stop the download thread
		for (int i = 0; i < this.timeout; i++) {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Checked after each sleep, so a download that finishes in 0.3 s returns after about 1
			// s with "download finish after 0".
			if (this.finish) {
				this.message = "download finish after " + i;
				break;
			}
			// With a timeout of 120 this runs when i is 119, about 120 s in. The close runs on its
			// own thread so a blocking close does not hold up the loop.
			if (i == this.timeout - 1) {
				new Thread(()->{
					try {
						response.close();
					} catch (Exception ex) {
					}
				}).start();
				try {
					t.stop();
				} catch (Exception e) {
				}
			}
			// Logs progress when i is 0, 10, 20 and so on.
			if (i % 10 == 0) {
				String s = "download " + i + "s";
				System.out.println(s);
				LogV2.append("log/log.txt", s);
			}
		}
		// Covers non-200 codes, exceptions and timeouts alike.
		if (!this.finish) {
			this.message = "bad internet";
		}
	}

	public byte[] getBytes() {
		return this.bytes;
	}

	public int getCode() {
		return this.code;
	}

	public boolean isFinish() {
		return this.finish;
	}

	public String getMessage() {
		return this.message;
	}

}
