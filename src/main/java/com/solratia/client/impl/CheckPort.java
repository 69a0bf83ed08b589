/*
 * Reports whether a TCP port is free by binding to it and closing at once.
 */
package com.solratia.client.impl;

import java.io.IOException;
import java.net.ServerSocket;

public class CheckPort {
	public static boolean available(int port) {
		try (ServerSocket socket = new ServerSocket(port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
