/*
 * Starts the H2 web console on port 8082 at construction; stop shuts it down.
 */
package miniserver;

import java.sql.SQLException;

import org.h2.tools.Server;

public class AppServer {
	private Server server;

	public AppServer() {
		try {
			server = Server.createWebServer("-webPort", "8082");
			server.start();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		server.stop();
	}
}
