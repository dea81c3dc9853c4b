/*
 * Stand-in for the cinema platform that the service calls over HTTP (settings shedule_url, sign_key_url
 * and cinema_goods_url), which can't be had here. It answers the platform's look-ups from a data file:
 * plans (shows), channels, cinemas with their halls, and goods. An id that the file lacks gets the
 * platform's "not found" answer. Run: java cinemaplatform.CinemaPlatformStub DATA_FILE PORT
 */
package cinemaplatform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CinemaPlatformStub {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final JsonNode data;

	private CinemaPlatformStub(JsonNode data) {
		this.data = data;
	}

	/** Starts the stand-in on port (0 for a free one) with the records of the JSON text data. */
	public static HttpServer start(int port, String data) throws IOException {
		CinemaPlatformStub stub = new CinemaPlatformStub(MAPPER.readTree(data));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/shedule", ex -> stub.answer(ex, stub.shedule(form(ex))));
		server.createContext("/api", ex -> stub.answer(ex, stub.api(form(ex))));
		server.createContext("/goods", ex -> stub.answer(ex, stub.goods(form(ex))));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		String data = new String(java.nio.file.Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8);
		HttpServer server = start(Integer.parseInt(args[1]), data);
		System.out.println("cinema platform stand-in on port " + server.getAddress().getPort());
	}

	/** The show of planId, or null (an empty answer) when the plan is unknown. */
	private JsonNode shedule(Map<String, String> form) {
		JsonNode plan = find("plans", "planId", form.get("planId"));
		return plan == null ? null : ok(plan);
	}

	private JsonNode api(Map<String, String> form) {
		String method = String.valueOf(form.get("method"));
		if ("getchannelbyid".equals(method)) {
			JsonNode channel = find("channels", "id", form.get("channelid"));
			return channel == null ? error("channel not found") : ok(channel);
		}
		JsonNode cinema = find("cinemas", "cinemaId", form.get("cinemaId"));
		if ("getCinemaDetailbyId".equals(method)) {
			return cinema == null ? error("cinema not found") : ok(cinema);
		}
		if ("gethallsbycinemaid".equals(method)) {
			return cinema == null ? error("cinema not found") : ok(cinema.get("halls"));
		}
		return error("unknown method " + method);
	}

	private JsonNode goods(Map<String, String> form) {
		for (JsonNode goods : data.path("goods")) {
			if (goods.path("cinemaId").asText().equals(form.get("cinemaId"))
					&& goods.path("goodsId").asText().equals(form.get("goodsid"))) {
				return ok(goods);
			}
		}
		return error("goods not found");
	}

	private JsonNode find(String list, String key, String id) {
		for (JsonNode record : data.path(list)) {
			if (record.path(key).asText().equals(id)) {
				return record;
			}
		}
		return null;
	}

	private static JsonNode ok(JsonNode payload) {
		ObjectNode answer = MAPPER.createObjectNode().put("errCode", 0).put("errMsg", "ok");
		answer.set("data", payload);
		return answer;
	}

	private static JsonNode error(String message) {
		return MAPPER.createObjectNode().put("errCode", 1).put("errMsg", message);
	}

	private void answer(HttpExchange ex, JsonNode answer) throws IOException {
		byte[] body = answer == null ? new byte[0] : MAPPER.writeValueAsBytes(answer);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		try (InputStream in = ex.getRequestBody()) {
			String body = new String(readAll(in), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
