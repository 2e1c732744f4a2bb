package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas the MIDlet shows. It owns the screens and runs the frame loop on the
 * thread of an UpdateTask: keys, the current screen's logic, then drawing.
 */
public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas {
	public static MIDlet midlet;
	/** false ends the frame loop, and with it the MIDlet. */
	public static boolean running;
	public static SaveData selectedSave;
	public static int canvasWidth;
	public static int canvasHeight;
	/** 0 shows the GameScreen (menus and in-game panels), 2 the world. */
	private static byte screenMode = 0;
	/** Keys pressed since the last frame, and the keys the current frame handles. */
	private static int pressedKeys;
	private static int keys;
	/** Frames drawn so far. */
	static volatile int frames;

	public GameScreen gameScreen;
	public RoleData roleData;
	/** The party: role ids as Byte, the lead role first. */
	public Vector partyList = new Vector();

	public GameCanvas(MIDlet midlet) {
		// false: key events still reach keyPressed, which is the only source of key bits here.
		super(false);
		GameCanvas.midlet = midlet;
		setFullScreenMode(true);
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		SaveData.loadConstant();
		gameScreen = new GameScreen(this);
		roleData = new RoleData(this);
		running = true;
		// Started last, once gameScreen and roleData exist, because the loop uses both from its
		// first frame.
		new Thread(new UpdateTask(roleData)).start();
	}

	public static void setScreenMode(byte mode) {
		screenMode = mode;
	}

	public static boolean isKeyPressed(int mask) {
		return (keys & mask) != 0;
	}

	public static boolean isAnyKey() {
		return keys != 0;
	}

	public static void clearKeys() {
		keys = 0;
	}

	/**
	 * Digit n sets bit n; 2, 4, 6 and 8 also move and 5 also confirms, as the help text says.
	 */
	protected final void keyPressed(int keyCode) {
		int bits = 0;
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// Digit n sets bit n, so 5 gives 32 plus the confirm bit 0x10000. Bits 4096 to 0x10000
			// are up, down, left, right and confirm.
			bits = 1 << (keyCode - KEY_NUM0);
			switch (keyCode) {
				case KEY_NUM2:
					bits |= 4096;
					break;
				case KEY_NUM8:
					bits |= 8192;
					break;
				case KEY_NUM4:
					bits |= 0x4000;
					break;
				case KEY_NUM6:
					bits |= 0x8000;
					break;
				case KEY_NUM5:
					bits |= 0x10000;
					break;
			}
		}
		else if (keyCode == -6) {
			// The -6 and -7 codes get bits of their own. The screens read 0x400000 alongside
			// confirm and 0x800000 as back.
			bits = 0x400000;
		}
		else if (keyCode == -7) {
			bits = 0x800000;
		}
		else {
			switch (getGameAction(keyCode)) {
				case UP:
					bits = 4096;
					break;
				case DOWN:
					bits = 8192;
					break;
				case LEFT:
					bits = 0x4000;
					break;
				case RIGHT:
					bits = 0x8000;
					break;
				case FIRE:
					bits = 0x10000;
					break;
			}
		}
		// keyPressed runs on the event thread while the frame loop reads and clears pressedKeys.
		// Both hold the class lock, so a press that lands between the copy and the clear is never
		// lost.
		synchronized (GameCanvas.class) {
			pressedKeys |= bits;
		}
	}

	public void hideNotify() {
		gameScreen.soundPlayer.stop();
	}

	/**
	 * The frame loop, run by UpdateTask: about 20 frames a second while running, then the MIDlet
	 * is destroyed.
	 */
	public final void update() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			synchronized (GameCanvas.class) {
				// A frame handles every press gathered since the previous frame. Presses are or-ed
				// together, so several keys in one frame all show.
				keys = pressedKeys;
				pressedKeys = 0;
			}
			Graphics g = getGraphics();
			g.setClip(0, 0, canvasWidth, canvasHeight);
			if (screenMode == 0) {
				// Milliseconds since the previous frame.
				gameScreen.handleKey((int) (now - last));
			}
			else {
				roleData.update();
			}
			// the logic may have switched screens: draw the one now shown
			if (screenMode == 0) {
				gameScreen.paint(g);
			}
			else {
				roleData.paint(g);
			}
			flushGraphics();
			frames++;
			last = now;
			try {
				// Aims at 50 ms a frame, less the time the frame took, but always sleeps at least
				// 10 ms. A 20 ms frame sleeps 30, and a 45 ms frame sleeps 10.
				Thread.sleep(Math.max(10, 50 - (System.currentTimeMillis() - now)));
			}
			catch (InterruptedException e) {
			}
		}
		midlet.notifyDestroyed();
	}
}
