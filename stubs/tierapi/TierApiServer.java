// Stand-in for the tier API: serves the JSON file named on the command line at GET /api/players
// on a loopback port, reading the file again on each request. A missing file answers 404.
package tierapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class TierApiServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/api/players");
	}

	public static HttpServer start(Path file, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/players", exchange -> {
			boolean found = Files.isRegularFile(file);
			byte[] body = found ? Files.readAllBytes(file) : "{}".getBytes();
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		server.start();
		return server;
	}
}
