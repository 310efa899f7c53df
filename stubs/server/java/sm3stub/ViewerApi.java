package sm3stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The phone page viewer's own calls. Paths: fe_rework_check.php (has a page been re-rendered since
 * the phone's copy was made; data/reworks.json), user_cutting.php (an article the user cut out of
 * a page: its page, title and rectangles are kept; the app's base already ends in /api/, so it asks
 * /api/api/user_cutting.php).
 */
public final class ViewerApi {
	private ViewerApi() {
	}

	/** A user-made article: its serial (page serial + "_U" + HHmmss), page, title and rectangles. */
	public static final class Cutting {
		public final String serial, member, title;
		public final List<int[]> rects;

		Cutting(String serial, String member, String title, List<int[]> rects) {
			this.serial = serial;
			this.member = member;
			this.title = title;
			this.rects = rects;
		}
	}

	private static final List<Cutting> CUTTINGS = new ArrayList<>();
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static List<Object> reworks;

	static void register() {
		Router.add("fe_rework_check.php", ViewerApi::reworkCheck);
		Router.add("user_cutting.php", ViewerApi::userCutting);
	}

	/** The cuttings the app sent, oldest first (kept while the server runs). */
	public static synchronized List<Cutting> cuttings() {
		return new ArrayList<>(CUTTINGS);
	}

	private static synchronized List<Object> reworks() throws IOException {
		if (reworks == null) {
			String text = new String(Files.readAllBytes(Data.get().dir.resolve("reworks.json")), StandardCharsets.UTF_8);
			reworks = Json.list(Json.map(Json.parse(text)).get("reworks"));
		}
		return reworks;
	}

	/** When the page of a serial was re-rendered on its edition's date, or null if never. */
	static LocalDateTime reworkedAt(String pageSerial) throws IOException {
		for (Object o : reworks()) {
			Map<String, Object> w = Json.map(o);
			if (pageSerial.substring(8, 12).equals(Json.str(w, "media", "")) && pageSerial.substring(12).equals(Json.str(w, "page", ""))) {
				return LocalDateTime.parse(pageSerial.substring(0, 8) + Json.str(w, "time", ""), STAMP);
			}
		}
		return null;
	}

	/**
	 * feReworkCheck {paper_code, publish_time (yyyyMMddHHmmss of the phone's copy, "0" for an
	 * unusable copy), serial (page serial), userid}: "true" when the member's paper re-rendered
	 * that page (reworks.json) after the copy was made and that moment has come; else "false".
	 */
	static Reply reworkCheck(Req r) throws IOException {
		String serial = r.get("serial").trim();
		Object[] ep = Data.get().page(serial);
		if (ep == null || ((Data.Page) ep[1]).missing || !PaperApi.mayRead(Data.get().member(r.get("userid")), serial.substring(8, 12))) {
			return Reply.text("false");
		}
		LocalDateTime at = reworkedAt(serial);
		if (at == null || at.isAfter(LocalDateTime.now())) {
			return Reply.text("false");
		}
		String copy = r.get("publish_time").trim();
		if (copy.equals("0")) {
			return Reply.text("true");
		}
		try {
			return Reply.text(String.valueOf(LocalDateTime.parse(copy, STAMP).isBefore(at)));
		} catch (DateTimeParseException e) {
			return Reply.text("false");
		}
	}

	static Reply header(String state, String msg) {
		return Reply.json(Json.obj("header", Arrays.asList(Json.obj("state", state, "msg", msg))));
	}

	/**
	 * user_cutting.php {em_seq (member number), type=insert, command, cutting_serial, cutting_title,
	 * coordinate (ten integers per rectangle: its closed outline in original page pixels), shape,
	 * smid}: {header:[{state, msg}]}: INSERT (kept), OVERLAP (that serial is kept already), FALSE
	 * (unknown member, a page the member may not read, an empty title or rectangles off the page),
	 * Error2 (another type).
	 */
	static synchronized Reply userCutting(Req r) {
		Data d = Data.get();
		Data.Member m = d.memberByNumber(r.get("em_seq").trim());
		if (!r.get("type").trim().equals("insert")) {
			return header("Error2", "지원하지 않는 요청입니다.");
		}
		if (m == null || !m.active || !m.id.equals(r.get("smid").trim())) {
			return header("FALSE", "회원 정보가 없습니다.");
		}
		String serial = r.get("cutting_serial").trim();
		Object[] ep = serial.matches("\\d{8}\\w{7}_U\\d{6}") ? d.page(serial.substring(0, 15)) : null;
		if (ep == null || !PaperApi.mayRead(m, serial.substring(8, 12))) {
			return header("FALSE", "볼 수 없는 지면입니다.");
		}
		String title = r.get("cutting_title").trim();
		List<int[]> rects = rects(r.get("coordinate"), (Data.Page) ep[1]);
		if (title.isEmpty() || rects == null) {
			return header("FALSE", "기사 제목이나 영역이 올바르지 않습니다.");
		}
		for (Cutting c : CUTTINGS) {
			if (c.serial.equals(serial) && c.member.equals(m.id)) {
				return header("OVERLAP", "이미 저장된 기사입니다.");
			}
		}
		CUTTINGS.add(new Cutting(serial, m.id, title, rects));
		return header("INSERT", "저장되었습니다.");
	}

	/**
	 * The rectangles [left, top, right, bottom] of a coordinate text (ten integers each, the closed
	 * outline), or null when it is not that or a rectangle leaves the page.
	 */
	static List<int[]> rects(String coordinate, Data.Page p) {
		String[] n = coordinate.trim().split(",");
		if (n.length == 0 || n.length % 10 != 0) {
			return null;
		}
		List<int[]> out = new ArrayList<>();
		try {
			for (int i = 0; i < n.length; i += 10) {
				int[] b = {Integer.parseInt(n[i].trim()), Integer.parseInt(n[i + 1].trim()),
						Integer.parseInt(n[i + 4].trim()), Integer.parseInt(n[i + 5].trim())};
				if (b[0] < 0 || b[1] < 0 || b[2] <= b[0] || b[3] <= b[1] || b[2] > p.width || b[3] > p.height) {
					return null;
				}
				out.add(b);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return out;
	}
}
