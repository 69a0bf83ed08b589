/*
 * Fetches Java runtime files from the server's /setup/java/, accepting only paths under java/.
 */
package com.selranix.shop.gui.update.github;

import datetime.CBData;

public class JavaDepenecies extends CuulongbaoDepenecies {
	public JavaDepenecies() {
		url = CBData.server + "/setup/java/";
	}

	@Override
	protected boolean accept(String file) {
		return file.startsWith("java/");
	}
}
