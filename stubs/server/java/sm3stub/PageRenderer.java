package sm3stub;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Makes the page images: lays out each article's title, photo and text in its box (in the page's
 * original pixels), draws the page anti-aliased (java.awt, headless) at scale 1 ("org") or 0.7
 * ("p70"), and keeps the layout so that the highlighter knows where each word stands.
 * Fonts: a Korean font from the machine (fonts-nanum, else Noto CJK or UnFonts), else the JDK's
 * logical fonts, which draw Hangul as boxes (a warning is printed once).
 */
public final class PageRenderer {
	private PageRenderer() {
	}

	static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	// --- fonts ---

	private static final String[] FONT_DIRS = {
		"/usr/share/fonts/truetype/nanum/", "/usr/share/fonts/opentype/noto/", "/usr/share/fonts/truetype/noto/",
		"/usr/share/fonts/truetype/unfonts-core/", "/usr/share/fonts/truetype/", "/usr/share/fonts/"
	};

	static final Font SERIF = load(Font.SERIF, "NanumMyeongjo.ttf", "NotoSerifCJK-Regular.ttc", "UnBatang.ttf");
	static final Font SERIF_BOLD = load(Font.SERIF, "NanumMyeongjoBold.ttf", "NotoSerifCJK-Bold.ttc", "UnBatangBold.ttf");
	static final Font SANS = load(Font.SANS_SERIF, "NanumGothic.ttf", "NotoSansCJK-Regular.ttc", "UnDotum.ttf");
	static final Font SANS_BOLD = load(Font.SANS_SERIF, "NanumGothicBold.ttf", "NotoSansCJK-Bold.ttc", "UnDotumBold.ttf");

	private static Font load(String logical, String... files) {
		String own = System.getProperty("sm3stub.font");
		List<File> tries = new ArrayList<>();
		if (own != null && !own.isEmpty()) {
			tries.add(new File(own));
		}
		for (String f : files) {
			for (String d : FONT_DIRS) {
				tries.add(new File(d + f));
			}
		}
		for (File f : tries) {
			if (f.isFile()) {
				try {
					Font font = Font.createFont(Font.TRUETYPE_FONT, f);
					if (font.canDisplay('한')) {
						return font;
					}
				} catch (Exception e) {
					// try the next one
				}
			}
		}
		System.err.println("sm3stub: no Korean font found for " + files[0]
				+ " (apt-get install fonts-nanum); Hangul is drawn with " + logical);
		return new Font(logical, files[0].contains("Bold") ? Font.BOLD : Font.PLAIN, 12);
	}

	static Font font(Font base, float size) {
		return base.deriveFont(size);
	}

	static float width(String s, Font f) {
		return s.isEmpty() ? 0f : (float) f.getStringBounds(s, FRC).getWidth();
	}

	// --- layout ---

	/** One line of text at its place: x, baseline, ascent and descent in original page pixels. */
	public static final class Run {
		public final String text;
		public final Font font;
		public final float x, base, ascent, descent;
		public final Color color;

		Run(String text, Font font, float x, float base, Color color) {
			LineMetrics lm = font.getLineMetrics(text.isEmpty() ? " " : text, FRC);
			this.text = text;
			this.font = font;
			this.x = x;
			this.base = base;
			this.ascent = lm.getAscent();
			this.descent = lm.getDescent();
			this.color = color;
		}
	}

	/** An article laid out in its box. */
	public static final class ArticleLayout {
		public final Data.Page owner;
		public final Data.Article article;
		public final List<Run> runs = new ArrayList<>();
		public final List<Line2D.Float> rules = new ArrayList<>();
		public Rectangle2D.Float photo;
		public Rectangle2D.Float adFrame;
		public boolean truncated;

		ArticleLayout(Data.Page owner, Data.Article article) {
			this.owner = owner;
			this.article = article;
		}
	}

	private static final Map<String, List<ArticleLayout>> LAYOUTS = new LinkedHashMap<>();

	/** The layouts of the articles drawn on an image page (the same for every date). */
	static synchronized List<ArticleLayout> layout(Data.Edition e, Data.Page imagePage) {
		String key = e.media.code + "/" + imagePage.page;
		List<ArticleLayout> l = LAYOUTS.get(key);
		if (l == null) {
			l = new ArrayList<>();
			for (Data.Page p : e.pagesOnImage(imagePage)) {
				for (Data.Article a : p.articles) {
					l.add(a.isAd() ? layoutAd(p, a) : layoutArticle(p, a));
				}
			}
			LAYOUTS.put(key, l);
		}
		return l;
	}

