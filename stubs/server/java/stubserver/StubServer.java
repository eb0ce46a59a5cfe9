// Stands in for the app's own server (MainConfig.basUrl "App/..." and imageUrl "Uploads/..."), which cannot be had:
// HTTP on 127.0.0.1, form and multipart parsing, routing, uploaded/seeded files and the static pages. Handlers: Api.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONObject;

/**
 * Each request is read whole, then routed by path: /Uploads/ serves bytes from the Api's file map,
 * /App/Static/ serves a page from Api.page, and /App/ goes to Api.call once the query, form or
 * multipart fields are gathered into a Req; any other path gets a 404 JSON failure. Api.page and
 * Api.call run while holding the Api object's lock. start must run before handle, code or rows,
 * which read the static api it sets. Each start replaces that state with a fresh copy of the seed
 * file after its date placeholders are filled in.
 */
public class StubServer {
	static HttpServer http;
	static Api api;

	/** Starts on 127.0.0.1:port (0 = a free port) with fresh seeded state; returns the bound port. */
	public static synchronized int start(int port) throws Exception {
		stop();
		api = new Api(new JSONObject(dates(Files.readString(Path.of(System.getProperty("stubserver.seed", "stubs/server/seed.json"))))));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", StubServer::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (http != null) http.stop(0);
		http = null;
	}

	/** The last phone code "sent" to this phone (what a user would read from the SMS). */
	public static String code(String phone) {
		return api.codes.get(phone);
	}

	/** The rows the server holds in one table, e.g. "feedback". */
	public static List<JSONObject> rows(String table) {
		return api.t(table);
	}

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
		System.out.println("stub server: http://127.0.0.1:" + port + "/App/");
	}

	/** "{d-3}" becomes the date three days ago (yyyy-MM-dd), "{m+1}" next month (yyyy-MM). */
	static String dates(String s) {
		Matcher m = Pattern.compile("\\{([dm])([+-]?\\d+)\\}").matcher(s);
		StringBuilder b = new StringBuilder();
		while (m.find()) {
			java.time.LocalDate d = java.time.LocalDate.now();
			int n = Integer.parseInt(m.group(2));
			m.appendReplacement(b, m.group(1).equals("d") ? d.plusDays(n).toString() : d.plusMonths(n).toString().substring(0, 7));
		}
		return m.appendTail(b).toString();
	}

	record Part(String name, String filename, byte[] data) {
	}

	static class Req {
		final Map<String, String> f = new HashMap<>();
		final List<Part> files = new ArrayList<>();
		String host;

		String s(String k) {
			String v = f.get(k);
			return v == null ? "" : v;
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8).trim();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/Uploads/")) {
				byte[] b = api.files.get(path.substring(9));
				send(ex, b == null ? 404 : 200, type(path), b == null ? new byte[0] : b);
				return;
			}
			if (path.startsWith("/App/Static/")) {
				String html;
				synchronized (api) {
					html = api.page(path.substring(12));
				}
				send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "" : html).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = new Req();
			r.host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			form(ex.getRequestURI().getRawQuery(), r);
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
			if (ct.startsWith("multipart/") && bm.find()) multipart(body, bm.group(1), r);
			else form(new String(body, StandardCharsets.UTF_8), r);
			String res = null;
			if (path.startsWith("/App/")) synchronized (api) {
				res = api.call(path.substring(5), r);
			}
			send(ex, res == null ? 404 : 200, "application/json; charset=utf-8",
					(res == null ? Api.fail("接口不存在") : res).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static String type(String p) {
		p = p.toLowerCase();
		return p.endsWith(".png") ? "image/png" : p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".amr") ? "audio/amr"
				: p.endsWith(".html") ? "text/html; charset=utf-8" : "image/jpeg";
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) ex.getResponseBody().write(b);
		ex.close();
	}

	static void form(String s, Req r) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) r.f.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
					URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** Text parts become fields; a part with a filename or a Content-Type is a file, whatever its name. */
	static void multipart(byte[] b, String boundary, Req r) {
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(b, d, 0);
		while (i >= 0 && i + d.length + 1 < b.length && b[i + d.length] != '-') {
			int h = i + d.length + 2, e = indexOf(b, sep, h);
			if (e < 0) return;
			int next = indexOf(b, d, e + 4);
			if (next < 0) return;
			String head = new String(b, h, e - h, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, e + 4, Math.max(e + 4, next - 2));
			String name = attr(head, "name"), fn = attr(head, "filename");
			if (fn != null || head.toLowerCase().contains("content-type:")) r.files.add(new Part(name, fn == null ? "" : fn, data));
			else if (name != null) r.f.put(name, new String(data, StandardCharsets.UTF_8));
			i = next;
		}
	}

	static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] b, byte[] p, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** A tiny 8x8 single-colour PNG (seeded logos, photos, avatars, QR images). */
	static byte[] png(int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < 8; y++) {
					z.write(0);
					for (int x = 0; x < 8; x++) z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
				}
			}
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2).array());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] d) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 c = new CRC32();
		c.update(t);
		c.update(d);
		o.writeInt(d.length);
		o.write(t);
		o.write(d);
		o.writeInt((int) c.getValue());
	}
}
