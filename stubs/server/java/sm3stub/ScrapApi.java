package sm3stub;

import java.util.ArrayList;
import java.util.List;

/**
 * The scrap-list sync every login runs. Paths: scrap_folder_list.php, scrap_folder_edit.php,
 * api/scrap_list.php (the app's base already ends in /api/, so it asks /api/api/scrap_list.php),
 * scrap_sm5_list.php (also scrap_list_sm5m.php). Folders belong to a group and a date; scraps to a folder; scrap books to a member.
 * Scrapping: scrap_edit_sm3m.php and scrap_delete.php (a folder's scraps), scrap_edit_sm5m.php (toggles
 * a serial in the member's scrap book) and mobile_scrap_api.php (mode ins|del in the scrap book).
 */
public final class ScrapApi {
	private ScrapApi() {
	}

	static void register() {
		Router.add("scrap_folder_list.php", ScrapApi::folderList);
		Router.add("scrap_folder_edit.php", ScrapApi::folderEdit);
		Router.add("api/scrap_list.php", ScrapApi::scrapList);
		Router.add("scrap_sm5_list.php", ScrapApi::sm5List);
		Router.add("scrap_list_sm5m.php", ScrapApi::sm5List);
		Router.add("scrap_edit_sm3m.php", ScrapApi::editSm3);
		Router.add("scrap_delete.php", ScrapApi::delete);
		Router.add("scrap_edit_sm5m.php", ScrapApi::editSm5);
		Router.add("mobile_scrap_api.php", ScrapApi::mobileScrap);
	}

	/** A serial of an article the data holds: a paper article (18 characters) or an online one. */
	static boolean knownArticle(String serial) {
		return Data.get().article(serial) != null || Data.get().onlineArticle(serial) != null;
	}

	/**
	 * scrapEditsm3m {folder_id, userid, group_id, article_serial, version, device, os}: {id (scrap id),
	 * articleSerial}; empty id with an error when the folder is not the member's group's or the article is unknown.
	 */
	static Reply editSm3(Req r) {
		State.Folder f = State.folder(r.get("folder_id").trim());
		Data.Member m = Data.get().member(r.get("userid").trim());
		String serial = r.get("article_serial").trim();
		String group = r.get("group_id").trim();
		if (f == null || m == null || !m.groupId.equals(group) || !f.group.equals(group)) {
			return Reply.json(Json.obj("id", "", "articleSerial", "", "error", "스크랩 폴더가 없습니다."));
		}
		if (!knownArticle(serial)) {
			return Reply.json(Json.obj("id", "", "articleSerial", "", "error", "기사를 찾을 수 없습니다."));
		}
		State.Scrap s = State.addScrap(f, serial, m.id);
		return Reply.json(Json.obj("id", s.id, "articleSerial", s.serial));
	}

	/** delScrap {folder_id, id}: {status} true when that scrap was in that folder and is removed now. */
	static Reply delete(Req r) {
		State.Folder f = State.folder(r.get("folder_id").trim());
		boolean removed = f != null && State.removeScrap(f, r.get("id").trim());
		return Reply.json(Json.obj("status", removed));
	}

	/**
	 * scrapEditsm5m {MemberID, article_serial, version, device, os}: puts the serial in the member's
	 * scrap book, or takes it out when it is there: {success, id (its place in the book), articleSerial, scrapped}.
	 */
	static Reply editSm5(Req r) {
		Data.Member m = Data.get().member(r.get("MemberID").trim());
		String serial = r.get("article_serial").trim();
		if (m == null || !knownArticle(serial)) {
			return Reply.json(Json.obj("success", false, "error", m == null ? "등록되지 않은 회원입니다." : "기사를 찾을 수 없습니다."));
		}
		boolean in = State.toggleScrapBook(m.id, serial);
		String id = in ? String.valueOf(State.scrapBook(m.id).indexOf(serial) + 1) : "";
		return Reply.json(Json.obj("success", true, "id", id, "articleSerial", serial, "scrapped", in));
	}

	/** mobileScrapApi {id, group_id, article_serial_id, mode ins|del}: {success, mode} on the member's scrap book. */
	static Reply mobileScrap(Req r) {
		Data.Member m = Data.get().member(r.get("id").trim());
		String mode = r.get("mode").trim();
		String serial = r.get("article_serial_id").trim();
		if (m == null || !m.groupId.equals(r.get("group_id").trim()) || serial.isEmpty()
				|| !mode.equals("ins") && !mode.equals("del")) {
			return Reply.json(Json.obj("success", false, "mode", mode));
		}
		return Reply.json(Json.obj("success", State.setScrapBook(m.id, serial, mode.equals("ins")), "mode", mode));
	}

	static boolean knownGroup(String g) {
		return !Data.get().group(g).isEmpty();
	}

	/** scrapFolderList {date, group_id, dummy}: [{id, name, date}] of the group's folders of that date. */
	static Reply folderList(Req r) {
		String group = r.get("group_id").trim();
		String date = r.get("date").trim();
		List<Object> out = new ArrayList<>();
		if (knownGroup(group)) {
			for (State.Folder f : State.folders(group, date.isEmpty() ? null : date)) {
				out.add(Json.obj("id", f.id, "name", f.name, "date", f.date));
			}
		}
		return Reply.json(out);
	}

	/** getScrapFolderEdit {group_id, date, name}: {id, name, date} of that folder, made if absent. */
	static Reply folderEdit(Req r) {
		String group = r.get("group_id").trim();
		String date = r.get("date").trim();
		String name = r.get("name").trim();
		if (date.isEmpty()) {
			date = Data.today();
		}
		if (!knownGroup(group) || name.isEmpty() || Data.date(date) == null) {
			return Reply.json(Json.obj("id", "", "error", "폴더를 만들 수 없습니다."));
		}
		State.Folder f = State.folderFor(group, date, name);
		return Reply.json(Json.obj("id", f.id, "name", f.name, "date", f.date));
	}

	/** scrapArticleList {folder_id}: [{id (scrap id), articleSerial}]. */
	static Reply scrapList(Req r) {
		List<Object> out = new ArrayList<>();
		State.Folder f = State.folder(r.get("folder_id").trim());
		if (f != null) {
			for (State.Scrap s : State.scraps(f)) {
				out.add(Json.obj("id", s.id, "articleSerial", s.serial));
			}
		}
		return Reply.json(out);
	}

	/**
	 * scrapSM5ArticleList {MemberID, mode?}: {success, items:[serial]} of the member's scrap book;
	 * mode PaperArticle keeps paper articles (18 characters) only, OnlineArticle the others.
	 */
	static Reply sm5List(Req r) {
		String member = r.get("MemberID").trim();
		String mode = r.get("mode").trim();
		Data.Member m = Data.get().member(member);
		if (m == null) {
			return Reply.json(Json.obj("success", false, "items", new ArrayList<>(), "message", "등록되지 않은 회원입니다."));
		}
		List<String> items = new ArrayList<>();
		for (String s : State.scrapBook(m.id)) {
			boolean paper = s.length() == 18;
			if (mode.equals("PaperArticle") && !paper || mode.equals("OnlineArticle") && paper) {
				continue;
			}
			items.add(s);
		}
		return Reply.json(Json.obj("success", true, "items", items));
	}
}
