// Stand-in for the servers that the app calls and that can't be had here: the search web service
// (/NewAPI.asmx and /htmlservice.asmx), its thumbnails (/thumb/<id>.png) and the video site's
// embed pages (/embed/video/<id>; an unknown id's page has no script), all from catalog.tsv.
// It answers by path whatever host is asked: a run points the JVM's http.proxyHost/http.proxyPort at it.
// Alone, from the project's root: java stubs/standin/ServiceStandIn.java (prints its port).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class ServiceStandIn {

	// A path that answers 500 while it is set, so that a test can make a service fail
	public volatile String failing;

	// Rows of id, title, quality heights
	private final List<String[]> catalog = new ArrayList<>();
	private final HttpServer server;

	public ServiceStandIn(Path catalogFile) throws IOException {
		for (String line : Files.readAllLines(catalogFile)) {
			if (!line.startsWith("#") && !line.isBlank()) {
				catalog.add(line.split("\t"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		System.out.println(new ServiceStandIn(Paths.get(args.length > 0 ? args[0] : "stubs/standin/catalog.tsv")).port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String[] video = find(path.substring(path.lastIndexOf('/') + 1).replace(".png", ""));
		try {
			if (path.equals(failing)) {
				send(exchange, 500, "text/plain", "failing");
			} else if (path.equals("/NewAPI.asmx") || path.equals("/htmlservice.asmx")) {
				send(exchange, 200, "text/xml; charset=utf-8", soap(exchange));
			} else if (path.startsWith("/thumb/") && video != null) {
				BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
				int rgb = path.hashCode() & 0xffffff;
				for (int x = 0; x < 64; x++) {
					for (int y = 0; y < 48; y++) {
						image.setRGB(x, y, rgb);
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				send(exchange, 200, "image/png", png.toByteArray());
			} else if (path.startsWith("/embed/video/")) {
				send(exchange, 200, "text/html; charset=utf-8", video != null ? embedPage(video)
						: "<!DOCTYPE html><html><body>This video does not exist.</body></html>");
			} else {
				send(exchange, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	// A .NET-style SOAP reply whose result is a DataSet as JSON text
	private String soap(HttpExchange exchange) throws Exception {
		Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
		String action = exchange.getRequestHeaders().getFirst("SOAPAction").replace("\"", "");
		String method = action.substring(action.lastIndexOf('/') + 1);
		StringBuilder rows = new StringBuilder();
		if (method.equals("DMVideosAndMp3Search")) {
			String text = param(request, "SearchText").toLowerCase(Locale.ROOT);
			for (String[] video : catalog) {
				if (video[1].toLowerCase(Locale.ROOT).contains(text)) {
					row(rows, "ALink", "/video/" + video[0], "AName", video[1],
							"AImg", "http://img.service.example/thumb/" + video[0] + ".png");
				}
			}
		} else if (method.equals("DMVideoListData")) {
			String[] video = find(param(request, "VDUrl").replace("/video/", ""));
			for (String height : video == null ? new String[0] : video[2].split(",")) {
				row(rows, "Quality", height, "Link", link(video[0], height));
			}
		} else {
			throw new IllegalArgumentException("unknown method " + method);
		}
		String json = "{\"NewDataSet\":{\"Table1\":[" + rows + "]}}";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
				+ json.replace("&", "&amp;").replace("<", "&lt;")
				+ "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
	}

	// The embed page: a player script, then a last script with the video's info and its quality links
	private String embedPage(String[] video) {
		StringBuilder qualities = new StringBuilder();
		for (String height : video[2].split(",")) {
			qualities.append(qualities.length() == 0 ? "" : ",").append('"').append(height)
					.append("\":[{\"type\":\"video/mp4\",\"url\":\"").append(link(video[0], height)).append("\"}]");
		}
		return "<!DOCTYPE html><html><head><title>" + video[1] + "</title></head><body>"
				+ "<script>var player = document.body;</script>"
				+ "<script>var info = {\"id\":\"" + video[0] + "\",\"title\":\"" + video[1]
				+ "\",\"qualities\":{" + qualities + "},\"sharing\":{\"id\":\"" + video[0] + "\"}};</script>"
				+ "</body></html>";
	}

	// A catalog video by its id; a slug after an underscore is ignored
	private String[] find(String id) {
		for (String[] video : catalog) {
			if (video[0].equals(id.split("_")[0])) {
				return video;
			}
		}
		return null;
	}

	private static String link(String id, String height) {
		return "http://video.service.example/" + id + "/" + height + ".mp4";
	}

	private static String param(Document request, String name) {
		return request.getElementsByTagName(name).item(0).getTextContent();
	}

	private static void row(StringBuilder rows, String... pairs) {
		rows.append(rows.length() == 0 ? "{" : ",{");
		for (int i = 0; i < pairs.length; i += 2) {
			rows.append(i == 0 ? "\"" : ",\"").append(pairs[i]).append("\":\"").append(pairs[i + 1]).append('"');
		}
		rows.append('}');
	}

	private static void send(HttpExchange exchange, int status, String type, Object body) throws IOException {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
