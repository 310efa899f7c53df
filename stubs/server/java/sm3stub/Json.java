/*
 * Parses JSON with a recursive-descent reader that moves one cursor over one string, writes maps,
 * lists and arrays back as text, and offers typed getters that turn missing or mistyped values
 * into defaults or empty collections.
 */
package sm3stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tiny JSON reader and writer for the stub's data files, request bodies and answers.
 * Objects become LinkedHashMap (order kept), arrays ArrayList, numbers Long or Double,
 * true/false Boolean, null null.
 */
public final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	public static Object parse(String text) {
		Json p = new Json(text);
		p.ws();
		Object v = p.value();
		p.ws();
		if (p.i != p.s.length()) {
			throw p.err("trailing text");
		}
		return v;
	}

	private IllegalArgumentException err(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + i);
	}

	private void ws() {
		while (i < s.length()) {
			char c = s.charAt(i);
			// A byte-order mark counts as whitespace at any position here, while standard JSON
			// does not treat it as whitespace.
			if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\uFEFF') {
				i++;
			} else {
				break;
			}
		}
	}

	private Object value() {
		if (i >= s.length()) {
			throw err("unexpected end");
		}
		char c = s.charAt(i);
		switch (c) {
			case '{': return object();
			case '[': return array();
			case '"': return string();
			case 't': word("true"); return Boolean.TRUE;
			case 'f': word("false"); return Boolean.FALSE;
			case 'n': word("null"); return null;
			default: return number();
		}
	}

	private void word(String w) {
		if (!s.startsWith(w, i)) {
			throw err("expected " + w);
		}
		i += w.length();
	}

	private Map<String, Object> object() {
		Map<String, Object> m = new LinkedHashMap<>();
		i++;
		ws();
		if (i < s.length() && s.charAt(i) == '}') {
			i++;
			return m;
		}
		while (true) {
			ws();
			if (i >= s.length() || s.charAt(i) != '"') {
				throw err("expected key");
			}
			String k = string();
			ws();
			if (i >= s.length() || s.charAt(i) != ':') {
				throw err("expected :");
			}
			i++;
			ws();
			m.put(k, value());
			ws();
			if (i >= s.length()) {
				throw err("unexpected end");
			}
			char c = s.charAt(i++);
			if (c == '}') {
				return m;
			}
			if (c != ',') {
				throw err("expected , or }");
			}
		}
	}

	private List<Object> array() {
		List<Object> a = new ArrayList<>();
		i++;
		ws();
		if (i < s.length() && s.charAt(i) == ']') {
			i++;
			return a;
		}
		while (true) {
			ws();
			a.add(value());
			ws();
			if (i >= s.length()) {
				throw err("unexpected end");
			}
			char c = s.charAt(i++);
			if (c == ']') {
				return a;
			}
			if (c != ',') {
				throw err("expected , or ]");
			}
		}
	}

	private String string() {
		StringBuilder b = new StringBuilder();
		i++;
		while (true) {
			if (i >= s.length()) {
				throw err("unterminated string");
			}
			char c = s.charAt(i++);
			if (c == '"') {
				return b.toString();
			}
			if (c != '\\') {
				b.append(c);
				continue;
			}
			char e = s.charAt(i++);
			switch (e) {
				case 'n': b.append('\n'); break;
				case 't': b.append('\t'); break;
				case 'r': b.append('\r'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
				// Unknown escapes such as \x are kept as the bare character, while standard JSON
				// rejects them.
				default: b.append(e);
			}
		}
	}

	private Object number() {
		int start = i;
		// Any run of these characters is taken as a number, so "+1" gives 1, which standard JSON
		// rejects, and "1-2" makes Long.valueOf throw a NumberFormatException that carries no
		// position.
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		String n = s.substring(start, i);
		if (n.isEmpty()) {
			throw err("unexpected character");
		}
		if (n.contains(".") || n.contains("e") || n.contains("E")) {
			return Double.valueOf(n);
		}
		return Long.valueOf(n);
	}

	/** Writes maps, iterables, arrays of objects, strings, numbers, booleans and null. */
	public static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof String) {
			quote(b, (String) v);
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) {
					b.append(',');
				}
				first = false;
				quote(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof Iterable) {
			b.append('[');
			boolean first = true;
			for (Object o : (Iterable<?>) v) {
				if (!first) {
					b.append(',');
				}
				first = false;
				write(b, o);
			}
			b.append(']');
		} else if (v instanceof Object[]) {
			write(b, java.util.Arrays.asList((Object[]) v));
		} else if (v instanceof int[]) {
			int[] a = (int[]) v;
			b.append('[');
			for (int k = 0; k < a.length; k++) {
				if (k > 0) {
					b.append(',');
				}
				b.append(a[k]);
			}
			b.append(']');
		} else {
			quote(b, v.toString());
		}
	}

	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default:
					if (c < 0x20) {
						b.append(String.format("\\u%04x", (int) c));
					} else {
						b.append(c);
					}
			}
		}
		b.append('"');
	}

	/** Builds an insertion-ordered map from key, value pairs: obj("a", 1, "b", "x"). */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			m.put(String.valueOf(kv[k]), kv[k + 1]);
		}
		return m;
	}

	// --- typed access to parsed data ---

	@SuppressWarnings("unchecked")
	public static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	public static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}

	public static String str(Map<String, Object> m, String key, String def) {
		Object o = m.get(key);
		if (o == null) {
			return def;
		}
		if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) {
			return String.valueOf(((Double) o).longValue());
		}
		return o.toString();
	}

	public static int num(Map<String, Object> m, String key, int def) {
		Object o = m.get(key);
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		if (o instanceof String) {
			try {
				return Integer.parseInt(((String) o).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	public static boolean bool(Map<String, Object> m, String key, boolean def) {
		Object o = m.get(key);
		if (o instanceof Boolean) {
			return (Boolean) o;
		}
		if (o instanceof String) {
			return Boolean.parseBoolean((String) o);
		}
		return def;
	}

	public static List<String> strs(Map<String, Object> m, String key) {
		List<String> r = new ArrayList<>();
		for (Object o : list(m.get(key))) {
			r.add(String.valueOf(o));
		}
		return r;
	}
}
