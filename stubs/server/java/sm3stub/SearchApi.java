package sm3stub;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The search server. Paths (any host): nsearch/paperListUTF8, nsearch/onlineListUTF8,
 * nsearch/onlineView, nsearch/paperFirst, nsearch/totalSearch, nsearch/multiSearch.
 * It really searches the papers' articles (title, text, writer) and the online articles (title,
 * text): every word of the keyword (words joined by "_" or spaces) with AND (condition a) or OR
 * (o), none of the excluded words (rm_keyword), in the papers and the dates asked for, in the
 * order asked for (so = field:direction; p page, t title, m media, d date, s as found; a or d).
 * A member (sm_id, smId, member_number) searches only its own papers (mediaCodes) and online
 * articles only with OnlineSearch. Nothing found: the body "no_data".
 */
public final class SearchApi {
	private SearchApi() {
	}

	static void register() {
		Router.add("nsearch/paperListUTF8", SearchApi::paperList);
		Router.add("nsearch/onlineListUTF8", SearchApi::onlineList);
		Router.add("nsearch/onlineView", SearchApi::onlineView);
		Router.add("nsearch/paperFirst", SearchApi::paperFirst);
		Router.add("nsearch/totalSearch", SearchApi::totalSearch);
		Router.add("nsearch/multiSearch", SearchApi::multiSearch);
	}

	/** One search: words, excluded words, fields, dates, papers (or online media), order, page. */
	static final class Query {
		List<String> words = new ArrayList<>();
		List<String> excluded = new ArrayList<>();
		boolean or, rmAnd;
		boolean title = true, text = true, writer;
		String begin = "", end = "";
		List<String> media = new ArrayList<>();
		String sort = "s:a";
		int start, size = 500;
	}

	/** A found article: its JSON and what it is ordered by. */
	static final class Hit {
		final Map<String, Object> json;
		final String title, media, date;
		final int found;

		Hit(Map<String, Object> json, String title, String media, String date, int found) {
			this.json = json;
			this.title = title;
			this.media = media;
			this.date = date;
			this.found = found;
		}
	}

