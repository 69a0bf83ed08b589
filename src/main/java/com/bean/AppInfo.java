/*
 * Holds the application descriptor that UpdaterData reads from appinfo.txt with Gson, which fills
 * the private fields by name without needing setters. Only lastupdate has a setter, the one value
 * that can be changed after loading.
 */
package com.bean;

public class AppInfo {
	private String checkNewVersion;
	private String download;
	private String report;
	private String checkActive;
	private String downloadActive;
	private String refundActive;
	private String lastupdate;

	public String getCheckNewVersion() {
		return checkNewVersion;
	}

	public String getDownload() {
		return download;
	}

	public String getReport() {
		return report;
	}

	public String getCheckActive() {
		return checkActive;
	}

	public String getDownloadActive() {
		return downloadActive;
	}

	public String getRefundActive() {
		return refundActive;
	}

	public String getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(String lastupdate) {
		this.lastupdate = lastupdate;
	}
}
