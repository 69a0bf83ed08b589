/*
 * Gson target for a server reply holding a result word and a token.
 */
package com.selranix.shop.gui.update.network;

public class JwtResponseModel {
	private String result;
	private String token;

	public String getResult() {
		return result;
	}

	public String getToken() {
		return token;
	}
}
