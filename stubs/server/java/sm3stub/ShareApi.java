package sm3stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.imageio.ImageIO;

/**
 * Sharing: the article image behind a share link (ShareTask), path nsearch/newsShare (host
 * search.newsshare.example in the app), and the papers shared as body text, path ocr_media.php
 * (data/ocr_media.json).
 * The link: ev1 = 3DES(member id, KEY), ev2 = 3DES("paperSerial=S&timeLimit=&incHeader=B", KEY + member id),
 * each Base64 (the app's EncryptUtil.enc3DES: DESede/ECB/PKCS5Padding, the key repeated to 24
 * characters). KEY is the value the app's code holds.
 */
public final class ShareApi {
	private ShareApi() {
	}

	/** The share-link key, the same value as in the app's ShareTask. */
	static final String KEY = "ENC_KEY_PLACEHOLDER";

	static void register() {
		Router.add("nsearch/newsShare", ShareApi::newsShare);
		Router.add("ocr_media.php", ShareApi::ocrMedia);
	}

	/** ocrMedia {} : [{code}] of the known papers listed in data/ocr_media.json. */
	static Reply ocrMedia(Req r) {
		List<Object> out = new ArrayList<>();
		try {
			Object codes = Json.map(Json.parse(new String(Files.readAllBytes(Data.get().dir.resolve("ocr_media.json")),
					StandardCharsets.UTF_8))).get("codes");
			for (Object c : Json.list(codes)) {
				if (Data.get().media.containsKey(String.valueOf(c))) {
					out.add(Json.obj("code", String.valueOf(c)));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return Reply.json(out);
	}

	/** EncryptUtil.dec3DES: Base64, then DESede/ECB/PKCS5Padding with the key repeated to 24 characters. */
	static String dec3DES(String val, String key) {
		try {
			StringBuilder k = new StringBuilder(key);
			while (k.length() < 24) {
				k.append(key);
			}
			Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede")
					.generateSecret(new DESedeKeySpec(k.substring(0, 24).getBytes(StandardCharsets.UTF_8))));
			return new String(c.doFinal(Base64.getDecoder().decode(val.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** "a=1&b=" as an ordered map. */
	static Map<String, String> query(String s) {
		Map<String, String> out = new LinkedHashMap<>();
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				out.put(kv.substring(0, eq), kv.substring(eq + 1));
			}
		}
		return out;
	}

	/**
	 * newsShare {ev1, ev2}: the PNG of the article (cut from the page PageRenderer draws), with a
	 * header band (paper, date and page, title) above it when incHeader=true. 400 for a link that
	 * does not decode, 403 for a member who may not read the paper, 404 for an unknown article.
	 */
	static Reply newsShare(Req r) {
		String id = dec3DES(r.get("ev1"), KEY);
		String info = id == null ? null : dec3DES(r.get("ev2"), KEY + id);
		if (info == null) {
			return Reply.status(400, "bad link");
		}
		Map<String, String> q = query(info);
		Data.Located loc = Data.get().article(q.getOrDefault("paperSerial", "").trim());
		if (loc == null) {
			return Reply.status(404, "no such article");
		}
		if (!PaperApi.mayRead(Data.get().member(id), loc.edition.media.code)) {
			return Reply.status(403, "not allowed");
		}
		byte[] png = PageRenderer.articlePng(loc);
		return Reply.bytes("image/png", "true".equals(q.get("incHeader")) ? withHeader(loc, png) : png);
	}

	/** The article image under a white band: paper name and date with page (first line), title (second line). */
	static byte[] withHeader(Data.Located loc, byte[] articlePng) {
		BufferedImage art;
		try {
			art = ImageIO.read(new ByteArrayInputStream(articlePng));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		int band = 90;
		BufferedImage img = new BufferedImage(art.getWidth(), art.getHeight() + band, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = PageRenderer.graphics(img);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), band);
		g.drawImage(art, 0, band, null);
		g.setColor(PageRenderer.TITLE_INK);
		g.setFont(PageRenderer.font(PageRenderer.SANS_BOLD, 24));
		g.drawString(loc.edition.media.name + "  " + PageRenderer.koreanDate(loc.edition.date) + "  "
				+ loc.page.name, 12, 34);
		g.setFont(PageRenderer.font(PageRenderer.SERIF_BOLD, 26));
		g.drawString(loc.article.title, 12, 74);
		g.dispose();
		return PageRenderer.png(img);
	}
}
