package sm3stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One request as the handlers see it: method, path (also for the absolute URI of a proxied
 * request), host, and the parameters merged from the query string and the body, whatever the
 * body's encoding: urlencoded form, multipart form or JSON object.
 * Keys are decoded, not trimmed: a key with a trailing space is another key. A key written
 * "media[]" is kept as "media[]" and can be read as "media" too. Every key holds a list of values.
 */
public final class Req {
	public final String method;
	public final String path;
	public final String host;
	public final String query;
	public final Map<String, List<String>> headers;
	public final byte[] body;
	private final Map<String, List<String>> params = new LinkedHashMap<>();
	/** Multipart parts that came as files: field name to bytes. */
	public final Map<String, byte[]> files = new LinkedHashMap<>();

	Req(HttpExchange ex) throws IOException {
		this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
		URI uri = ex.getRequestURI();
		String p = uri.getRawPath();
		this.path = p == null || p.isEmpty() ? "/" : URLDecoder.decode(p.replace("+", "%2B"), StandardCharsets.UTF_8);
		String h = uri.getHost();
		if (h == null) {
			h = ex.getRequestHeaders().getFirst("Host");
		}
		this.host = h == null ? "" : h.replaceAll(":\\d+$", "");
		this.query = uri.getRawQuery();
		Map<String, List<String>> hs = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
			hs.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
		}
		this.headers = hs;
		this.body = readAll(ex.getRequestBody());
		if (query != null) {
			parseForm(query, StandardCharsets.UTF_8);
		}
		parseBody();
	}

	/** For tests and internal calls: a request made of a path and parameters. */
	public Req(String method, String path, Map<String, String> simple) {
		this.method = method;
		this.path = path;
		this.host = "";
		this.query = null;
		this.headers = new LinkedHashMap<>();
		this.body = new byte[0];
		for (Map.Entry<String, String> e : simple.entrySet()) {
			add(e.getKey(), e.getValue());
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public String header(String name) {
		List<String> v = headers.get(name.toLowerCase(Locale.ROOT));
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	private void parseBody() {
		if (body.length == 0) {
			return;
		}
		String ct = header("Content-Type");
		String lct = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
		Charset cs = charset(ct);
		if (lct.startsWith("multipart/")) {
			parseMultipart(ct);
			return;
		}
		String text = new String(body, cs).trim();
		if (lct.contains("json") || text.startsWith("{")) {
			try {
				Object o = Json.parse(text);
				if (o instanceof Map) {
					for (Map.Entry<String, Object> e : Json.map(o).entrySet()) {
						Object v = e.getValue();
						if (v instanceof List) {
							for (Object x : (List<?>) v) {
								add(e.getKey(), scalar(x));
							}
							if (((List<?>) v).isEmpty()) {
								params.computeIfAbsent(e.getKey(), k -> new ArrayList<>());
							}
						} else {
							add(e.getKey(), scalar(v));
						}
					}
					return;
				}
			} catch (IllegalArgumentException e) {
				// not JSON after all: fall through to the form reader
			}
		}
		if (lct.isEmpty() || lct.contains("x-www-form-urlencoded") || lct.startsWith("text/plain")) {
			parseForm(text, cs);
		}
	}

	private static String scalar(Object v) {
		if (v == null) {
			return "";
		}
		if (v instanceof Map || v instanceof List) {
			return Json.write(v);
		}
		if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return v.toString();
	}

	private static Charset charset(String ct) {
		if (ct != null) {
			for (String part : ct.split(";")) {
				part = part.trim();
				if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
					try {
						return Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (RuntimeException e) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	private void parseForm(String text, Charset cs) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				add(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
			} catch (IllegalArgumentException e) {
				add(k, v);
			}
		}
	}

	private void parseMultipart(String ct) {
		String boundary = null;
		for (String part : ct.split(";")) {
			part = part.trim();
			if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				boundary = part.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		// ISO-8859-1 keeps one char per byte, so offsets in the string are byte offsets.
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int pos = all.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (all.startsWith("--", start)) {
				break;
			}
			int headEnd = all.indexOf("\r\n\r\n", start);
			int next = all.indexOf("\r\n" + delim, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = all.substring(start, headEnd);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
			String name = null;
			String filename = null;
			Charset cs = StandardCharsets.UTF_8;
			for (String line : head.split("\r\n")) {
				String l = line.toLowerCase(Locale.ROOT);
				if (l.startsWith("content-disposition:")) {
					name = attr(line, "name");
					filename = attr(line, "filename");
				} else if (l.startsWith("content-type:")) {
					cs = charset(line.substring(13));
				}
			}
			if (name != null) {
				name = new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				if (filename != null) {
					files.put(name.trim(), content);
					add(name, new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				} else {
					add(name, new String(content, cs));
				}
			}
			pos = next + 2;
		}
	}

	private static String attr(String line, String key) {
		for (String part : line.split(";")) {
			part = part.trim();
			if (part.startsWith(key + "=")) {
				String v = part.substring(key.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private void add(String key, String value) {
		params.computeIfAbsent(key, x -> new ArrayList<>()).add(value == null ? "" : value);
	}

	/** All values of a key; "media" also finds "media[]" and the other way round. */
	public List<String> all(String key) {
		List<String> v = params.get(key);
		if (v == null) {
			v = key.endsWith("[]") ? params.get(key.substring(0, key.length() - 2)) : params.get(key + "[]");
		}
		return v == null ? Collections.emptyList() : v;
	}

	/** The first value of a key, or "" when absent. */
	public String get(String key) {
		List<String> v = all(key);
		return v.isEmpty() ? "" : v.get(0);
	}

	/** The first present, non-empty value of any of the keys, or "". */
	public String any(String... keys) {
		for (String k : keys) {
			String v = get(k).trim();
			if (!v.isEmpty()) {
				return v;
			}
		}
		return "";
	}

	public boolean has(String key) {
		return !all(key).isEmpty();
	}

	public Map<String, List<String>> params() {
		return Collections.unmodifiableMap(params);
	}

	@Override
	public String toString() {
		return method + " " + host + path + " " + params;
	}
}
