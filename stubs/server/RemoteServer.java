// Stand-in for the remote update and licence server, which can't be had here: serves a release folder for real
// (github/ and setup/ files, computed file lists and version answers); as a licence server it always refuses.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.codec.digest.DigestUtils;

public class RemoteServer {
	private static Gson gson = new Gson();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8090), 0);
		server.createContext("/", handler(new File(args.length > 1 ? args[1] : "release")));
		server.start();
	}

	public static HttpHandler handler(File folder) {
		return exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File(folder, path);
			int code = 200;
			String text = null;
			byte[] body = new byte[0];
			if (path.equals("/checkcrack")) {
				text = "{\"result\":\"cracked\"}";
			} else if (path.startsWith("/checkactive/")) {
				text = "false";
			} else if (path.startsWith("/downloadactive/") || path.startsWith("/refundactive/")) {
				code = 403;
			} else if (path.equals("/report")) {
				text = "ok";
			} else if (path.equals("/checknewversion")) {
				text = newVersion(new File(folder, "github"));
			} else if (path.startsWith("/setup/") && path.endsWith("/fileinfo.json")) {
				text = gson.toJson(list(file.getParentFile(), null));
			} else if (file.isFile() && !path.contains("..")) {
				body = Files.readAllBytes(file.toPath());
			} else {
				code = 404;
			}
			if (text != null) {
				body = text.getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		};
	}

	private static String newVersion(File github) throws IOException {
		File[] versions = github.listFiles(f -> f.isDirectory() && Character.isDigit(f.getName().charAt(0)));
		if (versions == null || versions.length == 0) {
			return "newest";
		}
		File newest = Collections.max(Arrays.asList(versions), Comparator.comparingLong(File::lastModified));
		String version = newest.getName();
		return gson.toJson(Map.of("version", version, "data", gson.toJson(list(newest, version)), "lastupdate", "" + newest.lastModified()));
	}

	private static List<Map<String, Object>> list(File folder, String version) throws IOException {
		List<Map<String, Object>> list = new ArrayList<>();
		try (Stream<Path> files = Files.walk(folder.toPath())) {
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				String name = folder.toPath().relativize(p).toString().replace('\\', '/');
				String sum = DigestUtils.md5Hex(Files.readAllBytes(p));
				long size = Files.size(p);
				list.add(version == null ? Map.of("file", name, "sum", sum, "length", size)
						: Map.of("id", list.size() + 1, "version", version, "name", name, "appLocation", "", "checksum", sum, "size", size));
			}
		}
		return list;
	}
}
