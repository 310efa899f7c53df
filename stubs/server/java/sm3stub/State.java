package sm3stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * What the app sends, kept in memory so that later calls see it: logs, logins, push registrations,
 * scrap folders and their scraps, the members' scrap books. Seeded from data/scraps.json at start;
 * {@link #reset()} puts it back to that seed (tests may call it between cases).
 * Every method is synchronized on the class.
 */
public final class State {
	private State() {
	}

	public static final class Folder {
		public final String id, group, date, name;
		public final List<Scrap> scraps = new ArrayList<>();

		Folder(String id, String group, String date, String name) {
			this.id = id;
			this.group = group;
			this.date = date;
			this.name = name;
		}
	}

	public static final class Scrap {
		public final String id, serial, by;

		Scrap(String id, String serial, String by) {
			this.id = id;
			this.serial = serial;
			this.by = by;
		}
	}

	/** A folder of a member's scrap cloud (the SM5 .listShare calls); order is its place in the list, from 1. */
	public static final class CloudFolder {
		public final int seq;
		public final String member;
		public String name;
		public final List<CloudArticle> articles = new ArrayList<>();

		CloudFolder(int seq, String member, String name) {
			this.seq = seq;
			this.member = member;
			this.name = name;
		}
	}

	public static final class CloudArticle {
		public final int seq, folderSeq;
		public final String serial, type, contents;

		CloudArticle(int seq, int folderSeq, String serial, String type, String contents) {
			this.seq = seq;
			this.folderSeq = folderSeq;
			this.serial = serial;
			this.type = type;
			this.contents = contents;
		}
	}

	public static final class Device {
		public String deviceId, memberId, regId, os, deviceInfo;
		public String pushTime, pushTerm, keyword;
		public boolean feValue, grantValue, active;
	}

	/** Every request the server answered, oldest first (at most 2000): "METHOD host/path {params}". */
	public static final List<String> requests = new ArrayList<>();
	/** The log calls (type login|logout|page|article): each a map of the parameters plus "no". */
	public static final List<Map<String, String>> logs = new ArrayList<>();
	/** The devices each member logged in from (getAuth dummy). */
	public static final Map<String, LinkedHashSet<String>> loginDevices = new LinkedHashMap<>();
	/** Devices whose logout was sent. */
	public static final List<String> logouts = new ArrayList<>();
	public static final Map<String, Device> devices = new LinkedHashMap<>();
	public static final List<Folder> folders = new ArrayList<>();
	public static final Map<String, LinkedHashSet<String>> scrapBooks = new LinkedHashMap<>();
	/** The store's current version per package (seeded from data/store.json; a test may publish a newer one). */
	public static final Map<String, String> storeVersions = new LinkedHashMap<>();
	public static final List<CloudFolder> cloudFolders = new ArrayList<>();

	private static int nextLog = 1001;
	private static int nextFolder = 501;
	private static int nextScrap = 70001;
	private static int nextCloudFolder = 1;
	private static int nextCloudArticle = 9001;

	static {
		reset();
	}

	/** Forgets what the app sent and loads the scrap seed again. */
	public static synchronized void reset() {
		requests.clear();
		logs.clear();
		loginDevices.clear();
		logouts.clear();
		devices.clear();
		folders.clear();
		scrapBooks.clear();
		storeVersions.clear();
		storeVersions.putAll(Data.get().storeVersions);
		cloudFolders.clear();
		nextLog = 1001;
		nextFolder = 501;
		nextScrap = 70001;
		String today = Data.today();
		Map<String, Object> seed = Data.get().scrapSeed;
		for (Object o : Json.list(seed.get("folders"))) {
			Map<String, Object> f = Json.map(o);
			Folder folder = addFolder(Json.str(f, "group", ""), Json.str(f, "date", "").replace("{today}", today),
					Json.str(f, "name", ""));
			for (String s : Json.strs(f, "articles")) {
				addScrap(folder, s.replace("{today}", today), "");
			}
		}
		for (Map.Entry<String, Object> e : Json.map(seed.get("scrapBook")).entrySet()) {
			LinkedHashSet<String> book = new LinkedHashSet<>();
			for (Object s : Json.list(e.getValue())) {
				book.add(String.valueOf(s).replace("{today}", today));
			}
			scrapBooks.put(e.getKey(), book);
		}
		nextCloudArticle = 9001;
		nextCloudFolder = 1;
		for (Map.Entry<String, Object> e : Json.map(Data.get().cloudSeed.get("members")).entrySet()) {
			for (Object o : Json.list(e.getValue())) {
				Map<String, Object> f = Json.map(o);
				CloudFolder folder = new CloudFolder(Json.num(f, "seq", 0), e.getKey(), Json.str(f, "name", ""));
				cloudFolders.add(folder);
				nextCloudFolder = Math.max(nextCloudFolder, folder.seq + 1);
				for (String s : Json.strs(f, "articles")) {
					s = s.replace("{today}", today);
					addCloudArticle(folder, s, s.length() == 18 ? "PaperArticle" : "OnlineArticle", "");
				}
			}
		}
	}

	static synchronized void request(String line) {
		if (requests.size() >= 2000) {
			requests.remove(0);
		}
		requests.add(line);
	}

	public static synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	// --- logs ---

	/** Records a log call and returns its number. */
	public static synchronized String log(Map<String, String> params) {
		String no = String.valueOf(nextLog++);
		Map<String, String> e = new LinkedHashMap<>(params);
		e.put("no", no);
		e.put("time", java.time.LocalDateTime.now().toString());
		logs.add(e);
		return no;
	}

	public static synchronized List<Map<String, String>> logs() {
		return new ArrayList<>(logs);
	}

	/** The login log entry with that number, or null. */
	public static synchronized Map<String, String> loginLog(String no) {
		for (Map<String, String> e : logs) {
			if (no.equals(e.get("no")) && "login".equals(e.get("type"))) {
				return e;
			}
		}
		return null;
	}

	public static synchronized void loginDevice(String member, String device) {
		loginDevices.computeIfAbsent(member, k -> new LinkedHashSet<>()).add(device);
	}

	/** Records a logout: the device's push registration stops too. Returns the members it had. */
	public static synchronized List<String> logout(String deviceId) {
		logouts.add(deviceId);
		List<String> r = new ArrayList<>();
		Device d = devices.get(deviceId);
		if (d != null) {
			d.active = false;
			r.add(d.memberId);
		}
		return r;
	}

	// --- store ---

	public static synchronized String storeVersion(String pkg) {
		return storeVersions.get(pkg);
	}

	/** Publishes a version of a package in the store (its details page then shows it). */
	public static synchronized void setStoreVersion(String pkg, String version) {
		storeVersions.put(pkg, version);
	}

	// --- push ---

	public static synchronized Device device(String deviceId) {
		return devices.get(deviceId);
	}

	/** Registers a device; a new one (or one of another member) starts from the member's push settings. */
	public static synchronized Device register(String deviceId, String memberId, String regId, String os,
			String info, Map<String, Object> push) {
		Device d = devices.get(deviceId);
		if (d == null || !memberId.equals(d.memberId)) {
			d = new Device();
			d.deviceId = deviceId;
			d.feValue = Json.bool(push, "fe_value", false);
			d.grantValue = Json.bool(push, "grant_value", false);
			d.pushTime = Json.str(push, "push_time", "");
			d.pushTerm = Json.str(push, "push_term", "");
			d.keyword = Json.str(push, "keyword", "");
			devices.put(deviceId, d);
		}
		d.memberId = memberId;
		d.regId = regId;
		d.os = os;
		d.deviceInfo = info;
		d.active = true;
		return d;
	}

	// --- classic scrap folders ---

	public static synchronized List<Folder> folders(String group, String date) {
		List<Folder> r = new ArrayList<>();
		for (Folder f : folders) {
			if (f.group.equals(group) && (date == null || f.date.equals(date))) {
				r.add(f);
			}
		}
		return r;
	}

	public static synchronized Folder folder(String id) {
		for (Folder f : folders) {
			if (f.id.equals(id)) {
				return f;
			}
		}
		return null;
	}

	/** The folder of that group, date and name; made if it does not exist yet. */
	public static synchronized Folder folderFor(String group, String date, String name) {
		for (Folder f : folders) {
			if (f.group.equals(group) && f.date.equals(date) && f.name.equals(name)) {
				return f;
			}
		}
		return addFolder(group, date, name);
	}

	private static Folder addFolder(String group, String date, String name) {
		Folder f = new Folder(String.valueOf(nextFolder++), group, date, name);
		folders.add(f);
		return f;
	}

	/** Adds a serial to a folder (once) and returns its scrap. */
	public static synchronized Scrap addScrap(Folder f, String serial, String by) {
		for (Scrap s : f.scraps) {
			if (s.serial.equals(serial)) {
				return s;
			}
		}
		Scrap s = new Scrap(String.valueOf(nextScrap++), serial, by);
		f.scraps.add(s);
		return s;
	}

	/** Removes a scrap by id; true if it was there. */
	public static synchronized boolean removeScrap(Folder f, String scrapId) {
		return f.scraps.removeIf(s -> s.id.equals(scrapId));
	}

	public static synchronized List<Scrap> scraps(Folder f) {
		return new ArrayList<>(f.scraps);
	}

	// --- scrap books (one per member) ---

	public static synchronized List<String> scrapBook(String member) {
		LinkedHashSet<String> b = scrapBooks.get(member);
		return b == null ? new ArrayList<>() : new ArrayList<>(b);
	}

	/** Adds or removes a serial in a member's scrap book; returns true if it is in the book now. */
	public static synchronized boolean toggleScrapBook(String member, String serial) {
		LinkedHashSet<String> b = scrapBooks.computeIfAbsent(member, k -> new LinkedHashSet<>());
		if (b.remove(serial)) {
			return false;
		}
		b.add(serial);
		return true;
	}

	/** Puts a serial in or out of a member's scrap book; returns true if the book changed. */
	public static synchronized boolean setScrapBook(String member, String serial, boolean in) {
		LinkedHashSet<String> b = scrapBooks.computeIfAbsent(member, k -> new LinkedHashSet<>());
		return in ? b.add(serial) : b.remove(serial);
	}

	// --- scrap cloud (folders per member) ---

	public static synchronized List<CloudFolder> cloudFolders(String member) {
		List<CloudFolder> r = new ArrayList<>();
		for (CloudFolder f : cloudFolders) {
			if (f.member.equals(member)) {
				r.add(f);
			}
		}
		return r;
	}

	public static synchronized CloudFolder cloudFolder(String member, int seq) {
		for (CloudFolder f : cloudFolders) {
			if (f.member.equals(member) && f.seq == seq) {
				return f;
			}
		}
		return null;
	}

	public static synchronized CloudFolder addCloudFolder(String member, String name) {
		CloudFolder f = new CloudFolder(nextCloudFolder++, member, name);
		cloudFolders.add(f);
		return f;
	}

	public static synchronized void renameCloudFolder(CloudFolder f, String name) {
		f.name = name;
	}

	/** Removes a folder with the articles in it. */
	public static synchronized void removeCloudFolder(CloudFolder f) {
		cloudFolders.remove(f);
	}

	/** Adds a serial to a cloud folder (once) and returns its entry. */
	public static synchronized CloudArticle addCloudArticle(CloudFolder f, String serial, String type, String contents) {
		for (CloudArticle a : f.articles) {
			if (a.serial.equals(serial)) {
				return a;
			}
		}
		CloudArticle a = new CloudArticle(nextCloudArticle++, f.seq, serial, type, contents);
		f.articles.add(a);
		return a;
	}

	/** Removes a serial from a cloud folder; true if it was there. */
	public static synchronized boolean removeCloudArticle(CloudFolder f, String serial) {
		return f.articles.removeIf(a -> a.serial.equals(serial));
	}

	public static synchronized List<CloudArticle> cloudArticles(CloudFolder f) {
		return new ArrayList<>(f.articles);
	}
}
