/*
 * Drives the game's front-end screens and in-game menus as one state machine keyed by the int
 * field state. handleKey advances the current state from key masks read through GameCanvas and
 * from elapsed time, and paint draws that same state with MIDP Graphics. Both share cursor,
 * tabSelect, selectedCharIndex, the scroll window and the dialog fields. enterState resets several
 * of these, so a caller that needs a value across a switch saves it first and restores it
 * afterwards. Shop, bag, equipment and item-use code edits SaveData's vectors and arrays directly.
 * The draw helpers load images lazily and cut single cells out of strip images by clipping.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

	/**
	 * Canvas size copied from GameCanvas once in the constructor; some drawing code reads these
	 * copies and some reads GameCanvas's fields directly.
	 */
	private int screenWidth;

	private int screenHeight;
	/**
	 * Current screen id that handleKey and paint both switch on. Change it through enterState
	 * where possible, because that also resets the shared cursor fields.
	 */
	private int state = 0;
	/**
	 * Index into stateSequence for the timed and any-key intro states; reaching
	 * stateSequence.length hands over to the main menu (state 8).
	 */
	private int stateIndex = 0;
	/**
	 * Maps a main-menu cursor position to the action handleKey runs for it. With the constructor's
	 * order, cursor 5 runs action 6 and cursor 6 runs action 5. Its length, seven, is also the
	 * wrap size for left and right in state 8.
	 */
	private int[] menuOrder;

	/**
	 * States visited in order before the main menu; the constructor gives it a single entry, 14.
	 */
	private int[] stateSequence;

	private GameCanvas game;
	/**
	 * Head sprites shared by every instance, cached per character index by loadHeadSprite and
	 * dropped together by releaseImages.
	 */
	public static Sprite[] headSprites;

	/**
	 * Whether music plays. The first sound prompt (state 14) sets it, and the sound settings
	 * toggle it, starting or stopping soundPlayer along with it.
	 */
	public boolean soundOn;
	public SoundPlayer soundPlayer;

	public static boolean musicEnabled = true;
	/**
	 * Milliseconds accumulated in the logo states 11 to 13; once past 3000 the sequence advances
	 * and the timer restarts at 0.
	 */
	private int timer = 0;

	public static boolean gameStarted;
	private Image logoImage;
	private int splashFrame = 0;
	private Image gameNameImage;
	private Sprite splashSprite;

	/**
	 * Shop category while buying: 0, 1 or 2 picks ItemTable.weaponIds, armorIds or consumableIds,
	 * and the same value is passed to saveCategory and applyItemCounts.
	 */
	public byte listType = 0;

	/**
	 * 0 when the shop subtracts priceTotal from funds and adds items at full price; 1 when it adds
	 * priceTotal to funds and removes items at half price.
	 */
	public int shopMode = 0;
	private Image watermarkImage;
	/**
	 * Step of the exit screen (state 10): 0 shows the confirm prompt and 1 shows
	 * GameText.promoLinks.
	 */
	private int exitChoice;

	/**
	 * Item ids of the sell list built by loadSellList, kept parallel to ownedCounts and
	 * itemCounts.
	 */
	private short[] itemIds = null;

	private int frameTick = 0;

	private Image gameTitleImage;
	private Image wolfImage;
	private Sprite menuSprite;
	private Sprite backgroundSprite;
	private Sprite[] avatarSprites;

	private boolean initialized;

	private Font font;

	private Font mediumFont;

	private ListPanel listPanel;

	private Image confirmImage;
	private Image cancelImage;
	/**
	 * Band numbers into slotStripImage, which is cut into 10 equal rows. drawCharacterScreen uses
	 * entries 3 to 9 for its seven attribute labels, and entries 0 to 2 label the name, attribute
	 * 1 and funds rows.
	 */
	private static byte[] rowOffsetsA = {0, 1, 9, 3, 4, 2, 5, 6, 7, 8};
	/**
	 * Band numbers into rowStripImage, which is cut into 11 equal rows. Entries 0 to 4 label the
	 * five equipment rows and entries 5 to 7 the three tabs of the item menu.
	 */
	private static byte[] rowOffsetsB = {6, 7, 8, 9, 10, 0, 1, 2, 3, 4, 5};
	private Image attrSmallBlackImage;
	private Image attrSmallGreyImage;
	private Image attrBigGreyImage;
	private Image slotStripImage;
	private Image rowStripImage;
	private Image priceFrameImage;
	private Image strip7Image;
	private Image numberImage;
	private Image nameImage;
	private Sprite leftArrowSprite;
	private Sprite rightArrowSprite;
	/**
	 * 0 or 1, flipped by up and down on the character screen (state 20).
	 */
	private int toggleIndex;
	/**
	 * Character whose data the sub-screens show, parsed from a partyList element. enterState
	 * resets it to 0.
	 */
	private int selectedCharIndex;
	/**
	 * Stacks from every character and slot column, rebuilt by refreshBagList. Tab 1 of the item
	 * menu lists it, and applyItemCounts2 reads held counts from it.
	 */
	private Vector filteredItems;
	/**
	 * First (scrollOffset) and last (scrollEnd) list index of the visible window, both inclusive.
	 * resetScroll sets them, and the scrolling lists move them when the cursor leaves the window.
	 */
	private int scrollOffset;
	private int scrollEnd;
	/**
	 * Rows actually drawn: the window size, or fewer when the list is shorter.
	 */
	private int visibleCount;

	/**
	 * Quantity chosen for each shop row, in the same length and order as the list on screen.
	 * resetCounts zeroes it whenever that list is rebuilt.
	 */
	public int[] itemCounts;

	/**
	 * Sum over all rows of unit price times chosen quantity, recomputed in full on every quantity
	 * change.
	 */
	public int priceTotal;

	/**
	 * How many of each shown shop item the party holds. Its length is also the row count the shop
	 * cursor wraps over.
	 */
	public byte[] ownedCounts;

	/**
	 * Equipment slot row (0 to 4) remembered while moving between the equipment rows (state 21)
	 * and that slot's bag list (state 26). enterState leaves it alone, so it survives that switch.
	 */
	private int savedRow;

	/**
	 * Highlighted row shared by nearly every state; enterState resets it to 0.
	 */
	public int cursor;

	/**
	 * Main-menu cursor saved when an entry is chosen and put back when a sub-screen returns, so
	 * the menu reopens on the same entry.
	 */
	public int lastCursor;

	/**
	 * Selected top tab, or on the party screens the partyList position of the character shown.
	 */
	private int tabSelect;

	/**
	 * True while the item menu shows the party popup for picking who receives a consumable.
	 */
	private boolean choosingMember;
	/**
	 * 0 when the chosen item restores attributes 2 and 3 by a percentage, 1 when it raises
	 * SaveData.roleLevels. The value comes from column 1 of the item's ItemTable.stats.
	 */
	private int useMode;
	/**
	 * partyList position highlighted in the popup.
	 */
	private int memberCursor;
	public boolean dirty;

	/**
	 * True while a dialog opened by showDialog is up. Several states then send up, down, confirm
	 * and back to the dialog instead of to the screen.
	 */
	public boolean inDialog;

	/**
	 * Highlighted dialog option; showDialog and clearDialog reset it to 0.
	 */
	public int dialogCursor;
	private String dialogText;
	/**
	 * 2 draws dialogText as a message on its own; other values draw dialogOptions, with dialogText
	 * above them when it is set.
	 */
	private byte dialogType;
	public String[] dialogOptions;
	/**
	 * Text panels for dialog messages and save-slot labels, separate from listPanel, which the
	 * scrolling pages use.
	 */
	private ListPanel messagePanel;
	private ListPanel slotLabelPanel;
	/**
	 * Frame and backdrop images shared by the static drawing helpers, each loaded on first use.
	 */
	private static Image smallFrameImage = null;
	private static Image bigFrameImage = null;
	private static Image bigFrameImage2 = null;
	private static Image bgFrameImage = null;
	private static Image smallFrameImage2;

	/**
	 * Sets up fonts, text panels and sound sources and starts at the first entry of stateSequence.
	 * The canvas size is read from GameCanvas here, so GameCanvas.canvasWidth and canvasHeight
	 * must already hold the real size.
	 */
	public GameScreen(GameCanvas gameCanvas) {
		initialized = true;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		listPanel = new ListPanel(16709294, font);
		confirmImage = null;
		cancelImage = null;
		attrSmallBlackImage = null;
		attrSmallGreyImage = null;
		attrBigGreyImage = null;
		slotStripImage = null;
		rowStripImage = null;
		priceFrameImage = null;
		strip7Image = null;
		numberImage = null;
		nameImage = null;
		leftArrowSprite = null;
		rightArrowSprite = null;
		toggleIndex = 0;
		selectedCharIndex = 0;
		filteredItems = null;
		scrollOffset = 0;
		scrollEnd = 0;
		visibleCount = 0;
		itemCounts = null;
		priceTotal = 0;
		ownedCounts = null;
		savedRow = 0;
		cursor = 0;
		lastCursor = 0;
		choosingMember = false;
		useMode = 0;
		memberCursor = 0;
		dirty = false;
		inDialog = false;
		dialogCursor = 0;
		dialogText = null;
		dialogType = 0;
		dialogOptions = null;
		messagePanel = new ListPanel(0xffffff, font);
		slotLabelPanel = new ListPanel(0xffffff, font);
		game = gameCanvas;
		stateIndex = 0;
		state = 0;
		stateSequence = (new int[] {14});
		menuOrder = (new int[] {0, 1, 2, 3, 4, 6, 5});
		screenWidth = GameCanvas.canvasWidth;
		screenHeight = GameCanvas.canvasHeight;
		// With stateSequence holding only 14, the screen starts on the sound prompt.
		state = stateSequence[stateIndex];
		soundPlayer = new SoundPlayer();
		// Sound sources come from constants.soundFiles and soundTypes; later code starts tracks by
		// index through playTrack.
		soundPlayer.setSources(constants.soundFiles, constants.soundTypes);
	}

	/**
	 * Returns the cached head sprite for a character index. On first request it builds the
	 * four-slot cache array and the sprite from head<i>.bin and head<i>.png. An index of 4 or more
	 * gives null, and a negative index throws ArrayIndexOutOfBoundsException. After releaseImages
	 * clears the static array, the next call rebuilds it.
	 */
	public static Sprite loadHeadSprite(int headIndex) {
		if (headSprites == null) {
			headSprites = new Sprite[4];
		}
		if (headIndex >= headSprites.length) {
			return null;
		}
		else {
			if (headSprites[headIndex] == null) {
				headSprites[headIndex] = new Sprite((new StringBuffer()).append("head").append(headIndex).append(".bin").toString(), (new StringBuffer()).append("head").append(headIndex).append(".png").toString());
			}
			return headSprites[headIndex];
		}
	}

	/**
	 * Runs one update of the current state. Most branches test a mask with
	 * GameCanvas.isKeyPressed, act on it and call GameCanvas.clearKeys so one press acts only
	 * once; the logo states instead add elapsedMs to timer. Across the states, 4096 and 8192 move
	 * a list cursor, 0x4000 and 0x8000 switch tabs or change a quantity, and 0x800000 mostly backs
	 * out.
	 */
	public final void handleKey(int elapsedMs) {
		int position = 0;
		switch (state) {

			case 12: // '\f'
			case 13: // '\r'
			case 11: // '\013'
				// Each logo stays for more than 3000 ms. With 50 ms updates the sequence advances
				// on the 61st call, when timer reaches 3050.
				timer += elapsedMs;
				if (timer > 3000) {
					stateIndex++;
					// At the end of stateSequence control passes to the main menu. Otherwise the
					// next entry starts with a fresh timer, and the logo image is dropped so paint
					// loads the one for the new state.
					if (stateIndex == stateSequence.length) {
						enterState(8);
					}
					else {
						timer = 0;
						logoImage = null;
						state = stateSequence[stateIndex];
					}
				}
				return;

			case 10: // '\n'
				if (GameCanvas.isKeyPressed(0x400000)) {
					GameCanvas.clearKeys();
					// The first press moves from the exit prompt to the links page. The second
					// press, on that page, makes the platform request and then stops the game loop
					// in the finally block, whether or not the request threw.
					if (exitChoice == 0) {
						exitChoice = 1;
						return;
					}
					if (exitChoice == 1) {
						try {
							GameCanvas.midlet.platformRequest("http://games.example/go/more");
						}
						catch (Exception exception) {
							exception.printStackTrace();
						}
						finally {
							GameCanvas.running = false;
							System.out.println("tuichu");
						}
					}
				}
				else if (GameCanvas.isKeyPressed(0x800000)) {
					GameCanvas.clearKeys();
					// Backing out of the prompt returns to the main menu and drops the watermark
					// image; backing out on the links page stops the game loop directly.
					if (exitChoice == 0) {
						enterState(8);
						watermarkImage = null;
						return;
					}
					if (exitChoice == 1) {
						GameCanvas.running = false;
					}
				}
				return;

			case 2: // '\002'
				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.clearKeys();
					// Adding the length before the modulo keeps the result non-negative: with two
					// entries and cursor 0, (0 - 1 + 2) % 2 = 1.
					cursor = (cursor - 1 + GameText.yesNoAlt.length) % GameText.yesNoAlt.length;
					return;
				}
				if (GameCanvas.isKeyPressed(8192)) {
					GameCanvas.clearKeys();
					cursor = (cursor + 1) % GameText.yesNoAlt.length;
					return;
				}
				if (GameCanvas.isKeyPressed(0x400000 | 0x10000)) {
					GameCanvas.clearKeys();
					// Option 0 turns music on and option 1 turns it off. The player is started or
					// stopped only when the setting changes, so repeated confirms don't restart
					// the track.
					if (cursor == 0) {
						if (!soundOn) {
							soundPlayer.playTrack(2, true);
							soundOn = true;
						}
					}
					else if (soundOn) {
						soundPlayer.stop();
						soundOn = false;
					}
					enterState(8);
					// enterState has just reset cursor to 0, so the saved menu position is put
					// back after it.
					cursor = lastCursor;
					return;
				}
				if (GameCanvas.isKeyPressed(0x800000)) {
					enterState(8);
					cursor = lastCursor;
					return;
				}
				break;

			case 5: // '\005'
				if (GameCanvas.isKeyPressed(0x400000 | 0x10000)) {
					// Confirming here ends the game loop.
					GameCanvas.running = false;
					return;
				}
				break;

			case 30: // '\036'
				if (GameCanvas.isKeyPressed(0x800000)) {
					enterState(8);
					return;
				}
				break;

			case 15: // '\017'
				// Any key skips this splash. At the end of stateSequence the logo image is dropped
				// before moving to the main menu.
				if (GameCanvas.isAnyKey()) {
					stateIndex++;
					if (stateIndex == stateSequence.length) {
						logoImage = null;
						enterState(8);
					}
					else {
						timer = 0;
						logoImage = null;
						state = stateSequence[stateIndex];
						GameCanvas.clearKeys();
					}
					return;
				}
				break;

			case 3: // '\003'
				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.clearKeys();
					// Up and down both pass the panel's current row minus one and differ only in
					// the boolean argument, which ListPanel.selectRow acts on.
					ListPanel.selectRow(ListPanel.getCurrentRow() - 1, false);
					return;
				}
				if (GameCanvas.isKeyPressed(8192)) {
					GameCanvas.clearKeys();
					ListPanel.selectRow(ListPanel.getCurrentRow() - 1, true);
					return;
				}
				if (GameCanvas.isKeyPressed(0x800000)) {
					enterState(8);
					cursor = lastCursor;
					return;
				}
				break;

			case 4: // '\004'
				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.clearKeys();
					ListPanel.selectRow(ListPanel.getCurrentRow() - 1, false);
					return;
				}
				if (GameCanvas.isKeyPressed(8192)) {
					GameCanvas.clearKeys();
					ListPanel.selectRow(ListPanel.getCurrentRow() - 1, true);
					return;
				}
				if (GameCanvas.isKeyPressed(0x800000)) {
					enterState(8);
					cursor = lastCursor;
					return;
				}
				break;

			case 28: // '\034'
				if (GameCanvas.isKeyPressed(0x800000)) {
					// Skipping the story switches the canvas to screen mode 2 and opens roleData
					// sub-screen 0.
					GameCanvas.setScreenMode((byte) 2);
					game.roleData.enterSubScreen(0);
					return;
				}
				break;

			case 6: // '\006'
				if (GameCanvas.isKeyPressed(0x800000)) {
					enterState(8);
					return;
				}
				break;

			case 7: // '\007'
				if (GameCanvas.isKeyPressed(0x800000)) {
					enterState(8);
					return;
				}
				break;

			case 20: // '\024'
				if (GameCanvas.isKeyPressed(0x800000)) {
					GameCanvas.clearKeys();
					leaveScreen(true);
					return;
				}
				if (GameCanvas.isKeyPressed(0x4000)) {
					GameCanvas.clearKeys();
					// Left and right cycle through partyList, and each element's string form is
					// parsed as the character index. With three members and tabSelect 0, left
					// gives (0 - 1 + 3) % 3 = 2. partyList must not be empty, because its size is
					// the divisor.
					int totalTabs = game.partyList.size();
					tabSelect = (tabSelect - 1 + totalTabs) % totalTabs;
					selectedCharIndex = Integer.parseInt(game.partyList.elementAt(tabSelect).toString());
					return;
				}
				if (GameCanvas.isKeyPressed(0x8000)) {
					GameCanvas.clearKeys();
					int totalTabs = game.partyList.size();
					tabSelect = (tabSelect + 1) % totalTabs;
					selectedCharIndex = Integer.parseInt(game.partyList.elementAt(tabSelect).toString());
					return;
				}
				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.clearKeys();
					// Up moves only from 1 to 0 and down only from 0 to 1; a press at the edge is
					// cleared with no change.
					if (toggleIndex == 1) {
						toggleIndex = 0;
						return;
					}
				}
				else if (GameCanvas.isKeyPressed(8192)) {
					GameCanvas.clearKeys();
					if (toggleIndex == 0) {
						toggleIndex = 1;
						return;
					}
				}
				break;

			case 22: // '\026'
				if (GameCanvas.isKeyPressed(0x800000)) {
					GameCanvas.clearKeys();
					leaveScreen(true);
					return;
				}
				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.clearKeys();
					int count = 0;
					// The skill list may be empty, and the size check then leaves the cursor as it
					// is instead of taking a modulo by zero. TextRenderer.reset runs on every
					// move, whether or not the cursor changed.
					if ((count = SaveData.roleSkill[selectedCharIndex].size()) > 0) {
						game.gameScreen.cursor = (game.gameScreen.cursor - 1 + count) % count;
					}
					TextRenderer.reset();
					return;
				}
				if (GameCanvas.isKeyPressed(8192)) {
					GameCanvas.clearKeys();
					int count = 0;
					if ((count = SaveData.roleSkill[selectedCharIndex].size()) > 0) {
						game.gameScreen.cursor = (game.gameScreen.cursor + 1) % count;
					}
					TextRenderer.reset();
					return;
				}
				if (GameCanvas.isKeyPressed(0x4000)) {
					GameCanvas.clearKeys();
					int totalTabs = game.partyList.size();
					tabSelect = (tabSelect - 1 + totalTabs) % totalTabs;
					selectedCharIndex = Integer.parseInt(game.partyList.elementAt(tabSelect).toString());
					TextRenderer.reset();
					return;
				}
				if (GameCanvas.isKeyPressed(0x8000)) {
					GameCanvas.clearKeys();
					int totalTabs = game.partyList.size();
					tabSelect = (tabSelect + 1) % totalTabs;
					selectedCharIndex = Integer.parseInt(game.partyList.elementAt(tabSelect).toString());
					TextRenderer.reset();
					return;
				}
				break;

			case 24: // '\030'
				if (GameCanvas.isKeyPressed(0x800000)) {
					GameCanvas.clearKeys();
					// A task screen opened from the map returns to walking, and any other returns
					// to the toolbar. The flag is cleared afterwards, so the next opening starts
					// from the toolbar case.
					leaveScreen(!game.roleData.taskFromMap);
					game.roleData.taskFromMap = false;
					return;
				}
				break;

			case 8: // '\b'
				if (!initialized) {
					GameCanvas.clearKeys();
				}
				if (GameCanvas.isKeyPressed(0x10000)) {
					GameCanvas.clearKeys();
					// The menu position is stored before the action runs, so the sub-screen can
					// restore it on return.
					lastCursor = cursor;
					// The action comes from menuOrder[cursor], not from the cursor value itself.
					switch (menuOrder[cursor]) {
						case 0: // '\0'
							if (soundOn) {
								soundPlayer.playTrack(0, true);
							}
							System.out.println("aaaaaaa1");
							// Action 0 starts a new game. SaveData.openSlot(-1) supplies the save
							// in use and role stats are initialised. Then the story page (state
							// 28) opens and the menu's images and sprites are released.
							GameCanvas.selectedSave = SaveData.openSlot(-1);
							System.out.println(2);
							SaveData.initRoleStats();
							System.out.println(3);
							enterState(28);
							System.out.println(4);
							gameStarted = true;
							clearMenuImages();
							return;

						case 1: // '\001'
							enterState(1);
							clearMenuImages();
							return;

						case 2: // '\002'
							enterState(2);
							// The sound settings open with the cursor on the current setting: 0
							// when music is on, 1 when it is off.
							cursor = soundOn ? 0 : 1;
							return;

						case 4: // '\004'
							enterState(4);
							return;

						case 3: // '\003'
							enterState(3);
							return;

						case 7: // '\007'
							enterState(7);
							return;

						case 6: // '\006'
							// Action 6 makes a platform request and stays on the menu; a failure
							// is swallowed.
							try {
								GameCanvas.midlet.platformRequest("http://games.example/go/more");
							}
							catch (Exception exception1) {
								return;
							}
							return;

						case 5: // '\005'
							// Action 5 opens the exit prompt.
							enterState(10);
							break;
							
					}
					
					return;
				}
				
				if (GameCanvas.isKeyPressed(0x4000) || GameCanvas.isKeyPressed(0x10)) {
					GameCanvas.clearKeys();
					// Adding length - 1 moves left with wrap: from cursor 0 with seven entries, (0
					// + 7 - 1) % 7 = 6.
					cursor = (cursor + menuOrder.length - 1) % menuOrder.length;
					System.out.println((new StringBuffer()).append("pressl").append(cursor).toString());
					return;
				}
				
				if (GameCanvas.isKeyPressed(0x8000) || GameCanvas.isKeyPressed(0x40)) {
					GameCanvas.clearKeys();
					cursor = (cursor + 1) % menuOrder.length;
					System.out.println((new StringBuffer()).append("pressr").append(cursor).toString());
				}
				return;

			case 31: // '\037'
				if (GameCanvas.isKeyPressed(0x800000)) {
					GameCanvas.clearKeys();
					leaveScreen(true);
					return;
				}
				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.clearKeys();
					ListPanel.selectRow(ListPanel.getCurrentRow() - 1, false);
					return;
				}
				if (GameCanvas.isKeyPressed(8192)) {
					GameCanvas.clearKeys();
					ListPanel.selectRow(ListPanel.getCurrentRow() - 1, true);
					return;
				}
				break;

			case 14: // '\016'
				// Both masks leave the sound prompt, 0x400000 turning music on and 0x800000
				// turning it off. Nothing plays yet; the splash (state 9) starts the track when
				// its animation ends.
				if (GameCanvas.isKeyPressed(0x400000) || GameCanvas.isKeyPressed(0x800000)) {
					if (GameCanvas.isKeyPressed(0x400000)) {
						soundOn = true;
					}
					else {
						soundOn = false;
					}
					GameCanvas.clearKeys();
					gameNameImage = null;
					enterState(9);
					return;
				}
				break;
				
			case 25: // '\031'
				if (GameCanvas.isKeyPressed(0x800000)) {
					GameCanvas.clearKeys();
					// Back closes an open dialog first and leaves the screen only when no dialog
					// is open.
					if (inDialog) {
						clearDialog();
					}
					else {
						leaveScreen(true);
					}
				}
				else if (GameCanvas.isKeyPressed(0x4000)) {
					GameCanvas.clearKeys();
					if (!inDialog) {
						cursor = 0;
						// Changing tab puts the cursor back on the first row, because the tabs
						// have different row counts.
						tabSelect = (tabSelect - 1 + 3) % 3;
					}
				}
				else if (GameCanvas.isKeyPressed(0x8000)) {
					GameCanvas.clearKeys();
					if (!inDialog) {
						cursor = 0;
						tabSelect = (tabSelect + 1) % 3;
					}
				}
				else if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.clearKeys();
					int optCount;
					if (inDialog) {
						optCount = dialogOptions != null ? dialogOptions.length : 0;
					}
					else {
						// Tab 2 has two rows and the other tabs three. Inside a dialog the count
						// comes from dialogOptions, so a plain message with no options ignores up
						// and down.
						optCount = tabSelect == 2 ? 2 : 3;
					}
					if (optCount > 0) {
						if (inDialog) {
							dialogCursor = (dialogCursor - 1 + optCount) % optCount;
						}
						else {
							game.gameScreen.cursor = (game.gameScreen.cursor - 1 + optCount) % optCount;
						}
					}
				}
				else if (GameCanvas.isKeyPressed(8192)) {
					GameCanvas.clearKeys();
					int optCount;
					if (inDialog) {
						optCount = dialogOptions != null ? dialogOptions.length : 0;
					}
					else {
						optCount = tabSelect == 2 ? 2 : 3;
					}
					if (optCount > 0) {
						if (inDialog) {
							dialogCursor = (dialogCursor + 1) % optCount;
						}
						else {
							game.gameScreen.cursor = (game.gameScreen.cursor + 1) % optCount;
						}
					}
				}
				// Confirm is tested after the movement chain. Those branches clear the keys, so a
				// direction press can't also confirm in the same update.
				if (GameCanvas.isKeyPressed(0x10000 | 0x400000)) {
					GameCanvas.clearKeys();
					if (!inDialog) {
						switch (tabSelect) {
							case 1: // '\001'
								// A -1 entry in SaveData.slotRoles marks an empty save slot, which
								// gets a message instead of the load question.
								if (SaveData.slotRoles[cursor] == -1) {
									showDialog((byte) 2, "\u6ca1\u6709\u5b58\u6863", null);
								}
								else {
									showDialog((byte) 0, null, GameText.readCancel);
								}
								break;

							case 2: // '\002'
								// Row 0 of tab 2 asks with GameText.onOff and row 1 with
								// GameText.confirmCancel.
								if (cursor == 0) {
									inDialog = true;
									showDialog((byte) 0, null, GameText.onOff);
									break;
								}
								inDialog = true;
								showDialog((byte) 0, null, GameText.confirmCancel);
								break;

							case 0: // '\0'
								// Row 0 of the save tab shows a message only; the other rows ask
								// before saving.
								if (cursor == 0) {
									showDialog((byte) 2, "\u81ea\u52a8\u5b58\u6863\uff01", null);
								}
								else {
									showDialog((byte) 0, null, GameText.archiveCancel);
								}
								break;
						}
					}
					else {
						switch (tabSelect) {
							case 0: // '\0'
								// Saving needs a row other than 0 and an answer other than the
								// first option; the row number is the save slot passed to
								// saveParty.
								if (cursor != 0 && dialogCursor != 0) {
									saveParty(cursor);
								}
								break;

							case 1: // '\001'
								if (SaveData.slotRoles[cursor] != -1) {
									// Answer 1 loads the slot and appends to partyList every
									// character index whose attribute 0 equals 1; other answers
									// skip the load. In both cases the canvas then switches to
									// screen mode 2 and roleData sub-screen 7.
									if (dialogCursor == 1) {
										GameCanvas.selectedSave = SaveData.openSlot(cursor);
										for (int j = 0; j < SaveData.roleAttributes.length; j++) {
											if (SaveData.roleAttributes[j][0] == 1) {
												game.partyList.addElement(new Byte((byte) j));
											}
										}

									}
									GameCanvas.setScreenMode((byte) 2);
									game.roleData.enterSubScreen(7);
								}
								break;

							case 2: // '\002'
								// Row 1 with answer 1 saves to slot 0, leaves the world, releases
								// this screen's images and returns to the main menu in screen mode
								// 0.
								if (cursor == 1) {
									if (dialogCursor == 1) {
										saveParty(0);
										game.roleData.leaveWorld();
										releaseImages();
										GameCanvas.setScreenMode((byte) 0);
										game.gameScreen.enterState(8);
									}
								}
								else if (dialogCursor == 0) {
									if (!soundOn) {
										soundOn = true;
										soundPlayer.playTrack(0, true);
									}
								}
								else if (soundOn) {
									soundOn = false;
									soundPlayer.stop();
								}
								break;
						}
						// Every confirmed answer closes the dialog, including an answer that has
						// just changed screens.
						clearDialog();
					}
				}
				break;

			case 1: // '\001'
				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.clearKeys();
					if (inDialog) {
						// The load dialog has two options and the slot list three rows, so both
						// wrap with those fixed counts.
						dialogCursor = (dialogCursor - 1 + 2) % 2;
						return;
					}
					cursor = (cursor - 1 + 3) % 3;
					return;
				}
				if (GameCanvas.isKeyPressed(8192)) {
					GameCanvas.clearKeys();
					if (inDialog) {
						dialogCursor = (dialogCursor + 1) % 2;
						return;
					}
					cursor = (cursor + 1) % 3;
					return;
				}
				if (GameCanvas.isKeyPressed(0x800000)) {
					GameCanvas.clearKeys();
					if (inDialog) {
						clearDialog();
						return;
					}
					enterState(8);
					cursor = lastCursor;
					return;
				}
				if (GameCanvas.isKeyPressed(0x400000 | 0x10000)) {
					GameCanvas.clearKeys();
					if (inDialog) {
						// Answer 1 on an occupied slot starts track 0 if music is on, loads the
						// slot, and hands over to roleData sub-screen 7 in screen mode 2. Any
						// other answer just closes the dialog.
						if (SaveData.slotRoles[cursor] != -1 && dialogCursor == 1) {
							if (soundOn) {
								soundPlayer.playTrack(0, true);
							}
							GameCanvas.selectedSave = SaveData.openSlot(cursor);
							GameCanvas.setScreenMode((byte) 2);
							game.roleData.enterSubScreen(7);
						}
						clearDialog();
						return;
					}
					if (SaveData.slotRoles[cursor] == -1) {
						showDialog((byte) 2, "\u6ca1\u6709\u5b58\u6863", null);
						return;
					}
					showDialog((byte) 0, null, GameText.readCancel);
					return;
				}
				break;

			case 26: // '\032'
				if (GameCanvas.isKeyPressed(0x800000)) {
					// enterState resets selectedCharIndex and cursor. The character is saved
					// around the call, and the cursor is set back to the slot row the bag list was
					// opened from.
					int charIndex = selectedCharIndex;
					GameCanvas.clearKeys();
					enterState(21);
					game.gameScreen.cursor = savedRow;
					selectedCharIndex = charIndex;
					return;
				}
				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.clearKeys();
					int count = 0;
					if ((count = SaveData.roleItems[selectedCharIndex][savedRow].size()) > 0) {
						game.gameScreen.cursor = (game.gameScreen.cursor - 1 + count) % count;
					}
					TextRenderer.reset();
					return;
				}
				if (GameCanvas.isKeyPressed(8192)) {
					GameCanvas.clearKeys();
					int count = 0;
					if ((count = SaveData.roleItems[selectedCharIndex][savedRow].size()) > 0) {
						game.gameScreen.cursor = (game.gameScreen.cursor + 1) % count;
					}
					TextRenderer.reset();
					return;
				}
				if (GameCanvas.isKeyPressed(0x10000 | 0x400000)) {
					GameCanvas.clearKeys();
					// On an empty list, confirm is cleared with no effect. With a dialog open (the
					// level message), confirm closes it.
					if (SaveData.roleItems[selectedCharIndex][savedRow].size() == 0) {
						return;
					}
					if (inDialog) {
						clearDialog();
						return;
					}
					byte[] item = (byte[]) SaveData.roleItems[selectedCharIndex][savedRow].elementAt(cursor);
					short[] stats = ItemTable.getStats(item[0]);
					short requiredLevel = stats[0];
					// The item's stats column 0 must not exceed the character's attribute 1. With
					// attribute 1 at 12 and a column value of 10 the item is equipped; with 8
					// against 10 the message appears instead.
					if (SaveData.roleAttributes[selectedCharIndex][1] >= requiredLevel) {
						int charIndex = selectedCharIndex;
						// After equipping, control returns to the equipment rows with the cursor
						// on the same slot.
						equipItem(selectedCharIndex, savedRow, cursor);
						enterState(21);
						game.gameScreen.cursor = savedRow;
						selectedCharIndex = charIndex;
						break;
					}
					showDialog((byte) 2, "\u60a8\u7684\u7ea7\u522b\u4e0d\u591f\uff0c\u4e0d\u80fd\u4f7f\u7528\u8be5\u88c5\u5907\uff01", null);
					return;
				}
				break;

			case 21: // '\025'
				if (GameCanvas.isKeyPressed(0x800000)) {
					GameCanvas.clearKeys();
					if (game.gameScreen.inDialog) {
						game.gameScreen.inDialog = false;
						return;
					}
					leaveScreen(true);
					return;
				}
				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.clearKeys();
					// The cursor moves over the five equipment slots, or over GameText.onOff while
					// that dialog is open. savedRow copies cursor after each move, so it names the
					// slot the next confirm works on.
					int optCount = game.gameScreen.inDialog ? GameText.onOff.length : 5;
					if (game.gameScreen.inDialog) {
						game.gameScreen.dialogCursor = (game.gameScreen.dialogCursor - 1 + optCount) % optCount;
					}
					else {
						game.gameScreen.cursor = (game.gameScreen.cursor - 1 + optCount) % optCount;
					}
					savedRow = cursor;
					TextRenderer.reset();
					return;
				}
				if (GameCanvas.isKeyPressed(8192)) {
					GameCanvas.clearKeys();
					int optCount = game.gameScreen.inDialog ? GameText.onOff.length : 5;
					if (game.gameScreen.inDialog) {
						game.gameScreen.dialogCursor = (game.gameScreen.dialogCursor + 1) % optCount;
					}
					else {
						game.gameScreen.cursor = (game.gameScreen.cursor + 1) % optCount;
					}
					savedRow = cursor;
					TextRenderer.reset();
					return;
				}
				if (GameCanvas.isKeyPressed(0x4000)) {
					GameCanvas.clearKeys();
					int totalTabs = game.partyList.size();
					tabSelect = (tabSelect - 1 + totalTabs) % totalTabs;
					selectedCharIndex = Integer.parseInt(game.partyList.elementAt(tabSelect).toString());
					TextRenderer.reset();
					return;
				}
				if (GameCanvas.isKeyPressed(0x8000)) {
					GameCanvas.clearKeys();
					int totalTabs = game.partyList.size();
					tabSelect = (tabSelect + 1) % totalTabs;
					selectedCharIndex = Integer.parseInt(game.partyList.elementAt(tabSelect).toString());
					TextRenderer.reset();
					return;
				}
				if (GameCanvas.isKeyPressed(0x10000 | 0x400000)) {
					GameCanvas.clearKeys();
					// An occupied slot first asks with GameText.onOff: answer 0 opens that slot's
					// bag list to pick a replacement, and any other answer unequips the item.
					if (SaveData.roleSlots[selectedCharIndex][savedRow] != -1) {
						if (!game.gameScreen.inDialog) {
							game.gameScreen.showDialog((byte) 0, null, GameText.onOff);
							return;
						}
						game.gameScreen.inDialog = false;
						if (game.gameScreen.dialogCursor == 0) {
							// dialogCursor takes the row before enterState clears cursor. savedRow
							// survives because enterState leaves it alone, and resetScroll(5)
							// opens a five-row window at the top of the list.
							dialogCursor = cursor;
							int charIndex = selectedCharIndex;
							enterState(26);
							selectedCharIndex = charIndex;
							resetScroll(5);
							return;
						}
						unequipSlot(selectedCharIndex, savedRow);
						return;
					}
					// An empty slot whose bag list is also empty shows a message, and the next
					// confirm closes it.
					if (SaveData.roleItems[selectedCharIndex][savedRow].size() == 0) {
						if (!game.gameScreen.inDialog) {
							game.gameScreen.showDialog((byte) 2, "\u6ca1\u6709\u88c5\u5907\u53ef\u4ee5\u66f4\u6362\uff01", null);
							return;
						}
						clearDialog();
						return;
					}
					// Character and slot are saved around enterState, which clears
					// selectedCharIndex, and both are written back before the bag list is drawn.
					int charIndex = selectedCharIndex;
					int slotIndex = savedRow;
					enterState(26);
					resetScroll(5);
					selectedCharIndex = charIndex;
					savedRow = slotIndex;
					return;
				}
				break;

			case 23: // '\027'
				// While the party popup is open every key goes to it, and a message shown inside
				// it is closed by confirm or back before anything else happens.
				if (choosingMember) {
					if (inDialog) {
						if (GameCanvas.isKeyPressed(0x10000 | 0x400000 | 0x800000)) {
							GameCanvas.clearKeys();
							clearDialog();
						}
						return;
					}
					if (GameCanvas.isKeyPressed(0x800000)) {
						GameCanvas.clearKeys();
						choosingMember = false;
						return;
					}
					if (GameCanvas.isKeyPressed(0x400000 | 0x10000)) {
						GameCanvas.clearKeys();
						// The target character is parsed from the partyList element under the
						// popup cursor.
						int targetChar = Integer.parseInt(game.partyList.elementAt(memberCursor).toString());
						if (useMode == 0) {
							byte[] entry = (byte[]) SaveData.entries.elementAt(cursor);
							boolean used = false;
							// Column 4 restores attribute 2 by a percentage of the maximum from
							// BattleScreen.calculateHp, clamped to that maximum. With current 50,
							// maximum 200 and column 4 = 30, the result is 50 + 200 * 30 / 100 =
							// 110. With current 150 the sum would be 210, which is clamped to 200.
							if (ItemTable.stats[entry[0]][4] > 0) {
								int current = SaveData.roleAttributes[targetChar][2];
								int max = BattleScreen.calculateHp(targetChar, SaveData.roleAttributes[targetChar][1]);
								if (current < max) {
									int restored;
									if ((restored = current + max * ItemTable.stats[entry[0]][4] / 100) > max) {
										restored = max;
									}
									SaveData.roleAttributes[targetChar][2] = restored;
									// entry[1] is the stack size, and each application uses one
									// copy. When it reaches 0 the entry is removed, the popup
									// closes and the cursor moves to the top.
									if (entry[1] > 0) {
										used = true;
										entry[1]--;
										if (entry[1] == 0) {
											SaveData.entries.removeElementAt(cursor);
											choosingMember = false;
											cursor = 0;
										}
									}
								}
								else {
									showDialog((byte) 2, "\u72b6\u6001\u5df2\u6ee1\uff01", null);
								}
							}
							// An item with both columns set goes on to restore attribute 3 as
							// well, after attribute 2, and uses one copy for both.
							if (ItemTable.stats[entry[0]][5] <= 0) {
								return;
							}
							int current = SaveData.roleAttributes[targetChar][3];
							int maxMp = BattleScreen.calculateMp(targetChar, SaveData.roleAttributes[targetChar][1]);
							// A full attribute 3 shows the message and returns; a copy already
							// taken by the attribute 2 step stays taken.
							if (current >= maxMp) {
								showDialog((byte) 2, "\u72b6\u6001\u5df2\u6ee1\uff01", null);
								return;
							}
							int restored;
							if ((restored = current + maxMp * ItemTable.stats[entry[0]][5] / 100) > maxMp) {
								restored = maxMp;
							}
							SaveData.roleAttributes[targetChar][3] = restored;
							// used stops a second copy being taken when the attribute 2 step has
							// already taken one.
							if (!used && entry[1] > 0) {
								entry[1]--;
								if (entry[1] == 0) {
									SaveData.entries.removeElementAt(cursor);
									choosingMember = false;
									cursor = 0;
								}
							}
							clearDialog();
						}
						else {
							byte[] entry = (byte[]) SaveData.entries.elementAt(cursor);
							if (entry[1] > 0) {
								// In use mode 1, each copy used adds one to the target's
								// SaveData.roleLevels entry.
								SaveData.roleLevels[targetChar]++;
								entry[1]--;
								if (entry[1] == 0) {
									SaveData.entries.removeElementAt(cursor);
									choosingMember = false;
									cursor = 0;
								}
							}
						}
						return;
					}
					if (GameCanvas.isKeyPressed(4096)) {
						GameCanvas.clearKeys();
						// The partyList size is the wrap count for the popup cursor.
						memberCursor = (memberCursor - 1 + game.partyList.size()) % game.partyList.size();
						return;
					}
					if (GameCanvas.isKeyPressed(8192)) {
						GameCanvas.clearKeys();
						memberCursor = (memberCursor + 1) % game.partyList.size();
					}
					return;
				}
				if (GameCanvas.isKeyPressed(0x400000 | 0x10000)) {
					GameCanvas.clearKeys();
					// Only tab 0 uses items, and only with the cursor on an existing entry; a
					// confirm on any other tab breaks out with no effect.
					if (tabSelect == 0 && cursor < SaveData.entries.size()) {
						choosingMember = true;
						byte[] entry = (byte[]) SaveData.entries.elementAt(cursor);
						short itemType;
						// Item type 2 in stats column 1 selects use mode 1, and every other type
						// selects mode 0.
						if ((itemType = ItemTable.stats[entry[0]][1]) == 2) {
							useMode = 1;
						}
						else {
							useMode = 0;
						}
						memberCursor = 0;
						return;
					}
					break;
				}
				if (GameCanvas.isKeyPressed(0x800000)) {
					GameCanvas.clearKeys();
					leaveScreen(true);
					return;
				}
				if (GameCanvas.isKeyPressed(0x4000)) {
					GameCanvas.clearKeys();
					// The cursor returns to row 0 on a tab change, because each tab shows its own
					// list.
					cursor = 0;
					game.gameScreen.tabSelect = (game.gameScreen.tabSelect - 1 + 3) % 3;
					TextRenderer.reset();
					return;
				}
				if (GameCanvas.isKeyPressed(0x8000)) {
					GameCanvas.clearKeys();
					cursor = 0;
					game.gameScreen.tabSelect = (game.gameScreen.tabSelect + 1) % 3;
					TextRenderer.reset();
					return;
				}
				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.clearKeys();
					int count = 0;
					// Row counts per tab: the size of SaveData.entries, the size of filteredItems,
					// and a single row for tab 2, whose list paint draws empty.
					switch (tabSelect) {
						case 0: // '\0'
							count = SaveData.entries.size();
							break;

						case 1: // '\001'
							count = filteredItems.size();
							break;

						case 2: // '\002'
							count = 1;
							break;
					}
					if (count > 0) {
						cursor = (game.gameScreen.cursor - 1 + count) % count;
					}
					TextRenderer.reset();
					return;
				}
				if (GameCanvas.isKeyPressed(8192)) {
					GameCanvas.clearKeys();
					int count = 0;
					switch (tabSelect) {
						case 0: // '\0'
							count = SaveData.entries.size();
							break;

						case 1: // '\001'
							count = filteredItems.size();
							break;

						case 2: // '\002'
							count = 1;
							break;
					}
					if (count > 0) {
						game.gameScreen.cursor = (game.gameScreen.cursor + 1) % count;
					}
					TextRenderer.reset();
					return;
				}
				break;

			case 27: // '\033'
				if (GameCanvas.isKeyPressed(0x800000)) {
					GameCanvas.clearKeys();
					if (inDialog) {
						clearDialog();
						return;
					}
					leaveScreen(false);
					return;
				}
				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.clearKeys();
					int count = 0;
					// Up and down move over GameText.buyCancel while a dialog is open and over the
					// shop rows (ownedCounts.length) otherwise; an empty shop leaves the cursor
					// unchanged.
					if ((count = inDialog ? GameText.buyCancel.length : ownedCounts.length) > 0) {
						if (inDialog) {
							dialogCursor = (dialogCursor - 1 + count) % count;
						}
						else {
							cursor = (cursor - 1 + count) % count;
						}
					}
					TextRenderer.reset();
					return;
				}
				if (GameCanvas.isKeyPressed(8192)) {
					GameCanvas.clearKeys();
					int count = 0;
					if ((count = inDialog ? GameText.buyCancel.length : ownedCounts.length) > 0) {
						if (inDialog) {
							dialogCursor = (dialogCursor + 1) % count;
						}
						else {
							cursor = (cursor + 1) % count;
						}
					}
					TextRenderer.reset();
					return;
				}
				if (GameCanvas.isKeyPressed(0x4000)) {
					GameCanvas.clearKeys();
					if (!inDialog) {
						// Left and right change the chosen quantity with wrap. When buying it
						// ranges from 0 to 9, and when selling from 0 up to the owned count.
						// Selling with 3 owned gives a modulus of 4, so left from 0 goes to 3.
						int max = shopMode == 0 ? 10 : ownedCounts.length > 0 ? ownedCounts[cursor] + 1 : 0;
						if (max > 0) {
							itemCounts[cursor] = (itemCounts[cursor] - 1 + max) % max;
						}
						// The list is picked the same way paint picks it, so itemCounts indexes
						// line up with the list entries.
						short[] list = null;
						if (shopMode == 0) {
							switch (listType) {
								case 0: // '\0'
									list = ItemTable.weaponIds;
									break;

								case 1: // '\001'
									list = ItemTable.armorIds;
									break;

								case 2: // '\002'
									list = ItemTable.consumableIds;
									break;
							}
						}
						else {
							list = itemIds;
						}
						// The total is recomputed over every row rather than adjusted by the one
						// change. Selling halves the unit price with integer division first: a
						// unit price of 35 gives 17 each, so 3 chosen add 51, while buying the
						// same 3 adds 105.
						priceTotal = 0;
						for (int i = 0; i < list.length; i++) {
							short[] stats = ItemTable.getStats(list[i]);
							if (shopMode == 0) {
								priceTotal += stats[10] * itemCounts[i];
							}
							else {
								priceTotal += stats[10] / 2 * itemCounts[i];
							}
						}
						return;
					}
					break;
				}
				if (GameCanvas.isKeyPressed(0x8000)) {
					GameCanvas.clearKeys();
					if (!inDialog) {
						int max = shopMode == 0 ? 10 : ownedCounts.length > 0 ? ownedCounts[cursor] + 1 : 0;
						if (max > 0) {
							itemCounts[cursor] = (itemCounts[cursor] + 1) % max;
						}
						short[] list = null;
						if (shopMode == 0) {
							switch (listType) {
								case 0: // '\0'
									list = ItemTable.weaponIds;
									break;

								case 1: // '\001'
									list = ItemTable.armorIds;
									break;

								case 2: // '\002'
									list = ItemTable.consumableIds;
									break;
							}
						}
						else {
							list = itemIds;
						}
						priceTotal = 0;
						for (int i = 0; i < list.length; i++) {
							short[] stats = ItemTable.getStats(list[i]);
							if (shopMode == 0) {
								priceTotal += stats[10] * itemCounts[i];
							}
							else {
								priceTotal += stats[10] / 2 * itemCounts[i];
							}
						}
						return;
					}
					break;
				}
				if (GameCanvas.isKeyPressed(0x400000 | 0x10000)) {
					GameCanvas.clearKeys();
					if (shopMode == 0) {
						// Buying: a zero total does nothing, and a total above SaveData.funds
						// shows a message that the next confirm closes. Otherwise a first confirm
						// asks, and a second confirm with answer 0 pays and adds the items through
						// saveCategory.
						if (priceTotal == 0) {
							return;
						}
						if (priceTotal > SaveData.funds) {
							if (game.gameScreen.inDialog) {
								clearDialog();
								return;
							}
							showDialog((byte) 2, "\u94f6\u4e24\u4e0d\u591f\uff01", GameText.buyCancel);
							return;
						}
						if (inDialog) {
							if (dialogCursor == 0) {
								SaveData.funds -= priceTotal;
								// saveCategory also rebuilds ownedCounts and zeroes itemCounts;
								// priceTotal is cleared once the dialog closes, whatever the
								// answer.
								saveCategory(listType);
							}
							clearDialog();
							priceTotal = 0;
							return;
						}
						showDialog((byte) 1, "\u60a8\u786e\u8ba4\u8d2d\u4e70\u6240\u9009\u7269\u54c1\u5417\uff1f", GameText.buyCancel);
						return;
					}
					// Selling: an empty sell list ignores confirm. Answer 0 adds the total to
					// funds and removes the chosen quantities through applyItemCounts, which then
					// reloads the list.
					if (itemIds.length == 0) {
						return;
					}
					if (inDialog) {
						if (dialogCursor == 0) {
							SaveData.funds += game.gameScreen.priceTotal;
							game.gameScreen.applyItemCounts(listType);
						}
						clearDialog();
						priceTotal = 0;
						return;
					}
					game.gameScreen.showDialog((byte) 1, "\u60a8\u786e\u5b9a\u51fa\u552e\u6240\u9009\u7269\u54c1\u5417\uff1f", GameText.sellCancel);
				}
				break;

		}
	}

	/**
	 * true returns to the toolbar with the previous cursor; false returns to walking (menu 1).
	 */
	private void leaveScreen(boolean toToolbar) {
		GameCanvas.setScreenMode((byte) 2);
		if (toToolbar) {
			game.roleData.showSlots((byte) 0);
			game.gameScreen.cursor = lastCursor;
			return;
		}
		game.roleData.showMenu((byte) 1);
	}

	/**
	 * Switches to a new state and resets what each screen starts from. cursor, tabSelect and
	 * selectedCharIndex go to 0, and pressed keys are cleared so the key that caused the switch
	 * isn't seen again. ListPanel and TextRenderer are reset too. savedRow, lastCursor, shopMode,
	 * the scroll window and the dialog fields are left as they are.
	 */
	public final void enterState(int targetState) {
		cursor = 0;
		tabSelect = 0;
		selectedCharIndex = 0;
		state = targetState;
		GameCanvas.clearKeys();
		frameTick = 0;
		ListPanel.reset();
		TextRenderer.reset();
	}

	/**
	 * Draws the current state. Each screen's images are loaded from ImageCache the first time they
	 * are found null. Two states also move on from here: state 9 switches to the menu once its
	 * sprite finishes, and state 30 switches on every paint.
	 */
	public final void paint(Graphics gfx) {
		switch (state) {
			case 0:
				return;

			case 11:
				if (logoImage == null) {
					logoImage = ImageCache.get("channel.png");
				}
				gfx.setColor(0xffffff);
				gfx.setClip(0, 0, screenWidth, screenHeight);
				gfx.fillRect(0, 0, screenWidth, screenHeight);
				if (logoImage != null) {
					// Anchor 3 (HCENTER | VCENTER) centres the logo on the screen.
					gfx.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, 3);
				}
				return;

			case 13:
			case 12:
				if (logoImage == null) {
					logoImage = ImageCache.get("mb_logo.png");
				}
				gfx.setColor(0xffffff);
				gfx.setClip(0, 0, screenWidth, screenHeight);
				gfx.fillRect(0, 0, screenWidth, screenHeight);
				if (logoImage != null) {
					gfx.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, 3);
				}
				return;

			case 10:
				gfx.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
				gfx.setColor(1841947);
				gfx.fillRect(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
				if (watermarkImage == null) {
					watermarkImage = ImageCache.get("shuiyin.png");
				}
				gfx.drawImage(watermarkImage, GameCanvas.canvasWidth >> 1, GameCanvas.canvasHeight >> 1, 3);
				gfx.setFont(font);
				gfx.setColor(0xffffff);
				// Step 0 draws the prompt with its soft keys. Step 1 lists GameText.promoLinks one
				// font height apart, starting one line above the middle.
				if (exitChoice == 0) {
					drawSoftKeys(gfx, 0xffffff, "\u662f", "\u5426");
					gfx.drawString("\u786e\u8ba4\u9000\u51fa\uff1f", GameCanvas.canvasWidth - font.stringWidth("\u786e\u8ba4\u9000\u51fa\uff1f") >> 1, (GameCanvas.canvasHeight / 2) - font.getHeight(), 0);
				}
				else if (exitChoice == 1) {
					for (int i = 0; i < GameText.promoLinks.length; i++) {
						gfx.drawString(GameText.promoLinks[i], (GameCanvas.canvasWidth - font.stringWidth(GameText.promoLinks[i])) >> 1, (GameCanvas.canvasHeight / 2) - font.getHeight() + i * font.getHeight(), 0);
					}
					drawSoftKeys(gfx, 0xffffff, "\u786e\u8ba4", "\u9000\u51fa");
				}
				return;

			case 9: // '\t'
				gfx.setColor(0);
				gfx.fillRect(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
				// The first frame only creates the sprite; it is drawn from the next frame on.
				if (splashSprite == null) {
					System.out.println(11111111);
					splashSprite = new Sprite("laohuji.bin", "laohuji.png");
					splashSprite.setLoop(true);
				}
				else {
					int cx = GameCanvas.canvasWidth >> 1;
					int cy = GameCanvas.canvasHeight >> 1;
					Sprite.draw(gfx, splashSprite, cx, cy, 0);
				}
				// When the animation is done the sprite is released, the music starts if enabled
				// and the main menu opens.
				if (splashSprite.finished) {
					splashSprite = null;
					if (soundOn) {
						soundPlayer.playTrack(2, true);
					}
					enterState(8);
				}
				return;

			case 14: // '\016'
				fillBackground(gfx, 0, 0, screenHeight);
				gfx.setColor(0xffffff);
				gfx.setFont(font);
				if (gameNameImage == null) {
					gameNameImage = ImageCache.get("gamename.png");
				}
				if (gameNameImage != null) {
					// Anchor 20 (TOP | LEFT) with x = (width - imageWidth) >> 1 centres the title
					// horizontally; the shift binds after the subtraction.
					gfx.drawImage(gameNameImage, screenWidth - gameNameImage.getWidth() >> 1, 0, 20);
				}
				// Anchor 33 (BOTTOM | HCENTER) puts the question's bottom edge one eighth of the
				// screen height above the screen's bottom.
				gfx.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3?", screenWidth >> 1, screenHeight - (screenHeight >> 3), 33);
				drawSoftKeys(gfx, 0xffffff, GameText.yesNo[0], GameText.yesNo[1], 2, 0);
				return;

			case 15: // '\017'
				if (logoImage == null) {
					logoImage = ImageCache.get("splash.png");
				}
				gfx.setColor(0);
				gfx.setClip(0, 0, screenWidth, screenHeight);
				gfx.fillRect(0, 0, screenWidth, screenHeight);
				if (logoImage != null) {
					gfx.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, 3);
				}
				gfx.setColor(0xffffff);
				// blinking caption: shown for 6 frames, hidden until the counter passes 9
				if (++splashFrame <= 6) {
					gfx.drawString("share.example\u5206\u4eab", screenWidth >> 1, screenHeight - (screenHeight / 4), 33);
					return;
				}
				if (splashFrame > 9) {
					splashFrame = 0;
				}
				return;

			case 5: // '\005'
				return;

			case 20: // '\024'
				game.gameScreen.drawCharacterScreen(gfx);
				return;

			case 21: // '\025'
				// The equipment rows show the selected character's SaveData.roleSlots, with the
				// GameText.onOff dialog drawn over them when it is open.
				game.gameScreen.drawEquipRows(gfx, SaveData.roleSlots[selectedCharIndex]);
				if (game.gameScreen.inDialog) {
					game.gameScreen.drawMessageBox(gfx, screenWidth >> 1, screenHeight >> 1, 120);
				}
				return;

			case 22: // '\026'
				game.gameScreen.drawSelectList(gfx, SaveData.roleSkill[selectedCharIndex]);
				return;

			case 23: // '\027'
				// Tab 0 lists SaveData.entries, tab 1 filteredItems and tab 2 an empty list; the
				// party popup is drawn on top while a member is being chosen.
				Vector bSelect = null;
				switch (tabSelect) {
					case 0: // '\0'
						bSelect = SaveData.entries;
						break;

					case 1: // '\001'
						bSelect = filteredItems;
						break;

					case 2: // '\002'
						bSelect = new Vector();
						break;
				}
				drawItemMenu(gfx, bSelect);
				if (choosingMember) {
					drawPartyStatus(gfx, useMode);
				}
				return;

			case 24: // '\030'
				// A SaveData.tick of -1 draws the fixed message; any other value indexes
				// ItemTable.taskTexts.
				if (SaveData.tick == -1) {
					drawTextBox(gfx, "\u5f53\u524d\u6ca1\u6709\u4efb\u52a1\uff01");
					return;
				}
				drawTextBox(gfx, ItemTable.taskTexts[SaveData.tick]);
				return;

			case 25: // '\031'
				game.gameScreen.drawMenuChoices(gfx, GameText.musicQuit);
				if (inDialog) {
					drawMessageBox(gfx, screenWidth >> 1, screenHeight >> 1, 120);
				}
				return;

			case 26: // '\032'
				game.gameScreen.drawBagList(gfx, SaveData.roleItems[selectedCharIndex][savedRow]);
				if (game.gameScreen.inDialog) {
					game.gameScreen.drawMessageBox(gfx, screenWidth >> 1, screenHeight >> 1, 120);
				}
				return;

			case 27: // '\033'
				// Selling shows the list from loadSellList, and buying shows the catalog for
				// listType; both take the owned column from ownedCounts.
				if (shopMode == 1) {
					drawShopPanel(gfx, shopMode, itemIds, ownedCounts);
				}
				else {
					switch (listType) {
						case 0: // '\0'
							drawShopPanel(gfx, shopMode, ItemTable.weaponIds, ownedCounts);
							break;

						case 1: // '\001'
							drawShopPanel(gfx, shopMode, ItemTable.armorIds, ownedCounts);
							break;

						case 2: // '\002'
							drawShopPanel(gfx, shopMode, ItemTable.consumableIds, ownedCounts);
							break;
					}
				}
				if (inDialog) {
					// The shop dialog is drawn 150 pixels wide, centred at y 120.
					drawMessageBox(gfx, screenWidth >> 1, 120, 150);
				}
				return;

			case 31: // '\037'
				drawIntroText(gfx, "\u6e38\u620f\u4ecb\u7ecd:~\u5e74\u4ec515\u5c81\u7684\u72fc\u65cf\u738b\u5b50\u52a0\u62c9\u56fe\uff0c\u5728\u5929\u72fc\u5c71\u524d\u53d1\u8a93\uff0c\u4e3a\u62a5\u6740\u7236\u706d\u65cf\u4e4b\u4ec7\uff0c\u54ea\u6015\u524d\u8def\u6709\u591a\u4e48\u51f6\u9669\uff0c\u654c\u4eba\u6709\u591a\u4e48\u5f3a\u5927\uff0c\u4e5f\u8981\u8ba9\u9e92\u9e9f\u65cf\u4eba\u6c61\u8840\u6d41\u5c3d\uff01~\u5728\u8fd9\u4e2a\u5f31\u8089\u5f3a\u98df\uff0c\u80dc\u8005\u4e3a\u738b\u7684\u4e16\u754c\u4e2d\uff0c\u51ed\u4e00\u5df1\u4e4b\u529b\uff0c\u8981\u5982\u4f55\u5e94\u5bf9\u51f6\u608d\u7684\u654c\u4eba\uff1f10\u5e74\u524d\u5f3a\u5927\u7684\u72fc\u65cf\u53c8\u7f18\u4f55\u4f1a\u88ab\u706d\u65cf\uff1f\u65cf\u4e0a\u7684\u5723\u5fbd\u7684\u529b\u91cf\u8981\u5982\u4f55\u80fd\u591f\u53d1\u6325\uff1f\u8fd9\u4e9b\u8c1c\u9898\u8fd8\u9700\u8981\u60a8\u6765\u89e3\u7b54\uff0c\u8d76\u5feb\u52a0\u5165\u56fe\u817e\u65cf\u7684\u4e16\u754c\uff0c\u8ba9\u6211\u4eec\u62ed\u76ee\u4ee5\u5f85\u5427\uff01~~~~\u4f7f\u7528\u89c4\u5219:~\u5f00\u59cb\u6e38\u620f\uff0c\u8fdb\u5165\u4ee5\u540e\u5f00\u59cb\u6b63\u5f0f\u8fdb\u884c\u6e38\u620f\u3002\u7b2c\u4e00\u6b21\u8fdb\u5165\u5f00\u59cb\u6e38\u620f\uff0c\u4f1a\u51fa\u73b0\u5f00\u573a\u52a8\u753b\u4e0e\u5267\u60c5\u3002\u6309\u201c\u8df3\u8fc7\u201d\u952e\u53ef\u4ee5\u8d8a\u8fc7\u5f00\u573a\u5267\u60c5\u4ecb\u7ecd\uff0c\u76f4\u63a5\u8fdb\u5165\u6e38\u620f\u3002\u6e38\u620f\u7ed3\u675f\u540e\uff0c\u53ef\u4f7f\u7528\u81ea\u52a8\u5b58\u6863\uff0c\u9700\u6b63\u5e38\u9000\u51fa\u6e38\u620f\u3002\u6e38\u620f\u7ed3\u675f\u540e\uff0c\u53ef\u624b\u52a8\u4e3a\u5f53\u524d\u8fdb\u5ea6\u5b58\u6863\u3002\u518d\u6b21\u8fdb\u5165\u6e38\u620f\u65f6\uff0c\u9009\u62e9\u201c\u8ffd\u5fc6\u524d\u5c18\u201d\u53ef\u4ee5\u9009\u62e9\u4e4b\u524d\u8fdb\u884c\u7684\u4efb\u610f\u4e00\u4e2a\u5b58\u6863\u5904\u8fdb\u5165\u3002\u8fdb\u5165\u83dc\u5355\u9875\u9762\uff0c\u5de6\u53f3\u79fb\u52a8\u9009\u9879\uff0c\u6309\u786e\u5b9a\u8fdb\u5165\u6240\u9009\u529f\u80fd\u3002~~\u3010\u6309\u952e\u63a7\u5236\u3011~~\u79fb\u52a8\uff1a~\u65b9\u5411\u952e\u4e0a\u3001\u4e0b\u3001\u5de6\u3001\u53f3\u6216\u6570\u5b57\u952e2\u30018\u30014\u30016~~\u5bf9\u8bdd\u3001\u9009\u5b9a\u6216\u653b\u51fb\uff1a~\u786e\u5b9a\u952e\u6216\u6570\u5b57\u952e5~~\u7cfb\u7edf\u83dc\u5355\uff1a~\u5de6\u8f6f\u952e\u6216\u6570\u5b57\u952e1 ~~\u5267\u60c5\u53ca\u4efb\u52a1\u63d0\u793a\uff1a~\u6570\u5b57\u952e7~~\u6c34\u6676\u7f69\u4f7f\u7528\uff1a~\u6570\u5b57\u952e9");
				return;

			case 6: // '\006'
				return;

			case 1: // '\001'
				drawSaveSlots(gfx);
				if (inDialog) {
					drawMessageBox(gfx, screenWidth >> 1, screenHeight >> 1, 80);
				}
				return;

			case 2: // '\002'
				// The sound settings reuse the centred choice page with GameText.yesNoAlt, with
				// cursor picking the highlighted entry.
				drawStoryPage2(gfx, font, "\u662f\u5426\u5f00\u542f\u58f0\u97f3?", GameText.yesNoAlt);
				drawConfirmCancel(gfx, true, true);
				return;

			case 4: // '\004'
				drawIntroText(gfx, "\u4ea7\u54c1\u540d\u79f0\uff1a\u5723\u517d\u56fe\u817e~\u7248\u672c\u53f7\uff1aV1.0.0~\u5f00\u53d1\u5546\uff1a\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4~\u4ee3\u7406\u53d1\u884c\uff1a\u6837\u4f8b\u53d1\u884c\u793e~\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000~Email:support@studio.example");
				drawConfirmCancel(gfx, false, true);
				return;

			case 3: // '\003'
				drawIntroText(gfx, "\u6e38\u620f\u4ecb\u7ecd:~\u5e74\u4ec515\u5c81\u7684\u72fc\u65cf\u738b\u5b50\u52a0\u62c9\u56fe\uff0c\u5728\u5929\u72fc\u5c71\u524d\u53d1\u8a93\uff0c\u4e3a\u62a5\u6740\u7236\u706d\u65cf\u4e4b\u4ec7\uff0c\u54ea\u6015\u524d\u8def\u6709\u591a\u4e48\u51f6\u9669\uff0c\u654c\u4eba\u6709\u591a\u4e48\u5f3a\u5927\uff0c\u4e5f\u8981\u8ba9\u9e92\u9e9f\u65cf\u4eba\u6c61\u8840\u6d41\u5c3d\uff01~\u5728\u8fd9\u4e2a\u5f31\u8089\u5f3a\u98df\uff0c\u80dc\u8005\u4e3a\u738b\u7684\u4e16\u754c\u4e2d\uff0c\u51ed\u4e00\u5df1\u4e4b\u529b\uff0c\u8981\u5982\u4f55\u5e94\u5bf9\u51f6\u608d\u7684\u654c\u4eba\uff1f10\u5e74\u524d\u5f3a\u5927\u7684\u72fc\u65cf\u53c8\u7f18\u4f55\u4f1a\u88ab\u706d\u65cf\uff1f\u65cf\u4e0a\u7684\u5723\u5fbd\u7684\u529b\u91cf\u8981\u5982\u4f55\u80fd\u591f\u53d1\u6325\uff1f\u8fd9\u4e9b\u8c1c\u9898\u8fd8\u9700\u8981\u60a8\u6765\u89e3\u7b54\uff0c\u8d76\u5feb\u52a0\u5165\u56fe\u817e\u65cf\u7684\u4e16\u754c\uff0c\u8ba9\u6211\u4eec\u62ed\u76ee\u4ee5\u5f85\u5427\uff01~~~~\u4f7f\u7528\u89c4\u5219:~\u5f00\u59cb\u6e38\u620f\uff0c\u8fdb\u5165\u4ee5\u540e\u5f00\u59cb\u6b63\u5f0f\u8fdb\u884c\u6e38\u620f\u3002\u7b2c\u4e00\u6b21\u8fdb\u5165\u5f00\u59cb\u6e38\u620f\uff0c\u4f1a\u51fa\u73b0\u5f00\u573a\u52a8\u753b\u4e0e\u5267\u60c5\u3002\u6309\u201c\u8df3\u8fc7\u201d\u952e\u53ef\u4ee5\u8d8a\u8fc7\u5f00\u573a\u5267\u60c5\u4ecb\u7ecd\uff0c\u76f4\u63a5\u8fdb\u5165\u6e38\u620f\u3002\u6e38\u620f\u7ed3\u675f\u540e\uff0c\u53ef\u4f7f\u7528\u81ea\u52a8\u5b58\u6863\uff0c\u9700\u6b63\u5e38\u9000\u51fa\u6e38\u620f\u3002\u6e38\u620f\u7ed3\u675f\u540e\uff0c\u53ef\u624b\u52a8\u4e3a\u5f53\u524d\u8fdb\u5ea6\u5b58\u6863\u3002\u518d\u6b21\u8fdb\u5165\u6e38\u620f\u65f6\uff0c\u9009\u62e9\u201c\u8ffd\u5fc6\u524d\u5c18\u201d\u53ef\u4ee5\u9009\u62e9\u4e4b\u524d\u8fdb\u884c\u7684\u4efb\u610f\u4e00\u4e2a\u5b58\u6863\u5904\u8fdb\u5165\u3002\u8fdb\u5165\u83dc\u5355\u9875\u9762\uff0c\u5de6\u53f3\u79fb\u52a8\u9009\u9879\uff0c\u6309\u786e\u5b9a\u8fdb\u5165\u6240\u9009\u529f\u80fd\u3002~~\u3010\u6309\u952e\u63a7\u5236\u3011~~\u79fb\u52a8\uff1a~\u65b9\u5411\u952e\u4e0a\u3001\u4e0b\u3001\u5de6\u3001\u53f3\u6216\u6570\u5b57\u952e2\u30018\u30014\u30016~~\u5bf9\u8bdd\u3001\u9009\u5b9a\u6216\u653b\u51fb\uff1a~\u786e\u5b9a\u952e\u6216\u6570\u5b57\u952e5~~\u7cfb\u7edf\u83dc\u5355\uff1a~\u5de6\u8f6f\u952e\u6216\u6570\u5b57\u952e1 ~~\u5267\u60c5\u53ca\u4efb\u52a1\u63d0\u793a\uff1a~\u6570\u5b57\u952e7~~\u6c34\u6676\u7f69\u4f7f\u7528\uff1a~\u6570\u5b57\u952e9");
				return;

			case 7: // '\007'
				return;

			case 28: // '\034'
				drawStoryPage(gfx, "\u5728\u708e\u9ec4\u5927\u5730\u4e0a\uff0c~\u6709\u4e2a\u8fdc\u53e4\u6d41\u4f20\u4e0b\u6765\u7684\u56fe\u817e\u65cf\u3002~~\u4ed6\u4eec\u751f\u6d3b\u5728\u5927\u9646\u8fb9\u7f18,~\u628a\u4e0d\u540c\u7684\u5723\u517d\u4f5c\u4e3a\u819c\u62dc\u7684\u5bf9\u8c61\u3002~~\u5e38\u5e74\u4ee5\u6765\uff0c\u5404\u65cf\u867d\u7136\u4fe1\u4ef0\u4e0d\u540c\uff0c\u5012\u4e5f\u4e92\u4e0d\u4fb5\u72af\u3002~~\u4f46\u7a81\u7136\u4e00\u5929\uff0c\u9e92\u9e9f\u65cf\u5728\u5723\u4e3b\u963f\u5c14\u65af\u695e\u7684\u7387\u9886\u4e0b\uff0c\u5bf9\u72fc\u65cf\u53d1\u52a8\u4e86\u6218\u4e89...~~\u72fc\u65cf\u51e0\u4e4e\u706d\u7edd~\u72fc\u65cf\u65cf\u957f\u62fc\u6b7b\u8ba9\u5927\u957f\u8001\u5e26\u77405\u5c81\u7684\u738b\u5b50\u52a0\u62c9\u56fe\u9003\u5f80\u6df1\u5c71....~~10\u5e74\u540e\uff0c\u52a0\u62c9\u56fe\u5728\u957f\u8001\u7684\u6307\u5bfc\u4e0b\uff0c\u5df2\u638c\u63e1\u4e86\u72fc\u65cf\u517d\u8840\u72c2\u5316\u7684\u7edd\u6280\u3002~~\u4e3a\u4e86\u62a5\u6740\u7236\u706d\u65cf\u4e4b\u4ec7\uff0c\u52a0\u62c9\u56fe\u8981\u79bb\u5f00\u9690\u5c45\u7684\u5929\u72fc\u5c71\uff0c\u541b\u5b50\u62a5\u4ec7\uff0c\u5341\u5e74\u4e0d\u665a\uff01");
				return;

			case 30: // '\036'
				// State 30 redirects to the main menu from inside paint, and a blank page is drawn
				// for that one frame.
				enterState(8);
				drawStoryPage(gfx, "   ");
				return;

			case 8: // '\b'
				// Main-menu resources are loaded on the first menu paint and freed by
				// clearMenuImages when a new game starts or the load screen opens.
				if (gameTitleImage == null) {
					gameTitleImage = ImageCache.get("game_name");
				}
				if (wolfImage == null) {
					wolfImage = ImageCache.get("wolf");
				}
				if (menuSprite == null) {
					menuSprite = new Sprite("menu.bin", "menu.png");
					menuSprite.setLoop(true);
				}
				if (backgroundSprite == null) {
					backgroundSprite = new Sprite("bg.bin", "bg.png");
					backgroundSprite.setLoop(true);
				}
				if (avatarSprites == null) {
					avatarSprites = new Sprite[4];
					for (int i = 0; i < avatarSprites.length; i++) {
						avatarSprites[i] = new Sprite((new StringBuffer()).append("head").append(i).append(".bin").toString(), (new StringBuffer()).append("head").append(i).append(".png").toString());
					}
				}
				fillBackground(gfx, 0, 0, screenHeight);
				gfx.setClip(0, 0, screenWidth, screenHeight);
				Sprite.draw(gfx, backgroundSprite, screenWidth / 2, screenHeight / 2, 0);
				// The wolf image sits at the bottom-left corner, and the title is top-centred at y
				// 160 (anchor 17 = TOP | HCENTER).
				gfx.drawImage(wolfImage, 0, screenHeight - wolfImage.getHeight(), 0);
				gfx.drawImage(gameTitleImage, GameCanvas.canvasWidth >> 1, 160, 17);
				Sprite.draw(gfx, menuSprite, screenWidth / 2, 280, cursor);
				return;
		}
	}

	/**
	 * Draws soft-key labels at the bottom corners: anchor 36 (BOTTOM | LEFT) at x 2, and anchor 40
	 * (BOTTOM | RIGHT) 2 pixels in from the right edge.
	 */
	private void drawSoftKeys(Graphics gfx, int textColor, String leftLabel, String rightLabel) {
		gfx.setFont(font);
		gfx.setColor(textColor);
		gfx.drawString(leftLabel, 2, GameCanvas.canvasHeight, 36);
		gfx.drawString(rightLabel, GameCanvas.canvasWidth - 2, GameCanvas.canvasHeight, 40);
	}

	/**
	 * Builds the sell list for a category by flattening held stacks into the parallel arrays
	 * itemIds and ownedCounts. Category 0 walks each character's bag columns from 1 up, category 1
	 * each character's column 0, and category 2 SaveData.entries. applyItemCounts walks the stacks
	 * in the same order, so the two loops must change together. The category must be 0 to 2,
	 * because ownedCounts.length is read afterwards to size itemCounts.
	 */
	public final void loadSellList(byte category) {
		itemIds = null;
		ownedCounts = null;
		Vector allItems = new Vector();
		switch (category) {
			case 0:
				for (int bagIdx = 0; bagIdx < SaveData.roleItems.length; bagIdx++) {
					for (int slot = 1; slot < SaveData.roleItems[bagIdx].length; slot++) {
						for (int idx = 0; idx < SaveData.roleItems[bagIdx][slot].size(); idx++) {
							allItems.addElement(SaveData.roleItems[bagIdx][slot].elementAt(idx));
						}
					}
				}
				itemIds = new short[allItems.size()];
				ownedCounts = new byte[allItems.size()];
				for (int i = 0; i < itemIds.length; i++) {
					byte item[] = (byte[])allItems.elementAt(i);
					// Element 0 of a stack is the item id and element 1 its count.
					itemIds[i] = item[0];
					ownedCounts[i] = item[1];
				}
				break;

			case 1:
				for (int bagIdx = 0; bagIdx < SaveData.roleItems.length; bagIdx++) {
					for (int idx = 0; idx < SaveData.roleItems[bagIdx][0].size(); idx++) {
						allItems.addElement(SaveData.roleItems[bagIdx][0].elementAt(idx));
					}
				}
				itemIds = new short[allItems.size()];
				ownedCounts = new byte[allItems.size()];
				for (int i = 0; i < itemIds.length; i++) {
					byte item[] = (byte[])allItems.elementAt(i);
					itemIds[i] = item[0];
					ownedCounts[i] = item[1];
				}
				break;

			case 2:
				for (int idx = 0; idx < SaveData.entries.size(); idx++) {
					allItems.addElement(SaveData.entries.elementAt(idx));
				}
				itemIds = new short[allItems.size()];
				ownedCounts = new byte[allItems.size()];
				for (int i = 0; i < itemIds.length; i++) {
					byte item[] = (byte[])allItems.elementAt(i);
					itemIds[i] = item[0];
					ownedCounts[i] = item[1];
				}
				break;
		}
		resetCounts(ownedCounts.length);
		// Only sell mode moves the cursor back to the top here.
		if (shopMode == 1) {
			cursor = 0;
		}
	}

	/**
	 * Removes the chosen sell quantities from the stacks, then rebuilds the sell list. It visits
	 * stacks in loadSellList's order, so idx lines up with ownedCounts and itemCounts. A stack of
	 * 3 with 1 chosen keeps 2; with 3 chosen it is removed.
	 */
	private void applyItemCounts(byte byteId) {
		int idx = 0;
		switch (byteId) {
			case 0:
				for (int bagIdx = 0; bagIdx < SaveData.roleItems.length; bagIdx++) {
					for (int col = 1; col < SaveData.roleItems[bagIdx].length; col++) {
						for (int row = 0; row < SaveData.roleItems[bagIdx][col].size(); row++) {
							byte item[] = (byte[])SaveData.roleItems[bagIdx][col].elementAt(row);
							byte remaining;
							// The remainder comes from the snapshot in ownedCounts, not from the
							// live stack.
							if ((remaining = (byte)(ownedCounts[idx] - itemCounts[idx])) == 0) {
								SaveData.roleItems[bagIdx][col].removeElementAt(row);
								// Stepping row back after a removal makes the loop look again at
								// the element that shifted into this index. idx still advances,
								// because it counts snapshot entries.
								row--;
							}
							else {
								item[1] = remaining;
							}
							idx++;
						}
					}
				}
				break;

			case 1:
				for (int bagIdx = 0; bagIdx < SaveData.roleItems.length; bagIdx++) {
					for (int slot = 0; slot < SaveData.roleItems[bagIdx][0].size(); slot++) {
						byte item[] = (byte[])SaveData.roleItems[bagIdx][0].elementAt(slot);
						byte remaining;
						// This category removes a stack when the remainder is zero or below.
						if ((remaining = (byte)(ownedCounts[idx] - itemCounts[idx])) <= 0) {
							SaveData.roleItems[bagIdx][0].removeElementAt(slot);
							slot--;
						}
						else {
							item[1] = remaining;
						}
						idx++;
					}
				}
				break;

			case 2:
				for (int idx2 = 0; idx2 < SaveData.entries.size(); idx2++) {
					byte savedItem[] = (byte[])SaveData.entries.elementAt(idx2);
					byte remaining;
					if ((remaining = (byte)(ownedCounts[idx] - itemCounts[idx])) == 0) {
						SaveData.entries.removeElementAt(idx2);
						idx2--;
					}
					else {
						savedItem[1] = remaining;
					}
					idx++;
				}
				break;
		}
		loadSellList(byteId);
	}

	/**
	 * Draws a question with its choices centred below it on the double backdrop. The block of
	 * choice.length + 1 rows, each font height + 15 apart, is centred vertically. With a 320 pixel
	 * canvas, a 16 pixel font and two choices, dy = (320 - 3 * 31) >> 1 = 113. The row equal to
	 * cursor is drawn white and the rest in the second colour.
	 */
	private void drawStoryPage2(Graphics gfx, Font font, String str, String choice[]) {
		drawBackdrop(gfx);
		drawBackdrop(gfx, 5, 5, screenWidth - 10, screenHeight - 10);
		int itemHeight = font.getHeight();
		gfx.setFont(font);
		int dy = (GameCanvas.canvasHeight - ((choice.length + 1) * (itemHeight + 15))) >> 1;
		int dx = (GameCanvas.canvasWidth - font.stringWidth(str)) >> 1;
		gfx.setColor(0xffffff);
		gfx.drawString(str, dx, dy, 20);
		if (choice != null) {
			for (int i = 0; i < choice.length; i++) {
				dx = (GameCanvas.canvasWidth - font.stringWidth(choice[i])) >> 1;
				if (i == cursor) {
					gfx.setColor(0xffffff);
					gfx.drawString(choice[i], dx, (dy + (i + 1) * (itemHeight + 15)), 20);
					continue;
				}
				gfx.setColor(6094853);
				gfx.drawString(choice[i], dx, (dy + (i + 1) * (itemHeight + 15)), 20);
			}
		}
	}

	/**
	 * Draws a text page on a black background, clipped 10 pixels in at the sides, 5 at the top and
	 * 25 at the bottom. It then restores the full clip before drawing the right soft-key label.
	 */
	private void drawStoryPage(Graphics gfx, String str) {
		fillBackground(gfx, 0, 0, screenHeight);
		gfx.setClip(10, 5, screenWidth - 20, screenHeight - 30);
		TextRenderer.drawText(gfx, str, font, 0xffffff);
		gfx.setClip(0, 0, screenWidth, screenHeight);
		drawSoftKeys(gfx, 0xffffff, null, "\u8df3\u8fc7", 2, 0);
	}

	/**
	 * Draws a scrolling text page through ListPanel panel 0, with up and down arrows as
	 * ListPanel.getArrowFlags(0) reports. str takes effect only when getPanelState(0) is null.
	 */
	private void drawIntroText(Graphics gfx, String str) {
		drawBackdrop(gfx);
		drawBackdrop(gfx, 5, 5, screenWidth - 10, screenHeight - 10);
		int upArrowY = 0;
		int downArrowY = 0;
		if (str != null) {
			int textWidth = GameCanvas.canvasWidth - 20;
			int textHeight = GameCanvas.canvasHeight - 50;
			upArrowY = 20;
			downArrowY = textHeight + 25;
			short[] panelState;
			// the scrolling text panel is built once and then reused
			if ((panelState = ListPanel.getPanelState(0)) == null) {
				ListPanel.createPanel(str, 10, 25, textWidth, textHeight, 0, 0, 2050, 2, 0, 5, listPanel, false);
				panelState = ListPanel.getPanelState(0);
			}
			panelState[11] = 1;
			ListPanel.drawPanel(gfx, 0);
			gfx.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
		}
		// Flag 1 draws the up arrow, 2 the down arrow and 3 both, each five rows deep and centred
		// horizontally.
		if (ListPanel.getArrowFlags(0) == 1) {
			drawArrow(gfx, 5, 0xffffff, 1, GameCanvas.canvasWidth >> 1, upArrowY);
		}
		if (ListPanel.getArrowFlags(0) == 2) {
			drawArrow(gfx, 5, 0xffffff, 2, GameCanvas.canvasWidth >> 1, downArrowY);
		}
		if (ListPanel.getArrowFlags(0) == 3) {
			drawArrow(gfx, 5, 0xffffff, 1, GameCanvas.canvasWidth >> 1, upArrowY);
			drawArrow(gfx, 5, 0xffffff, 2, GameCanvas.canvasWidth >> 1, downArrowY);
		}
		drawConfirmCancel(gfx, false, true);
	}

	private void clearMenuImages() {
		gameTitleImage = null;
		wolfImage = null;
		menuSprite = null;
		backgroundSprite = null;
		avatarSprites = null;
	}

	/**
	 * Uses the same corner placement as the four-argument version but skips a null label, which
	 * lets drawStoryPage show only a right label.
	 */
	private void drawSoftKeys(Graphics gfx, int color, String left, String right, int leftAnchor, int rightAnchor) {
		gfx.setFont(font);
		gfx.setColor(color);
		if (left != null) {
			gfx.drawString(left, 2, GameCanvas.canvasHeight, 36);
		}
		if (right != null) {
			gfx.drawString(right, GameCanvas.canvasWidth - 2, GameCanvas.canvasHeight, 40);
		}
	}

	/**
	 * Draws the confirm icon at the bottom-left when showConfirm is set and the cancel icon at the
	 * bottom-right, both 10 pixels in from the edges, loading the two images on first use.
	 */
	private void drawConfirmCancel(Graphics gfx, boolean showConfirm, boolean showCancel) {
		if (confirmImage == null) {
			confirmImage = ImageCache.get("queding");
		}
		if (cancelImage == null) {
			cancelImage = ImageCache.get("quxiao");
		}
		if (showConfirm) {
			gfx.drawImage(confirmImage, 10, screenHeight - 10, 36);
		}
		gfx.drawImage(cancelImage, screenWidth - 10, screenHeight - 10, 40);
	}

	/**
	 * Fills the top of the screen with black, across the full width and down to the given height.
	 */
	private void fillBackground(Graphics gfx, int x, int y, int height) {
		gfx.setColor(0);
		gfx.fillRect(0, 0, screenWidth, height);
	}

	/**
	 * Loads each image and sprite the in-game sub-screens draw, but only while its field is null.
	 * It also caches a head sprite for each partyList member, so headSprites[selectedCharIndex]
	 * exists before it is painted. The strips are later cut by equal division: slotStripImage into
	 * 10 rows, rowStripImage into 11, nameImage into 4 and priceFrameImage into 6, strip7Image
	 * into 7 columns and numberImage into 13.
	 */
	private void loadImages() {
		for (int i = 0; i < game.partyList.size(); i++) {
			loadHeadSprite(Integer.parseInt(game.partyList.elementAt(i).toString()));
		}

		if (numberImage == null) {
			numberImage = ImageCache.get("num");
		}
		if (priceFrameImage == null) {
			priceFrameImage = ImageCache.get("zi4");
		}
		if (strip7Image == null) {
			strip7Image = ImageCache.get("zi5");
		}
		if (attrSmallBlackImage == null) {
			attrSmallBlackImage = ImageCache.get("attr_small_black");
		}
		if (attrSmallGreyImage == null) {
			attrSmallGreyImage = ImageCache.get("attr_small_hui");
		}
		if (attrBigGreyImage == null) {
			attrBigGreyImage = ImageCache.get("attr_big_hui");
		}
		if (slotStripImage == null) {
			slotStripImage = ImageCache.get("zi1");
		}
		if (rowStripImage == null) {
			rowStripImage = ImageCache.get("zi2");
		}
		if (nameImage == null) {
			nameImage = ImageCache.get("name");
		}
		if (leftArrowSprite == null) {
			leftArrowSprite = new Sprite("l_arrow.bin", "l_arrow.png");
			leftArrowSprite.setLoop(true);
		}
		if (rightArrowSprite == null) {
			rightArrowSprite = new Sprite("r_arrow.bin", "r_arrow.png");
			rightArrowSprite.setLoop(true);
		}
	}

	/**
	 * Drops the sub-screen images and the shared head sprite cache; the next loadImages or
	 * loadHeadSprite call loads them again.
	 */
	public final void releaseImages() {
		attrSmallBlackImage = null;
		attrSmallGreyImage = null;
		attrBigGreyImage = null;
		slotStripImage = null;
		rowStripImage = null;
		priceFrameImage = null;
		strip7Image = null;
		numberImage = null;
		nameImage = null;
		leftArrowSprite = null;
		rightArrowSprite = null;
		headSprites = null;
	}

	/**
	 * Full-screen frame of type 1 centred on the screen.
	 */
	private void drawBackdrop(Graphics gfx) {
		drawFrame(gfx, 0, screenWidth >> 1, screenHeight >> 1, screenWidth, screenHeight, 1);
	}

	/**
	 * Draws the status page of selectedCharIndex: a portrait, seven attribute rows on the left,
	 * and name, attribute 1 and funds on the right. Party arrows are added when there is more than
	 * one member.
	 */
	private void drawCharacterScreen(Graphics gfx) {
		drawBackdrop(gfx);
		loadImages();
		int tickHeight = slotStripImage.getHeight() / 10;
		int nameHeight = nameImage.getHeight() / 4;
		nameImage.getWidth();
		// The shift binds after the subtractions, so x = (width - 181) >> 1 centres the 45 + 136
		// pixel row; a 240 pixel screen gives 29.
		int x = screenWidth - 45 - 136 >> 1;
		int rowY = screenHeight - 192;
		gfx.setClip(x, 0, screenWidth, screenHeight);
		drawFrame(gfx, 0, 60, 60, 110, 110, 2);
		gfx.setClip(0, 0, screenWidth, screenHeight);
		headSprites[selectedCharIndex].paint(gfx, 10, 112, 2);
		drawBackdrop(gfx, 10, 115, screenWidth - 20, screenHeight - 110 - 10);
		drawFrame(gfx, -1, 5 + (screenWidth - 10) / 2, 110 + (screenHeight - 110 - 10) / 2 + 5, screenWidth - 10, screenHeight - 110 - 10, 3);
		for (int row = 0; row < 7; row++) {
			drawFrame(gfx, 6094853, x + 22, rowY + 10, 45, 20, 2);
			int stripY = rowY + (20 - tickHeight) / 2;
			// Each label is one band of a strip image. The clip is one band high, and the image is
			// drawn shifted up by band * tickHeight so only that band shows. With tickHeight 12
			// and rowOffsetsA[3] = 3, the strip is drawn 36 pixels higher.
			gfx.setClip(0, stripY, screenWidth, tickHeight);
			gfx.drawImage(slotStripImage, x + 22, stripY - rowOffsetsA[row + 3] * tickHeight, 17);
			gfx.setClip(0, 0, screenWidth, screenHeight);
			drawFrame(gfx, 0, x + 68 + 45, rowY + 10, 136, 20, 2);
			// Rows 0 to 2 show current/maximum, with maxima from BattleScreen.calculateHp,
			// calculateMp and expForLevel of attribute 1 plus one. Rows 3 to 6 show attributes 5
			// to 8 on their own.
			switch (row) {
				case 0: // '\0'
					drawNumberString(gfx, (new StringBuffer()).append("").append(SaveData.roleAttributes[selectedCharIndex][row + 2]).append("/").append(BattleScreen.calculateHp(selectedCharIndex, SaveData.roleAttributes[selectedCharIndex][1])).toString(), x + 45 + 68, rowY + 10, 1);
					break;

				case 1: // '\001'
					drawNumberString(gfx, (new StringBuffer()).append("").append(SaveData.roleAttributes[selectedCharIndex][row + 2]).append("/").append(BattleScreen.calculateMp(selectedCharIndex, SaveData.roleAttributes[selectedCharIndex][1])).toString(), x + 45 + 68, rowY + 10, 1);
					break;

				case 2: // '\002'
					drawNumberString(gfx, (new StringBuffer()).append("").append(SaveData.roleAttributes[selectedCharIndex][row + 2]).append("/").append(BattleScreen.expForLevel(SaveData.roleAttributes[selectedCharIndex][1] + 1)).toString(), x + 45 + 68, rowY + 10, 1);
					break;

				default:
					drawNumber(gfx, SaveData.roleAttributes[selectedCharIndex][row + 2], x + 45 + 68, rowY + 10, 1);
					break;
			}
			rowY += 24;
		}

		int slotX = screenWidth - x - 90;
		int slotY = screenHeight - 264 - 20;
		gfx.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < 3; i++) {
			drawFrame(gfx, 6094853, slotX + 22, slotY + 10, 45, 20, 2);
			drawFrame(gfx, 0, slotX + 45 + 33, slotY + 10, 67, 20, 2);
			gfx.setClip(0, 0, screenWidth, screenHeight);
			if (i == 0) {
				gfx.setClip(0, slotY + (20 - nameHeight) / 2, screenWidth, nameHeight);
				// nameImage holds four names stacked vertically, and selectedCharIndex picks the
				// band the same way the label strips do, so an index above 3 falls outside the
				// image.
				gfx.drawImage(nameImage, slotX + 45 + 33, slotY + (20 - nameHeight) / 2 - selectedCharIndex * nameHeight, 17);
				gfx.setClip(0, 0, screenWidth, screenHeight);
			}
			else if (i == 1) {
				drawNumber(gfx, SaveData.roleAttributes[selectedCharIndex][1], slotX + 45 + 33, slotY + 10, 1);
			}
			else {
				drawNumber(gfx, SaveData.funds, slotX + 45 + 33, slotY + 10, 1);
			}
			int stripY = slotY + (20 - tickHeight) / 2;
			gfx.setClip(0, stripY, screenWidth, tickHeight);
			// rowOffsetsA entries 0 to 2 label the name, attribute 1 and funds rows.
			gfx.drawImage(slotStripImage, slotX + 22, stripY - rowOffsetsA[i] * tickHeight, 17);
			gfx.setClip(0, 0, screenWidth, screenHeight);
			slotY += 24;
		}

		if (game.partyList.size() > 1) {
			Sprite.draw(gfx, leftArrowSprite, 5, screenHeight >> 1, 0);
			Sprite.draw(gfx, rightArrowSprite, screenWidth - 5, screenHeight >> 1, 0);
		}
		drawConfirmCancel(gfx, false, true);
	}

	/**
	 * Draws the five equipment slots from roleSlots, with labels from rowStripImage and the row
	 * equal to cursor highlighted. Each occupied slot shows the item name centred, and the
	 * description of the slot under the cursor goes below.
	 */
	private void drawEquipRows(Graphics gfx, byte roleSlots[]) {
		drawBackdrop(gfx);
		loadImages();
		int stripTickHeight = slotStripImage.getHeight() / 10;
		slotStripImage.getWidth();
		int stripHeight = rowStripImage.getHeight() / 11;
		rowStripImage.getWidth();
		nameImage.getWidth();
		int nameHeight = nameImage.getHeight() / 4;
		int startX = screenWidth - 45 - 136 >> 1;
		int itemY = screenHeight - 184 - 15;
		drawFrame(gfx, 0, 60, 60, 110, 110, 2);
		gfx.setClip(0, 0, screenWidth, screenHeight);
		headSprites[selectedCharIndex].paint(gfx, 10, 112, 2);
		drawBackdrop(gfx, 10, 115, screenWidth - 20, screenHeight - 110 - 10);
		drawFrame(gfx, -1, 5 + (screenWidth - 10) / 2, 110 + (screenHeight - 110 - 10) / 2 + 5, screenWidth - 10, screenHeight - 110 - 10, 3);
		for (int row = 0; row < 5; row++) {
			drawFrame(gfx, 6094853, startX + 22, itemY + 10 + 2, 45, 24, 2);
			int stripY = itemY + (20 - stripTickHeight) / 2;
			if (row == cursor) {
				drawFrame(gfx, 6094853, startX + 68 + 45, itemY + 10 + 2, 136, 24, 2);
			}
			else {
				drawFrame(gfx, 0, startX + 68 + 45, itemY + 10 + 2, 136, 24, 2);
			}
			gfx.setClip(0, stripY, screenWidth, stripHeight);
			gfx.drawImage(rowStripImage, startX + 22, stripY - rowOffsetsB[row] * stripHeight, 17);
			gfx.setClip(0, 0, screenWidth, screenHeight);
			byte itemId;
			// -1 marks an empty slot, which draws no name.
			if ((itemId = roleSlots[row]) != -1) {
				gfx.setColor(0xffffff);
				gfx.setFont(font);
				gfx.drawString(ItemTable.itemNames[itemId], startX + 45 + 68 - font.stringWidth(ItemTable.itemNames[itemId]) / 2, itemY + 1, 0);
			}
			itemY += 23;
		}

		itemY += 3;
		drawFrame(gfx, 7182756, startX + 22 + 68, itemY + 34, 181, 69, 0);
		byte itemId;
		// The description is looked up in SaveData.roleSlots for selectedCharIndex, the same array
		// paint passes in as roleSlots.
		if ((itemId = SaveData.roleSlots[selectedCharIndex][cursor]) != -1) {
			gfx.setClip(startX + 2, itemY + 2, 177, 65);
			TextRenderer.drawText(gfx, ItemTable.getDescription(itemId), font, 0xffffff);
			gfx.setClip(0, 0, screenWidth, screenHeight);
		}
		int slotX = screenWidth - startX - 90;
		int slotY = screenHeight - 253 - 20;
		if (game.partyList.size() > 1) {
			Sprite.draw(gfx, leftArrowSprite, 5, screenHeight >> 1, 0);
			Sprite.draw(gfx, rightArrowSprite, screenWidth - 5, screenHeight >> 1, 0);
		}
		for (int row = 0; row < 2; row++) {
			drawFrame(gfx, 6094853, slotX + 22, slotY + 10, 45, 20, 2);
			drawFrame(gfx, 0, slotX + 45 + 33, slotY + 10, 67, 20, 2);
			if (row == 0) {
				gfx.setClip(0, slotY + (20 - nameHeight) / 2, screenWidth, nameHeight);
				gfx.drawImage(nameImage, slotX + 45 + 33, slotY + (20 - nameHeight) / 2 - selectedCharIndex * nameHeight, 17);
				gfx.setClip(0, 0, screenWidth, screenHeight);
			}
			else {
				drawNumber(gfx, SaveData.roleAttributes[selectedCharIndex][1], slotX + 45 + 33, slotY + 10, 1);
			}
			int stripY = slotY + (20 - stripTickHeight) / 2;
			gfx.setClip(0, stripY, screenWidth, stripTickHeight);
			gfx.drawImage(slotStripImage, slotX + 22, stripY - rowOffsetsA[row] * stripTickHeight, 17);
			gfx.setClip(0, 0, screenWidth, screenHeight);
			slotY += 23;
		}
		drawConfirmCancel(gfx, true, true);
	}

	/**
	 * Rebuilds filteredItems from every character and every slot column. With excludeEquipped
	 * true, the item equipped in a slot counts as one more held copy. A matching stack is added as
	 * a new array with count + 1, leaving the saved stack untouched, and an equipped item with no
	 * stack is added as {id, 1}. With the flag false the saved stacks themselves are added. When
	 * the flag is set, roleSlots[s] needs at least as many entries as roleItems[s].
	 */
	public final void refreshBagList(boolean excludeEquipped) {
		filteredItems = null;
		filteredItems = new Vector();
		for (int s = 0; s < SaveData.roleItems.length; s++) {
			for (int i = 0; i < SaveData.roleItems[s].length; i++) {
				if (excludeEquipped) {
					boolean foundMatch = false;
					byte equippedWeapon = SaveData.roleSlots[s][i];
					for (int q = 0; q < SaveData.roleItems[s][i].size(); q++) {
						byte item[] = (byte[])SaveData.roleItems[s][i].elementAt(q);
						if (equippedWeapon == item[0]) {
							filteredItems.addElement(new byte[] {
								item[0], (byte)(item[1] + 1)
							});
							foundMatch = true;
						}
						else {
							filteredItems.addElement(item);
						}
					}

					if (!foundMatch && equippedWeapon != -1) {
						filteredItems.addElement(new byte[] {
							equippedWeapon, 1
						});
					}
					continue;
				}
				for (int q = 0; q < SaveData.roleItems[s][i].size(); q++) {
					byte item[] = (byte[])SaveData.roleItems[s][i].elementAt(q);
					filteredItems.addElement(item);
				}
			}
		}
	}

	/**
	 * Opens a window of len rows at the top of the list.
	 */
	public final void resetScroll(int len) {
		scrollOffset = 0;
		scrollEnd = len - 1;
	}

	/**
	 * Keeps the cursor inside the window [scrollOffset, scrollEnd] by sliding it one row, or by
	 * jumping when the cursor has wrapped to the first or last row. With 4 visible of 10 the
	 * window starts at 0 to 3, and cursor 4 slides it to 1 to 4. A wrap from 0 to 9 sets 6 to 9,
	 * and a wrap back to 0 sets 0 to 3. Because it slides one row per call, it keeps up only if
	 * the cursor moves at most one row between paints.
	 */
	private void updateScroll(int maxVisible, int total) {
		visibleCount = total >= maxVisible ? maxVisible : total;
		if (cursor > scrollEnd) {
			if (cursor == total - 1) {
				scrollEnd = total - 1;
				scrollOffset = total - maxVisible;
				return;
			}
			scrollEnd++;
			scrollOffset++;
			return;
		}
		if (cursor < scrollOffset) {
			if (cursor == 0) {
				scrollOffset = 0;
				scrollEnd = maxVisible - 1;
				return;
			}
			scrollOffset--;
			scrollEnd--;
		}
	}

	/**
	 * Draws the skill list for selectedCharIndex with four visible rows, the cursor row filled,
	 * scroll arrows when rows are hidden, and the selected skill's description below. Each list
	 * element's string form is parsed as a byte index into ItemTable.skillWord and skillInfo.
	 */
	private void drawSelectList(Graphics gfx, Vector list) {
		drawBackdrop(gfx);
		loadImages();
		int stripTickHeight = slotStripImage.getHeight() / 10;
		rowStripImage.getHeight();
		int rowHeight = font.getHeight() + 4;
		int tableWidth = 4 * screenWidth / 5;
		nameImage.getWidth();
		int nameStripHeight = nameImage.getHeight() / 4;
		int startX = screenWidth - tableWidth >> 1;
		int rowY = 120;
		// (rowHeight + 3) << 2 covers four rows with their 3 pixel gaps, and the last gap is then
		// taken off.
		int sliderHeight = (rowHeight + 3 << 2) - 3;
		gfx.setClip(startX + 10, 0, screenWidth, screenHeight);
		drawFrame(gfx, 0, 60, 60, 110, 110, 2);
		gfx.setClip(0, 0, screenWidth, screenHeight);
		headSprites[selectedCharIndex].paint(gfx, 10, 112, 2);
		gfx.setClip(0, 0, screenWidth, screenHeight);
		drawBackdrop(gfx, 10, 115, screenWidth - 20, screenHeight - 110 - 10);
		drawFrame(gfx, -1, 5 + (screenWidth - 10) / 2, 110 + (screenHeight - 110 - 10) / 2 + 5, screenWidth - 10, screenHeight - 110 - 10, 3);
		int totalItems = list.size();
		updateScroll(4, totalItems);
		drawFrame(gfx, 7182756, startX - 2 + (tableWidth + 4) / 2, 110 + (sliderHeight + 20) / 2 + 5, tableWidth + 4, sliderHeight + 20 - 10, 3);
		if (scrollOffset > 0) {
			drawArrow(gfx, 4, 16709294, 1, screenWidth >> 1, 118);
		}
		for (int row = 0; row < visibleCount; row++) {
			if (row + scrollOffset == cursor) {
				drawFrame(gfx, 1143653, startX + tableWidth / 2, rowY + rowHeight / 2, tableWidth, rowHeight, 0);
			}
			gfx.setFont(font);
			gfx.setColor(row + scrollOffset == cursor ? 0xffffff : 6094853);
			String skillName = ItemTable.skillWord[Byte.parseByte(list.elementAt(scrollOffset + row).toString())];
			gfx.drawString(skillName, screenWidth - font.stringWidth(skillName) >> 1, rowY + 3, 0);
			rowY += rowHeight + 3;
		}
		if (scrollEnd < totalItems - 1) {
			drawArrow(gfx, 4, 16709294, 2, screenWidth >> 1, rowY - 2);
		}
		// The description box starts 15 pixels below the four list rows.
		int descriptionY = 120 + (rowHeight + 3 << 2) + 15;
		drawFrame(gfx, 7182756, startX - 2 + (tableWidth + 4) / 2, descriptionY + 23, tableWidth + 4, 46, 0);
		if (list.size() > 0) {
			gfx.setClip(startX, descriptionY + 5, tableWidth, 36);
			TextRenderer.drawText(gfx, ItemTable.skillInfo[Byte.parseByte(list.elementAt(cursor).toString())], font, 0xff00);
			gfx.setClip(0, 0, screenWidth, screenHeight);
		}
		int listX = screenWidth - startX - 90;
		int startY2 = screenHeight - 253 - 20;
		if (game.partyList.size() > 1) {
			Sprite.draw(gfx, leftArrowSprite, 5, screenHeight >> 1, 0);
			Sprite.draw(gfx, rightArrowSprite, screenWidth - 5, screenHeight >> 1, 0);
		}
		for (int row = 0; row < 2; row++) {
			drawFrame(gfx, 6094853, listX + 22, startY2 + 10, 45, 20, 2);
			drawFrame(gfx, 0, listX + 45 + 33, startY2 + 10, 67, 20, 2);
			if (row == 0) {
				gfx.setClip(0, startY2 + (20 - nameStripHeight) / 2, screenWidth, nameStripHeight);
				gfx.drawImage(nameImage, listX + 45 + 33, startY2 + (20 - nameStripHeight) / 2 - selectedCharIndex * nameStripHeight, 17);
				gfx.setClip(0, 0, screenWidth, screenHeight);
			}
			else {
				drawNumber(gfx, SaveData.roleAttributes[selectedCharIndex][1], listX + 45 + 33, startY2 + 10, 1);
			}
			int stripY = startY2 + (20 - stripTickHeight) / 2;
			gfx.setClip(0, stripY, screenWidth, stripTickHeight);
			gfx.drawImage(slotStripImage, listX + 22, stripY - rowOffsetsA[row] * stripTickHeight, 17);
			gfx.setClip(0, 0, screenWidth, screenHeight);
			startY2 += 23;
		}

		drawConfirmCancel(gfx, true, true);
	}

	/**
	 * Draws a filled triangle out of lines, size rows deep. Kinds 1 and 2 point up and down from
	 * startY, and kinds 3 and 4 point left and right from startX; each is widest next to the start
	 * point. With size 4 and kind 1, the lines reach 3, 2, 1 and 0 pixels either side of startX at
	 * startY - 1 to startY - 4.
	 */
	private static void drawArrow(Graphics gfx, int size, int color, int kind, int startX, int startY) {
		gfx.setColor(color);
		switch (kind) {
			case 1:
				for (int i = 1; i <= size; i++) {
					gfx.drawLine(startX - (size - i), startY - i, startX + (size - i), startY - i);
				}
				return;

			case 2:
				for (int i = 1; i <= size; i++) {
					gfx.drawLine(startX - (size - i), startY + i, startX + (size - i), startY + i);
				}
				return;

			case 3:
				for (int i = 1; i <= size; i++) {
					gfx.drawLine(startX - i, startY - (size - i), startX - i, startY + (size - i));
				}
				return;

			case 4:
				for (int i = 1; i <= size; i++) {
					gfx.drawLine(startX + i, startY - (size - i), startX + i, startY + (size - i));
				}
				return;
		}
	}

	/**
	 * Draws a non-negative integer from the digit image, whose 13 equal columns hold digit d in
	 * column d. For each digit it clips one column wide at the pen and draws the image shifted
	 * left by digit * w; anchor 6 (VCENTER | LEFT) centres the digit on startY. align 1 centres
	 * the number on startX, so four digits of width 8 start 16 pixels to the left. A minus sign
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	private void drawNumber(Graphics graphics2, int n, int startX, int startY, int align) {
		if (numberImage == null) {
			numberImage = ImageCache.get("num");
		}
		int w = numberImage.getWidth() / 13;
		String nStr = (new StringBuffer()).append("").append(n).toString();
		if (align == 1) {
			startX -= w * nStr.length() / 2;
		}
		for (int i = 0; i < nStr.length(); i++) {
			int digit = Integer.parseInt((new StringBuffer()).append("").append(nStr.charAt(i)).toString());
			graphics2.setClip(startX, 0, w, screenHeight);
			graphics2.drawImage(numberImage, startX - digit * w, startY, 6);
			graphics2.setClip(0, 0, screenHeight, screenHeight);
			startX += w;
		}
	}

	/**
	 * Works like drawNumber but takes a string of digits and '/' and always centres it on startX;
	 * any other character makes Integer.parseInt throw NumberFormatException.
	 */
	public final void drawNumberString(Graphics graphics2, String str, int startX, int startY, int align) {
		if (numberImage == null) {
			numberImage = ImageCache.get("num");
		}
		int w = numberImage.getWidth() / 13;
		String nStr = (new StringBuffer()).append("").append(str).toString();
		startX -= w * nStr.length() / 2;
		for (int i = 0; i < nStr.length(); i++) {
			int digit;
			// the slash sits in cell 10 of the digit strip
			if (nStr.charAt(i) == '/') {
				digit = 10;
			}
			else {
				digit = Integer.parseInt((new StringBuffer()).append("").append(nStr.charAt(i)).toString());
			}
			graphics2.setClip(startX, 0, w, screenHeight);
			graphics2.drawImage(numberImage, startX - digit * w, startY, 6);
			graphics2.setClip(0, 0, screenHeight, screenHeight);
			startX += w;
		}
	}

	/**
	 * Replaces itemCounts with len zeros, one chosen quantity per shop row.
	 */
	private void resetCounts(int len) {
		itemCounts = null;
		itemCounts = new int[len];
	}

	/**
	 * Draws band 2 of the six-band priceFrameImage so that it ends at startX, then draws n
	 * starting 2 pixels right of startX, centred vertically on the band.
	 */
	public final void drawPriceTag(Graphics gfx, int startX, int startY, int n) {
		loadImages();
		int frameHeight = priceFrameImage.getHeight() / 6;
		int priceWidth = priceFrameImage.getWidth();
		gfx.setClip(0, startY, screenWidth, frameHeight);
		gfx.drawImage(priceFrameImage, startX - priceWidth, startY - frameHeight * 2, 0);
		gfx.setClip(0, 0, screenWidth, screenHeight);
		drawNumber(gfx, n, startX + 2, startY + frameHeight / 2, 0);
	}

	/**
	 * Draws the shop table: four column headings, then up to five rows of name, unit price, chosen
	 * quantity and owned count. Totals and the description of list[cursor] follow below. mode 0
	 * shows full prices; mode 1 shows half prices and the funds a sale would leave.
	 */
	public final void drawShopPanel(Graphics gfx, int mode, short list[], byte ownedCounts[]) {
		drawFrame(gfx, 0, screenWidth >> 1, screenHeight >> 1, screenWidth, screenHeight, 1);
		drawBackdrop(gfx, 5, 5, screenWidth - 10, screenHeight - 10);
		loadImages();
		int stripTickHeight = priceFrameImage.getHeight() / 6;
		int w = priceFrameImage.getWidth();
		int rowHeight = font.getHeight() + 3;
		int startX = screenWidth - 220 >> 1;
		int rowY = 50;
		// The four columns share 170 pixels of headings and gaps, with 50 extra after the name.
		// With a heading width of 30, gapX = (170 - 120) / 3 = 16, and the columns start at startX
		// + 16, + 96, + 142 and + 188.
		int gapX = (170 - (w << 2)) / 3;
		int startY = 50 - (stripTickHeight << 1);
		int pxFrame = startX + gapX;
		for (int i = 0; i < 4; i++) {
			gfx.setClip(0, startY, screenWidth, stripTickHeight);
			// Heading i is band i of priceFrameImage, shown through a one-band clip.
			gfx.drawImage(priceFrameImage, pxFrame, startY - i * stripTickHeight, 0);
			gfx.setClip(0, 0, screenWidth, screenHeight);
			pxFrame += (i == 0 ? 50 : gapX) + w;
		}

		int totalItems = list.length;
		// Uses the same window rule as updateScroll, with five rows.
		if (list != null && list.length > 0) {
			visibleCount = totalItems >= 5 ? 5 : totalItems;
			if (cursor > scrollEnd) {
				if (cursor == totalItems - 1) {
					scrollEnd = totalItems - 1;
					scrollOffset = totalItems - 5;
				}
				else {
					scrollEnd++;
					scrollOffset++;
				}
			}
			else if (cursor < scrollOffset) {
				if (cursor == 0) {
					scrollOffset = 0;
					scrollEnd = 4;
				}
				else {
					scrollOffset--;
					scrollEnd--;
				}
			}
		}
		if (list != null && list.length > 0) {
			if (scrollOffset > 0) {
				drawArrow(gfx, 4, 16709294, 1, screenWidth >> 1, 48);
			}
			for (int row = 0; row < visibleCount; row++) {
				if (row + scrollOffset == cursor) {
					drawFrame(gfx, 6094853, startX + 110, rowY + (rowHeight + 10) / 2 - 5, 220, rowHeight + 6, 2);
				}
				else {
					drawFrame(gfx, 0, startX + 110, rowY + (rowHeight + 10) / 2 - 5, 220, rowHeight + 6, 2);
				}
				gfx.setFont(font);
				int px = startX + gapX;
				for (int col = 0; col < 4; col++) {
					String text = null;
					short[] stats = ItemTable.getStats(list[row + scrollOffset]);
					switch (col) {
						case 0: // '\0'
							text = ItemTable.itemNames[list[row + scrollOffset]];
							break;

						case 1: // '\001'
							text = (new StringBuffer()).append("").append(mode == 0 ? ((int)(stats[10])) : stats[10] / 2).toString();
							break;

						case 2: // '\002'
							text = (new StringBuffer()).append("").append(itemCounts[row + scrollOffset]).toString();
							break;

						case 3: // '\003'
							text = (new StringBuffer()).append("").append(ownedCounts[row + scrollOffset]).toString();
							break;
					}
					gfx.setColor(row + scrollOffset == cursor ? 16251752 : 0xffffff);
					int dx = px + w / 2 - font.stringWidth(text) / 2;
					// Names are left-aligned at the column start, and the other columns are
					// centred on the heading width.
					if (col == 0) {
						dx = px;
					}
					gfx.drawString(text, dx, rowY + 3, 0);
					// The selected row gets red arrows on either side of the quantity, the value
					// that left and right change.
					if (col == 2 && row + scrollOffset == cursor) {
						drawArrow(gfx, 4, 0xff0000, 3, dx - 1, rowY + rowHeight / 2);
						drawArrow(gfx, 4, 0xff0000, 4, dx + font.stringWidth(text) + 1, rowY + rowHeight / 2);
					}
					px += (col == 0 ? 50 : gapX) + w;
				}

				rowY += rowHeight + 4;
			}

			if (scrollEnd < totalItems - 1) {
				drawArrow(gfx, 4, 16709294, 2, screenWidth >> 1, rowY - 2);
			}
		}
		// Band 4 shows priceTotal and is drawn only in mode 0. Band 5 shows SaveData.funds, or in
		// mode 1 funds plus priceTotal, the balance after the sale.
		int frameY = 50 + (rowHeight + 4) * 5 + 40;
		int tagX = startX + gapX;
		int tagY = frameY - 15 - stripTickHeight / 2;
		for (int i = 4; i < 6; i++) {
			if (mode == 0 || mode == 1 && i == 5) {
				gfx.setClip(0, tagY, screenWidth, stripTickHeight);
				gfx.drawImage(priceFrameImage, tagX, tagY - i * stripTickHeight, 0);
				gfx.setClip(0, 0, screenWidth, screenHeight);
				if (i == 4) {
					drawNumber(gfx, priceTotal, tagX + w + 2, tagY + stripTickHeight / 2, 0);
				}
				else if (mode == 0) {
					drawNumber(gfx, SaveData.funds, tagX + w + 2, tagY + stripTickHeight / 2, 0);
				}
				else {
					drawNumber(gfx, SaveData.funds + priceTotal, tagX + w + 2, tagY + stripTickHeight / 2, 0);
				}
			}
			// tagX advances one column either way, so band 5 keeps its place when band 4 is
			// skipped.
			tagX += gapX + 50 + w;
		}

		int frameHeight = (rowHeight + 4) * 3;
		gfx.setClip(0, 0, screenWidth, screenHeight);
		drawFrame(gfx, 7182756, startX - 2 + 112, frameY + frameHeight / 2, 224, frameHeight, 0);
		if (list != null && list.length > 0) {
			gfx.setColor(0xff00);
			gfx.setFont(font);
			gfx.setClip(startX + 2, frameY + 2, 216, frameHeight - 4);
			TextRenderer.drawText(gfx, ItemTable.getDescription(list[cursor]), font, 0xff00);
			gfx.setClip(0, 0, screenWidth, screenHeight);
		}
		if (list != null && list.length > 0) {
			drawConfirmCancel(gfx, true, true);
			return;
		}
		drawConfirmCancel(gfx, false, true);
	}

	/**
	 * Sets ownedCounts for the buy list of listIdx, aligned with ItemTable.weaponIds, armorIds,
	 * consumableIds or shopItems, then zeroes itemCounts. Each count is taken from the first
	 * matching stack, or 0 when none matches. For listIdx 0 and 1 the stacks come from
	 * refreshBagList, which counts equipped items as held when shopMode is 0. listIdx is expected
	 * to be 0 to 3.
	 */
	public final void applyItemCounts2(byte listIdx) {
		switch (listIdx) {
			case 0:
				ownedCounts = new byte[ItemTable.weaponIds.length];
				refreshBagList(shopMode == 0);
				for (int i = 0; i < ItemTable.weaponIds.length; i++) {
					for (int j = 0; j < filteredItems.size(); j++) {
						byte item[] = (byte[])filteredItems.elementAt(j);
						if (ItemTable.weaponIds[i] == item[0]) {
							ownedCounts[i] = item[1];
							break;
						}
					}
				}
				break;

			case 1:
				ownedCounts = new byte[ItemTable.armorIds.length];
				refreshBagList(shopMode == 0);
				for (int i = 0; i < ItemTable.armorIds.length; i++) {
					for (int j = 0; j < filteredItems.size(); j++) {
						byte item[] = (byte[])filteredItems.elementAt(j);
						if (ItemTable.armorIds[i] == item[0]) {
							ownedCounts[i] = item[1];
							break;
						}
					}
				}
				break;

			case 2:
				ownedCounts = new byte[ItemTable.consumableIds.length];
				for (int i = 0; i < ItemTable.consumableIds.length; i++) {
					for (int j = 0; j < SaveData.entries.size(); j++) {
						byte item[] = (byte[])SaveData.entries.elementAt(j);
						if (ItemTable.consumableIds[i] == item[0]) {
							ownedCounts[i] = item[1];
							break;
						}
					}
				}
				break;

			case 3:
				ownedCounts = new byte[ItemTable.shopItems.length];
				for (int i = 0; i < ItemTable.shopItems.length; i++) {
					for (int j = 0; j < SaveData.entries.size(); j++) {
						byte item[] = (byte[])SaveData.entries.elementAt(j);
						if (ItemTable.shopItems[i] == item[0]) {
							ownedCounts[i] = item[1];
							break;
						}
					}
				}
				break;
		}
		resetCounts(ownedCounts.length);
	}

	/**
	 * Adds the chosen quantities of listIdx's catalog to the saved stacks, then refreshes
	 * ownedCounts and zeroes itemCounts through applyItemCounts2. Stack counts are bytes, and +=
	 * narrows the sum back to a byte, so totals past 127 wrap.
	 */
	public final void saveCategory(byte listIdx) {
		byte item[] = null;
		short owned = 0;
		int entrySize = 0;
		switch (listIdx) {
			case 0:
				for (int i = 0; i < ItemTable.weaponIds.length; i++) {
					owned = ItemTable.weaponIds[i];
					if (itemCounts[i] > 0) {
						short stats[] = ItemTable.getStats(owned);
						// Equipment goes to SaveData.roleItems[stats[1]][stats[2] % 10]; for
						// example, stats[2] = 23 selects column 3.
						short slot = stats[1];
						int bucket = stats[2] % 10;
						int count = 0;
						if ((count = SaveData.roleItems[slot][bucket].size()) == 0) {
							SaveData.roleItems[slot][bucket].addElement(new byte[] {
								(byte)owned, (byte)itemCounts[i]
							});
						}
						else if (count > 0) {
							// The first stack with the same id gets the quantity added. Reaching
							// the last stack without a match appends a new stack.
							for (int e = 0; e < count; e++) {
								item = (byte[])SaveData.roleItems[slot][bucket].elementAt(e);
								if (item[0] == owned) {
									item[1] += itemCounts[i];
									break;
								}
								if (e == count - 1) {
									SaveData.roleItems[slot][bucket].addElement(new byte[] {
										(byte)owned, (byte)itemCounts[i]
									});
								}
							}

						}
					}
				}

				break;

			case 1:
				for (int i = 0; i < ItemTable.armorIds.length; i++) {
					owned = ItemTable.armorIds[i];
					if (itemCounts[i] > 0) {
						short stats[] = ItemTable.getStats(owned);
						short slot = stats[1];
						int bucket = stats[2] % 10;
						int count = 0;
						if ((count = SaveData.roleItems[slot][bucket].size()) == 0) {
							SaveData.roleItems[slot][bucket].addElement(new byte[] {
								(byte)owned, (byte)itemCounts[i]
							});
						}
						else if (count > 0) {
							for (int e = 0; e < count; e++) {
								item = (byte[])SaveData.roleItems[slot][bucket].elementAt(e);
								if (item[0] == owned) {
									item[1] += itemCounts[i];
									break;
								}
								if (e == count - 1) {
									SaveData.roleItems[slot][bucket].addElement(new byte[] {
										(byte)owned, (byte)itemCounts[i]
									});
								}
							}
						}
					}
				}
				break;

			case 2:
				// entrySize is taken before the loop, so stacks appended during this call are not
				// searched by later catalog entries.
				entrySize = SaveData.entries.size();
				for (int i = 0; i < ItemTable.consumableIds.length; i++) {
					if (itemCounts[i] <= 0) {
						continue;
					}
					if (entrySize == 0) {
						SaveData.entries.addElement(new byte[] {
							(byte)ItemTable.consumableIds[i], (byte)itemCounts[i]
						});
						continue;
					}
					for (int e = 0; e < entrySize; e++) {
						item = (byte[])SaveData.entries.elementAt(e);
						if (item[0] == ItemTable.consumableIds[i]) {
							item[1] += itemCounts[i];
							break;
						}
						if (e == entrySize - 1) {
							SaveData.entries.addElement(new byte[] {
								(byte)ItemTable.consumableIds[i], (byte)itemCounts[i]
							});
						}
					}
				}
				break;

			case 3:
				entrySize = SaveData.entries.size();
				for (int i = 0; i < ItemTable.shopItems.length; i++) {
					if (itemCounts[i] <= 0) {
						continue;
					}
					if (entrySize == 0) {
						SaveData.entries.addElement(new byte[] {
							(byte)ItemTable.shopItems[i], (byte)itemCounts[i]
						});
						continue;
					}
					for (int e = 0; e < entrySize; e++) {
						item = (byte[])SaveData.entries.elementAt(e);
						if (item[0] == ItemTable.shopItems[i]) {
							item[1] += itemCounts[i];
							break;
						}
						if (e == entrySize - 1) {
							SaveData.entries.addElement(new byte[] {
								(byte)ItemTable.shopItems[i], (byte)itemCounts[i]
							});
						}
					}
				}
				break;
		}
		applyItemCounts2(listIdx);
	}

	/**
	 * Equips the stack at index charId of bag roleItems[roleId][contentLen] into slot contentLen
	 * of character roleId. One copy leaves the stack, and the stack is removed when it held only
	 * that copy. The item equipped before goes back to the bag, as +1 on its stack or as a new
	 * {id, 1}; its skill is removed from roleSkill and its stat bonus undone. Then the slot is
	 * set, the new item's skill is added when its stats column 3 is not -1, and its bonus is
	 * applied. Equipping the item already in the slot changes nothing.
	 */
	private void equipItem(int roleId, int contentLen, int charId) {
		if (SaveData.roleItems[roleId][contentLen].size() == 0) {
			return;
		}
		byte unequipItem = SaveData.roleSlots[roleId][contentLen];
		short oldSkill = unequipItem != -1 ? ItemTable.stats[unequipItem][3] : (short) -1;
		// The stack array is held in a local, so its id stays readable after the stack is removed
		// from the bag.
		byte equipItem[] = (byte[])SaveData.roleItems[roleId][contentLen].elementAt(charId);
		short newSkill = ItemTable.stats[equipItem[0]][3];
		if (unequipItem == equipItem[0]) {
			return;
		}
		if (equipItem[1] > 1) {
			equipItem[1]--;
		}
		else {
			SaveData.roleItems[roleId][contentLen].removeElementAt(charId);
		}
		if (unequipItem != -1) {
			boolean isOk = false;
			for (int i = 0; i < SaveData.roleItems[roleId][contentLen].size(); i++) {
				byte item[] = (byte[])SaveData.roleItems[roleId][contentLen].elementAt(i);
				if (item[0] == unequipItem) {
					item[1]++;
					isOk = true;
					break;
				}
			}

			if (!isOk) {
				SaveData.roleItems[roleId][contentLen].addElement(new byte[] {
					unequipItem, 1
				});
			}
			if (oldSkill != -1) {
				// Skills are stored as Byte objects, and removeElement matches by equals, so a new
				// Byte of the same value finds the stored one.
				SaveData.roleSkill[roleId].removeElement(new Byte((byte)oldSkill));
			}
			applyStatBonus(roleId, unequipItem, 1);
		}
		SaveData.roleSlots[roleId][contentLen] = equipItem[0];
		if (newSkill != -1) {
			SaveData.roleSkill[roleId].addElement(new Byte((byte)newSkill));
		}
		applyStatBonus(roleId, equipItem[0], 0);
	}

	/**
	 * Adds (colId 0) or subtracts (colId 1) an item's stats columns 4, 5, 6 and 7 to or from the
	 * character's attributes 2, 3, 5 and 6; any other colId does nothing. A column 6 value of 5
	 * raises attribute 5 from 40 to 45 on equip and lowers it back to 40 on removal.
	 */
	private void applyStatBonus(int roleId, int charId, int colId) {
		if (colId == 0) {
			if (ItemTable.stats[charId][4] != 0) {
				SaveData.roleAttributes[roleId][2] += ItemTable.stats[charId][4];
			}
			if (ItemTable.stats[charId][5] != 0) {
				SaveData.roleAttributes[roleId][3] += ItemTable.stats[charId][5];
			}
			if (ItemTable.stats[charId][6] != 0) {
				SaveData.roleAttributes[roleId][5] += ItemTable.stats[charId][6];
			}
			if (ItemTable.stats[charId][7] != 0) {
				SaveData.roleAttributes[roleId][6] += ItemTable.stats[charId][7];
			}
		}
		else
		if (colId == 1) {
			if (ItemTable.stats[charId][4] != 0) {
				SaveData.roleAttributes[roleId][2] -= ItemTable.stats[charId][4];
			}
			if (ItemTable.stats[charId][5] != 0) {
				SaveData.roleAttributes[roleId][3] -= ItemTable.stats[charId][5];
			}
			if (ItemTable.stats[charId][6] != 0) {
				SaveData.roleAttributes[roleId][5] -= ItemTable.stats[charId][6];
			}
			if (ItemTable.stats[charId][7] != 0) {
				SaveData.roleAttributes[roleId][6] -= ItemTable.stats[charId][7];
			}
		}
	}

	/**
	 * Returns the item in slot charId of character roleId to that slot's bag, as +1 on a matching
	 * stack or as a new {id, 1}. It then removes the item's skill, undoes its stat bonus and marks
	 * the slot -1. The state 21 handler checks that the slot is occupied before calling.
	 */
	private void unequipSlot(int roleId, int charId) {
		byte unequipItem = SaveData.roleSlots[roleId][charId];
		boolean isOk = false;
		for (int i = 0; i < SaveData.roleItems[roleId][charId].size(); i++) {
			byte item[] = (byte[])SaveData.roleItems[roleId][charId].elementAt(i);
			if (unequipItem == item[0]) {
				item[1]++;
				isOk = true;
				break;
			}
		}

		if (!isOk) {
			SaveData.roleItems[roleId][charId].addElement(new byte[] {
				unequipItem, 1
			});
		}
		short unequipSkill = unequipItem != -1 ? ItemTable.stats[unequipItem][3] : (short) -1;
		SaveData.roleSkill[roleId].removeElement(new Byte((byte)unequipSkill));
		applyStatBonus(roleId, unequipItem, 1);
		SaveData.roleSlots[roleId][charId] = -1;
	}

	/**
	 * Draws the stacks of one bag with five visible rows, names on the left and counts
	 * right-aligned (anchor 24 = TOP | RIGHT), then the description of the stack under the cursor.
	 */
	private void drawBagList(Graphics gfx, Vector bagItems) {
		drawBackdrop(gfx);
		loadImages();
		slotStripImage.getHeight();
		rowStripImage.getHeight();
		int lineHeight = font.getHeight() + 3;
		int tableWidth = (screenWidth << 2) / 5;
		attrSmallBlackImage.getWidth();
		int boxHeight = attrSmallBlackImage.getHeight();
		int startX = screenWidth - tableWidth >> 1;
		int startY = 30;
		int listHeight = (lineHeight + 4) * 5 - 4;
		int totalItems = bagItems.size();
		// Uses the same window rule as updateScroll, with five rows.
		visibleCount = totalItems >= 5 ? 5 : totalItems;
		if (cursor > scrollEnd) {
			if (cursor == totalItems - 1) {
				scrollEnd = totalItems - 1;
				scrollOffset = totalItems - 5;
			}
			else {
				scrollEnd++;
				scrollOffset++;
			}
		}
		else if (cursor < scrollOffset) {
			if (cursor == 0) {
				scrollOffset = 0;
				scrollEnd = 4;
			}
			else {
				scrollOffset--;
				scrollEnd--;
			}
		}
		drawBackdrop(gfx, startX - 2 + 3, 23, tableWidth + 4 - 6, listHeight + 20 - 6);
		drawFrame(gfx, -1, startX - 2 + (tableWidth + 4) / 2, 20 + (listHeight + 20) / 2, tableWidth + 4, listHeight + 20, 3);
		for (int i = 0; i < visibleCount; i++) {
			if (i + scrollOffset == cursor) {
				fillRectColor(gfx, 1143653, startX + 3, startY, tableWidth - 6, lineHeight);
			}
			byte item[] = (byte[])bagItems.elementAt(i + scrollOffset);
			String itemName = ItemTable.itemNames[item[0]];
			gfx.setFont(font);
			gfx.setColor(i + scrollOffset == cursor ? 0xffffff : 6094853);
			gfx.drawString(itemName, startX + 5, startY + 2, 0);
			gfx.drawString((new StringBuffer()).append("").append(item[1]).toString(), startX + tableWidth - 5, startY + 2, 24);
			startY += lineHeight + 4;
		}

		int boxY = 30 + (lineHeight + 4) * 5 + 15;
		int boxHeight2 = (boxHeight + 4) * 3;
		drawFrame(gfx, 7182756, startX - 2 + (tableWidth + 4) / 2, boxY + boxHeight2 / 2, tableWidth + 4, boxHeight2, 3);
		if (bagItems.size() > 0) {
			gfx.setClip(startX + 3, boxY + 3, tableWidth - 6, boxHeight2 - 6);
			TextRenderer.drawText(gfx, ItemTable.getDescription(((byte[])bagItems.elementAt(cursor))[0]), font, 0xffffff);
			gfx.setClip(0, 0, screenWidth, screenHeight);
		}
		drawConfirmCancel(gfx, true, true);
	}

	/**
	 * Draws str centred in a box four fifths of the screen width and two thirds of its height,
	 * itself centred on screen; a 240 by 320 screen gives a 192 by 213 box at 24, 53.
	 */
	private void drawTextBox(Graphics gfx, String str) {
		drawBackdrop(gfx);
		loadImages();
		int boxWidth = (screenWidth << 2) / 5;
		int boxHeight = (screenHeight << 1) / 3;
		int boxX = screenWidth - boxWidth >> 1;
		int boxY = screenHeight - boxHeight >> 1;
		drawBackdrop(gfx, 5, 5, screenWidth - 10, screenHeight - 10);
		drawFrame(gfx, 7182756, boxX + boxWidth / 2, boxY + boxHeight / 2, boxWidth, boxHeight, 3);
		gfx.setClip(boxX + 5, boxY, boxWidth - 10, boxHeight);
		messagePanel.paint(gfx, boxWidth - 10 >> 1, boxHeight >> 1, str, 1025);
		gfx.setClip(0, 0, screenWidth, screenHeight);
		drawConfirmCancel(gfx, false, true);
	}

	/**
	 * Draws the item menu: three tabs labelled from rowStripImage bands 0 to 2 with tabSelect
	 * highlighted, five visible rows of stacks with counts, and the selected stack's description.
	 * The confirm icon appears only on tab 0, the one tab where handleKey uses an item.
	 */
	private void drawItemMenu(Graphics gfx, Vector bagItems) {
		drawBackdrop(gfx);
		loadImages();
		slotStripImage.getHeight();
		int labelHeight = rowStripImage.getHeight() / 11;
		int labelWidth = rowStripImage.getWidth();
		int rowStripHeight = font.getHeight() + 3;
		int tableWidth = (screenWidth << 2) / 5;
		attrSmallBlackImage.getWidth();
		int boxHeight = attrSmallBlackImage.getHeight();
		int startX = screenWidth - tableWidth >> 1;
		int startY = 55;
		int totalHeightInner = (rowStripHeight + 4) * 5 - 4;
		// Three tabs with 8 pixel gaps share the table width; a 192 pixel table gives tabs of (192
		// - 16) / 3 = 58.
		int tabWidth = (tableWidth - 16) / 3;
		for (int i = 0; i < 3; i++) {
			if (i == tabSelect) {
				drawFrame(gfx, 6094853, startX + tabWidth / 2 + i * (tabWidth + 8), 55 - rowStripHeight / 2 - 16, tabWidth + 2, rowStripHeight + 4, 2);
			}
			else {
				drawFrame(gfx, 0, startX + tabWidth / 2 + i * (tabWidth + 8), 55 - rowStripHeight / 2 - 16, tabWidth + 2, rowStripHeight + 4, 2);
			}
			int labelX = startX + tabWidth / 2 + i * (tabWidth + 8) - labelWidth / 2;
			int labelY = 55 - rowStripHeight / 2 - 16 - labelHeight / 2;
			gfx.setClip(0, labelY, screenWidth, labelHeight);
			gfx.drawImage(rowStripImage, labelX, labelY - labelHeight * rowOffsetsB[i + 5], 0);
			gfx.setClip(0, 0, screenWidth, screenHeight);
		}

		updateScroll(5, bagItems.size());
		drawBackdrop(gfx, 10, 50, screenWidth - 20, totalHeightInner + 20 - 10);
		drawFrame(gfx, -1, 5 + (screenWidth - 10) / 2, 45 + (totalHeightInner + 20) / 2, screenWidth - 10, totalHeightInner + 20, 3);
		if (scrollOffset > 0) {
			drawArrow(gfx, 4, 16709294, 1, screenWidth >> 1, 53);
		}
		for (int i = 0; i < visibleCount; i++) {
			byte item[] = (byte[])bagItems.elementAt(i + scrollOffset);
			String itemName = ItemTable.itemNames[item[0]];
			if (i + scrollOffset == cursor) {
				fillRectColor(gfx, 1143653, startX, startY, tableWidth, rowStripHeight);
			}
			gfx.setFont(font);
			gfx.setColor(i + scrollOffset == cursor ? 0xffffff : 6094853);
			gfx.drawString(itemName, startX + 8, startY + 3, 0);
			gfx.drawString((new StringBuffer()).append("").append(item[1]).toString(), startX + tableWidth - 8, startY + 3, 24);
			startY += rowStripHeight + 4;
		}

		if (scrollEnd < bagItems.size() - 1) {
			drawArrow(gfx, 4, -1, 2, screenWidth >> 1, startY - 2);
		}
		int descY = 55 + (rowStripHeight + 4) * 5 + 15;
		int descHeight = (boxHeight + 4) * 3;
		drawBackdrop(gfx, 10, descY + 5, screenWidth - 20, descHeight - 10);
		drawFrame(gfx, -1, 5 + (screenWidth - 10) / 2, descY + descHeight / 2, screenWidth - 10, descHeight, 3);
		if (bagItems.size() > 0) {
			gfx.setClip(startX + 5, descY + 5, tableWidth - 10, descHeight - 10);
			TextRenderer.drawText(gfx, ItemTable.getDescription(((byte[])bagItems.elementAt(cursor))[0]), font, 0xffffff);
			gfx.setClip(0, 0, screenWidth, screenHeight);
		}
		if (tabSelect == 0) {
			drawConfirmCancel(gfx, true, true);
			return;
		}
		drawConfirmCancel(gfx, false, true);
	}

	/**
	 * Draws the popup for choosing who receives an item: the character under memberCursor, with up
	 * and down arrows when the party has more than one member. Mode 0 shows attribute 2 and 3 bars
	 * against the maxima from BattleScreen; mode 1 shows a label and that character's
	 * SaveData.roleLevels value.
	 */
	private void drawPartyStatus(Graphics gfx, int mode) {
		drawFrame(gfx, 7182756, 90, 125, 160, 90, 0);
		if (game.partyList.size() > 1) {
			drawArrow(gfx, 4, 0xff0000, 1, 90, 89);
			drawArrow(gfx, 4, 0xff0000, 2, 90, 161);
		}
		int charIdx = Integer.parseInt(game.partyList.elementAt(memberCursor).toString());
		game.roleData.loadRole(charIdx);
		Sprite.draw(gfx, game.roleData.roleSprites[charIdx], 40, 145, 1);
		if (mode == 0) {
			int dy = 110;
			for (int i = 0; i < 2; i++) {
				int current;
				int max;
				if (i == 0) {
					current = SaveData.roleAttributes[charIdx][2];
					max = BattleScreen.calculateHp(charIdx, SaveData.roleAttributes[charIdx][1]);
				}
				else {
					current = SaveData.roleAttributes[charIdx][3];
					max = BattleScreen.calculateMp(charIdx, SaveData.roleAttributes[charIdx][1]);
				}
				gfx.setColor(0xffffff);
				gfx.fillRect(70, dy, 80, 5);
				gfx.setColor(i == 0 ? 0xff0000 : 255);
				// The coloured part is current * 80 / max pixels of the 80 pixel bar, so 110 of
				// 200 fills 44.
				gfx.fillRect(70, dy, current * 80 / max, 5);
				gfx.setColor(0);
				gfx.drawRect(70, dy, 80, 5);
				if (i == 0) {
					drawNumberString(gfx, (new StringBuffer()).append("").append(current).append("/").append(max).toString(), 110, 122, 1);
				}
				else {
					drawNumberString(gfx, (new StringBuffer()).append("").append(current).append("/").append(max).toString(), 110, 142, 1);
				}
				dy += 20;
			}

		}
		else if (mode == 1) {
			int textY = 80 + (90 - font.getHeight()) / 2;
			String peakSkill = "\u7ec8\u6781\u6280\u80fd:";
			gfx.setColor(0);
			gfx.drawString(peakSkill, 60, textY, 0);
			gfx.setColor(0xff0000);
			gfx.drawString((new StringBuffer()).append("").append(SaveData.roleLevels[charIdx]).toString(), 60 + font.stringWidth(peakSkill), textY, 0);
		}
		if (inDialog) {
			drawMessageBox(gfx, 90, 125, 120);
		}
	}

	/**
	 * Draws the in-game system menu, with three tabs named from GameText.saveMenu. On tab 2 it
	 * draws the rows in labels with cursor highlighted. On tabs 0 and 1 it draws the three save
	 * slots, each showing its role name and time or a fixed label for a -1 slot. paint draws any
	 * dialog over it.
	 */
	private void drawMenuChoices(Graphics gfx, String labels[]) {
		drawBackdrop(gfx);
		loadImages();
		slotStripImage.getHeight();
		int labelHeight = rowStripImage.getHeight() / 11;
		int labelWidth = rowStripImage.getWidth();
		int lineHeight = font.getHeight() + 3;
		int tableWidth = screenWidth - 10;
		attrSmallBlackImage.getWidth();
		attrSmallBlackImage.getHeight();
		int startX = screenWidth - tableWidth >> 1;
		// The three slot rows share the height below the tabs; a 320 pixel screen gives (320 - 83)
		// / 3 = 79.
		int rowSpacing = (screenHeight - 55 - 20 - 8) / 3;
		int tabWidth = (tableWidth - 16) / 3;
		for (int i = 0; i < 3; i++) {
			if (i == tabSelect) {
				drawFrame(gfx, 0xff0000, startX + tabWidth / 2 + i * (tabWidth + 8), 55 - lineHeight / 2 - 16, tabWidth + 2, lineHeight + 4, 0);
				gfx.setColor(16251752);
			}
			else {
				drawFrame(gfx, 0, startX + tabWidth / 2 + i * (tabWidth + 8), 55 - lineHeight / 2 - 16, tabWidth + 2, lineHeight + 4, 0);
				gfx.setColor(0xffffff);
			}
			int labelX = startX + tabWidth / 2 + i * (tabWidth + 8) - labelWidth / 2;
			int labelY = 55 - lineHeight / 2 - 16 - labelHeight / 2;
			gfx.setClip(0, 0, screenWidth, screenHeight);
			String labels2[] = GameText.saveMenu;
			gfx.setFont(font);
			gfx.drawString(labels2[i], labelX, labelY, 0);
		}
		if (tabSelect == 2) {
			int frameHeight = rowSpacing * 3 + 12;
			drawBackdrop(gfx, startX + 2, 57, tableWidth - 4, frameHeight - 4);
			drawFrame(gfx, -1, startX + tableWidth / 2, 55 + frameHeight / 2, tableWidth, frameHeight, 1);
			int startY2 = 55 + frameHeight / 3 - (lineHeight * 3 + 12) / 2;
			for (int i = 0; i < labels.length; i++) {
				if (i == cursor) {
					fillRectColor(gfx, 1143653, startX + 2 + 10, startY2 + i * (lineHeight * 3 + 8), tableWidth - 20, lineHeight * 3);
					gfx.setColor(0xff0000);
				}
				else {
					gfx.setColor(0xffffff);
				}
				gfx.setFont(font);
				gfx.drawString(labels[i], screenWidth / 2 - font.stringWidth(labels[i]) / 2, startY2 + i * (lineHeight * 3 + 12) + 2 + lineHeight * 3 / 2 - font.getHeight() / 2, 0);
			}
		}
		else {
			for (int i = 0; i < 3; i++) {
				drawBackdrop(gfx, startX + 2, 55 + i * (rowSpacing + 4) + 2, tableWidth - 4, rowSpacing - 4);
				drawFrame(gfx, -1, startX + tableWidth / 2, 55 + i * (rowSpacing + 4) + 2 + rowSpacing / 2, tableWidth, rowSpacing, 2);
				if (i == cursor) {
					fillRectColor(gfx, 1143653, startX + 10, 55 + i * (rowSpacing + 4) + 5, tableWidth - 20, rowSpacing - 10);
					Sprite.draw(gfx, game.roleData.roleSprites[0], startX + 20, 55 + (i * (rowSpacing + 4) + 10) + 40, 1);
				}
				gfx.setColor(0xffffff);
				gfx.setFont(font);
				int slotRole = SaveData.slotRoles[i];
				String saveLabel;
				// A slotRoles value of -1 gets a fixed label; otherwise the role name and
				// SaveData.slotTimes are joined by '~'.
				if (slotRole == -1) {
					saveLabel = "\u7a7a";
				}
				else {
					saveLabel = (new StringBuffer()).append(ItemTable.roleNames[slotRole]).append("~").append(SaveData.slotTimes[i]).toString();
				}
				gfx.setClip(0, 55 + i * (rowSpacing + 4), screenWidth, rowSpacing);
				slotLabelPanel.paint(gfx, screenWidth >> 1, rowSpacing >> 1, saveLabel, 1025);
				gfx.setClip(0, 0, screenWidth, screenHeight);
			}

		}
		drawConfirmCancel(gfx, true, true);
	}

	/**
	 * Draws the three save slots for the load screen. Each row shows the role name and time of an
	 * occupied slot, or a fixed label for a -1 slot. The row under cursor is filled and shows
	 * roleSprites[0], which is created from npc0 when missing.
	 */
	private void drawSaveSlots(Graphics gfx) {
		if (game.roleData.roleSprites[0] == null) {
			game.roleData.roleSprites[0] = new Sprite("npc0.bin", "npc0.png");
		}
		drawFrame(gfx, 0, screenWidth >> 1, screenHeight >> 1, screenWidth, screenHeight, 1);
		font.getHeight();
		int tableWidth = (screenWidth << 2) / 5;
		int startX = screenWidth - tableWidth >> 1;
		int startY = 22;
		// Rows share the height as (height - 50) / 3, so a 320 pixel screen gives 90.
		int rowHeight = (screenHeight - 22 - 20 - 8) / 3;
		for (int row = 0; row < 3; row++) {
			drawBackdrop(gfx, startX + 2, startY + 2, tableWidth - 4, rowHeight - 4);
			drawFrame(gfx, -1, startX + tableWidth / 2, startY + rowHeight / 2, tableWidth, rowHeight, 2);
			if (row == cursor) {
				fillRectColor(gfx, 1143653, startX + 10, startY + 10, tableWidth - 20, rowHeight - 20);
				Sprite.draw(gfx, game.roleData.roleSprites[0], startX + 20, startY + 40, 1);
				gfx.setColor(0);
			}
			gfx.setFont(font);
			int slotRole = SaveData.slotRoles[row];
			String saveLabel;
			if (slotRole == -1) {
				saveLabel = "\u7a7a";
			}
			else {
				saveLabel = (new StringBuffer()).append(ItemTable.roleNames[slotRole]).append("~").append(SaveData.slotTimes[row]).toString();
			}
			gfx.setClip(0, startY, screenWidth, rowHeight);
			slotLabelPanel.paint(gfx, screenWidth >> 1, rowHeight >> 1, saveLabel, 1025);
			gfx.setClip(0, 0, screenWidth, screenHeight);
			startY += rowHeight + 4;
		}

		drawConfirmCancel(gfx, true, true);
	}

	/**
	 * Draws seven tiles cut from strip7Image in a row near the bottom-left, spaced (120 - strip
	 * width) / 5 apart, with the tile at cursor backed by a filled rectangle.
	 */
	public final void drawSlotRow(Graphics gfx) {
		loadImages();
		int tileWidth = strip7Image.getWidth() / 7;
		int tileHeight = strip7Image.getHeight();
		int gap = (120 - strip7Image.getWidth()) / 5;
		int x = 10;
		int y = screenHeight - 20;
		drawFrame(gfx, 0, 70, y, 140, 40, 2);
		for (int i = 0; i < 7; i++) {
			if (i == cursor) {
				gfx.setColor(6094853);
				gfx.fillRect(x - 2, y - tileHeight / 2 - 3, tileWidth + 4, tileHeight + 6);
			}
			gfx.setClip(x, 0, tileWidth, screenHeight);
			gfx.drawImage(strip7Image, x - i * tileWidth, y, 6);
			gfx.setClip(0, 0, screenWidth, screenHeight);
			x += tileWidth + gap;
		}
	}

	/**
	 * Opens a dialog on its first option. Type 2 shows str as a message and does not draw choices;
	 * other types show choices, with str above them when it is not null.
	 */
	public final void showDialog(byte type, String str, String choices[]) {
		dialogCursor = 0;
		inDialog = true;
		dialogType = type;
		dialogText = str;
		dialogOptions = choices;
	}

	/**
	 * Closes the dialog and resets its cursor, type and text; dialogOptions keeps its last value.
	 */
	public final void clearDialog() {
		dialogCursor = 0;
		inDialog = false;
		dialogType = 0;
		dialogText = null;
	}

	/**
	 * Draws the open dialog stripWidth wide, centred on centerX and centerY, estimating text
	 * height from pixel width. A 250 pixel message in a 120 pixel box counts as 250 / 120 + 1 = 3
	 * lines, so with 15 pixel lines the message box is 3 * 15 + 12 = 57 high.
	 */
	public final void drawMessageBox(Graphics gfx, int centerX, int centerY, int stripWidth) {
		int lineHeight = font.getHeight() + 3;
		if (dialogType == 2 && dialogText != null) {
			int boxHeight = (font.stringWidth(dialogText) / stripWidth + 1) * lineHeight + 12;
			drawFrame(gfx, 7182756, centerX, centerY, stripWidth, boxHeight, 0);
			int clipWidth = stripWidth - 2;
			int clipHeight = boxHeight;
			gfx.setClip(centerX - stripWidth / 2 + 1, centerY - clipHeight / 2, clipWidth, clipHeight);
			messagePanel.paint(gfx, clipWidth / 2, clipHeight / 2, dialogText, 1025);
			gfx.setClip(0, 0, screenWidth, screenHeight);
			return;
		}
		if (dialogOptions != null) {
			// Each option row takes lineHeight + 4, plus 12 pixels of margin overall. A message
			// above the options adds its estimated height and pushes the first row down by half of
			// it.
			int boxHeight = (lineHeight + 4) * dialogOptions.length + 12;
			int rowY = centerY - boxHeight / 2 + 8;
			if (dialogText != null) {
				int msgHeight = (font.stringWidth(dialogText) / stripWidth + 1) * lineHeight + 8;
				boxHeight += msgHeight;
				rowY += msgHeight / 2;
			}
			drawFrame(gfx, 7182756, centerX, centerY, stripWidth, boxHeight, 0);
			if (dialogText != null) {
				int clipWidth = stripWidth - 4;
				int msgHeight = rowY - (centerY - boxHeight / 2);
				gfx.setClip(centerX - stripWidth / 2 + 2, rowY - msgHeight, clipWidth, msgHeight);
				messagePanel.paint(gfx, clipWidth / 2, msgHeight / 2, dialogText, 1025);
				gfx.setClip(0, 0, screenWidth, screenHeight);
				// After the message is drawn the highlight width is halved, so the option bars are
				// half the box width.
				stripWidth /= 2;
			}
			for (int i = 0; i < dialogOptions.length; i++) {
				// The highlight follows dialogCursor while inDialog and cursor otherwise.
				if (i == (inDialog ? dialogCursor : cursor)) {
					fillRectColor(gfx, 1143653, centerX - stripWidth / 2 + 4, rowY, stripWidth - 8, lineHeight);
					gfx.setColor(0xffffff);
				}
				else {
					gfx.setColor(6094853);
				}
				gfx.setFont(font);
				gfx.drawString(dialogOptions[i], centerX - font.stringWidth(dialogOptions[i]) / 2, rowY + 2, 0);
				rowY += lineHeight + 4;
			}

		}
	}

	/**
	 * Tiles bg_frame over the rectangle, clipping each tile to it. The <= bounds add one more
	 * tile, so a partial last row and column are covered: width 100 with 32 pixel tiles draws 4
	 * columns clipped to 100. Without the image the rectangle is filled black.
	 */
	public static void drawBackdrop(Graphics graphics2, int startX, int startY, int width2, int height2) {
		if (bgFrameImage == null) {
			bgFrameImage = ImageCache.get("bg_frame");
		}
		if (bgFrameImage != null) {
			for (int i = 0; i <= width2 / bgFrameImage.getWidth(); i++) {
				for (int j = 0; j <= height2 / bgFrameImage.getHeight(); j++) {
					graphics2.setClip(startX, startY, width2, height2);
					graphics2.drawImage(bgFrameImage, startX + i * bgFrameImage.getWidth(), startY + j * bgFrameImage.getHeight(), 0);
					graphics2.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
				}

			}
			return;
		}
		graphics2.setColor(0);
		graphics2.fillRect(startX, startY, width2, height2);
	}

	public static void fillRectColor(Graphics graphics2, int color, int x, int y, int width2, int height2) {
		graphics2.setColor(color);
		graphics2.fillRect(x, y, width2, height2);
	}

	/**
	 * Draws a bordered box of the given size centred on cx and cy, optionally filled with color,
	 * building the border from one of four frame images. Edge strips edge pixels thick are cut
	 * from the image in tileLen steps, with the last step clipped to what remains. The four
	 * corners are cut as cornerSize squares. frameType must be 0 to 3, because any other value
	 * leaves refImage null.
	 */
	public static void drawFrame(Graphics gfx, int color, int cx, int cy, int width2, int height2, int frameType) {
		if (bigFrameImage == null) {
			bigFrameImage = ImageCache.get("kuang_big");
		}
		if (bigFrameImage2 == null) {
			bigFrameImage2 = ImageCache.get("kuang_big_2");
		}
		if (smallFrameImage == null) {
			smallFrameImage = ImageCache.get("kuang_small");
		}
		if (smallFrameImage2 == null) {
			smallFrameImage2 = ImageCache.get("kuang_small_2");
		}
		Image refImage = null;
		int boxLeft = cx - width2 / 2;
		int boxTop = cy - height2 / 2;
		int edge = 3;
		int cornerSize = 0;
		int tileLen = 0;
		// Each type fixes the image, corner size, edge thickness and tile step; type 1, for
		// example, uses 15, 5 and 25.
		switch (frameType) {
			case 0:
				refImage = smallFrameImage;
				cornerSize = 7;
				edge = 3;
				tileLen = 18;
				break;

			case 1:
				refImage = bigFrameImage;
				cornerSize = 15;
				edge = 5;
				tileLen = 25;
				break;

			case 2:
				refImage = bigFrameImage2;
				cornerSize = 12;
				edge = 4;
				tileLen = 25;
				break;

			case 3:
				refImage = smallFrameImage2;
				cornerSize = 8;
				edge = 5;
				tileLen = 16;
				break;

			default:
				break;
		}
		int frameW = refImage.getWidth();
		int frameH = refImage.getHeight();
		// color -1 leaves the box unfilled
		if (color != -1) {
			gfx.setColor(color);
			gfx.fillRect(boxLeft, boxTop, width2, height2);
		}
		// top edge
		for (int i = 0; i <= width2 / tileLen; i++) {
			// With width 110 and tileLen 25 the loop runs for i = 0 to 4, and the fifth piece is
			// clipped to 110 - 100 = 10 pixels.
			gfx.setClip(boxLeft + i * tileLen, boxTop, i == width2 / tileLen ? width2 - i * tileLen : tileLen, edge);
			// The image is raised by frameH - edge, so its bottom edge rows land in the strip.
			gfx.drawImage(refImage, boxLeft + i * tileLen, boxTop - (frameH - edge), 0);
			gfx.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
		}
		// bottom edge
		for (int i = 0; i < width2 / tileLen + 1; i++) {
			gfx.setClip(boxLeft + i * tileLen, boxTop + height2 - edge, i == width2 / tileLen ? width2 - i * tileLen : tileLen, edge);
			// The image's bottom edge rows are used here too, placed at the box bottom.
			gfx.drawImage(refImage, boxLeft + i * tileLen, boxTop + height2 - frameH, 0);
			gfx.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
		}
		// left edge
		for (int i = 0; i <= height2 / tileLen; i++) {
			gfx.setClip(boxLeft, boxTop + i * tileLen, edge, i == height2 / tileLen ? height2 - i * tileLen : tileLen);
			// The image is shifted left by frameW - edge, so its rightmost columns fill the left
			// strip.
			gfx.drawImage(refImage, boxLeft - (frameW - edge), boxTop + i * tileLen, 0);
			gfx.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
		}
		// right edge
		for (int i = 0; i <= height2 / tileLen; i++) {
			gfx.setClip(boxLeft + width2 - edge, boxTop + i * tileLen, edge, i == height2 / tileLen ? height2 - i * tileLen : tileLen);
			// The image's rightmost columns fill the right strip as well.
			gfx.drawImage(refImage, boxLeft + width2 - frameW, boxTop + i * tileLen, 0);
			gfx.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
		}
		// corners
		gfx.setClip(boxLeft, boxTop, cornerSize, cornerSize);
		gfx.drawImage(refImage, boxLeft, boxTop, 0);
		gfx.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
		gfx.setClip(boxLeft + width2 - cornerSize, boxTop, cornerSize, cornerSize);
		gfx.drawImage(refImage, boxLeft + width2 - cornerSize - (cornerSize + 1), boxTop, 0);
		gfx.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
		gfx.setClip(boxLeft, boxTop + height2 - cornerSize, cornerSize, cornerSize);
		gfx.drawImage(refImage, boxLeft, boxTop + height2 - cornerSize - (cornerSize + 1), 0);
		gfx.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
		gfx.setClip(boxLeft + width2 - cornerSize, boxTop + height2 - cornerSize, cornerSize, cornerSize);
		gfx.drawImage(refImage, boxLeft + width2 - cornerSize - (cornerSize + 1), boxTop + height2 - cornerSize - (cornerSize + 1), 0);
		gfx.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
		gfx.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
	}

	/**
	 * Writes the current game to save slot listIdx, calling roleData.initData first. slotRoles
	 * records roleData.roleIndex when SaveData.saveSlot returns true, and -1 otherwise, which the
	 * load screens treat as an empty slot. SaveData.setTimestamp and saveConstant run afterwards.
	 */
	public final void saveParty(int listIdx) {
		game.roleData.initData();
		SaveData.slotRoles[listIdx] = SaveData.saveSlot(listIdx) ? game.roleData.roleIndex : -1;
		SaveData.setTimestamp(listIdx);
		SaveData.saveConstant();
	}
}
