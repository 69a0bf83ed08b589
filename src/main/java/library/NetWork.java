/*
 * Checks whether the server is reachable and launches shell commands without waiting for them.
 */
package library;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import datetime.CBData;

public class NetWork {
	public static boolean ping() {
		try (Socket socket = new Socket()) {
			URL url = new URL(CBData.server);
			// Uses the URL's port or the scheme default, so http without a port gives 80;
			// connecting within 3 seconds counts as reachable.
			socket.connect(new InetSocketAddress(url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort()), 3000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void start(String command) {
		boolean windows = System.getProperty("os.name").startsWith("Windows");
		try {
			new ProcessBuilder(windows ? "cmd" : "sh", windows ? "/c" : "-c", command).inheritIO().start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
