// Stand-in for the rennetec ad server, which cannot be had: it answers the order request with an order file,
// the ad request with an ad file (both read anew for each request) and prints each click it is told of.
// Start: java -cp target/classes adserver.AdServer <port> <order file> <ad file>
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class AdServer {

	private final HttpServer server;

	public AdServer(int port, final Path orderFile, final Path adFile, final PrintStream log) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			if (path.endsWith("/adclick")) {
				log.println("click id=" + query.get("id") + " p=" + query.get("p"));
				answer(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/ads")) {
				answer(exchange, 200, Files.readAllBytes("o".equals(query.get("a")) ? orderFile : adFile));
			} else {
				answer(exchange, 404, new byte[0]);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> values = new HashMap<>();
		if (rawQuery == null) return values;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	public static void main(String[] args) throws IOException {
		AdServer server = new AdServer(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]), System.out);
		System.out.println("ad server on http://127.0.0.1:" + server.getPort() + "/cbb");
	}
}
