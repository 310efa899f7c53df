package sm3stub;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** What a handler answers: status, content type, body bytes and extra headers. */
public final class Reply {
	public final int status;
	public final String type;
	public final byte[] body;
	public final Map<String, String> headers = new LinkedHashMap<>();

	public Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body == null ? new byte[0] : body;
	}

	public static Reply json(Object value) {
		return new Reply(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
	}

	public static Reply text(String s) {
		return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply html(String s) {
		return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply xml(String s) {
		return new Reply(200, "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply bytes(String type, byte[] b) {
		return new Reply(200, type, b);
	}

	/** An empty 200 answer: what several endpoints send for "nothing" (no notice, not published). */
	public static Reply empty() {
		return new Reply(200, "text/plain; charset=utf-8", new byte[0]);
	}

	public static Reply status(int code, String message) {
		return new Reply(code, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
	}

	public Reply header(String k, String v) {
		headers.put(k, v);
		return this;
	}
}
