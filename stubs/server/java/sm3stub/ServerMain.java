package sm3stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The replacement for the app's servers: one small HTTP (127.0.0.1:80) and HTTPS (127.0.0.1:443)
 * server, plain JDK (com.sun.net.httpserver), written from the app's own calls (shared notes
 * server.md).
 *
 * <p>How it is reached: the app's JVM resolves every host the code names to 127.0.0.1
 * (-Djdk.net.hosts.file=stubs/server/hosts), trusts this server's self-signed certificate
 * (-Djavax.net.ssl.trustStore=target/stub-keystore.p12, made by {@link #start()} before any TLS
 * call) and sends the literal push IP through the HTTP proxy 127.0.0.1:80, so such a request comes
 * with an absolute URI, whose path is used. See stubs/server/README.md for the exact flags.
 *
 * <p>Routing: by path only, the host is ignored; a handler is registered under the tail of the path
 * that names its endpoint ({@link Router}). Parameters come from the query, urlencoded and multipart
 * forms and JSON bodies alike ({@link Req}).
 *
 * <p>Data (stubs/server/data, plain JSON and INI files, each JSON file opens with a "_comment"):
 * members.json (id, password, member number, group, papers, customize flags, premium id, online
 * mode, push settings), media.json (papers and online media), papers/CODE.json (each paper's page
 * template: pages, articles with title, text, writer and box), online.json (online articles),
 * scraps.json (scrap folders and scrap books at start), notices.json, store.json (the store's
 * current version), keywords/ID.ini (auto-search keywords).
 *
 * <p>Dates: a paper's pages are a template served for every date the paper appears on, with serials
 * made from that date (page serial = yyyyMMdd + 4-character code + 3-character page code, article
 * serial = page serial + 3-digit number). "Not published" is deterministic: a paper has no edition
 * on a date after today (the server's clock) nor on a weekday missing from its media.json "days"
 * (미래주간 MR67 appears on Mondays only, the others every day). In 한빛일보 HN23, page 4 is the
 * left half of a spread with page 5, and page 6 is left out (section 누락, no image).
 *
 * <p>Page images are drawn by {@link PageRenderer} from the same data, anti-aliased with a Korean
 * font (fonts-nanum), so the app's imageColorCheck takes them for real pages and the highlighter
 * knows where each word stands.
 *
 * <p>What the app sends (logs, logins, push registrations and settings, scrap folders, scraps) is
 * kept in memory ({@link State}) so later calls see it.
 *
 * <p>System properties (all optional): sm3stub.httpPort (80), sm3stub.httpsPort (443),
 * sm3stub.keystore (javax.net.ssl.trustStore, else target/stub-keystore.p12), sm3stub.storepass
 * (javax.net.ssl.trustStorePassword, else sm3stub), sm3stub.data (found as
 * stubs/server/data from the working folder up), sm3stub.hosts (the hosts file beside data/),
 * sm3stub.font (a .ttf to draw with), sm3stub.verbose (true: print every request).
 */
public final class ServerMain {
	private ServerMain() {
	}

	/** The keystore password: sm3stub.storepass, else javax.net.ssl.trustStorePassword, else "sm3stub". */
	public static final String STORE_PASS = System.getProperty("sm3stub.storepass",
			System.getProperty("javax.net.ssl.trustStorePassword", "sm3stub"));

	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService pool;

	/**
	 * The keystore file (server key + trusted certificate), also the app JVM's trust store:
	 * sm3stub.keystore, else javax.net.ssl.trustStore (so the two always agree), else
	 * target/stub-keystore.p12 under the working folder.
	 */
	public static Path keystorePath() {
		String p = System.getProperty("sm3stub.keystore", System.getProperty("javax.net.ssl.trustStore"));
		return Paths.get(p == null || p.isEmpty() ? "target/stub-keystore.p12" : p).toAbsolutePath();
	}

	/** Starts both servers once per JVM; returns at once when they already run. */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		try {
			Data data = Data.get();
			Path ks = ensureKeystore(hosts(data));
			registerAll();
			State.reset();
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "sm3stub");
				t.setDaemon(true);
				return t;
			});
			int httpPort = Integer.getInteger("sm3stub.httpPort", 80);
			int httpsPort = Integer.getInteger("sm3stub.httpsPort", 443);
			HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 64);
			h.createContext("/", ServerMain::handle);
			h.setExecutor(pool);
			HttpsServer s;
			try {
				s = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 64);
			} catch (IOException e) {
				h.stop(0);
				throw e;
			}
			s.setHttpsConfigurator(new HttpsConfigurator(sslContext(ks)));
			s.createContext("/", ServerMain::handle);
			s.setExecutor(pool);
			h.start();
			s.start();
			http = h;
			https = s;
			System.err.println("sm3stub: serving http://127.0.0.1:" + httpPort + " and https://127.0.0.1:" + httpsPort
					+ " from " + data.dir + " (trust store " + ks + ")");
		} catch (Exception e) {
			if (pool != null) {
				pool.shutdownNow();
				pool = null;
			}
			throw new IllegalStateException("sm3stub: cannot start (ports 80/443 taken, or not root?): " + e, e);
		}
	}

	/** Stops both servers (start() may be called again). */
	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			pool.shutdownNow();
			http = null;
			https = null;
			pool = null;
		}
	}

	public static synchronized boolean isRunning() {
		return http != null;
	}

	static void registerAll() {
		AccountApi.register();
		PushApi.register();
		ScrapApi.register();
		PaperApi.register();
		ShareApi.register();
		MncApi.register();
		SearchApi.register();
		ListShareApi.register();
		SmpApi.register();
		ViewerApi.register();
		KeywordApi.register();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.err.println("sm3stub: paths " + Router.paths());
		new CountDownLatch(1).await();
	}

	// --- requests ---

	static void handle(HttpExchange ex) throws IOException {
		Reply rep;
		Req req = null;
		try {
			req = new Req(ex);
			Router.Handler h = Router.find(req.path);
			rep = h == null ? Reply.status(404, "no handler for " + req.path) : h.handle(req);
		} catch (Exception e) {
			e.printStackTrace();
			rep = Reply.status(500, String.valueOf(e));
		}
		String line = (req == null ? ex.getRequestURI().toString() : req.toString()) + " -> " + rep.status
				+ " " + rep.body.length + "b";
		State.request(line);
		if (Boolean.getBoolean("sm3stub.verbose")) {
			System.err.println("sm3stub: " + line);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", rep.type);
			for (Map.Entry<String, String> e : rep.headers.entrySet()) {
				ex.getResponseHeaders().set(e.getKey(), e.getValue());
			}
			boolean head = "HEAD".equals(ex.getRequestMethod());
			ex.sendResponseHeaders(rep.status, head || rep.body.length == 0 ? -1 : rep.body.length);
			if (!head && rep.body.length > 0) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(rep.body);
				}
			}
		} finally {
			ex.close();
		}
	}

	// --- certificate ---

	/** The host names of the hosts file (beside the data folder, or sm3stub.hosts). */
	static List<String> hosts(Data data) throws IOException {
		String p = System.getProperty("sm3stub.hosts");
		Path f = p != null ? Paths.get(p) : data.dir.getParent().resolve("hosts");
		Set<String> names = new LinkedHashSet<>();
		for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
			int hash = line.indexOf('#');
			if (hash >= 0) {
				line = line.substring(0, hash);
			}
			String[] parts = line.trim().split("\\s+");
			for (int i = 1; i < parts.length; i++) {
				names.add(parts[i]);
			}
		}
		return new ArrayList<>(names);
	}

	/**
	 * Makes the PKCS12 keystore (RSA key, self-signed certificate whose SAN lists every host and
	 * 127.0.0.1, plus the same certificate as a trusted entry) with the JDK's keytool, unless one made
	 * for the same host list is there already.
	 */
	static synchronized Path ensureKeystore(List<String> hostNames) throws Exception {
		Path ks = keystorePath();
		StringBuilder san = new StringBuilder();
		for (String h : hostNames) {
			san.append(h.matches("[0-9.]+") ? "ip:" : "dns:").append(h).append(',');
		}
		san.append("ip:127.0.0.1");
		Path stamp = ks.resolveSibling(ks.getFileName() + ".sans");
		if (Files.isRegularFile(ks) && Files.isRegularFile(stamp)
				&& new String(Files.readAllBytes(stamp), StandardCharsets.UTF_8).equals(san.toString())) {
			return ks;
		}
		Files.createDirectories(ks.getParent());
		Path tmp = Files.createTempFile(ks.getParent(), "stub-keystore", ".p12");
		Path pem = Files.createTempFile(ks.getParent(), "stub-cert", ".pem");
		Files.delete(tmp);
		try {
			keytool("-genkeypair", "-alias", "sm3stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=sm3stub replacement server, O=sm3stub", "-ext", "SAN=" + san,
					"-keystore", tmp.toString(), "-storetype", "PKCS12", "-storepass", STORE_PASS, "-keypass", STORE_PASS);
			keytool("-exportcert", "-rfc", "-alias", "sm3stub", "-keystore", tmp.toString(), "-storetype", "PKCS12",
					"-storepass", STORE_PASS, "-file", pem.toString());
			keytool("-importcert", "-noprompt", "-alias", "sm3stub-trusted", "-file", pem.toString(),
					"-keystore", tmp.toString(), "-storetype", "PKCS12", "-storepass", STORE_PASS);
			Files.move(tmp, ks, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			Files.write(stamp, san.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			Files.deleteIfExists(tmp);
			Files.deleteIfExists(pem);
		}
		return ks;
	}

	private static void keytool(String... args) throws Exception {
		Path bin = Paths.get(System.getProperty("java.home"), "bin", "keytool");
		List<String> cmd = new ArrayList<>();
		cmd.add(Files.isExecutable(bin) ? bin.toString() : "keytool");
		for (String a : args) {
			cmd.add(a);
		}
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getOutputStream().close();
		String out;
		try (InputStream in = p.getInputStream()) {
			out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		if (p.waitFor() != 0) {
			throw new IOException("keytool " + args[0] + " failed: " + out);
		}
	}

	static SSLContext sslContext(Path ks) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(ks)) {
			store.load(in, STORE_PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, STORE_PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		// no trust managers: the server asks for no client certificate, and the JVM's default trust
		// store is left untouched until the app's own first TLS call
		ctx.init(kmf.getKeyManagers(), new TrustManager[0], null);
		return ctx;
	}
}
