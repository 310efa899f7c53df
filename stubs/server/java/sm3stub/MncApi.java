package sm3stub;

/**
 * The premium (MNC) viewer that PremiumViewerWebActivity loads: viewer?premiumId=ID. For a premium
 * id that a member holds, an HTML page with that member's papers of the day and their front-page
 * headlines; for any other id, 403.
 */
public final class MncApi {
	private MncApi() {
	}

	static void register() {
		Router.add("viewer", MncApi::viewer);
	}

	static Reply viewer(Req r) {
		String id = r.get("premiumId").trim();
		Data d = Data.get();
		Data.Member owner = null;
		for (Data.Member m : d.members.values()) {
			if (m.active && !id.isEmpty() && id.equals(m.premiumID) && m.customize.contains("MobileMNC")) {
				owner = m;
			}
		}
		if (owner == null) {
			return Reply.status(403, "unknown premium id");
		}
		String today = Data.today();
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>프리미엄 뷰어</title></head><body>");
		html.append("<h1>프리미엄 뷰어 ").append(AccountApi.esc(id)).append("</h1>");
		for (String code : owner.mediaCodes) {
			Data.Edition e = d.edition(code, today);
			if (e == null) {
				continue;
			}
			html.append("<h2>").append(AccountApi.esc(e.media.name)).append("</h2><ul>");
			for (Data.Article a : e.pages.get(0).articles) {
				if (!a.isAd()) {
					html.append("<li>").append(AccountApi.esc(a.title)).append("</li>");
				}
			}
			html.append("</ul>");
		}
		return Reply.html(html.append("</body></html>").toString());
	}
}