	static final Color INK = new Color(0x1c, 0x1c, 0x1c);
	static final Color TITLE_INK = new Color(0x0a, 0x0a, 0x0a);
	static final Color RULE = new Color(0x80, 0x80, 0x80);

	/** Wraps text to a width at spaces, breaking a word that is too long by characters. */
	static List<String> wrap(String text, Font f, float w) {
		List<String> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split(" ")) {
			if (word.isEmpty()) {
				continue;
			}
			String tryLine = line.length() == 0 ? word : line + " " + word;
			if (width(tryLine, f) <= w) {
				line.setLength(0);
				line.append(tryLine);
				continue;
			}
			if (line.length() > 0) {
				lines.add(line.toString());
				line.setLength(0);
			}
			// the word alone: break it by characters if it is still too wide
			for (int k = 0; k < word.length(); k++) {
				String t = line.toString() + word.charAt(k);
				if (width(t, f) > w && line.length() > 0) {
					lines.add(line.toString());
					line.setLength(0);
				}
				line.append(word.charAt(k));
			}
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		return lines;
	}

	static final int PAD = 14;
	static final int COL_GAP = 24;

	static ArticleLayout layoutArticle(Data.Page owner, Data.Article a) {
		ArticleLayout al = new ArticleLayout(owner, a);
		float x = a.box[0] + PAD;
		float w = a.box[2] - 2 * PAD;
		float cur = a.box[1] + PAD;
		float bottom = a.box[1] + a.box[3] - PAD;

		float tsize = a.box[2] >= 1000 ? 46 : a.box[2] >= 600 ? 36 : 30;
		Font tf = font(SANS_BOLD, tsize);
		for (String t : wrap(a.title, tf, w)) {
			Run r = new Run(t, tf, x, cur + tsize, TITLE_INK);
			al.runs.add(r);
			cur += tsize * 1.28f;
		}
		cur += 8;
		al.rules.add(new Line2D.Float(x, cur, x + w, cur));
		cur += 16;
		if (a.photo > 0) {
			float ph = Math.min(a.photo, bottom - cur - 40);
			if (ph > 20) {
				al.photo = new Rectangle2D.Float(x, cur, w, ph);
				cur += ph + 16;
			}
		}

		// the body: among sizes 34..18 and column counts (a column 13.5 to 28 characters wide), the
		// layout that holds the whole text and fills the box's height best; if none holds it, size
		// 18 in as many columns as fit, and what is left is dropped
		float bestFill = -1;
		List<Run> bestRuns = null;
		List<Line2D.Float> bestRules = null;
		for (int size = 34; size >= 18; size--) {
			for (int ncol = 1; ncol <= 12; ncol++) {
				float colW = (w - (ncol - 1) * COL_GAP) / ncol;
				if (colW > size * 28f) {
					continue;
				}
				if (colW < size * 13.5f) {
					break;
				}
				List<Run> runs = new ArrayList<>();
				List<Line2D.Float> rules = new ArrayList<>();
				float fill = layoutBody(a, x, w, cur, bottom, size, ncol, runs, rules);
				if (fill > bestFill + 0.02f) {
					bestFill = fill;
					bestRuns = runs;
					bestRules = rules;
				}
			}
		}
		if (bestRuns == null) {
			int ncol = Math.max(1, (int) ((w + COL_GAP) / (18 * 13.5f + COL_GAP)));
			bestRuns = new ArrayList<>();
			bestRules = new ArrayList<>();
			layoutBody(a, x, w, cur, bottom, 18, ncol, bestRuns, bestRules);
			al.truncated = true;
		}
		al.runs.addAll(bestRuns);
		al.rules.addAll(bestRules);
		return al;
	}

