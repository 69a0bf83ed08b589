/*
 * Gson target for a release: its version, a data payload and a lastupdate stamp.
 */
package com.bean;

public class Appversion {
	private String version;
	private String data;
	private String lastupdate;

	public String getVersion() {
		return version;
	}

	public String getData() {
		return data;
	}

	public String getLastupdate() {
		return lastupdate;
	}
}
