package sm3stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The member's saved auto-search keywords (the ScrapMaster settings file). Paths:
 * keyword/keywordRead.php (SM3) and Lable/settingLoad.php (ScrapBook). Each answer is a zip holding
 * one INI, data/keywords/ID.ini re-encoded in MS949 with CRLF lines, as the desktop program saves it.
 */
public final class KeywordApi {
	private KeywordApi() {
	}

	static void register() {
		Router.add("keyword/keywordRead.php", KeywordApi::keywordRead);
		Router.add("Lable/settingLoad.php", KeywordApi::settingLoad);
	}

	/** The member's INI, or null: unknown or inactive member, or no file. */
	static String ini(String id) {
		Data.Member m = Data.get().member(id);
		return m == null || !m.active ? null : Data.get().keywordIni(m.id);
	}

	/** A zip holding the INI as NAME.ini in MS949. */
	static byte[] zip(String name, String ini) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry(name + ".ini"));
			z.write(ini.replace("\r\n", "\n").replace("\n", "\r\n").getBytes(Charset.forName("MS949")));
			z.closeEntry();
		}
		return b.toByteArray();
	}

	/**
	 * getkeywordRead {id, dummy}: Base64 text of the zip, or "not found" when the member has no
	 * settings file or its auto-search is off (AutoSearchEnable=0).
	 */
	static Reply keywordRead(Req r) throws IOException {
		String id = r.get("id").trim();
		String ini = ini(id);
		if (ini == null || ini.matches("(?s).*(^|\\n)AutoSearchEnable=0\\s*(\\n.*|$)")) {
			return Reply.text("not found");
		}
		return Reply.text(Base64.getMimeEncoder().encodeToString(zip(id + "_searchinfo", ini)));
	}

	/** settingLoad {sm_id, fname = ID_searchinfo.zip, dummy}: the zip's bytes as saved; 404 when there is no such file. */
	static Reply settingLoad(Req r) throws IOException {
		String id = r.get("sm_id").trim();
		String ini = ini(id);
		if (ini == null || !r.get("fname").trim().equals(id + "_searchinfo.zip")) {
			return Reply.status(404, "not found");
		}
		return Reply.bytes("application/zip", zip(id + "_searchinfo", ini));
	}
}
