/*
 * Base for requests that carry a token; GetUrl sends it as Authorization.
 */
package com.solratia.client.impl;

public class InternetCommon {
	protected String token;

	public void setToken(String token) {
		this.token = token;
	}
}
