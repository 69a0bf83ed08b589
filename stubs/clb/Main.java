// Stand-in for the shop application clb.jar, another program: holds port 8080 until it is ended.
package clb;

import java.net.ServerSocket;

public class Main {
	public static void main(String[] args) throws Exception {
		try (ServerSocket socket = new ServerSocket(8080)) {
			System.out.println("clb holds 8080");
			Thread.sleep(Long.MAX_VALUE);
		}
	}
}