	static List<String> split(String s) {
		List<String> out = new ArrayList<>();
		for (String w : s.trim().split("[_\\s]+")) {
			if (!w.isEmpty()) {
				out.add(w);
			}
		}
		return out;
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The query of the form parameters the app's search screens send. */
	static Query formQuery(Req r, String keyword, String rm, String begin, String end, String media) {
		Query q = new Query();
		q.words = split(r.get(keyword));
		q.excluded = split(r.get(rm));
		q.or = "o".equals(r.get("condition").trim());
		if ("reporter".equals(r.get("srch_obj").trim())) {
			q.title = q.text = false;
			q.writer = true;
		}
		q.begin = r.get(begin).trim();
		q.end = r.get(end).trim();
		q.media = split(r.get(media));
		q.sort = r.any("so", "sort").isEmpty() ? "s:a" : r.any("so", "sort");
		q.start = Math.max(0, num(r.any("sp", "offset"), 0));
		q.size = Math.max(0, num(r.any("pd", "limit"), 500));
		return q;
	}

	/** The words the fields hold, when they hold all of them (one with OR) and not the excluded ones (any; all with rm_condition a); else null. */
	static List<String> matched(Query q, String... fields) {
		String hay = String.join("\n", fields).toLowerCase(Locale.ROOT);
		List<String> found = new ArrayList<>();
		for (String w : q.words) {
			if (hay.contains(w.toLowerCase(Locale.ROOT))) {
				found.add(w);
			}
		}
		if (found.isEmpty() || !q.or && found.size() < q.words.size()) {
			return null;
		}
		int rm = 0;
		for (String w : q.excluded) {
			if (hay.contains(w.toLowerCase(Locale.ROOT))) {
				rm++;
			}
		}
		if (rm > 0 && (!q.rmAnd || rm == q.excluded.size())) {
			return null;
		}
		return found;
	}

	/** The dates asked for, oldest first: begin..end, end at most today; one date if only one is given. */
	static List<String> dates(Query q) {
		LocalDate b = Data.date(q.begin.isEmpty() ? q.end : q.begin);
		LocalDate e = Data.date(q.end.isEmpty() ? q.begin : q.end);
		List<String> out = new ArrayList<>();
		if (b == null || e == null) {
			return out;
		}
		if (e.isAfter(LocalDate.now())) {
			e = LocalDate.now();
		}
		for (LocalDate d = b; !d.isAfter(e) && out.size() < 400; d = d.plusDays(1)) {
			out.add(d.format(Data.YMD));
		}
		return out;
	}

	/** The member's paper articles that match, each with the words it holds. */
	static List<Hit> searchPapers(Data.Member m, Query q) {
		Data d = Data.get();
		List<Hit> hits = new ArrayList<>();
		for (String code : q.media) {
			if (!PaperApi.mayRead(m, code)) {
				continue;
			}
			for (String date : dates(q)) {
				Data.Edition e = d.edition(code, date);
				if (e == null) {
					continue;
				}
				for (Data.Page p : e.pages) {
					if (p.missing) {
						continue;
					}
					for (Data.Article a : p.articles) {
						List<String> found = a.isAd() ? null : matched(q, q.title ? a.title : "", q.text ? a.text : "",
								q.writer ? a.writer : "");
						if (found != null) {
							Map<String, Object> j = Json.obj("articleSerial", e.pageSerial(p) + a.no, "title", a.title,
									"category", a.category, "writer", a.writer, "keywords", found,
									"mdName", e.media.name, "mdOid", code, "pageName", p.name);
							hits.add(new Hit(j, a.title, e.media.name, date, hits.size()));
						}
					}
				}
			}
		}
		return hits;
	}

	/**
	 * The online articles that match: the data's articles stand relative to the last date asked
	 * for (daysAgo before it); those on or after the first date count. Media: q.media (md_oid), or all.
	 */
	static List<Hit> searchOnline(Query q) {
		Data d = Data.get();
		List<String> days = dates(q);
		List<Hit> hits = new ArrayList<>();
		if (days.isEmpty()) {
			return hits;
		}
		LocalDate base = Data.date(days.get(days.size() - 1));
		String first = days.get(0);
		for (Data.OnlineArticle a : d.online) {
			String date = base.minusDays(a.daysAgo).format(Data.YMD);
			if (date.compareTo(first) < 0 || !q.media.isEmpty() && !q.media.contains(a.oid)
					|| matched(q, q.title ? a.title : "", q.text ? a.text : "") == null) {
				continue;
			}
			String name = d.onlineMediaNames.getOrDefault(a.oid, "");
			Map<String, Object> j = Json.obj("articleSerial", Data.onlineSerial(a, base), "title", a.title,
					"orgLink", a.url, "articleTime", date + a.time, "mdName", name, "mdOid", a.oid,
					"refType", a.refType, "refName", a.refName, "refLink", a.refLink);
			hits.add(new Hit(j, a.title, name, date + a.time, hits.size()));
		}
		return hits;
	}

	/** Orders the hits as "field:direction" says and keeps the page asked for (sp, pd). */
	static List<Object> order(List<Hit> hits, Query q) {
		Collator c = Collator.getInstance(Locale.KOREAN);
		String[] so = q.sort.split(":");
		Comparator<Hit> by;
		switch (so[0]) {
			case "t":
				by = (x, y) -> c.compare(x.title, y.title);
				break;
			case "m":
				by = (x, y) -> c.compare(x.media, y.media) != 0 ? c.compare(x.media, y.media) : c.compare(x.title, y.title);
				break;
			case "d":
				by = Comparator.comparing(h -> h.date);
				break;
			default:
				by = Comparator.comparingInt(h -> h.found);
		}
		if (so.length > 1 && "d".equals(so[1])) {
			by = by.reversed();
		}
		List<Hit> sorted = new ArrayList<>(hits);
		sorted.sort(by.thenComparingInt(h -> h.found));
		List<Object> out = new ArrayList<>();
		for (int i = q.start; i < sorted.size() && out.size() < q.size; i++) {
			out.add(sorted.get(i).json);
		}
		return out;
	}

	static Reply answer(List<Object> items, Object processInfo) {
		if (items.isEmpty()) {
			return Reply.text("no_data");
		}
		return Reply.json(Json.obj("processInfo", processInfo, "ArticleMap", items));
	}

	/** paperList {keyword, paper (CODE_CODE_), rm_keyword, condition, begin_date, end_date, srch_obj, sp, pd, so, sm_id}. */
	static Reply paperList(Req r) {
		Query q = formQuery(r, "keyword", "rm_keyword", "begin_date", "end_date", "paper");
		List<Object> items = order(searchPapers(Data.get().member(r.get("sm_id")), q), q);
		return answer(items, Json.obj("collection", "RPAPER", "Keywords", q.words));
	}

	/** totalSearch {keyword, from_date, to_date, member_number, media, limit, offset}: as paperList. */
	static Reply totalSearch(Req r) {
		Query q = formQuery(r, "keyword", "rm_keyword", "from_date", "to_date", "media");
		List<Object> items = order(searchPapers(Data.get().memberByNumber(r.get("member_number").trim()), q), q);
		return answer(items, Json.obj("collection", "RPAPER", "Keywords", q.words));
	}

	static boolean maySearchOnline(Data.Member m) {
		return m != null && m.active && m.customize.contains("OnlineSearch");
	}

	/** searchOnline {keyword, sm_id, condition, begin_date, end_date, sp, pd, so}: {processInfo{Keywords}, ArticleMap}. */
	static Reply onlineList(Req r) {
		Query q = formQuery(r, "keyword", "rm_keyword", "begin_date", "end_date", "media");
		Data.Member m = Data.get().member(r.get("sm_id"));
		List<Object> items = maySearchOnline(m) ? order(searchOnline(q), q) : new ArrayList<>();
		return answer(items, Json.obj("collection", "RONLINE", "Keywords", q.words));
	}

	static String cdata(String s) {
		return "<![CDATA[" + s.replace("]]>", "]]]]><![CDATA[>") + "]]>";
	}

	/**
	 * onlineView / getOnlineView {article_serial_id, incContent?}: XML with title, mediaName,
	 * mediaCode, update, url and text: the text only with incContent=true or showF=true (the
	 * member's contract covers the medium), else empty. Unknown serial: no_data.
	 */
	static Reply onlineView(Req r) {
		Object[] found = Data.get().onlineArticle(r.get("article_serial_id").trim());
		if (found == null) {
			return Reply.text("no_data");
		}
		Data.OnlineArticle a = (Data.OnlineArticle) found[0];
		boolean full = "true".equals(r.get("incContent").trim()) || "true".equals(r.get("showF").trim());
		String text = full ? a.text : "";
		return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><article><title>" + cdata(a.title)
				+ "</title><mediaName>" + cdata(Data.get().onlineMediaNames.getOrDefault(a.oid, "")) + "</mediaName><mediaCode>"
				+ a.oid + "</mediaCode><update>" + found[1] + a.time + "</update><url>" + cdata(a.url) + "</url><text>"
				+ cdata(text) + "</text></article>");
	}

