/*
 * Stand-in: the maker's web-service server can't be had here, so this JDK HttpServer plays it for
 * the launcher and the tests. It answers from stubs/host/resources/server-data.json.
 */
package cn.cyrenia.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** 服务器替身：SOAP 接口 version/appList/infoReleaseDetail（路径以 .ws 结尾），信息发布的 multipart 提交，/files/ 下的文件。 */
public class WebServiceServer {
	/** 一次 multipart 提交：字段、文件（部件名 -> 内容）、分配的 infoReleaseId（被拒时为 null）。 */
	public static final class Submit {
		public final Map<String, String> fields = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		public volatile String infoReleaseId;
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final JsonObject DATA;
	/** /files/ 下的文件：路径 -> 内容。 */
	private static final Map<String, byte[]> FILES = new LinkedHashMap<>();
	/** 测试钩子：version 回答的版本号（初值取自数据）。 */
	public static volatile int verCode;
	/** 测试钩子：为 true 时所有 POST 回答 HTTP 500。 */
	public static volatile boolean fail;
	/** 测试钩子：为 true 时 SOAP 回答的 return 为空。 */
	public static volatile boolean empty;
	/** 测试钩子：最近收到的 multipart 提交（被拒的也记录）。 */
	public static volatile Submit lastSubmit;
	private static final AtomicInteger NEXT_ID = new AtomicInteger(41);
	private static WebServiceServer running;

