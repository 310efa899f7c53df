package sm3stub;

import java.util.ArrayList;
import java.util.List;

/**
 * The scrap cloud of the SM5 server (…/newAPI/*.listShare, on any host): a member's folders and
 * the articles scrapped into each, kept in {@link State} per member (smId) and answered in XML.
 * Every call names the member by smId and its group by groupId; a member that does not exist or
 * does not belong to that group gets {@code <r><success>false</success><message>…</message></r>}.
 * <ul>
 * <li>listFolder {smId, groupId}: {@code <r><list><info><folderName/><folderOrder/><folderSeq/></info>…</list></r>}</li>
 * <li>listArticle {smId, groupId, folderSeq}: {@code <r><list><info><seq/><folderSeq/><articleSerial/><articleType/></info>…</list></r>}</li>
 * <li>articleAll {smId, groupId}: the same, for every folder of the member</li>
 * <li>articleIns {smId, groupId, folderSeq, articleSerial, type, marker, contents}: {@code <r><success>true</success><seq/></r>}</li>
 * <li>articleDel {smId, groupId, serialPair = serial@folderSeq[/…]}: the list of what was removed, as listArticle</li>
 * <li>folderManip {smId, groupId, mode ins (folderName) | upd (folderSeq, folderName) | del (folderSeq)}: {@code <r><success>true</success></r>}</li>
 * </ul>
 */
public final class ListShareApi {
	private ListShareApi() {
	}

	static void register() {
		Router.add("listFolder.listShare", ListShareApi::listFolder);
		Router.add("listArticle.listShare", ListShareApi::listArticle);
		Router.add("articleAll.listShare", ListShareApi::articleAll);
		Router.add("articleIns.listShare", ListShareApi::articleIns);
		Router.add("articleDel.listShare", ListShareApi::articleDel);
		Router.add("folderManip.listShare", ListShareApi::folderManip);
	}

	/** The member that smId and groupId name together, or null. */
	private static Data.Member member(Req r) {
		Data.Member m = Data.get().member(r.get("smId").trim());
		return m == null || m.groupId.isEmpty() || !m.groupId.equals(r.get("groupId").trim()) ? null : m;
	}

	private static Reply fail(String message) {
		return Reply.xml("<r><success>false</success><message>" + AccountApi.esc(message) + "</message></r>");
	}

	private static Reply refused() {
		return fail("등록되지 않은 회원이거나 그룹이 맞지 않습니다.");
	}

	private static int seq(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static Reply listFolder(Req r) {
		Data.Member m = member(r);
		if (m == null) {
			return refused();
		}
		StringBuilder b = new StringBuilder("<r><list>");
		int order = 1;
		for (State.CloudFolder f : State.cloudFolders(m.id)) {
			b.append("<info><folderName>").append(AccountApi.esc(f.name)).append("</folderName><folderOrder>").append(order++)
					.append("</folderOrder><folderSeq>").append(f.seq).append("</folderSeq></info>");
		}
		return Reply.xml(b.append("</list></r>").toString());
	}

	static Reply listArticle(Req r) {
		Data.Member m = member(r);
		if (m == null) {
			return refused();
		}
		State.CloudFolder f = State.cloudFolder(m.id, seq(r.get("folderSeq")));
		if (f == null) {
			return fail("폴더가 없습니다.");
		}
		return articles(State.cloudArticles(f));
	}

	static Reply articleAll(Req r) {
		Data.Member m = member(r);
		if (m == null) {
			return refused();
		}
		List<State.CloudArticle> all = new ArrayList<>();
		for (State.CloudFolder f : State.cloudFolders(m.id)) {
			all.addAll(State.cloudArticles(f));
		}
		return articles(all);
	}

	private static Reply articles(List<State.CloudArticle> list) {
		StringBuilder b = new StringBuilder("<r><list>");
		for (State.CloudArticle a : list) {
			b.append("<info><seq>").append(a.seq).append("</seq><folderSeq>").append(a.folderSeq)
					.append("</folderSeq><articleSerial>").append(AccountApi.esc(a.serial)).append("</articleSerial><articleType>")
					.append(a.type).append("</articleType></info>");
		}
		return Reply.xml(b.append("</list></r>").toString());
	}

	/** Scraps an article (a paper article of the data, or an online one) into one of the member's folders. */
	static Reply articleIns(Req r) {
		Data.Member m = member(r);
		if (m == null) {
			return refused();
		}
		State.CloudFolder f = State.cloudFolder(m.id, seq(r.get("folderSeq")));
		String serial = r.get("articleSerial").trim();
		String type = r.get("type").trim();
		if (f == null) {
			return fail("폴더가 없습니다.");
		}
		boolean paper = Data.get().article(serial) != null;
		if (!(paper && type.equals("PaperArticle") || !paper && type.equals("OnlineArticle")
				&& Data.get().onlineArticle(serial) != null)) {
			return fail("기사를 찾을 수 없습니다.");
		}
		State.CloudArticle a = State.addCloudArticle(f, serial, type, r.get("contents").trim());
		return Reply.xml("<r><success>true</success><seq>" + a.seq + "</seq></r>");
	}

	/** Removes each serial@folderSeq of serialPair that is there; answers the ones removed. */
	static Reply articleDel(Req r) {
		Data.Member m = member(r);
		if (m == null) {
			return refused();
		}
		List<State.CloudArticle> removed = new ArrayList<>();
		for (String pair : r.get("serialPair").split("/")) {
			int at = pair.lastIndexOf('@');
			State.CloudFolder f = at < 0 ? null : State.cloudFolder(m.id, seq(pair.substring(at + 1)));
			if (f == null) {
				continue;
			}
			for (State.CloudArticle a : State.cloudArticles(f)) {
				if (a.serial.equals(pair.substring(0, at).trim()) && State.removeCloudArticle(f, a.serial)) {
					removed.add(a);
				}
			}
		}
		return articles(removed);
	}

	static Reply folderManip(Req r) {
		Data.Member m = member(r);
		if (m == null) {
			return refused();
		}
		String mode = r.get("mode").trim();
		String name = r.get("folderName").trim();
		State.CloudFolder f = State.cloudFolder(m.id, seq(r.get("folderSeq")));
		if (!mode.equals("del") && name.isEmpty()) {
			return fail("폴더 이름이 없습니다.");
		}
		if (!mode.equals("ins") && f == null) {
			return fail("폴더가 없습니다.");
		}
		if (!mode.equals("del")) {
			for (State.CloudFolder o : State.cloudFolders(m.id)) {
				if (o.name.equals(name) && o != f) {
					return fail("같은 이름의 폴더가 있습니다.");
				}
			}
		}
		switch (mode) {
			case "ins":
				State.addCloudFolder(m.id, name);
				break;
			case "upd":
				State.renameCloudFolder(f, name);
				break;
			case "del":
				State.removeCloudFolder(f);
				break;
			default:
				return fail("알 수 없는 요청입니다.");
		}
		return Reply.xml("<r><success>true</success></r>");
	}
}
