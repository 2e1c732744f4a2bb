package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An instance paints "~"-separated lines in its colour and font. The static table holds the
 * scrolling text panels of the current screen; the newest one is the one that scrolls.
 */
public final class ListPanel {
	/** Each panel: its state, its painter and its wrapped lines. */
	private static Vector panels = new Vector();

	private int color;
	private Font font;

	public ListPanel(int color, Font font) {
		this.color = color;
		this.font = font;
	}

	/**
	 * Draws the lines centred on (cx, cy), which count from the clip's top left; the anchor is
	 * always that centre.
	 */
	public final void paint(Graphics g, int cx, int cy, String text, int anchor) {
		// Wraps the text again on every call, to the current clip width.
		Vector lines = TextRenderer.wrap(text, font, g.getClipWidth());
		int lineHeight = font.getHeight();
		int top = g.getClipY() + cy - lines.size() * lineHeight / 2;
		g.setFont(font);
		g.setColor(color);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), g.getClipX() + cx, top + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Adds a panel of the text wrapped to the box (x, y, width, height), its first shown row
	 * `row`, `rowGap` pixels between rows, painted by `painter`. The other values are the
	 * caller's layout and have no use here. Its state: 0 to 3 the box, 4 the first shown row, 5
	 * the rows that fit, 6 the row gap, 11 shown when not 0.
	 */
	public static void createPanel(String text, int x, int y, int width, int height, int row, int column, int anchor, int style, int lineColor, int rowGap, ListPanel painter, boolean wrapped) {
		short[] state = new short[12];
		state[0] = (short) x;
		state[1] = (short) y;
		state[2] = (short) width;
		state[3] = (short) height;
		state[4] = (short) row;
		// Rows that fit: a height of 60 with a font of 14 and a gap of 6 gives 3. It is never less
		// than 1, even for a box too short for one row.
		state[5] = (short) Math.max(1, height / (painter.font.getHeight() + rowGap));
		state[6] = (short) rowGap;
		// The text is wrapped once, here, to this width. Later changes to the text or box are not
		// rewrapped.
		panels.addElement(new Object[] {state, painter, TextRenderer.wrap(text, painter.font, width)});
	}

	private static Object part(int id, int index) {
		// A panel's id is its place in creation order, valid until reset.
		return ((Object[]) panels.elementAt(id))[index];
	}

	public static short[] getPanelState(int id) {
		return id < panels.size() ? (short[]) part(id, 0) : null;
	}

	public static void drawPanel(Graphics g, int id) {
		short[] state = getPanelState(id);
		if (state == null || state[11] == 0) {
			return;
		}
		ListPanel painter = (ListPanel) part(id, 1);
		Vector lines = (Vector) part(id, 2);
		// Leaves the clip set to the panel's box; drawing after this must set its own clip.
		g.setClip(state[0], state[1], state[2], state[3]);
		g.setFont(painter.font);
		g.setColor(painter.color);
		for (int i = 0; i < state[5] && state[4] + i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(state[4] + i), state[0], state[1] + i * (painter.font.getHeight() + state[6]), Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * 1 when rows lie above the shown ones, 2 when rows lie below, 3 for both.
	 */
	public static int getArrowFlags(int id) {
		short[] state = getPanelState(id);
		if (state == null) {
			return 0;
		}
		// Example: first row 2, 3 rows fitting and 6 lines gives 1 | 2 = 3.
		return (state[4] > 0 ? 1 : 0) | (state[4] + state[5] < ((Vector) part(id, 2)).size() ? 2 : 0);
	}

	/**
	 * The first shown row of the newest panel, counted from 1.
	 */
	public static int getCurrentRow() {
		// With no panel, this reports 1.
		return panels.size() == 0 ? 1 : getPanelState(panels.size() - 1)[4] + 1;
	}

	/**
	 * Scrolls the newest panel to one row below or above `row`, within its text.
	 */
	public static void selectRow(int row, boolean down) {
		if (panels.size() == 0) {
			return;
		}
		int id = panels.size() - 1;
		short[] state = getPanelState(id);
		// The last first row that still fills the box: 6 lines with 3 fitting gives 3. Text
		// shorter than the box gives 0.
		int last = Math.max(0, ((Vector) part(id, 2)).size() - state[5]);
		// Moves one row from `row`, clamped to 0 to last, so scrolling past either end stays put.
		state[4] = (short) Math.max(0, Math.min(last, down ? row + 1 : row - 1));
	}

	public static void reset() {
		panels.removeAllElements();
	}
}
