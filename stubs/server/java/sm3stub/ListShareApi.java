package sm3stub;

/**
 * The scrap cloud's folder list (server.md 3.4 and 6.2). Path: newAPI/listFolder.listShare.
 * The cloud folders of a group are its scrap folders in {@link State} (folderSeq = the folder id).
 */
public final class ListShareApi {
	private ListShareApi() {
	}

	static void register() {
		Router.add("listFolder.listShare", ListShareApi::listFolder);
	}

	/**
	 * listFolder {smId, groupId}: &lt;result&gt;&lt;list&gt;&lt;info&gt;&lt;folderName/&gt;&lt;folderOrder/&gt;&lt;folderSeq/&gt;&lt;/info&gt;...
	 * of the member's group, oldest first (folderOrder 1, 2, ...); an empty list for an unknown member
	 * or a group that is not the member's.
	 */
	static Reply listFolder(Req r) {
		Data.Member m = Data.get().member(r.get("smId"));
		String group = r.get("groupId").trim();
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><list>");
		if (m != null && m.active && !group.isEmpty() && group.equals(m.groupId)) {
			int order = 1;
			for (State.Folder f : State.folders(group, null)) {
				b.append("<info><folderName>").append(AccountApi.esc(f.name)).append("</folderName><folderOrder>")
						.append(order++).append("</folderOrder><folderSeq>").append(f.id).append("</folderSeq></info>");
			}
		}
		return Reply.xml(b.append("</list></result>").toString());
	}
}
