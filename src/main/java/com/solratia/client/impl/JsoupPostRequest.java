/*
 * Sends a form POST through Jsoup on a worker thread while the caller polls once a second for the
 * parsed reply. The result is null if nothing arrives within the timeout or the request fails.
 * status reports 0 after success, 1 after an exception, and -1 if neither has happened yet.
 */
package com.solratia.client.impl;

import java.util.Map;

import library.CheckSSL;
import library.LogV2;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class JsoupPostRequest extends InternetCommon{
	
	/**
	 * Milliseconds; it also sets the polling count, so 120000 gives up to 120 one-second checks.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	private volatile Document doc;
	private volatile int state=-1;
	private int timeout=120*1000;
	private int id;
	public Document post(String url, String useragent, Map<String, String> postData) {
		// Cleared so an earlier reply is never returned for this call.
		doc = null;
		new Thread(() -> {
			try {
				Connection connection = null;
				if (useragent != null) {
					connection = Jsoup.connect(url).userAgent(useragent).ignoreContentType(true).ignoreHttpErrors(true).sslSocketFactory(CheckSSL.sslSocketFactory).followRedirects(true).timeout(timeout).header("Accept-Charset", "UTF-8").data(postData);
				} else {
					connection = Jsoup.connect(url).ignoreContentType(true).followRedirects(true).ignoreHttpErrors(true).sslSocketFactory(CheckSSL.sslSocketFactory).timeout(timeout).header("Accept-Charset", "UTF-8").data(postData);
				}
				connection.method(Connection.Method.POST);
				
				// token comes from InternetCommon and is sent as the raw Authorization header
				// value.
				if(token!=null) {
					System.out.println("Authorization header set");
					connection.header("Authorization", token);
				}
				
				LogV2.append("log/post.txt", "JsoupPostRequest post " + url + " " + postData.toString() + " auth :"+(token != null));
				System.out.println("JsoupPostRequest post " + url + " " + postData.toString() + " auth :"+(token != null));
				Connection.Response rp = connection.execute();
				int code = rp.statusCode();
				LogV2.append("log/post.txt", "JsoupPostRequest post " + url + " code=" + code);
				LogV2.append("log/post.txt", "JsoupPostRequest post " + url + " body=" + rp.body());
				// HTTP errors are ignored above, so an error page still yields a Document here.
				doc = Jsoup.parse(rp.body());
				System.out.println("JsoupPostRequest doc.text() "+doc.text());
				LogV2.append("log/post.txt", "JsoupPostRequest doc.text() "+doc.text());
				state = 0;
			} catch (Exception e) {
				LogV2.append("log/post.txt", "JsoupPostRequest post " + url + " " + e.getMessage());
				state = 1;
			}
		}).start();
		// A failed request leaves doc null, so the caller waits out the full timeout. The worker
		// may keep running after this method returns.
		for (int i = 0; i<timeout/1000; i++) {
			if (doc == null) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else {
				break;
			}
		}
		return doc;
	}
	
	public int status() {
		return state;
	}
	
	
}
