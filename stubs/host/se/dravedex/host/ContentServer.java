// Stand-in for the app's content server and push server, which can't be had here: serves the
// files of stubs/content on this machine and takes the push registration POST.
package se.dravedex.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens on a free port of this machine and points the JVM's http.proxyHost/http.proxyPort at
 * itself, loopback included, so that the content server R.string.dravedex_xml_url names and
 * GCMRegistry's push host both reach it, whatever else runs on this machine.
 */
public final class ContentServer {

	public static final Path CONTENT = Paths.get("stubs", "content");

	private static HttpServer sm_server;
	private static final List<Map<String, String>> sm_registrations = new ArrayList<>();

	private ContentServer() {
	}

	public static synchronized void start() throws IOException {
		if (sm_server != null) {
			return;
		}
		sm_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		sm_server.createContext("/", ContentServer::handle);
		sm_server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sm_server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	public static synchronized void stop() {
		if (sm_server != null) {
			sm_server.stop(0);
			sm_server = null;
		}
	}

	/**
	 * The form fields of each push registration taken so far.
	 */
	public static synchronized List<Map<String, String>> registrations() {
		return new ArrayList<>(sm_registrations);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		if ("POST".equals(exchange.getRequestMethod())) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> fields = new HashMap<>();
			for (String pair : body.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
			synchronized (ContentServer.class) {
				sm_registrations.add(fields);
			}
			send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Path file = CONTENT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if (file.startsWith(CONTENT) && Files.isRegularFile(file)) {
			send(exchange, 200, Files.readAllBytes(file));
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
