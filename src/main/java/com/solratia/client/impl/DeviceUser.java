/*
 * Returns the OS name, version and architecture joined by single spaces.
 */
package com.solratia.client.impl;

public class DeviceUser {
	public static String getInfo() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch");
	}
}
