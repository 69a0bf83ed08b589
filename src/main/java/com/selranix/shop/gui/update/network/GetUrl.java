/*
 * Performs one HTTP GET, keeping the body as text or flagging a failed connection.
 */
package com.selranix.shop.gui.update.network;

import com.solratia.client.impl.InternetCommon;

import library.CheckSSL;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class GetUrl extends InternetCommon {
	private String url;
	private String result;
	private boolean badInternet = false;

	public GetUrl(String url) {
		this.url = url;
	}

	public void start() {
		HttpGet httpget = new HttpGet(url);
		if (token != null) {
			// The token is sent exactly as set, with no scheme prefix added.
			httpget.setHeader("Authorization", token);
		}
		try (CloseableHttpResponse response = CheckSSL.client().execute(httpget)) {
			// The body is kept whatever the status code; only an exception sets badInternet, and
			// then result stays null.
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			System.out.println("GetUrl " + e.getMessage());
			badInternet = true;
		}
	}

	public String getResult() {
		return result;
	}

	public boolean isBadInternet() {
		return badInternet;
	}
}