	/**
	 * Lays the body text out in balanced columns at one size (the writer's name, right-aligned, is
	 * the last line). Returns the share of the box's height the columns fill, or -1 when the text
	 * does not all fit: then the columns are filled from the top and what is left is dropped.
	 */
	static float layoutBody(Data.Article a, float x, float w, float top, float bottom, int size, int ncol,
			List<Run> runs, List<Line2D.Float> rules) {
		Font bf = font(SERIF, size);
		Font wf = font(SANS, Math.max(16, size - 3));
		float lineH = Math.round(size * 1.55f);
		float colW = (w - (ncol - 1) * COL_GAP) / ncol;
		List<String> lines = new ArrayList<>();
		for (String para : a.text.split("\n")) {
			para = para.trim();
			if (!para.isEmpty()) {
				lines.addAll(wrap("  " + para, bf, colW));
			}
		}
		boolean writer = !a.writer.isEmpty();
		int total = lines.size() + (writer ? 1 : 0);
		int maxRows = (int) ((bottom - top) / lineH);
		int perCol = (total + ncol - 1) / ncol;
		boolean fits = perCol <= maxRows;
		if (!fits) {
			perCol = maxRows;
		}
		if (perCol <= 0) {
			return -1;
		}
		int usedCols = 0;
		for (int k = 0; k < total; k++) {
			int col = k / perCol;
			if (col >= ncol) {
				break;
			}
			usedCols = col + 1;
			float cx = x + col * (colW + COL_GAP);
			float base = top + (k % perCol) * lineH + size * 1.1f;
			if (k < lines.size()) {
				runs.add(new Run(lines.get(k), bf, cx, base, INK));
			} else {
				runs.add(new Run(a.writer, wf, cx + colW - width(a.writer, wf), base, INK));
			}
		}
		float lowest = top + Math.min(perCol, total) * lineH;
		for (int c = 1; c < usedCols; c++) {
			float rx = x + c * (colW + COL_GAP) - COL_GAP / 2f;
			rules.add(new Line2D.Float(rx, top, rx, lowest));
		}
		return fits ? (lowest - top) / (bottom - top) : -1;
	}

	static ArticleLayout layoutAd(Data.Page owner, Data.Article a) {
		ArticleLayout al = new ArticleLayout(owner, a);
		float x = a.box[0] + 10;
		float y = a.box[1] + 10;
		float w = a.box[2] - 20;
		float h = a.box[3] - 20;
		al.adFrame = new Rectangle2D.Float(x, y, w, h);
		List<String> parts = new ArrayList<>();
		for (String p : a.text.split("\n")) {
			if (!p.trim().isEmpty()) {
				parts.add(p.trim());
			}
		}
		List<Run> tmp = new ArrayList<>();
		float total = 0;
		for (int i = 0; i < parts.size(); i++) {
			float size = i == 0 ? 60 : 38;
			Font f = font(SANS_BOLD, size);
			while (width(parts.get(i), f) > w - 40 && size > 14) {
				size -= 2;
				f = font(SANS_BOLD, size);
			}
			tmp.add(new Run(parts.get(i), f, 0, size, i == 0 ? new Color(0xb0, 0x1c, 0x2e) : new Color(0x1d, 0x3a, 0x6b)));
			total += size * 1.9f;
		}
		float cy = y + (h - total) / 2;
		for (Run r : tmp) {
			float size = r.font.getSize2D();
			float rx = x + (w - width(r.text, r.font)) / 2;
			al.runs.add(new Run(r.text, r.font, rx, cy + size * 1.3f, r.color));
			cy += size * 1.9f;
		}
		return al;
	}

	/** The layout of one article, or null. */
	static ArticleLayout layoutOf(Data.Located loc) {
		Data.Page img = loc.edition.imagePage(loc.page);
		for (ArticleLayout al : layout(loc.edition, img)) {
			if (al.owner == loc.page && al.article == loc.article) {
				return al;
			}
		}
		return null;
	}

	/**
	 * Where the keywords stand in an article: [left, top, right, bottom] in original pixels relative
	 * to the article's top-left corner (the smallest x and y of its coordinates), one per occurrence.
	 */
	public static List<int[]> highlight(Data.Located loc, List<String> keywords) {
		List<int[]> out = new ArrayList<>();
		ArticleLayout al = layoutOf(loc);
		if (al == null) {
			return out;
		}
		int ox = loc.article.box[0];
		int oy = loc.article.box[1];
		for (Run r : al.runs) {
			String hay = r.text.toLowerCase(Locale.ROOT);
			for (String k : keywords) {
				String needle = k.toLowerCase(Locale.ROOT);
				if (needle.isEmpty()) {
					continue;
				}
				int from = 0;
				int at;
				while ((at = hay.indexOf(needle, from)) >= 0) {
					float x0 = r.x + width(r.text.substring(0, at), r.font);
					float x1 = r.x + width(r.text.substring(0, at + needle.length()), r.font);
					out.add(new int[] {
						Math.round(x0) - ox, Math.round(r.base - r.ascent) - oy,
						Math.round(x1) - ox, Math.round(r.base + r.descent) - oy});
					from = at + needle.length();
				}
			}
		}
		return out;
	}

