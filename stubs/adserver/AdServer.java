// Stand-in for the ad server that ApiClient posts to (ad services are not rebuilt here): it answers
// every POST with the ads of its data file (ads.tsv) in the binary record form that
// RingtoneRecord.parseRecords reads, and serves the image files of images/ by GET.
// Run from the project root: java stubs/adserver/AdServer.java [port] [data dir]
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Every request goes to one handler: a POST takes adId from its body and count from its query, and
 * writes the matching rows of ads.tsv as a header of 1,0,0 and a short ad count, then per ad a tag
 * byte, short length and value for each column, closed by -1,0,0. Any other method serves the
 * URL's last path segment from images/, or answers 404 with no body.
 */
public class AdServer {

	// Columns of ads.tsv and the record tag each is sent under; id and size go as 4-byte ints,
	// and image (tag 25, imageUrl) as the URL this server serves it at.
	static final Map<String, Integer> TAGS = Map.of("title", 0, "source", 2, "id", 3,
			"packageName", 4, "size", 5, "version", 6, "genre", 14, "image", 25);

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port, new File(args.length > 1 ? args[1] : "stubs"));
		System.out.println("ad server on port " + port);
	}

	public static HttpServer start(int port, File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			if ("POST".equals(exchange.getRequestMethod())) {
				send(exchange, 200, encode(exchange, dir));
			} else {
				File image = new File(new File(dir, "images"),
						new File(exchange.getRequestURI().getPath()).getName());
				if (image.isFile()) {
					send(exchange, 200, Files.readAllBytes(image.toPath()));
				} else {
					send(exchange, 404, new byte[0]);
				}
			}
		});
		server.start();
		return server;
	}

	static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		exchange.close();
	}

	static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv[0].equals(name) && kv.length == 2) {
					return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
				}
			}
		}
		return "";
	}

	/**
	 * The ads whose id is the request's adId (all when it is empty), at most ?count=N of them.
	 */
	static byte[] encode(HttpExchange exchange, File dir) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String adId = param(body, "adId");
		String count = param(exchange.getRequestURI().getRawQuery(), "count");
		int limit = count.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(count);
		String imageBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";

		List<String> lines = Files.readAllLines(new File(dir, "ads.tsv").toPath());
		String[] columns = lines.get(0).split("\t");
		int idColumn = Arrays.asList(columns).indexOf("id");
		List<String[]> ads = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			String[] values = line.split("\t");
			if (ads.size() < limit && (adId.isEmpty() || adId.equals(values[idColumn]))) {
				ads.add(values);
			}
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { 1, 0, 0 });
		out.writeShort(ads.size());
		for (String[] values : ads) {
			for (int i = 0; i < columns.length; i++) {
				int tag = TAGS.get(columns[i]);
				byte[] value = tag == 3 || tag == 5
						? ByteBuffer.allocate(4).putInt(Integer.parseInt(values[i])).array()
						: (tag == 25 ? imageBase + values[i] : values[i]).getBytes(StandardCharsets.UTF_8);
				out.writeByte(tag);
				out.writeShort(value.length);
				out.write(value);
			}
			out.write(new byte[] { -1, 0, 0 });
		}
		return bytes.toByteArray();
	}
}
