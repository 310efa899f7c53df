/*
 * Reads members, media, paper templates, online articles, notices, store versions and two seed
 * maps from the JSON files of one data folder, once, through a lazily built singleton (get,
 * double-checked on a volatile field), and answers lookups over them. A paper article serial is
 * split by position: an 8-digit date, a 4-character media code, a 3-character page and a
 * 3-character article number. edition turns down future dates and weekdays whose digit (Monday 1
 * to Sunday 7) is missing from the media's days. A template that names copyOf takes that
 * template's pages, filtered by its page list when the list is not empty.
 */
package sm3stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's data, read once from the files under stubs/server/data (each JSON file opens with a
 * "_comment" saying what its fields mean). Nothing here changes afterwards: what the app sends is
 * kept in {@link State}.
 */
public final class Data {
	public static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

	public static final class Member {
		public String id, password, number, groupId, premiumID, inactiveCause;
		public List<String> mediaCodes, customize, onlineMedia;
		public int checkOn;
		public boolean active;
		public Map<String, Object> push;
	}

	public static final class Media {
		public String code, name, category, classification, days, onlineOid, template;
	}

	public static final class Article {
		public String no, title, text, writer, category;
		public int[] box;
		public int photo;

		public boolean isAd() {
			return "지면광고".equals(title);
		}
	}

	public static final class Page {
		public String page, name, section, both, spreadOf;
		public boolean missing;
		public int width, height;
		public List<Article> articles = new ArrayList<>();
	}

	public static final class OnlineArticle {
		public String oid, seq, time, title, url, text, refType, refName, refLink;
		public int daysAgo;
	}

	public static final class Notice {
		public String id, title, body, attachmentName, attachmentText;
		public List<String> members;
	}

	/** One paper on one date: its media and its pages (the template's). */
	public static final class Edition {
		public final Media media;
		public final String date;
		public final List<Page> pages;

		Edition(Media media, String date, List<Page> pages) {
			this.media = media;
			this.date = date;
			this.pages = pages;
		}

		public String pageSerial(Page p) {
			return date + media.code + p.page;
		}

		public Page page(String code) {
			for (Page p : pages) {
				if (p.page.equals(code)) {
					return p;
				}
			}
			return null;
		}

		/** The page whose image shows this page: the left half for the right half of a spread. */
		public Page imagePage(Page p) {
			if (p.spreadOf != null) {
				Page left = page(p.spreadOf);
				if (left != null) {
					return left;
				}
			}
			return p;
		}

		/** Pages drawn on the image of an image page: itself and the right half of its spread. */
		public List<Page> pagesOnImage(Page imagePage) {
			List<Page> r = new ArrayList<>();
			r.add(imagePage);
			for (Page p : pages) {
				if (imagePage.page.equals(p.spreadOf)) {
					r.add(p);
				}
			}
			return r;
		}
	}

	/** A found article with where it stands. */
	public static final class Located {
		public final Edition edition;
		public final Page page;
		public final Article article;

		Located(Edition e, Page p, Article a) {
			edition = e;
			page = p;
			article = a;
		}

		public String serial() {
			return edition.pageSerial(page) + article.no;
		}
	}

	private static volatile Data instance;

	public final Path dir;
	public final Map<String, Member> members = new LinkedHashMap<>();
	public final Map<String, Media> media = new LinkedHashMap<>();
	public final Map<String, String> onlineMediaNames = new LinkedHashMap<>();
	public final Map<String, List<Page>> templates = new LinkedHashMap<>();
	public final List<OnlineArticle> online = new ArrayList<>();
	public final List<Notice> notices = new ArrayList<>();
	public final Map<String, String> storeVersions = new LinkedHashMap<>();
	public final Map<String, Object> scrapSeed;
	public final Map<String, Object> cloudSeed;

	public static Data get() {
		if (instance == null) {
			synchronized (Data.class) {
				if (instance == null) {
					try {
						instance = new Data(findDir());
					} catch (IOException e) {
						throw new IllegalStateException("sm3stub: cannot read data: " + e, e);
					}
				}
			}
		}
		return instance;
	}

	/** The data folder: property sm3stub.data, else stubs/server/data under the working folder or above it. */
	static Path findDir() {
		String p = System.getProperty("sm3stub.data");
		if (p != null && !p.isEmpty()) {
			return Paths.get(p);
		}
		Path here = Paths.get("").toAbsolutePath();
		for (Path d = here; d != null; d = d.getParent()) {
			Path c = d.resolve("stubs/server/data");
			if (Files.isDirectory(c)) {
				return c;
			}
		}
		return here.resolve("stubs/server/data");
	}

