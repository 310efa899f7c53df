package sm3stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Papers, pages, articles and their images. Paths: media_list.php, article_main.php, page_list.php,
 * article_space_data.php, search_highlighter.php (also cp_search_term_highlighter_json.php),
 * nsearch/paperDown, SM3_Logo/* (CODE_mo.png).
 * Access: a member (smid / userid / unum) sees only the papers in its mediaCodes.
 */
public final class PaperApi {
	private PaperApi() {
	}

	static void register() {
		Router.add("media_list.php", PaperApi::mediaList);
		Router.add("article_main.php", PaperApi::articleMain);
		Router.add("page_list.php", PaperApi::pageList);
		Router.add("article_space_data.php", PaperApi::articleSpaceData);
		Router.add("search_highlighter.php", PaperApi::searchHighlighter);
		// the same name serves the tablet screens' highlighter (serial) and, as the app's
		// SMInterface names it, searchHighlighter (s, k, t)
		Router.add("cp_search_term_highlighter_json.php",
				r -> r.has("s") ? searchHighlighter(r) : wordCoordinates(r));
		Router.add("nsearch/paperDown", PaperApi::paperDown);
		Router.add("SM3_Logo/*", PaperApi::logo);
	}

	static boolean mayRead(Data.Member m, String code) {
		return m != null && m.active && m.mediaCodes.contains(code);
	}

	/**
	 * getMediaList: code[] (a list, GET query or form) or code (one): [{name, code, category,
	 * classification}] of the known codes, in the order asked.
	 */
	static Reply mediaList(Req r) {
		List<Object> out = new ArrayList<>();
		List<String> seen = new ArrayList<>();
		for (String v : r.all("code")) {
			for (String code : v.split(",")) {
				code = code.trim();
				Data.Media m = Data.get().media.get(code);
				if (m != null && !seen.contains(code)) {
					seen.add(code);
					out.add(Json.obj("name", m.name, "code", m.code, "category", m.category, "classification", m.classification));
				}
			}
		}
		return Reply.json(out);
	}

	/**
	 * articleMain {media[], unum (member number), date}: {"CODE": {"title": [titles of the front
	 * page], "name": media name}} for each paper of the member with an edition that day; an empty
	 * body when none (the app shows "미발행 매체").
	 */
	static Reply articleMain(Req r) {
		Data d = Data.get();
		Data.Member m = d.memberByNumber(r.get("unum").trim());
		String date = r.get("date").trim();
		Map<String, Object> out = new LinkedHashMap<>();
		for (String code : r.all("media")) {
			code = code.trim();
			Data.Edition e = mayRead(m, code) ? d.edition(code, date) : null;
			if (e == null) {
				continue;
			}
			List<String> titles = new ArrayList<>();
			for (Data.Page p : e.pages) {
				if (p.missing) {
					continue;
				}
				for (Data.Article a : p.articles) {
					if (!a.isAd()) {
						titles.add(a.title);
					}
				}
				break;
			}
			out.put(code, Json.obj("title", titles, "name", e.media.name));
		}
		return out.isEmpty() ? Reply.empty() : Reply.json(out);
	}

	static Map<String, Object> pageJson(Data.Edition e, Data.Page p, int index) {
		return Json.obj("serial", e.pageSerial(p), "name", p.name, "sequence", String.format("%03d", index + 1),
				"sectionName", p.section, "BothPage", p.both);
	}

