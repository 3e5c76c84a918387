// Stand-in for the video platforms' API servers, which can't be reached from here; not part of the library.
// Run it as the JVM's HTTP proxy: java stubs/PlatformServer.java PORT DIR (PORT 0 picks a free one).
// It prints the port, then answers GET http://<host><path>[?<query>] with the file
// DIR/<host><path>[?<query>], or 404 where there is none.
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PlatformServer {
	public static void main(String[] args) throws Exception {
		Path dir = Paths.get(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
			Path file = dir.resolve(uri.getHost() + uri.getRawPath() + query);
			if (Files.isRegularFile(file)) {
				byte[] body = Files.readAllBytes(file);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println(server.getAddress().getPort());
	}
}
