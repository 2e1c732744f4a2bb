package unnamed;

import java.lang.reflect.Field;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator without a window, as the host starts it, and plays it the
 * way a player does: a key, then the frames that follow.
 */
public abstract class Player implements EmulatorContext {
	private final DisplayComponent display = new NoUiDisplayComponent();
	private final InputMethod input = new J2SEInputMethod();
	private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
	private final FontManager fonts = new J2SEFontManager();
	/** The links the MIDlet asked the host to open. */
	protected final Vector requests = new Vector();
	protected GameCanvas canvas;

	public DisplayComponent getDisplayComponent() {
		return display;
	}

	public InputMethod getDeviceInputMethod() {
		return input;
	}

	public DeviceDisplay getDeviceDisplay() {
		return deviceDisplay;
	}

	public FontManager getDeviceFontManager() {
		return fonts;
	}

	/**
	 * Resources come from the MIDlet's own class, so they are looked up where the game's classes
	 * are loaded from.
	 */
	public InputStream getResourceAsStream(String name) {
		return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
	}

	public boolean platformRequest(String url) {
		requests.addElement(url);
		// Under MIDP, false tells the MIDlet it need not exit for the request to be served.
		return false;
	}

	@Before
	public void start() throws Exception {
		// the game's statics outlive a MIDlet in this VM: start them as a new VM would
		RoleData.instance = null;
		// Screen mode, the started flag and the key bytes would otherwise carry the previous
		// test's values.
		GameCanvas.setScreenMode((byte) 0);
		GameScreen.gameStarted = false;
		SaveData.keyBytes = new byte[] {0};
		Common emulator = new Common(this);
		// In-memory record stores give each test empty save slots. The system class loader loads
		// the game with the test's classes, so the statics read here are the game's own.
		emulator.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
				"common.com.mbounce.game.midlet.MainMIDlet")), new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		emulator.initMIDlet(true);
		// This waits at most 5 seconds for the game object and its first frame.
		for (int i = 0; i < 100 && (RoleData.instance == null || GameCanvas.frames == 0); i++) {
			Thread.sleep(50);
		}
		canvas = RoleData.instance.updater;
	}

	@After
	public void stop() throws Exception {
		GameCanvas.running = false;
		// the frame loop ends once it sees the flag; the next game must not share the keys with it
		for (int last = -1; last != GameCanvas.frames; ) {
			last = GameCanvas.frames;
			Thread.sleep(200);
		}
	}

	/** Waits for n frames to pass. */
	protected void frames(int n) throws InterruptedException {
		int end = GameCanvas.frames + n;
		// Each frame gets at most 200 ms. A stalled loop returns without failing, and the caller's
		// assertion catches it.
		for (int i = 0; i < n * 20 && GameCanvas.frames < end; i++) {
			Thread.sleep(10);
		}
	}

	/** Presses a key: a digit, -6 or -7 for the soft keys, or a Canvas game action. */
	protected void press(int key) throws InterruptedException {
		// Game actions 1 to 8 are turned into this device's key codes. Digit and soft-key codes
		// lie outside that range and pass unchanged.
		canvas.keyPressed(key >= Canvas.UP && key <= Canvas.FIRE ? canvas.getKeyCode(key) : key);
		// Two frames let the game handle the key before anything is checked.
		frames(2);
	}

	protected void press(int key, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	/** Waits, at most ten seconds, for the condition to hold. */
	protected void await(String what, Condition condition) throws Exception {
		for (int i = 0; i < 200 && !condition.holds(); i++) {
			frames(1);
		}
		// The condition is checked once more, so a timeout fails with its message.
		assertTrue(what, condition.holds());
	}

	protected interface Condition {
		boolean holds() throws Exception;
	}

	/** A field the game keeps to itself. */
	protected static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		// getDeclaredField finds only fields declared on the owner's own class, not inherited
		// ones.
		f.setAccessible(true);
		return f.get(owner);
	}

	protected int state() throws Exception {
		return ((Integer) field(canvas.gameScreen, "state")).intValue();
	}

	/** From the sound question to the main menu, sound on or off. */
	protected void toMenu(boolean sound) throws Exception {
		// The left soft key answers yes to sound and the right one answers no.
		press(sound ? -6 : -7);
		await("the splash ends in the main menu", () -> state() == 8);
	}

	/** A new game: the story skipped, the opening battle under way. */
	protected BattleScreen openingBattle() throws Exception {
		toMenu(false);
		press(Canvas.FIRE);
		// New game opens the story in state 28, and the right soft key skips it.
		assertEquals(28, state());
		press(-7);
		return RoleData.instance.battle;
	}

	protected void heroTurn(BattleScreen battle) throws Exception {
		await("the hero's turn", () -> battle.canSwing && !battle.isPlayAni && !battle.isPlaying && battle.state == 5);
	}

	/** A new game, its opening battle won with the ultimate: the map begins. */
	protected void enterWorld() throws Exception {
		BattleScreen battle = openingBattle();
		heroTurn(battle);
		// The ultimate is the command right of attack. The opening battle's lead has a use of it.
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		await("the opening battle is won", () -> (Boolean) field(battle, "isWin"));
		press(Canvas.FIRE, TextRenderer.pageCount);
	}

	/** Opens the toolbar over the map and its entry. */
	protected void toolbar(int entry) throws Exception {
		// Key 1 opens the toolbar at entry 0.
		press(Canvas.KEY_NUM1);
		press(Canvas.RIGHT, entry);
		press(Canvas.FIRE);
	}

	protected String dialogText() throws Exception {
		return (String) field(canvas.gameScreen, "dialogText");
	}
}