	/**
	 * Every word of an article (title, text, writer) with its box in original page pixels:
	 * "word‡left,top,right,bottom" (the tablet highlighter's SearchCoordinateList entries).
	 */
	public static List<String> wordBoxes(Data.Located loc) {
		List<String> out = new ArrayList<>();
		ArticleLayout al = layoutOf(loc);
		if (al == null) {
			return out;
		}
		for (Run r : al.runs) {
			int at = 0;
			for (String word : r.text.split(" ")) {
				if (!word.isEmpty()) {
					int start = r.text.indexOf(word, at);
					float x0 = r.x + width(r.text.substring(0, start), r.font);
					float x1 = r.x + width(r.text.substring(0, start + word.length()), r.font);
					out.add(word + "\u2021" + Math.round(x0) + "," + Math.round(r.base - r.ascent) + ","
							+ Math.round(x1) + "," + Math.round(r.base + r.descent));
					at = start + word.length();
				}
			}
		}
		return out;
	}

	// --- drawing ---

	static Graphics2D graphics(BufferedImage img) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		return g;
	}

	static String koreanDate(String ymd) {
		LocalDate d = Data.date(ymd);
		return d.getYear() + "년 " + d.getMonthValue() + "월 " + d.getDayOfMonth() + "일 "
				+ d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.KOREAN);
	}

	private static void drawRight(Graphics2D g, String s, float right, float base) {
		g.drawString(s, right - width(s, g.getFont()), base);
	}

	private static void drawCenter(Graphics2D g, String s, float cx, float base) {
		g.drawString(s, cx - width(s, g.getFont()) / 2, base);
	}

	static void drawHeader(Graphics2D g, Data.Edition e, Data.Page p, float left, float pw) {
		g.setColor(TITLE_INK);
		boolean front = e.pages.indexOf(p) == 0;
		if (front) {
			g.setFont(font(SERIF_BOLD, 78));
			drawCenter(g, e.media.name, left + pw / 2, 112);
			g.setFont(font(SANS, 20));
			g.drawString(koreanDate(e.date), left + 50, 142);
			long issue = 10000 + ChronoUnit.DAYS.between(LocalDate.of(1990, 1, 1), Data.date(e.date));
			drawRight(g, "제" + issue + "호", left + pw - 50, 142);
			g.setStroke(new BasicStroke(3.2f));
			g.draw(new Line2D.Float(left + 50, 152.5f, left + pw - 50, 152.5f));
			g.setStroke(new BasicStroke(1.1f));
			g.draw(new Line2D.Float(left + 50, 159.3f, left + pw - 50, 159.3f));
		} else {
			g.setFont(font(SANS_BOLD, 26));
			g.drawString(p.name + "  " + p.section, left + 50, 122);
			g.setFont(font(SERIF_BOLD, 28));
			drawCenter(g, e.media.name, left + pw / 2, 122);
			g.setFont(font(SANS, 20));
			drawRight(g, koreanDate(e.date), left + pw - 50, 122);
			g.setStroke(new BasicStroke(2.2f));
			g.draw(new Line2D.Float(left + 50, 150.5f, left + pw - 50, 150.5f));
		}
	}

	/** A photo-like block: sky gradient, sun, hills and a caption strip. */
	static void drawPhoto(Graphics2D g, Rectangle2D.Float r, int seed) {
		java.awt.Shape old = g.getClip();
		g.clip(r);
		g.setPaint(new GradientPaint(r.x, r.y, new Color(0x9f, 0xb8, 0xcf), r.x, r.y + r.height, new Color(0xe6, 0xe0, 0xd0)));
		g.fill(r);
		g.setPaint(new Color(0xf4, 0xd0, 0x7a));
		float sx = r.x + r.width * (0.2f + (seed % 5) * 0.12f);
		g.fill(new Ellipse2D.Float(sx, r.y + r.height * 0.15f, r.height * 0.25f, r.height * 0.25f));
		for (int layer = 0; layer < 3; layer++) {
			Path2D.Float hill = new Path2D.Float();
			float base = r.y + r.height * (0.55f + layer * 0.15f);
			hill.moveTo(r.x, r.y + r.height);
			hill.lineTo(r.x, base);
			for (int k = 0; k <= 8; k++) {
				float px = r.x + r.width * k / 8f;
				float py = base - (float) Math.abs(Math.sin((k + seed + layer * 3) * 1.7)) * r.height * 0.18f;
				hill.lineTo(px, py);
			}
			hill.lineTo(r.x + r.width, r.y + r.height);
			hill.closePath();
			int c = 0x70 - layer * 0x18;
			g.setPaint(new GradientPaint(r.x, base - r.height * 0.2f, new Color(c, c + 0x18, c - 0x10),
					r.x, r.y + r.height, new Color(c - 0x20, c - 0x08, c - 0x28)));
			g.fill(hill);
		}
		g.setClip(old);
		g.setColor(RULE);
		g.setStroke(new BasicStroke(1f));
		g.draw(r);
	}

	/** Draws an image page (with the right half of its spread) at a scale of its original pixels. */
	static BufferedImage render(Data.Edition e, Data.Page imagePage, double scale) {
		int w = (int) Math.round(imagePage.width * scale);
		int h = (int) Math.round(imagePage.height * scale);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = graphics(img);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.scale(scale, scale);
		List<Data.Page> on = e.pagesOnImage(imagePage);
		float pw = on.size() > 1 ? imagePage.width / (float) on.size() : imagePage.width;
		for (int i = 0; i < on.size(); i++) {
			drawHeader(g, e, on.get(i), i * pw, pw);
		}
		int seed = 0;
		for (ArticleLayout al : layout(e, imagePage)) {
			int[] b = al.article.box;
			seed++;
			g.setStroke(new BasicStroke(1.3f));
			g.setColor(RULE);
			float sepY = b[1] + b[3] + 10.4f;
			if (sepY < imagePage.height - 40) {
				g.draw(new Line2D.Float(b[0], sepY, b[0] + b[2], sepY));
			}
			float sepX = b[0] + b[2] + 10.4f;
			if (sepX < (Math.floor(b[0] / pw) + 1) * pw - 40) {
				g.draw(new Line2D.Float(sepX, b[1], sepX, b[1] + b[3]));
			}
			if (al.adFrame != null) {
				g.setPaint(new GradientPaint(al.adFrame.x, al.adFrame.y, new Color(0xfd, 0xf3, 0xe4),
						al.adFrame.x, al.adFrame.y + al.adFrame.height, new Color(0xe9, 0xf1, 0xfb)));
				g.fill(al.adFrame);
				g.setColor(new Color(0x1d, 0x3a, 0x6b));
				g.setStroke(new BasicStroke(3f));
				g.draw(al.adFrame);
			}
			if (al.photo != null) {
				drawPhoto(g, al.photo, seed + b[0] / 7 + b[1] / 11);
			}
			g.setColor(RULE);
			g.setStroke(new BasicStroke(1.1f));
			for (Line2D.Float l : al.rules) {
				g.draw(l);
			}
			for (Run r : al.runs) {
				g.setFont(r.font);
				g.setColor(r.color);
				g.drawString(r.text, r.x, r.base);
			}
		}
		if (!passesColorCheck(img)) {
			// Nothing drawn where the app samples (see passesColorCheck): add a faint column rule there.
			float rx = (float) (img.getWidth() - img.getWidth() / 13 * 4 + 0.5) / (float) scale;
			g.setColor(new Color(0xa0, 0xa0, 0xa0));
			g.setStroke(new BasicStroke(1.3f));
			g.draw(new Line2D.Float(rx, (float) (280 / scale), rx, (float) Math.min(imagePage.height - 40, 1120 / scale)));
			System.err.println("sm3stub: page " + e.pageSerial(imagePage) + " needed a column rule for the colour check");
		}
		g.dispose();
		return img;
	}

	/**
	 * The app's MyApplication.imageColorCheck: along a diagonal on the right (x from w-5w/13, y from
	 * 300 to 1099) it collects the colours other than pure white; exactly one colour means "not a
	 * real page". True when the app takes the image for a real page.
	 */
	public static boolean passesColorCheck(BufferedImage b) {
		Set<Integer> colors = new HashSet<>();
		int w = b.getWidth();
		int begin = w - (w / 13) * 5;
		int u = begin;
		outer:
		while (u < begin + (w / 13) * 2) {
			for (int v = 300; v < 1100 && u < w; u++, v++) {
				int c = v < b.getHeight() ? b.getRGB(u, v) : -1;
				if (c != -1) {
					colors.add(c);
				}
				if (colors.size() > 1) {
					break outer;
				}
			}
		}
		return colors.size() != 1;
	}

	// --- PNG files, cached ---

	private static final int PNG_CACHE = 48;
	private static final Map<String, byte[]> PNGS = new LinkedHashMap<String, byte[]>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, byte[]> e) {
			return size() > PNG_CACHE;
		}
	};
	private static final Map<String, BufferedImage> ORGS = new LinkedHashMap<String, BufferedImage>(4, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, BufferedImage> e) {
			return size() > 3;
		}
	};

	static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static BufferedImage org(Data.Edition e, Data.Page imagePage) {
		String key = e.pageSerial(imagePage);
		synchronized (ORGS) {
			BufferedImage b = ORGS.get(key);
			if (b == null) {
				b = render(e, imagePage, 1.0);
				ORGS.put(key, b);
			}
			return b;
		}
	}

	/** The PNG of a page: scale 1.0 ("org") or 0.7 ("p70"). The right half of a spread gets the spread. */
	public static byte[] pagePng(Data.Edition e, Data.Page page, boolean p70) {
		Data.Page img = e.imagePage(page);
		String key = e.pageSerial(img) + (p70 ? "p70" : "org");
		// one drawing at a time: parallel asks for the same page wait for the first one's PNG
		synchronized (RENDER) {
			byte[] b = cached(key);
			if (b == null) {
				b = png(p70 ? render(e, img, 0.7) : org(e, img));
				synchronized (PNGS) {
					PNGS.put(key, b);
				}
			}
			return b;
		}
	}

	private static final Object RENDER = new Object();

	private static byte[] cached(String key) {
		synchronized (PNGS) {
			return PNGS.get(key);
		}
	}

	/** The PNG of one article: its box cut out of the original page image. */
	public static byte[] articlePng(Data.Located loc) {
		String key = loc.serial() + "au";
		synchronized (RENDER) {
			byte[] b = cached(key);
			return b != null ? b : cutArticle(loc, key);
		}
	}

	private static byte[] cutArticle(Data.Located loc, String key) {
		BufferedImage page = org(loc.edition, loc.edition.imagePage(loc.page));
		int[] bx = loc.article.box;
		int x = Math.max(0, bx[0]);
		int y = Math.max(0, bx[1]);
		int w = Math.min(page.getWidth() - x, bx[2]);
		int h = Math.min(page.getHeight() - y, bx[3]);
		BufferedImage cut = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = cut.createGraphics();
		g.drawImage(page.getSubimage(x, y, w, h), 0, 0, null);
		g.dispose();
		byte[] b = png(cut);
		synchronized (PNGS) {
			PNGS.put(key, b);
		}
		return b;
	}

	/** A media logo: the paper's name in its colour, 360 x 100. */
	public static byte[] logoPng(Data.Media m) {
		BufferedImage img = new BufferedImage(360, 100, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = graphics(img);
		int hash = Math.abs(m.code.hashCode());
		Color c = Color.getHSBColor((hash % 360) / 360f, 0.65f, 0.55f);
		float size = 52;
		Font f = font(SERIF_BOLD, size);
		while (width(m.name, f) > 330 && size > 12) {
			size -= 2;
			f = font(SERIF_BOLD, size);
		}
		g.setFont(f);
		g.setColor(c);
		drawCenter(g, m.name, 180, 50 + size / 2.6f);
		g.setStroke(new BasicStroke(3f));
		g.draw(new Line2D.Float(40, 88.5f, 320, 88.5f));
		g.dispose();
		return png(img);
	}
}
