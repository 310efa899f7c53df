package sm3stub;

import java.util.ArrayList;
import java.util.List;

/**
 * The scrap-list sync every login runs. Paths: scrap_folder_list.php, scrap_folder_edit.php,
 * api/scrap_list.php (the app's base already ends in /api/, so it asks /api/api/scrap_list.php),
 * scrap_sm5_list.php (also scrap_list_sm5m.php). Folders belong to a group and a date; scraps to a folder; scrap books to a member.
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
