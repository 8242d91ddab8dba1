// Stand-in for the app's web server: an in-memory HTTP server on 127.0.0.1 seeded from seed.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the app's web server (the site behind ConstantUlr.BASE_ULR: the /jiekou/ data
 * addresses, the /url/ web pages, uploaded images under /upload/, and the crash agent's /cpi/
 * addresses). Everything lives in memory, seeded from stubserver/seed.json on the class path.
 *
 * Start: java -cp gson.jar:classes:resources stubserver.StubServer [port] (default 8090).
 * Tests: StubServer s = StubServer.start(0); s.port(); ... s.stop();
 *
 * The app sends some addresses with characters a strict URI parser refuses (e.g. "tel=a|b|"),
 * which the JDK server answers with 400. So the port given out is a small relay that
 * percent-encodes such bytes in the request line and asks for one request per connection, then
 * hands the connection to the JDK server on an inner port.
 */
public class StubServer {

	/** One request: lower-case parameter names (query, urlencoded or multipart body) and files. */
	record Req(String method, String path, Map<String, String> p, Map<String, Part> files, byte[] body) {
		String get(String name) {
			return p.get(name.toLowerCase());
		}
	}

	record Part(String fileName, byte[] data) {
	}

	record Resp(int code, String type, byte[] body) {
	}

	private final HttpServer http;
	private final ServerSocket front;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stubserver");
		t.setDaemon(true);
		return t;
	});
	final Api api = new Api();

	private StubServer(int port) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		http.createContext("/", this::exchange);
		http.setExecutor(pool);
		http.start();
		front = new ServerSocket(port, 50, lo);
		pool.execute(this::acceptLoop);
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return front.getLocalPort();
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// closing anyway
		}
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("stub server on http://127.0.0.1:" + s.port());
	}

	// ---- relay: fix the request line, one request per connection ----

	private void acceptLoop() {
		while (!front.isClosed()) {
			try {
				Socket c = front.accept();
				pool.execute(() -> relay(c));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void relay(Socket c) {
		try (c; Socket s = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort())) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			OutputStream out = s.getOutputStream();
			out.write(head(in));
			out.flush();
			pool.execute(() -> {
				try {
					in.transferTo(out);
					s.shutdownOutput();
				} catch (IOException e) {
					// the other side closed
				}
			});
			s.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// client or server went away
		}
	}

	/** Reads the request head; encodes bytes a URI may not hold and sets Connection: close. */
	private static byte[] head(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		StringBuilder headers = new StringBuilder();
		boolean first = true;
		int b;
		while ((b = in.read()) != -1) {
			if (b != '\n') {
				line.write(b);
				continue;
			}
			String l = line.toString(StandardCharsets.ISO_8859_1).replace("\r", "");
			line.reset();
			if (first) {
				first = false;
				int a = l.indexOf(' '), z = l.lastIndexOf(' ');
				if (a < 0 || z <= a) {
					headers.append(l).append("\r\n");
					continue;
				}
				StringBuilder t = new StringBuilder(l.substring(0, a + 1));
				for (char ch : l.substring(a + 1, z).toCharArray()) {
					if (ch <= ' ' || ch >= 0x7f || "|^`{}\\\"<>".indexOf(ch) >= 0) {
						t.append(String.format("%%%02X", (int) ch));
					} else {
						t.append(ch);
					}
				}
				headers.append(t).append(l.substring(z)).append("\r\n");
			} else if (l.isEmpty()) {
				break;
			} else if (!l.toLowerCase().startsWith("connection:")) {
				headers.append(l).append("\r\n");
			}
		}
		headers.append("Connection: close\r\n\r\n");
		return headers.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	// ---- HTTP plumbing ----

	private void exchange(HttpExchange ex) throws IOException {
		Resp r;
		try {
			r = api.handle(read(ex));
		} catch (Exception e) {
			e.printStackTrace();
			r = new Resp(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type());
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(r.body());
		}
	}

	private static Req read(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		byte[] body = in.readAllBytes();
		Map<String, String> p = new LinkedHashMap<>();
		Map<String, Part> files = new LinkedHashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
		} else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		return new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), p, files, body);
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = dec(i < 0 ? kv : kv.substring(0, i)).toLowerCase();
			if (!k.isEmpty()) {
				p.putIfAbsent(k, i < 0 ? "" : dec(kv.substring(i + 1)));
			}
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Part> files) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, sep, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String h = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int end = next - 2 >= headEnd + 4 ? next - 2 : next; // drop the CRLF before the boundary
				byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
				String name = attr(h, "name");
				String file = attr(h, "filename");
				if (name != null) {
					if (file != null) {
						if (data.length > 0) {
							files.putIfAbsent(name.toLowerCase(), new Part(file, data));
						}
					} else {
						p.putIfAbsent(name.toLowerCase(), new String(data, StandardCharsets.UTF_8));
					}
				}
			}
			at = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