	/**
	 * searchPaperFirst {smId, tgtDate, paper}: XML, for each of the member's papers asked for with an
	 * edition that day, &lt;MdOid id="CODE"&gt; holding the front page's articles
	 * (&lt;Article&gt;&lt;articleSerial&gt;). None: no_data.
	 */
	static Reply paperFirst(Req r) {
		Data d = Data.get();
		Data.Member m = d.member(r.get("smId"));
		String date = r.get("tgtDate").trim();
		StringBuilder b = new StringBuilder();
		for (String code : split(r.get("paper"))) {
			Data.Edition e = PaperApi.mayRead(m, code) ? d.edition(code, date) : null;
			Data.Page front = null;
			for (Data.Page p : e == null ? new ArrayList<Data.Page>() : e.pages) {
				if (!p.missing && !p.articles.isEmpty()) {
					front = p;
					break;
				}
			}
			if (front == null) {
				continue;
			}
			b.append("<MdOid id=\"").append(code).append("\" name=\"").append(AccountApi.esc(e.media.name))
					.append("\"><Page serial=\"").append(e.pageSerial(front)).append("\">");
			for (Data.Article a : front.articles) {
				b.append("<Article><articleSerial>").append(e.pageSerial(front)).append(a.no)
						.append("</articleSerial><title>").append(cdata(a.title)).append("</title></Article>");
			}
			b.append("</Page></MdOid>");
		}
		if (b.length() == 0) {
			return Reply.text("no_data");
		}
		return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result tgtDate=\"" + AccountApi.esc(date) + "\">"
				+ b + "</result>");
	}

	static String text(Element parent, String tag) {
		NodeList l = parent.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	/**
	 * searchCallMultiSearch {smQuery (XML, server.md 7.5), dummy}: the query's queryFactor (keyword,
	 * condition, rm_keyword, rm_condition, searchField, begin_date, end_date, paper) and
	 * commonFactor (mediaType paper|online, sp, pd, sort, sm_id): {ArticleMap, processInfo
	 * {collection RPAPER|RONLINE, smQuery (echoed), Keywords (keyword and rm_keyword words, as
	 * sent)}} or no_data. A query that does not parse: 400.
	 */
	static Reply multiSearch(Req r) throws Exception {
		String xml = r.get("smQuery");
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
					.getDocumentElement();
		} catch (Exception e) {
			return Reply.status(400, "bad smQuery");
		}
		Query q = new Query();
		String keyword = text(root, "keyword");
		String rm = text(root, "rm_keyword");
		q.words = split(keyword);
		q.excluded = split(rm);
		q.or = "o".equals(text(root, "condition"));
		q.rmAnd = "a".equals(text(root, "rm_condition"));
		NodeList fields = root.getElementsByTagName("searchField");
		if (fields.getLength() > 0) {
			q.title = q.text = false;
			for (int i = 0; i < fields.getLength(); i++) {
				String fv = fields.item(i).getTextContent().trim();
				q.title |= fv.startsWith("title");
				q.text |= fv.equals("content");
				q.writer |= fv.equals("writer");
			}
		}
		q.begin = text(root, "begin_date");
		q.end = text(root, "end_date");
		q.media = split(text(root, "paper"));
		Element sort = (Element) root.getElementsByTagName("sort").item(0);
		q.sort = sort == null ? "s:a" : text(sort, "field") + ":" + text(sort, "direction");
		q.start = Math.max(0, num(text(root, "sp"), 0));
		q.size = Math.max(0, num(text(root, "pd"), 500));
		boolean online = "online".equals(text(root, "mediaType"));
		Data.Member m = Data.get().member(text(root, "sm_id"));
		List<Object> items;
		if (online) {
			items = maySearchOnline(m) ? order(searchOnline(q), q) : new ArrayList<>();
		} else {
			items = order(searchPapers(m, q), q);
		}
		List<String> echo = new ArrayList<>();
		for (String w : (keyword + " " + rm).split(" ")) {
			if (!w.isEmpty()) {
				echo.add(w);
			}
		}
		return answer(items, Json.obj("collection", online ? "RONLINE" : "RPAPER", "smQuery", xml, "Keywords", echo));
	}
}