	/**
	 * getPageList {smid, date, media}: [{serial, name, sequence, sectionName, BothPage}]; an empty
	 * body when the paper has no edition that day or the member may not read it.
	 * The older variant {smid, page_serial, content_coordinates} answers the page's articles with
	 * coordinates as "x,y" strings.
	 */
	static Reply pageList(Req r) {
		Data d = Data.get();
		Data.Member m = d.member(r.get("smid"));
		if (r.has("page_serial") && !r.has("media")) {
			String ps = r.get("page_serial").trim();
			Object[] ep = d.page(ps);
			if (ep == null || !mayRead(m, ps.substring(8, 12))) {
				return Reply.json(new ArrayList<>());
			}
			List<Object> out = new ArrayList<>();
			for (Object o : articlesOnImage((Data.Edition) ep[0], (Data.Page) ep[1])) {
				Map<String, Object> a = Json.map(o);
				List<Object> pts = new ArrayList<>();
				for (Object p : Json.list(a.get("coordinates"))) {
					Map<String, Object> pt = Json.map(p);
					pts.add(pt.get("x") + "," + pt.get("y"));
				}
				a.put("coordinates", pts);
				out.add(a);
			}
			return Reply.json(out);
		}
		String code = r.get("media").trim();
		Data.Edition e = mayRead(m, code) ? d.edition(code, r.get("date").trim()) : null;
		if (e == null) {
			return Reply.empty();
		}
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < e.pages.size(); i++) {
			out.add(pageJson(e, e.pages.get(i), i));
		}
		return Reply.json(out);
	}

	static String spContent(Data.Article a) {
		if (a.isAd()) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		for (String p : a.text.split("\n")) {
			p = p.trim();
			if (p.isEmpty()) {
				continue;
			}
			if (b.length() > 0) {
				b.append("<br /><br />");
			}
			b.append(AccountApi.esc(p));
		}
		if (!a.writer.isEmpty()) {
			b.append("<br /><br />").append(AccountApi.esc(a.writer));
		}
		return b.toString();
	}

	/** The JSON of one article (server.md 7.2) plus a few extra fields. */
	static Map<String, Object> articleJson(Data.Edition e, Data.Page p, Data.Article a) {
		int[] b = a.box;
		List<Object> pts = Arrays.asList(
				Json.obj("x", String.valueOf(b[0]), "y", String.valueOf(b[1])),
				Json.obj("x", String.valueOf(b[0] + b[2]), "y", String.valueOf(b[1])),
				Json.obj("x", String.valueOf(b[0] + b[2]), "y", String.valueOf(b[1] + b[3])),
				Json.obj("x", String.valueOf(b[0]), "y", String.valueOf(b[1] + b[3])));
		return Json.obj(
				"serial", e.pageSerial(p) + a.no,
				"pageSerial", e.pageSerial(p),
				"title", a.title,
				"sp_content", spContent(a),
				"coordinates", new ArrayList<>(pts),
				"category", a.category,
				"writer", a.writer,
				"mediaCode", e.media.code,
				"mediaName", e.media.name,
				"pageName", p.name);
	}

	/** The articles drawn on the image of a page: the whole spread for either half of it. */
	static List<Object> articlesOnImage(Data.Edition e, Data.Page p) {
		List<Object> out = new ArrayList<>();
		for (Data.Page q : e.pagesOnImage(e.imagePage(p))) {
			for (Data.Article a : q.articles) {
				out.add(articleJson(e, q, a));
			}
		}
		return out;
	}

	/**
	 * getArticleSpaceData {page_serial | serial, content_coordinates, smid?}: [article] (server.md
	 * 7.2), always with coordinates (the box's four corners, integer strings, original pixels).
	 * By page: every article on the page's image. By serial: a one-element array. Else [].
	 */
	static Reply articleSpaceData(Req r) {
		Data d = Data.get();
		String smid = r.get("smid").trim();
		Data.Member m = smid.isEmpty() ? null : d.member(smid);
		String serial = r.any("page_serial", "serial");
		if (serial.length() < 15 || (!smid.isEmpty() && !mayRead(m, serial.substring(8, 12)))) {
			return Reply.json(new ArrayList<>());
		}
		if (serial.length() == 15) {
			Object[] ep = d.page(serial);
			return Reply.json(ep == null ? new ArrayList<>() : articlesOnImage((Data.Edition) ep[0], (Data.Page) ep[1]));
		}
		Data.Located loc = d.article(serial);
		List<Object> out = new ArrayList<>();
		if (loc != null) {
			out.add(articleJson(loc.edition, loc.page, loc.article));
		}
		return Reply.json(out);
	}

	/** The keywords of a "k" parameter: "w1||||w2||||" or a single bare word. */
	static List<String> keywords(String k) {
		List<String> out = new ArrayList<>();
		for (String w : k.split("\\|\\|\\|\\|")) {
			w = w.trim();
			if (!w.isEmpty() && !out.contains(w)) {
				out.add(w);
			}
		}
		return out;
	}

	/**
	 * searchHighlighter {s (article serial), k (keywords), t}: [[left, top, right, bottom], ...]
	 * integers, where each keyword stands in the article image (relative to its top-left corner).
	 */
	static Reply searchHighlighter(Req r) {
		Data.Located loc = Data.get().article(r.get("s").trim());
		List<Object> out = new ArrayList<>();
		if (loc != null) {
			for (int[] b : PageRenderer.highlight(loc, keywords(r.get("k")))) {
				out.add(b);
			}
		}
		return Reply.json(out);
	}

	/**
	 * cp_search_term_highlighter_json.php {serial, smid?} (tablet screens): {"CoordinateList":
	 * "x,y|x,y|..." (the article's corners), "SearchCoordinateList": "word‡l,t,r,b||||..." (every
	 * word's box)}, all in original page pixels; the app marks its keywords itself. [] if unknown.
	 */
	static Reply wordCoordinates(Req r) {
		Data d = Data.get();
		String smid = r.get("smid").trim();
		Data.Located loc = d.article(r.get("serial").trim());
		if (loc == null || (!smid.isEmpty() && !mayRead(d.member(smid), loc.edition.media.code))) {
			return Reply.json(new ArrayList<>());
		}
		int[] b = loc.article.box;
		String corners = b[0] + "," + b[1] + "|" + (b[0] + b[2]) + "," + b[1] + "|" + (b[0] + b[2]) + ","
				+ (b[1] + b[3]) + "|" + b[0] + "," + (b[1] + b[3]);
		return Reply.json(Json.obj("CoordinateList", corners,
				"SearchCoordinateList", String.join("||||", PageRenderer.wordBoxes(loc))));
	}

	/**
	 * paperDown ?filepath=PAGESERIALp70 | PAGESERIALorg | ARTICLESERIAL (&au=1), &userid=ID:
	 * the PNG of a page (70 % or original) or of one article. 403 for a user who may not read the
	 * paper, 404 for a page or article that does not exist or is left out (section 누락).
	 */
	static Reply paperDown(Req r) {
		Data d = Data.get();
		String fp = r.get("filepath").trim();
		Data.Member m = d.member(r.get("userid"));
		if (fp.length() < 15) {
			return Reply.status(404, "no such file");
		}
		if (!mayRead(m, fp.substring(8, 12))) {
			return Reply.status(403, "not allowed");
		}
		if (fp.length() == 18 && (fp.endsWith("p70") || fp.endsWith("org"))) {
			Object[] ep = d.page(fp.substring(0, 15));
			if (ep == null || ((Data.Page) ep[1]).missing) {
				return Reply.status(404, "no such page");
			}
			return Reply.bytes("image/png", PageRenderer.pagePng((Data.Edition) ep[0], (Data.Page) ep[1], fp.endsWith("p70")));
		}
		Data.Located loc = d.article(fp);
		if (loc == null) {
			return Reply.status(404, "no such article");
		}
		return Reply.bytes("image/png", PageRenderer.articlePng(loc));
	}

	/** Media logos: .../SM3_Logo/CODE_mo.png. */
	static Reply logo(Req r) {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		if (!name.endsWith("_mo.png")) {
			return Reply.status(404, "no such logo");
		}
		Data.Media m = Data.get().media.get(name.substring(0, name.length() - 7));
		if (m == null) {
			return Reply.status(404, "no such logo");
		}
		return Reply.bytes("image/png", PageRenderer.logoPng(m));
	}
}
