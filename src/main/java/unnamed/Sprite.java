package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite cut from one sheet. The .bin file holds the frames and the actions:
 * a short count, then x, y, width and height of each frame in the sheet as shorts; a short count,
 * then for each action a short length followed by that many frame indices as shorts.
 */
public final class Sprite {
	private Image sheet;
	private short[][] frames;
	private short[][] actions;
	private int action = 0;
	private int frame = 0;
	private boolean looping = false;
	private boolean active = true;
	/** true once the current action has shown its last frame. */
	public boolean finished = false;

	public Sprite(String binName, String pngName) {
		sheet = ImageCache.get(pngName);
		try {
			// Any read failure, such as a missing .bin, is only printed. The sprite keeps whatever
			// arrays were built before it.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(ImageCache.readBytes(binName)));
			// DataInputStream reads each short big-endian.
			frames = new short[in.readShort()][4];
			for (int i = 0; i < frames.length; i++) {
				for (int j = 0; j < 4; j++) {
					frames[i][j] = in.readShort();
				}
			}
			actions = new short[in.readShort()][];
			for (int i = 0; i < actions.length; i++) {
				actions[i] = new short[in.readShort()];
				for (int j = 0; j < actions[i].length; j++) {
					actions[i][j] = in.readShort();
				}
			}
			in.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares the other sprite's sheet, with an animation state of its own.
	 */
	public Sprite(Sprite other) {
		// The frames and actions arrays are the other sprite's own, not copies. action, frame and
		// finished start fresh, and active is true.
		sheet = other.sheet;
		frames = other.frames;
		actions = other.actions;
		looping = other.looping;
	}

	/**
	 * Draws the current frame of the action centred on (x, y), then moves to the next frame.
	 */
	public static void draw(Graphics g, Sprite sprite, int x, int y, int action) {
		sprite.playAction(action);
		if (sprite.active) {
			// The action lists frame indices, and each index picks a rectangle from frames.
			short[] rect = sprite.frames[sprite.actions[action][sprite.frame]];
			g.drawRegion(sprite.sheet, rect[0], rect[1], rect[2], rect[3], 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
		}
		// With 3 frames this draws 0, 1, 2 and then sets finished. Looping then starts again at 0;
		// otherwise frame 2 keeps showing.
		if (sprite.frame < sprite.actions[action].length - 1) {
			sprite.frame++;
		}
		else {
			sprite.finished = true;
			if (sprite.looping) {
				sprite.frame = 0;
			}
		}
	}

	/**
	 * Draws the first frame; anchor 2 stands it on (x, y) from its left edge, any other centres
	 * it there.
	 */
	public final void paint(Graphics g, int x, int y, int anchor) {
		short[] rect = frames[actions[0][0]];
		// Always uses action 0, frame 0, whatever action is playing.
		g.drawRegion(sheet, rect[0], rect[1], rect[2], rect[3], 0, x, y, anchor == 2 ? Graphics.LEFT | Graphics.BOTTOM : Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Switches to the action from its first frame; the same action goes on.
	 */
	public final void playAction(int newAction) {
		// Calling this with the current action every frame leaves frame and finished alone, so the
		// animation keeps running.
		if (newAction != action) {
			action = newAction;
			reset();
		}
	}

	public final void reset() {
		frame = 0;
		finished = false;
	}

	public final void setLoop(boolean loop) {
		looping = loop;
	}

	public final void setActive(boolean shown) {
		active = shown;
	}

	public final int getFrame() {
		return frame;
	}

	public final int getFrameCount() {
		return actions[action].length;
	}

	public final int getFrameWidth(int index) {
		return frames[index][2];
	}

	public final int getFrameHeight(int index) {
		return frames[index][3];
	}
}
