/*
 * Fetches a URL with Jsoup and parses the reply into a Document.
 */
package com.solratia.client.impl;

import java.io.IOException;

import library.CheckSSL;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class JsoupRequest {
	public Document get(String url, String useragent) throws IOException {
		// Error statuses and non-HTML bodies are still returned, redirects are followed, and the
		// timeout is 120 seconds.
		Connection connection = Jsoup.connect(url).ignoreContentType(true).followRedirects(true).ignoreHttpErrors(true).sslSocketFactory(CheckSSL.sslSocketFactory).timeout(120 * 1000).header("Accept-Charset", "UTF-8");
		// A null user agent keeps Jsoup's default.
		if (useragent != null) {
			connection.userAgent(useragent);
		}
		return connection.get();
	}
}
