package sm3stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Path-to-handler registry. The host and the base path of the app's many base URLs are ignored:
 * a handler is registered under the tail of the path that names the endpoint, and a request goes
 * to the handler registered under the longest tail of its path, cut at '/' boundaries.
 * Examples: add("page_list.php") answers /api/page_list.php; add("api/scrap_list.php") answers
 * /api/api/scrap_list.php; add("nsearch/paperDown") answers /nsearch/paperDown on any host;
 * add("SM3_Logo/*") answers every file under a SM3_Logo folder.
 * Matching is case-sensitive, like the paths on the real servers.
 */
public final class Router {
	/** One endpoint. May throw: the server answers 500 and logs the exception. */
	public interface Handler {
		Reply handle(Req req) throws Exception;
	}

	private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();

	private Router() {
	}

	public static void add(String path, Handler h) {
		ROUTES.put(trim(path), h);
	}

	private static String trim(String p) {
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		return p;
	}

	/** The handler for a path, or null. */
	public static Handler find(String path) {
		String p = trim(path);
		while (true) {
			Handler h = ROUTES.get(p);
			if (h != null) {
				return h;
			}
			int slash = p.lastIndexOf('/');
			if (slash >= 0) {
				h = ROUTES.get(p.substring(0, slash + 1) + "*");
				if (h != null) {
					return h;
				}
			}
			int cut = p.indexOf('/');
			if (cut < 0) {
				return null;
			}
			p = p.substring(cut + 1);
		}
	}

	public static java.util.Set<String> paths() {
		return new java.util.TreeSet<>(ROUTES.keySet());
	}
}