	private static Map<String, Object> readJson(Path f) throws IOException {
		return Json.map(Json.parse(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)));
	}

	private Data(Path dir) throws IOException {
		this.dir = dir;
		for (Object o : Json.list(readJson(dir.resolve("members.json")).get("members"))) {
			Map<String, Object> m = Json.map(o);
			Member x = new Member();
			x.id = Json.str(m, "id", "");
			x.password = Json.str(m, "password", "");
			x.number = Json.str(m, "number", "");
			x.groupId = Json.str(m, "groupId", "");
			x.premiumID = Json.str(m, "premiumID", null);
			x.mediaCodes = Json.strs(m, "mediaCodes");
			x.customize = Json.strs(m, "customize");
			x.onlineMedia = Json.strs(m, "onlineMedia");
			x.checkOn = Json.num(m, "checkOn", 0);
			x.active = Json.bool(m, "active", true);
			x.inactiveCause = Json.str(m, "inactiveCause", "사용할 수 없는 계정입니다.");
			x.push = Json.map(m.get("push"));
			members.put(x.id, x);
		}
		Map<String, Object> mj = readJson(dir.resolve("media.json"));
		for (Object o : Json.list(mj.get("media"))) {
			Map<String, Object> m = Json.map(o);
			Media x = new Media();
			x.code = Json.str(m, "code", "");
			x.name = Json.str(m, "name", "");
			x.category = Json.str(m, "category", "");
			x.classification = Json.str(m, "classification", "");
			x.days = Json.str(m, "days", "1234567");
			x.onlineOid = Json.str(m, "onlineOid", "");
			x.template = Json.str(m, "template", x.code + ".json");
			media.put(x.code, x);
		}
		for (Object o : Json.list(mj.get("online"))) {
			Map<String, Object> m = Json.map(o);
			onlineMediaNames.put(Json.str(m, "oid", ""), Json.str(m, "name", ""));
		}
		for (Media x : media.values()) {
			templates.put(x.code, loadTemplate(x.template));
		}
		for (Object o : Json.list(readJson(dir.resolve("online.json")).get("articles"))) {
			Map<String, Object> m = Json.map(o);
			OnlineArticle a = new OnlineArticle();
			a.oid = Json.str(m, "oid", "");
			a.seq = Json.str(m, "seq", "0000");
			a.daysAgo = Json.num(m, "daysAgo", 0);
			a.time = Json.str(m, "time", "000000");
			a.title = Json.str(m, "title", "");
			a.url = Json.str(m, "url", "");
			a.text = Json.str(m, "text", "");
			a.refType = Json.str(m, "refType", "0");
			a.refName = Json.str(m, "refName", "");
			a.refLink = Json.str(m, "refLink", "");
			online.add(a);
		}
		for (Object o : Json.list(readJson(dir.resolve("notices.json")).get("notices"))) {
			Map<String, Object> m = Json.map(o);
			Notice n = new Notice();
			n.id = Json.str(m, "id", "");
			n.title = Json.str(m, "title", "");
			n.body = Json.str(m, "body", "");
			n.members = Json.strs(m, "members");
			Map<String, Object> at = Json.map(m.get("attachment"));
			n.attachmentName = Json.str(at, "name", null);
			n.attachmentText = Json.str(at, "text", "");
			notices.add(n);
		}
		for (Map.Entry<String, Object> e : Json.map(readJson(dir.resolve("store.json")).get("versions")).entrySet()) {
			storeVersions.put(e.getKey(), String.valueOf(e.getValue()));
		}
		scrapSeed = readJson(dir.resolve("scraps.json"));
		cloudSeed = readJson(dir.resolve("cloud.json"));
	}

	private List<Page> loadTemplate(String file) throws IOException {
		Map<String, Object> t = readJson(dir.resolve("papers").resolve(file));
		if (t.containsKey("copyOf")) {
			List<Page> base = loadTemplate(Json.str(t, "copyOf", ""));
			List<String> keep = Json.strs(t, "pages");
			List<Page> r = new ArrayList<>();
			for (Page p : base) {
				if (keep.isEmpty() || keep.contains(p.page)) {
					r.add(p);
				}
			}
			return r;
		}
		int w = Json.num(t, "width", 1400);
		int h = Json.num(t, "height", 2000);
		List<Page> pages = new ArrayList<>();
		for (Object o : Json.list(t.get("pages"))) {
			Map<String, Object> m = Json.map(o);
			Page p = new Page();
			p.page = Json.str(m, "page", "");
			p.name = Json.str(m, "name", "");
			p.section = Json.str(m, "section", "");
			p.both = Json.str(m, "both", "0");
			p.spreadOf = Json.str(m, "spreadOf", null);
			p.missing = Json.bool(m, "missing", false);
			p.width = Json.num(m, "width", w);
			p.height = Json.num(m, "height", h);
			for (Object ao : Json.list(m.get("articles"))) {
				Map<String, Object> am = Json.map(ao);
				Article a = new Article();
				a.no = Json.str(am, "no", "");
				a.title = Json.str(am, "title", "");
				a.text = Json.str(am, "text", "");
				a.writer = Json.str(am, "writer", "");
				a.category = Json.str(am, "category", p.section);
				a.photo = Json.num(am, "photo", 0);
				List<Object> b = Json.list(am.get("box"));
				a.box = new int[4];
				for (int k = 0; k < 4 && k < b.size(); k++) {
					a.box[k] = ((Number) b.get(k)).intValue();
				}
				p.articles.add(a);
			}
			pages.add(p);
		}
		return pages;
	}

	// --- dates ---

	public static String today() {
		return LocalDate.now().format(YMD);
	}

	/** The date of a yyyyMMdd text, or null. */
	public static LocalDate date(String ymd) {
		if (ymd == null || ymd.length() != 8) {
			return null;
		}
		try {
			return LocalDate.parse(ymd, YMD);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	// --- members ---

	public Member member(String id) {
		return id == null ? null : members.get(id.trim());
	}

	public Member memberByNumber(String number) {
		for (Member m : members.values()) {
			if (m.number.equals(number)) {
				return m;
			}
		}
		return null;
	}

	/** The members of a group (empty group: none). */
	public List<Member> group(String groupId) {
		List<Member> r = new ArrayList<>();
		if (groupId == null || groupId.isEmpty()) {
			return r;
		}
		for (Member m : members.values()) {
			if (m.groupId.equals(groupId)) {
				r.add(m);
			}
		}
		return r;
	}

	// --- papers ---

	/**
	 * The edition of a paper on a date, or null when it has none: unknown code or date, a date after
	 * today, or a weekday the paper does not appear on (media.json days).
	 */
	public Edition edition(String code, String ymd) {
		Media m = media.get(code);
		LocalDate d = date(ymd);
		if (m == null || d == null || d.isAfter(LocalDate.now())) {
			return null;
		}
		DayOfWeek dow = d.getDayOfWeek();
		if (m.days.indexOf((char) ('0' + dow.getValue())) < 0) {
			return null;
		}
		List<Page> pages = templates.get(code);
		if (pages == null || pages.isEmpty()) {
			return null;
		}
		return new Edition(m, ymd, Collections.unmodifiableList(pages));
	}

	/** The edition and page of a 15-character page serial, or null. */
	public Object[] page(String pageSerial) {
		if (pageSerial == null || pageSerial.length() != 15) {
			return null;
		}
		Edition e = edition(pageSerial.substring(8, 12), pageSerial.substring(0, 8));
		if (e == null) {
			return null;
		}
		Page p = e.page(pageSerial.substring(12, 15));
		return p == null ? null : new Object[] {e, p};
	}

	/** An 18-character paper article serial, or null. */
	public Located article(String serial) {
		if (serial == null || serial.length() != 18) {
			return null;
		}
		Object[] ep = page(serial.substring(0, 15));
		if (ep == null) {
			return null;
		}
		Page p = (Page) ep[1];
		for (Article a : p.articles) {
			if (a.no.equals(serial.substring(15))) {
				return new Located((Edition) ep[0], p, a);
			}
		}
		return null;
	}

	// --- online articles ---

	/** The serial of an online article relative to a day (yyyyMMdd): oid + date + seq. */
	public static String onlineSerial(OnlineArticle a, LocalDate base) {
		return a.oid + base.minusDays(a.daysAgo).format(YMD) + a.seq;
	}

	/** An online article by serial (any day up to today), with its date; null if none. */
	public Object[] onlineArticle(String serial) {
		if (serial == null || serial.length() < 13) {
			return null;
		}
		for (OnlineArticle a : online) {
			if (serial.startsWith(a.oid) && serial.endsWith(a.seq)
					&& serial.length() == a.oid.length() + 8 + a.seq.length()) {
				LocalDate d = date(serial.substring(a.oid.length(), a.oid.length() + 8));
				if (d != null && !d.isAfter(LocalDate.now())) {
					return new Object[] {a, d.format(YMD)};
				}
			}
		}
		return null;
	}

	// --- files ---

	/** A member's auto-search keyword INI (text as stored, UTF-8), or null. */
	public String keywordIni(String id) {
		if (id == null || !id.matches("[A-Za-z0-9_.-]+")) {
			return null;
		}
		Path f = dir.resolve("keywords").resolve(id + ".ini");
		try {
			return Files.isRegularFile(f) ? new String(Files.readAllBytes(f), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			return null;
		}
	}
}
