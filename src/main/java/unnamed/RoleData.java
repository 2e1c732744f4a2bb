package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The world: one small map the lead role walks a tile per press, monsters that walk toward him
 * and start a battle on meeting him, the toolbar that opens the in-game panels, and the shop's
 * first questions.
 */
public final class RoleData {
	public static RoleData instance;
	private static Random random = new Random();
	/** 0 walkable; the rest walls. */
	private static final byte[][] map = {
		{1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
		{1, 0, 0, 0, 0, 0, 0, 0, 0, 1},
		{1, 0, 1, 1, 0, 0, 1, 1, 0, 1},
		{1, 0, 0, 0, 0, 0, 0, 1, 0, 1},
		{1, 0, 0, 1, 1, 1, 0, 0, 0, 1},
		{1, 0, 0, 0, 0, 1, 0, 0, 0, 1},
		{1, 1, 1, 0, 0, 0, 0, 1, 0, 1},
		{1, 0, 0, 0, 1, 0, 0, 1, 0, 1},
		{1, 0, 1, 0, 1, 0, 0, 0, 0, 1},
		{1, 0, 0, 0, 0, 0, 1, 0, 0, 1},
		{1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
	};
	/**
	 * 10 columns of 24 make 240 pixels wide and 11 rows make 264 high.
	 */
	private static final int TILE = 24;
	/** Where the hero and each monster start: x, y, and the monster's enemy group. */
	private static final byte[] heroStart = {1, 1};
	/**
	 * Each start must be a walkable tile. The third value indexes ItemTable.enemyGroups.
	 */
	private static final byte[][] monsterStarts = {{8, 9, 1}, {3, 7, 2}, {8, 3, 3}};
	/** The toolbar's entries: the panels they open; -1 is the shop. */
	private static final int[] toolbarStates = {20, 21, 22, 23, 24, 25, -1};

	public GameScreen screen;
	/** The canvas: its frame loop runs the game, its party is the world's. */
	public GameCanvas updater;
	/** Unlocked role ids as Byte; the party is taken from them on entering the world. */
	public Vector unlockedRoles = new Vector();
	public Sprite[] roleSprites = new Sprite[4];
	/** The lead role, shown on the save labels. */
	public int roleIndex;
	/** true while the task panel stands open from the map. */
	public boolean taskFromMap;
	/** The running battle, or null. */
	public BattleScreen battle;

	/** 0 the toolbar over the map, 1 walking, 2 buy or sell, 3 which goods. */
	private byte menu = 1;
	private int heroX;
	private int heroY;
	private int[][] monsters = new int[monsterStarts.length][2];
	/** The monster in the running battle, or -1. */
	private int fighting = -1;
	private int frame;

	public RoleData(GameCanvas canvas) {
		instance = this;
		updater = canvas;
		screen = canvas.gameScreen;
	}

	/**
	 * A random number from min to max, both included.
	 */
	public static int random(int min, int max) {
		// nextInt needs a positive bound, so max must not be below min. random(1, 3) gives 1, 2 or
		// 3.
		return min + random.nextInt(max - min + 1);
	}

	public final void loadRole(int role) {
		if (roleSprites[role] == null) {
			roleSprites[role] = new Sprite("npc" + role + ".bin", "npc" + role + ".png");
		}
	}

	/**
	 * Enters the world: 0 a new game, from the opening battle; 7 a loaded game, where it was saved.
	 */
	public final void enterSubScreen(int kind) {
		updater.partyList.removeAllElements();
		for (int i = 0; i < unlockedRoles.size(); i++) {
			updater.partyList.addElement(unlockedRoles.elementAt(i));
		}
		// The party copies unlockedRoles in order and the first becomes the lead. An empty list
		// throws here.
		roleIndex = Integer.parseInt(updater.partyList.elementAt(0).toString());
		showMenu((byte) 1);
		startMap();
		if (kind == 0) {
			// Monster -1 means endBattle sends no monster home. Group 0 is the opening battle.
			startBattle(-1, 0);
		}
		else if (SaveData.mapData != null && SaveData.mapData.length == 2 && SaveData.levelData.length == monsters.length * 2) {
			heroX = SaveData.mapData[0];
			heroY = SaveData.mapData[1];
			for (int i = 0; i < monsters.length; i++) {
				monsters[i][0] = SaveData.levelData[i * 2];
				monsters[i][1] = SaveData.levelData[i * 2 + 1];
			}
		}
	}

	/**
	 * Shows the toolbar with its cursor on the given entry.
	 */
	public final void showSlots(byte slot) {
		showMenu((byte) 0);
		screen.cursor = slot;
	}

	/**
	 * 0 shows the toolbar, 1 goes back to walking.
	 */
	public final void showMenu(byte shown) {
		screen.clearDialog();
		menu = shown;
	}

	/**
	 * The hero and the monsters back where they start.
	 */
	public final void startMap() {
		heroX = heroStart[0];
		heroY = heroStart[1];
		for (int i = 0; i < monsters.length; i++) {
			sendHome(i);
		}
	}

	private void sendHome(int monster) {
		monsters[monster][0] = monsterStarts[monster][0];
		monsters[monster][1] = monsterStarts[monster][1];
	}

	/**
	 * Back to the map after a battle; the monster fought goes back where it started.
	 */
	public final void endBattle() {
		battle = null;
		if (fighting != -1) {
			sendHome(fighting);
			fighting = -1;
		}
	}

	/** The party's role ids. */
	private byte[] partyIds() {
		byte[] party = new byte[updater.partyList.size()];
		for (int i = 0; i < party.length; i++) {
			party[i] = Byte.parseByte(updater.partyList.elementAt(i).toString());
		}
		return party;
	}

	private void startBattle(int monster, int group) {
		fighting = monster;
		screen.clearDialog();
		screen.cursor = 0;
		battle = new BattleScreen(this, 0, ItemTable.enemyGroups[group], partyIds(), (byte) 0);
		battle.load();
		if (screen.soundOn) {
			screen.soundPlayer.playTrack(1, true);
		}
	}

	/**
	 * Hands the world to SaveData before a slot is written: the party, the hero's place and the
	 * monsters' places.
	 */
	public final void initData() {
		// Places are stored as bytes; every tile index of this 10 x 11 map fits.
		byte[] places = new byte[monsters.length * 2];
		for (int i = 0; i < monsters.length; i++) {
			places[i * 2] = (byte) monsters[i][0];
			places[i * 2 + 1] = (byte) monsters[i][1];
		}
		SaveData.restore(partyIds(), SaveData.codeBytes, places, new byte[] {(byte) heroX, (byte) heroY}, new Vector(), new byte[0], new Vector());
	}

	/**
	 * Leaves the world for the main menu once the game is saved.
	 */
	public final void leaveWorld() {
		battle = null;
		fighting = -1;
		updater.partyList.removeAllElements();
	}

	private int monsterAt(int x, int y) {
		for (int i = 0; i < monsters.length; i++) {
			if (monsters[i][0] == x && monsters[i][1] == y) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Opens a panel from its first rows: the skill list shows four, the others five.
	 */
	private void openPanel(int state) {
		screen.lastCursor = screen.cursor;
		GameCanvas.setScreenMode((byte) 0);
		screen.enterState(state);
		screen.resetScroll(state == 22 ? 4 : 5);
	}

	/**
	 * One frame of the world: the battle while one runs, else the keys of the toolbar, the shop's
	 * questions or walking, then the monsters' steps.
	 */
	public final void update() {
		if (battle != null) {
			battle.update();
			return;
		}
		if (menu >= 2) {
			updateShopQuestions();
			return;
		}
		if (menu == 0) {
			if (GameCanvas.isKeyPressed(0x4000)) {
				// Adding 6 modulo 7 steps left with wrap-around: 0 goes to 6.
				screen.cursor = (screen.cursor + 6) % 7;
			}
			else if (GameCanvas.isKeyPressed(0x8000)) {
				screen.cursor = (screen.cursor + 1) % 7;
			}
			else if (GameCanvas.isKeyPressed(0x800000)) {
				showMenu((byte) 1);
			}
			else if (GameCanvas.isKeyPressed(0x10000 | 0x400000)) {
				// The cursor runs from 0 to 6, one entry per toolbarStates value.
				int state = toolbarStates[screen.cursor];
				if (state == 23) {
					screen.refreshBagList(false);
				}
				if (state == -1) {
					menu = 2;
					screen.showDialog((byte) 0, null, GameText.shopActions);
				}
				else {
					openPanel(state);
				}
			}
			// Nothing later in this frame sees these presses.
			GameCanvas.clearKeys();
			return;
		}
		int x = heroX;
		int y = heroY;
		// Only one key acts per frame, in this order: up beats down, left, right and the rest.
		if (GameCanvas.isKeyPressed(4096)) {
			y--;
		}
		else if (GameCanvas.isKeyPressed(8192)) {
			y++;
		}
		else if (GameCanvas.isKeyPressed(0x4000)) {
			x--;
		}
		else if (GameCanvas.isKeyPressed(0x8000)) {
			x++;
		}
		else if (GameCanvas.isKeyPressed(0x400000 | 0x2)) {
			showSlots((byte) 0);
		}
		else if (GameCanvas.isKeyPressed(0x80)) {
			taskFromMap = true;
			openPanel(24);
		}
		else if (GameCanvas.isKeyPressed(0x10000)) {
			for (int i = 0; i < monsters.length; i++) {
				// Confirm fights the first monster on one of the four neighbouring tiles.
				if (Math.abs(monsters[i][0] - heroX) + Math.abs(monsters[i][1] - heroY) == 1) {
					startBattle(i, monsterStarts[i][2]);
					break;
				}
			}
		}
		GameCanvas.clearKeys();
		// Walls keep the hero still. The map's border is all walls, so a step from a walkable tile
		// never leaves the array.
		if (map[y][x] == 0) {
			heroX = x;
			heroY = y;
		}
		int met = monsterAt(heroX, heroY);
		// every second each monster takes a step toward the hero
		if (met == -1 && battle == null && ++frame % 20 == 0) {
			// Stops once one monster reaches the hero, so the monsters after it don't move that
			// second.
			for (int i = 0; i < monsters.length && met == -1; i++) {
				Vector path = new PathFinder().findPath(monsters[i][0], monsters[i][1], heroX, heroY, map);
				if (path != null) {
					byte[] step = (byte[]) path.elementAt(1);
					// A monster never steps onto another monster, but it may step onto the hero,
					// which starts the battle below.
					if (monsterAt(step[0], step[1]) == -1) {
						monsters[i][0] = step[0];
						monsters[i][1] = step[1];
					}
				}
				met = monsterAt(heroX, heroY);
			}
		}
		// A battle starts either when the hero walks onto a monster or when a monster steps onto
		// him.
		if (met != -1 && battle == null) {
			startBattle(met, monsterStarts[met][2]);
		}
	}

	/**
	 * The shop's questions: buy, sell or leave, then which goods; then the shop panel.
	 */
	private void updateShopQuestions() {
		// The up and down moves wrap around the options by taking them modulo count.
		int count = screen.dialogOptions.length;
		if (GameCanvas.isKeyPressed(4096)) {
			screen.dialogCursor = (screen.dialogCursor + count - 1) % count;
		}
		else if (GameCanvas.isKeyPressed(8192)) {
			screen.dialogCursor = (screen.dialogCursor + 1) % count;
		}
		else if (GameCanvas.isKeyPressed(0x800000)) {
			showMenu((byte) 1);
		}
		else if (GameCanvas.isKeyPressed(0x10000 | 0x400000)) {
			int choice = screen.dialogCursor;
			// At the first question, any choice but 2 records buy or sell in shopMode and then
			// asks which goods.
			if (menu == 2 && choice != 2) {
				screen.shopMode = choice;
				screen.showDialog((byte) 0, null, GameText.itemCategories);
				menu = 3;
			}
			else if (choice == count - 1) {
				showMenu((byte) 1);
			}
			else {
				screen.clearDialog();
				screen.listType = (byte) choice;
				if (screen.shopMode == 0) {
					screen.applyItemCounts2((byte) choice);
				}
				else {
					screen.loadSellList((byte) choice);
				}
				// Back to walking, so closing the shop panel returns to the map.
				menu = 1;
				openPanel(27);
			}
		}
		GameCanvas.clearKeys();
	}

	public final void paint(Graphics g) {
		if (battle != null) {
			battle.paint(g);
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
		for (int y = 0; y < map.length; y++) {
			for (int x = 0; x < map[y].length; x++) {
				g.setColor(map[y][x] == 0 ? 0x4a7a3a : 0x5a4632);
				g.fillRect(x * TILE, y * TILE, TILE, TILE);
			}
		}
		g.setColor(0xc02020);
		for (int i = 0; i < monsters.length; i++) {
			g.fillRect(monsters[i][0] * TILE + 3, monsters[i][1] * TILE + 3, TILE - 6, TILE - 6);
		}
		loadRole(roleIndex);
		// Sprite.draw also advances the animation, one frame per painted frame.
		Sprite.draw(g, roleSprites[roleIndex], heroX * TILE + TILE / 2, heroY * TILE + TILE / 2, 0);
		if (menu == 0) {
			screen.drawSlotRow(g);
		}
		if (screen.inDialog) {
			screen.drawMessageBox(g, GameCanvas.canvasWidth >> 1, GameCanvas.canvasHeight >> 1, 120);
		}
	}
}
