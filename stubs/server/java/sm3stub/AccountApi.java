package sm3stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Login, account options, logs, logout, notices and the store's details page.
 * Paths (any host, any base folder before them, see {@link Router}):
 * get_auth.php (also auth.php), get_check_on.php (also checkOn.php), paper_service_online.php,
 * paper_online.php, log.php, logout.php, notice.php, notice_m.php (page, and also the notice call),
 * notice_file.php, store/apps/details.
 */
public final class AccountApi {
	private AccountApi() {
	}

	static void register() {
		Router.add("get_auth.php", AccountApi::getAuth);
		Router.add("auth.php", AccountApi::getAuth);
		Router.add("get_check_on.php", AccountApi::getCheckOn);
		Router.add("checkOn.php", AccountApi::getCheckOn);
		Router.add("paper_service_online.php", AccountApi::paperServiceOnline);
		Router.add("paper_online.php", AccountApi::paperOnline);
		Router.add("log.php", AccountApi::log);
		Router.add("logout.php", AccountApi::logout);
		Router.add("notice.php", AccountApi::notice);
		Router.add("notice_m.php", AccountApi::noticePage);
		Router.add("notice_file.php", AccountApi::noticeFile);
		Router.add("store/apps/details", AccountApi::storeDetails);
	}

	public static String sha1(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * getAuth {id, pwd = hex SHA-1 of the password, dummy = device id}.
	 * Success: {status:"success", number, groupId, mediaCodes[], customize[], premiumID (null if none)}.
	 * Failure (HTTP 200): {status:"fail", cause:"id"} for an unknown id, "pwd" for a wrong password,
	 * or a sentence shown as is (an account that is not active).
	 */
	static Reply getAuth(Req r) {
		String id = r.get("id").trim();
		String pwd = r.get("pwd").trim().toLowerCase();
		Data.Member m = Data.get().member(id);
		if (id.isEmpty() || m == null) {
			return Reply.json(Json.obj("status", "fail", "cause", "id"));
		}
		if (pwd.isEmpty() || !sha1(m.password).equals(pwd)) {
			return Reply.json(Json.obj("status", "fail", "cause", "pwd"));
		}
		if (!m.active) {
			return Reply.json(Json.obj("status", "fail", "cause", m.inactiveCause));
		}
		State.loginDevice(m.id, r.get("dummy"));
		return Reply.json(Json.obj(
				"status", "success",
				"id", m.id,
				"number", m.number,
				"groupId", m.groupId,
				"mediaCodes", m.mediaCodes,
				"customize", m.customize,
				"premiumID", m.premiumID));
	}

	/** The member named by getCheckOn's q (Base64 of the id, maybe with line breaks). */
	static Data.Member memberOfQ(String q) {
		try {
			String id = new String(Base64.getMimeDecoder().decode(q.trim()), StandardCharsets.UTF_8).trim();
			return Data.get().member(id);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** getCheckOn {q}: the member's online mode as bare digits (no line break); 404 if unknown. */
	static Reply getCheckOn(Req r) {
		Data.Member m = memberOfQ(r.get("q"));
		if (m == null || !m.active) {
			return Reply.status(404, "unknown member");
		}
		return Reply.text(String.valueOf(m.checkOn));
	}

	private static Map<String, Object> oid(String oid) {
		return Json.obj("md_oid", oid, "md_name", Data.get().onlineMediaNames.getOrDefault(oid, ""));
	}

	/** paperServiceOnline {id}: [{md_oid, md_name}] of the online media in the member's contract. */
	static Reply paperServiceOnline(Req r) {
		List<Object> out = new ArrayList<>();
		Data.Member m = Data.get().member(r.get("id"));
		if (m != null && m.active) {
			for (String o : m.onlineMedia) {
				out.add(oid(o));
			}
		}
		return Reply.json(out);
	}

	/** paperOnline {id, mode}: [{md_oid, md_name}] of the online sites of the member's papers. */
	static Reply paperOnline(Req r) {
		List<Object> out = new ArrayList<>();
		List<String> seen = new ArrayList<>();
		Data.Member m = Data.get().member(r.get("id"));
		if (m != null && m.active) {
			for (String code : m.mediaCodes) {
				Data.Media md = Data.get().media.get(code);
				if (md != null && !md.onlineOid.isEmpty() && !seen.contains(md.onlineOid)) {
					seen.add(md.onlineOid);
					out.add(oid(md.onlineOid));
				}
			}
		}
		return Reply.json(out);
	}

	/**
	 * log {MemberID, type login|logout|page|article, value?, version, device, os, dummy}.
	 * Answer {success, message}: on success message is the log's number (the app keeps the login's
	 * and sends it back as the value of its next logout). page needs a page serial that exists,
	 * article a paper or online article serial that exists.
	 */
	static Reply log(Req r) {
		Data d = Data.get();
		String member = r.get("MemberID").trim();
		String type = r.get("type").trim();
		String value = r.get("value").trim();
		if (d.member(member) == null) {
			return Reply.json(Json.obj("success", false, "message", "등록되지 않은 회원입니다."));
		}
		switch (type) {
			case "login":
				break;
			case "logout":
				if (!value.isEmpty()) {
					Map<String, String> login = State.loginLog(value);
					if (login == null || !member.equals(login.get("MemberID"))) {
						return Reply.json(Json.obj("success", false, "message", "로그인 기록이 없습니다."));
					}
				}
				break;
			case "page":
				if (d.page(value) == null) {
					return Reply.json(Json.obj("success", false, "message", "없는 지면입니다."));
				}
				break;
			case "article":
				if (d.article(value) == null && d.onlineArticle(value) == null) {
					return Reply.json(Json.obj("success", false, "message", "없는 기사입니다."));
				}
				break;
			default:
				return Reply.json(Json.obj("success", false, "message", "알 수 없는 로그 종류입니다."));
		}
		Map<String, String> p = new LinkedHashMap<>();
		for (String k : new String[] {"MemberID", "type", "value", "version", "device", "os", "dummy"}) {
			if (r.has(k)) {
				p.put(k, r.get(k));
			}
		}
		return Reply.json(Json.obj("success", true, "message", State.log(p)));
	}

	/** logout {DeviceId}: ends the device's session and push registration. {success, message}. */
	static Reply logout(Req r) {
		String dev = r.get("DeviceId").trim();
		if (dev.isEmpty()) {
			return Reply.json(Json.obj("success", false, "message", "DeviceId가 없습니다."));
		}
		List<String> members = State.logout(dev);
		return Reply.json(Json.obj("success", true, "message", "logout", "members", members));
	}

	static List<Data.Notice> noticesFor(String smid) {
		List<Data.Notice> r = new ArrayList<>();
		if (smid == null || smid.trim().isEmpty() || Data.get().member(smid) == null) {
			return r;
		}
		for (Data.Notice n : Data.get().notices) {
			if (n.members.contains("*") || n.members.contains(smid.trim())) {
				r.add(n);
			}
		}
		return r;
	}

	/** notice {smid}: empty body when the member has no notice (no popup), else [{id, title}]. */
	static Reply notice(Req r) {
		List<Data.Notice> ns = noticesFor(r.get("smid"));
		if (ns.isEmpty()) {
			return Reply.empty();
		}
		List<Object> out = new ArrayList<>();
		for (Data.Notice n : ns) {
			out.add(Json.obj("id", n.id, "title", n.title));
		}
		return Reply.json(out);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * notice_m.php?smid=: the HTML page the popup's WebView loads (empty body when the member has no
	 * notice, so the page can also serve as the notice() call). Attachments link to notice_file.php.
	 */
	static Reply noticePage(Req r) {
		String smid = r.get("smid").trim();
		List<Data.Notice> ns = noticesFor(smid);
		if (ns.isEmpty()) {
			return Reply.empty();
		}
		StringBuilder b = new StringBuilder();
		b.append("<!DOCTYPE html>\n<html lang=\"ko\"><head><meta charset=\"utf-8\">")
				.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
				.append("<title>공지사항</title><style>body{font-family:sans-serif;margin:12px;}")
				.append("h2{font-size:18px;border-bottom:1px solid #ccc;padding-bottom:4px;}</style></head><body>\n");
		for (Data.Notice n : ns) {
			b.append("<div class=\"notice\" id=\"notice").append(esc(n.id)).append("\"><h2>").append(esc(n.title)).append("</h2>")
					.append(n.body);
			if (n.attachmentName != null) {
				b.append("<p><a href=\"notice_file.php?id=").append(esc(n.id)).append("&amp;smid=").append(esc(smid))
						.append("\">").append(esc(n.attachmentName)).append("</a></p>");
			}
			b.append("</div>\n");
		}
		b.append("</body></html>\n");
		return Reply.html(b.toString());
	}

	/** notice_file.php?id=&smid=: a notice's attachment, for the download manager. */
	static Reply noticeFile(Req r) {
		for (Data.Notice n : noticesFor(r.get("smid"))) {
			if (n.id.equals(r.get("id").trim()) && n.attachmentName != null) {
				String enc = java.net.URLEncoder.encode(n.attachmentName, StandardCharsets.UTF_8).replace("+", "%20");
				return Reply.bytes("text/plain; charset=utf-8", n.attachmentText.getBytes(StandardCharsets.UTF_8))
						.header("Content-Disposition", "attachment; filename*=UTF-8''" + enc);
			}
		}
		return Reply.status(404, "no such file");
	}

	/**
	 * The store's details page, /store/apps/details?id=PACKAGE. The current version stands alone on
	 * one line as exactly: {@code <div itemprop="softwareVersion">1.0.0</div>}. Unknown package: 404.
	 */
	static Reply storeDetails(Req r) {
		String pkg = r.get("id").trim();
		String v = State.storeVersion(pkg);
		if (v == null) {
			return new Reply(404, "text/html; charset=utf-8",
					"<!DOCTYPE html><html><body><p>We're sorry, the requested URL was not found on this server.</p></body></html>"
							.getBytes(StandardCharsets.UTF_8));
		}
		String html = "<!DOCTYPE html>\n<html lang=\"ko\"><head><meta charset=\"utf-8\"><title>"
				+ esc(pkg) + " - Google Play</title></head>\n<body>\n"
				+ "<h1 itemprop=\"name\">" + esc(pkg) + "</h1>\n"
				+ "<div class=\"details\">\n<div class=\"label\">현재 버전</div>\n"
				+ "<div itemprop=\"softwareVersion\">" + esc(v) + "</div>\n</div>\n</body></html>\n";
		return Reply.html(html);
	}
}
