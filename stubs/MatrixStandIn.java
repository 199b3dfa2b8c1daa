/*
 * Stand-in for the requirements server, which can't be had here: a small HTTP server (JDK only)
 * that serves TestRunner's REST exchange under /rest/1 from JSON files in a data folder laid out
 * by path (/rest/1/ is index.json, /rest/1/DEMO/item/XTC-1 is DEMO/item/XTC-1.json). It answers
 * 401 to a wrong user or password and 404 to an unknown path; what a PUT sends is kept in memory,
 * the data files staying as they are, and served on the next GET of that path.
 *
 * Start: java stubs/MatrixStandIn.java stubs/data 8742 demo:demo
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MatrixStandIn {

	public static void main(String[] args) throws IOException {
		start(Paths.get(args[0]), Integer.parseInt(args[1]), args[2]);
		System.out.println("stand-in server on http://localhost:" + args[1] + "/rest/1 serving " + args[0]);
	}

	/**
	 * Starts serving data on localhost:port to the user "user:password"
	 */
	public static HttpServer start(Path data, int port, String userAndPassword) throws IOException {
		String authorization = "Basic "
				+ Base64.getEncoder().encodeToString(userAndPassword.getBytes(StandardCharsets.UTF_8));
		Map<String, byte[]> kept = new ConcurrentHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/rest/1/", exchange -> {
			String path = exchange.getRequestURI().getPath().substring("/rest/1/".length());
			Path file = data.resolve(path.isEmpty() ? "index.json" : path + ".json");
			byte[] body = new byte[0];
			int code = 200;
			if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				code = 401;
			} else if (!kept.containsKey(path) && !Files.isRegularFile(file)) {
				code = 404;
			} else if (exchange.getRequestMethod().equals("PUT")) {
				kept.put(path, exchange.getRequestBody().readAllBytes());
			} else {
				body = kept.containsKey(path) ? kept.get(path) : Files.readAllBytes(file);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
