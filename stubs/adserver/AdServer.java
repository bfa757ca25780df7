/*
 * Stand-in for the ad server that the SDK in com.lannemex.me.ads talks to (gw.ads.example: /reqad
 * for ads, /clkad for reports). It is not that service: a small HTTP server on a loopback port that
 * knows one app id and goes round a short list of ads, one of each form the SDK draws. The SDK's
 * fixed host reaches it through the JVM's http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 *
 * Usage: AdServer <port> <app id> [main class [args...]] - the optional main class is started in
 * the same JVM once the server listens (the README starts MicroEmulator's window this way).
 */
package adserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

public class AdServer {

	private static final String IMAGE_URL = "http://gw.ads.example/ad.png";

	// aid, text, url, img, type: text only, image with text, image only
	private static final String[][] ADS = {
			{ "101", "文字广告：这一条只有文字，比广告栏更宽，所以会慢慢向左滚动。", "http://www.ads.example/101", "", "1" },
			{ "102", "图文广告", "http://www.ads.example/102", IMAGE_URL, "1" },
			{ "103", "", "http://www.ads.example/103", IMAGE_URL, "2" } };

	private final HttpServer server;
	private final String appId;
	private final byte[] image;
	private int next;

	/** Each request as "path?query", in the order they came. */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	public AdServer(int port, String appId) throws IOException {
		this.appId = appId;
		this.image = placeholderPng();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/reqad", this::ad);
		server.createContext("/clkad", this::report);
		server.createContext("/ad.png", exchange -> send(exchange, "image/png", image));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void ad(HttpExchange exchange) throws IOException {
		Map<String, String> query = log(exchange);
		JSONObject answer = new JSONObject();
		if (!appId.equals(query.get("aid"))) {
			answer.put("result", new JSONObject().put("code", -1).put("msg", "unknown app id"));
		} else {
			String[] ad = ADS[next++ % ADS.length];
			answer.put("result", new JSONObject().put("code", 0).put("msg", "ok"));
			answer.put("data", new JSONObject().put("aid", ad[0]).put("text", ad[1]).put("url", ad[2])
					.put("img", ad[3]).put("sd", "sd" + ad[0]).put("type", Integer.parseInt(ad[4])));
		}
		send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void report(HttpExchange exchange) throws IOException {
		Map<String, String> query = log(exchange);
		System.out.println("clkad adid=" + query.get("adid") + " ct=" + query.get("ct") + " sd=" + query.get("sd"));
		JSONObject answer = new JSONObject().put("result", new JSONObject().put("code", 0).put("msg", "ok"));
		send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private Map<String, String> log(HttpExchange exchange) {
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(exchange.getRequestURI().getPath() + "?" + query);
		Map<String, String> params = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				params.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] placeholderPng() throws IOException {
		BufferedImage blank = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		blank.getGraphics().fillRect(0, 0, 40, 40);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(blank, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		AdServer server = new AdServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("ad server stand-in on 127.0.0.1:" + server.getPort() + " for app id " + args[1]);
		if (args.length > 2) {
			Class.forName(args[2]).getMethod("main", String[].class)
					.invoke(null, (Object) Arrays.copyOfRange(args, 3, args.length));
		}
	}
}
