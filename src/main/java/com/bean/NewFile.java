/*
 * Gson-filled entry for one release file: its version, name, target folder, checksum and size,
 * read-only once parsed.
 */
package com.bean;

public class NewFile {
	private int id;
	private String version;
	private String name;
	private String appLocation;
	private String checksum;
	private long size;

	public int getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}

	public String getAppLocation() {
		return appLocation;
	}

	public String getChecksum() {
		return checksum;
	}

	public long getSize() {
		return size;
	}
}
