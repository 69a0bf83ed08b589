/*
 * Holds the server base URL from the server system property or localhost:8090, building endpoint
 * URLs from it on each call.
 */
package datetime;

public class CBData {
	public static String server = System.getProperty("server", "http://localhost:8090");

	public static String checkcrack() {
		return server + "/checkcrack";
	}

	public static String checkactive() {
		return server + "/checkactive";
	}
}
