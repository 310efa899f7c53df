package sm3stub;

/**
 * The scrap-book server of the search screens (the app's SMP base, …/damoa/): insScrapArticle and
 * delScrapArticle put a serial in or out of the member's scrap book, the same book that
 * scrapSM5ArticleList lists. The member is smId and must belong to groupId.
 * insScrapArticle {smId, articleSerial, groupId, colMarker | searchKeyword}: {result (1 added, 0 not), success};
 * delScrapArticle {smId, articleSerial, groupId}: {success}.
 */
public final class SmpApi {
	private SmpApi() {
	}

	static void register() {
		Router.add("insScrapArticle", SmpApi::insert);
		Router.add("delScrapArticle", SmpApi::delete);
	}

	private static Data.Member member(Req r) {
		Data.Member m = Data.get().member(r.get("smId").trim());
		return m == null || m.groupId.isEmpty() || !m.groupId.equals(r.get("groupId").trim()) ? null : m;
	}

	static Reply insert(Req r) {
		Data.Member m = member(r);
		String serial = r.get("articleSerial").trim();
		if (m == null || !ScrapApi.knownArticle(serial)) {
			return Reply.json(Json.obj("result", 0, "success", false,
					"message", m == null ? "등록되지 않은 회원입니다." : "기사를 찾을 수 없습니다."));
		}
		State.setScrapBook(m.id, serial, true);
		return Reply.json(Json.obj("result", 1, "success", true));
	}

	static Reply delete(Req r) {
		Data.Member m = member(r);
		return Reply.json(Json.obj("success", m != null && State.setScrapBook(m.id, r.get("articleSerial").trim(), false)));
	}
}
