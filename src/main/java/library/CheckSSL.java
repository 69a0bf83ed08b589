/*
 * Supplies the JVM's default SSL socket factory for Jsoup and a new default Apache HttpClient on
 * each client() call.
 */
package library;

import javax.net.ssl.SSLSocketFactory;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class CheckSSL {
	public static SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

	public static CloseableHttpClient client() {
		return HttpClients.createDefault();
	}
}