	static {
		String text;
		try (InputStream in = WebServiceServer.class.getResourceAsStream("/server-data.json")) {
			text = new String(in.readAllBytes(), UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		DATA = JsonParser.parseString(text).getAsJsonObject();
		verCode = DATA.getAsJsonObject("version").get("verCode").getAsInt();
		for (Map.Entry<String, JsonElement> f : DATA.getAsJsonObject("files").entrySet()) {
			FILES.put(f.getKey(), f.getValue().getAsString().getBytes(UTF_8));
		}
		for (Map.Entry<String, JsonElement> user : DATA.getAsJsonObject("apps").entrySet()) {
			for (JsonElement a : user.getValue().getAsJsonArray()) {
				JsonObject app = a.getAsJsonObject();
				String id = app.get("id").getAsString();
				FILES.put(id + "/icon.png", png(app.get("name").getAsString()));
				for (Map.Entry<String, JsonElement> f : app.getAsJsonObject("files").entrySet()) {
					FILES.put(id + "/" + f.getKey(), f.getValue().getAsString().getBytes(UTF_8));
				}
			}
		}
		Matcher m = Pattern.compile("\\$\\{base}/files/([^\"]+\\.png)").matcher(text);
		while (m.find()) {
			FILES.put(m.group(1), png(m.group(1)));
		}
	}

	/** 本服务器的基址，如 http://127.0.0.1:18080 */
	public final String base;
	private final HttpServer http;

	private WebServiceServer(URI uri) throws IOException {
		int port = uri.getPort() < 0 ? 80 : uri.getPort();
		base = uri.getScheme() + "://" + uri.getHost() + ":" + port;
		http = HttpServer.create(new InetSocketAddress(uri.getHost(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** 在 System 属性 "cyrenia.server"（默认 http://127.0.0.1:18080）的地址启动；已在运行时返回运行中的那个。 */
	public static synchronized WebServiceServer start() {
		if (running == null) {
			try {
				running = new WebServiceServer(URI.create(System.getProperty("cyrenia.server", "http://127.0.0.1:18080")));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	/** 停止运行中的服务器（没有时什么也不做）。 */
	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running = null;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				String path = ex.getRequestURI().getPath();
				byte[] b = path.startsWith("/files/") ? FILES.get(path.substring(7)) : null;
				if (b == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".html")
							? "text/html; charset=utf-8" : "application/octet-stream", b);
				}
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (fail) {
				send(ex, 500, "text/plain", new byte[0]);
			} else if (type.startsWith("multipart/form-data")) {
				send(ex, 200, "text/plain; charset=utf-8", submit(type, body).getBytes(UTF_8));
			} else if (!ex.getRequestURI().getPath().endsWith(".ws")) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				soap(ex, new String(body, UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex, String xml) throws IOException {
		Matcher m = Pattern.compile("Body[^>]*>\\s*<(?:([\\w.-]+):)?([\\w.-]+)([^>]*)>").matcher(xml);
		Matcher j = Pattern.compile("<(?:[\\w.-]+:)?json\\b[^>]*>(.*?)</", Pattern.DOTALL).matcher(xml);
		if (!m.find()) {
			send(ex, 500, "text/plain", new byte[0]);
			return;
		}
		String method = m.group(2);
		Matcher n = Pattern.compile("xmlns" + (m.group(1) == null ? "" : ":" + m.group(1)) + "=\"([^\"]*)\"").matcher(m.group(3));
		String ns = n.find() ? n.group(1) : "";
		String json = j.find() ? unescape(j.group(1).trim()) : "";
		JsonObject p = json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
		JsonObject r;
		if ("version".equals(method)) {
			r = new JsonObject();
			r.addProperty("retFlag", 1);
			r.addProperty("verCode", verCode);
			r.add("verUrl", DATA.getAsJsonObject("version").get("verUrl"));
		} else if ("appList".equals(method)) {
			r = appList(str(p, "userId"), str(p, "userName"), num(p, "currPage", 1), num(p, "pageSize", 20));
		} else if ("infoReleaseDetail".equals(method)) {
			r = new JsonObject();
			JsonElement t = DATA.getAsJsonObject("templates").get(str(p, "categoryId") + "_" + str(p, "categorySubId"));
			r.addProperty("retFlag", t == null ? 0 : 1);
			if (t == null) {
				r.addProperty("msg", "没有该分类的发布模板");
			} else {
				for (Map.Entry<String, JsonElement> e : t.getAsJsonObject().entrySet()) {
					r.add(e.getKey(), e.getValue());
				}
			}
		} else {
			send(ex, 500, "text/plain", new byte[0]);
			return;
		}
		String out = empty ? "" : GSON.toJson(r).replace("${base}", base).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><m:"
				+ method + "Response xmlns:m=\"" + ns + "\"><return>" + out + "</return></m:" + method
				+ "Response></soap:Body></soap:Envelope>").getBytes(UTF_8));
	}

	private JsonObject appList(String userId, String userName, int page, int size) {
		JsonArray items = new JsonArray();
		JsonElement apps = DATA.getAsJsonObject("apps").get(userId);
		int i = 0;
		for (JsonElement a : apps == null ? new JsonArray() : apps.getAsJsonArray()) {
			JsonObject app = a.getAsJsonObject();
			String id = app.get("id").getAsString(), name = app.get("name").getAsString();
			if (!name.contains(userName) || i++ < (Math.max(page, 1) - 1) * size || items.size() >= size) {
				continue;
			}
			JsonObject vo = new JsonObject();
			vo.addProperty("id", id);
			vo.addProperty("name", name);
			vo.addProperty("icon", base + "/files/" + id + "/icon.png");
			JsonArray files = new JsonArray();
			app.getAsJsonObject("files").keySet().forEach(f -> files.add(base + "/files/" + id + "/" + f));
			vo.add("files", files);
			items.add(vo);
		}
		JsonObject r = new JsonObject();
		r.addProperty("retFlag", 1);
		r.add("item", items);
		return r;
	}

	private static String submit(String type, byte[] body) {
		String boundary = type.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1");
		Submit s = new Submit();
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find()) {
				continue;
			}
			String name = new String(n.group(1).getBytes(ISO_8859_1), UTF_8);
			String content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (part.substring(0, h).contains("filename=")) {
				s.files.put(name, content.getBytes(ISO_8859_1));
			} else {
				s.fields.put(name, new String(content.getBytes(ISO_8859_1), UTF_8));
			}
		}
		lastSubmit = s;
		String member = s.fields.get("memberId"), template = s.fields.get("templateId");
		boolean known = false;
		for (Map.Entry<String, JsonElement> t : DATA.getAsJsonObject("templates").entrySet()) {
			known |= t.getValue().getAsJsonObject().get("id").getAsString().equals(template);
		}
		JsonObject r = new JsonObject();
		if (member == null || member.isEmpty() || !known) {
			r.addProperty("retFlag", 0);
			r.addProperty("msg", !known ? "发布模板不存在" : "请先登录");
		} else {
			s.infoReleaseId = String.valueOf(NEXT_ID.incrementAndGet());
			r.addProperty("retFlag", 1);
			r.addProperty("infoReleaseId", s.infoReleaseId);
			r.addProperty("msg", "提交成功");
		}
		return GSON.toJson(r);
	}

	private static String str(JsonObject p, String key) {
		JsonElement e = p.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(JsonObject p, String key, int def) {
		try {
			return Integer.parseInt(str(p, key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String unescape(String s) {
		if (s.startsWith("<![CDATA[")) {
			return s.substring(9, s.length() - 3);
		}
		Matcher m = Pattern.compile("&(#x?)?(\\w+);").matcher(s);
		StringBuilder b = new StringBuilder();
		while (m.find()) {
			String e = m.group(2);
			int c = m.group(1) != null ? Integer.parseInt(e, m.group(1).length() == 2 ? 16 : 10)
					: "lt".equals(e) ? '<' : "gt".equals(e) ? '>' : "amp".equals(e) ? '&' : "quot".equals(e) ? '"' : '\'';
			m.appendReplacement(b, Matcher.quoteReplacement(new String(Character.toChars(c))));
		}
		return m.appendTail(b).toString();
	}

	/** 48x48 的纯色 PNG，颜色由名字决定。 */
	private static byte[] png(String name) {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 48 * 48; i++) {
			img.setRGB(i % 48, i / 48, 0x2D8CF0 ^ (name.hashCode() & 0x7F7F7F));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}
}
