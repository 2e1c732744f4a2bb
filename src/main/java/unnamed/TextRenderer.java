package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * Text in the current clip, wrapped to its width; "~" breaks a line. Text taller than the clip
 * rolls up by itself; drawCenteredText shows it a page at a time instead.
 */
public final class TextRenderer {
	/** The page drawCenteredText shows, and how many pages its text has. */
	public static int page = 0;
	public static int pageCount = 1;
	/** Frames the current text has been shown, and how far it has rolled up. */
	private static int ticks = 0;
	private static int rolled = 0;

	/**
	 * Starts the current text again from its first line and page.
	 */
	public static void reset() {
		// ticks and rolled are shared by every drawText call, so only one rolling text works at a
		// time. Call reset when the text changes.
		ticks = 0;
		rolled = 0;
		page = 0;
		pageCount = 1;
	}

	/**
	 * Splits the text at "~" and wherever the next character would pass the width.
	 */
	static Vector wrap(String text, Font font, int width) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '~') {
				lines.addElement(line.toString());
				line.setLength(0);
				continue;
			}
			// A line always takes at least one character, so a character wider than the width
			// stands on a line of its own.
			if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		// The last line is always added: empty text gives one empty line, and a trailing "~" gives
		// an empty last line.
		lines.addElement(line.toString());
		return lines;
	}

	/**
	 * Draws the text from the clip's top left; once it has stood for a second, text taller than
	 * the clip rolls up a pixel a frame to its end, stands again, and starts over.
	 */
	public static void drawText(Graphics g, String text, Font font, int color) {
		Vector lines = wrap(text, font, g.getClipWidth());
		int lineHeight = font.getHeight();
		// Pixels of text below the clip: 6 lines of 15 in a 60-pixel clip give 30.
		int hidden = lines.size() * lineHeight - g.getClipHeight();
		ticks++;
		// With hidden 30, the text stands for ticks 1 to 20 and rolls on ticks 21 to 50. It stands
		// at the end until tick 71, then starts over.
		if (hidden > 0 && ticks > 20) {
			if (rolled < hidden) {
				rolled++;
			}
			else if (ticks > hidden + 40) {
				ticks = 0;
				rolled = 0;
			}
		}
		g.setFont(font);
		g.setColor(color);
		int y = g.getClipY() - rolled;
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), g.getClipX(), y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws page `page` of the text, each line centred in the clip.
	 */
	public static void drawCenteredText(Graphics g, String text, Font font, int color) {
		Vector lines = wrap(text, font, g.getClipWidth());
		int lineHeight = font.getHeight();
		int perPage = Math.max(1, g.getClipHeight() / lineHeight);
		// Rounds up: 7 lines at 3 a page give 3 pages.
		pageCount = (lines.size() + perPage - 1) / perPage;
		g.setFont(font);
		g.setColor(color);
		int x = g.getClipX() + g.getClipWidth() / 2;
		// page is not clamped here; a page past the end draws nothing.
		for (int i = 0; i < perPage && page * perPage + i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(page * perPage + i), x, g.getClipY() + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * The cursor sound: a short tone, played over the music when sound is on.
	 */
	public static void playCursorSound() {
		// Reads the sound setting through RoleData.instance, so it needs the RoleData built.
		if (RoleData.instance.screen.soundOn) {
			try {
				// Note 84, 40 ms long, at volume 60 of 100. A failure to play is ignored.
				Manager.playTone(84, 40, 60);
			}
			catch (Exception e) {
			}
		}
	}
}
