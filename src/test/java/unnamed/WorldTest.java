/*
 * Plays the map that follows the opening battle: walking, monster encounters and the seven toolbar
 * panels with their saving, loading and shop. Each test calls enterWorld, then drives keys and
 * checks the hero's position, the menu byte, the screen state and SaveData. Hero coordinates,
 * monsters and the menu byte are private to RoleData and are read by reflection. SaveData fields
 * are set directly to stage a bag, a level or a state that a load must restore.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The world after the opening battle: the lead role at level 1 on the map, 2000 in money, one of
 * each medicine 0 to 7.
 */
public class WorldTest extends Player {

	private int hero(int axis) throws Exception {
		return ((Integer) field(RoleData.instance, axis == 0 ? "heroX" : "heroY")).intValue();
	}

	/**
	 * Each row holds a monster's x, then its y.
	 */
	private int[][] monsters() throws Exception {
		return (int[][]) field(RoleData.instance, "monsters");
	}

	/**
	 * The value is 0 while the toolbar is open and 1 while the hero walks.
	 */
	private int menu() throws Exception {
		return ((Byte) field(RoleData.instance, "menu")).intValue();
	}

	@Test
	public void heroWalksATilePerPressWallsStopHimMonstersComeToFight() throws Exception {
		enterWorld();
		// RIGHT and key 6 each move one tile, from 1 to 3, while DOWN is stopped by the wall at
		// (3, 2) and y stays 1.
		assertEquals(1, hero(0));
		press(Canvas.RIGHT);
		press(Canvas.KEY_NUM6);
		assertEquals(3, hero(0));
		press(Canvas.DOWN);
		assertEquals("(3, 2) is a wall", 1, hero(1));
		press(Canvas.RIGHT, 2);
		int[] monster = monsters()[2];
		// This is the Manhattan distance from monster 2 to the hero at (5, 1); the first await
		// needs it to shrink, and the second needs the meeting to start a battle.
		int distance = Math.abs(monster[0] - 5) + Math.abs(monster[1] - 1);
		await("a monster steps closer", () -> Math.abs(monster[0] - 5) + Math.abs(monster[1] - 1) < distance);
		await("a monster meets the hero", () -> RoleData.instance.battle != null);
		Enemy[] enemies = (Enemy[]) field(RoleData.instance.battle, "enemies");
		// The battle fields group 3 of ItemTable.enemyGroups, which matches in size and in first
		// enemy type.
		assertEquals("the nearest monster's group, 3", ItemTable.enemyGroups[3].length, enemies.length);
		assertEquals(ItemTable.enemyGroups[3][0], enemies[0].typeId);
		BattleScreen battle = RoleData.instance.battle;
		heroTurn(battle);
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		await("the battle is won", () -> (Boolean) field(battle, "isWin"));
		press(Canvas.FIRE, TextRenderer.pageCount);
		assertNull(RoleData.instance.battle);
		// After the win that monster is back at x 8, while the hero keeps x 5.
		assertEquals("the monster fought goes home", 8, monsters()[2][0]);
		assertEquals(5, hero(0));
	}

	@Test
	public void toolbarOpensAPanelAndKeepsItsCursorOnReturn() throws Exception {
		enterWorld();
		// -6 opens the toolbar as menu 0; LEFT from entry 0 wraps to 6, and -7 closes it back to
		// walking.
		press(-6);
		assertEquals(0, menu());
		press(Canvas.LEFT);
		assertEquals("seven entries", 6, canvas.gameScreen.cursor);
		press(-7);
		assertEquals(1, menu());
		toolbar(3);
		assertEquals(23, state());
		press(-7);
		assertEquals(0, menu());
		// Leaving panel 3, the medicine list in state 23, returns to the toolbar with the cursor
		// still on 3.
		assertEquals(3, canvas.gameScreen.cursor);
	}

	@Test
	public void statusChangesRoleWhenThePartyHasTwo() throws Exception {
		SaveData.keyBytes = new byte[] {0, 1};
		enterWorld();
		toolbar(0);
		assertEquals(20, state());
		press(Canvas.RIGHT);
		assertEquals(Integer.valueOf(1), field(canvas.gameScreen, "selectedCharIndex"));
		// With two members, RIGHT goes to 1, and LEFT twice runs 1, 0, 1.
		press(Canvas.LEFT, 2);
		assertEquals(Integer.valueOf(1), field(canvas.gameScreen, "selectedCharIndex"));
	}

	@Test
	public void equipmentEquipsFromTheBagWithinTheLevel() throws Exception {
		enterWorld();
		SaveData.roleItems[0][0].addElement(new byte[] {8, 1});
		SaveData.roleItems[0][0].addElement(new byte[] {9, 1});
		int attack = SaveData.roleAttributes[0][5];
		toolbar(1);
		// FIRE on slot 0 opens the bag in state 26; FIRE on sword 8 equips it, returns to state 21
		// and adds its 10 attack.
		press(Canvas.FIRE);
		assertEquals(26, state());
		press(Canvas.FIRE);
		assertEquals(21, state());
		assertEquals(8, SaveData.roleSlots[0][0]);
		assertEquals(attack + 10, SaveData.roleAttributes[0][5]);
		press(Canvas.FIRE);
		assertTrue("change or take off", canvas.gameScreen.inDialog);
		// Choosing to change reopens the bag, where the next sword is refused until the level is
		// raised to 10.
		press(Canvas.FIRE);
		assertEquals(26, state());
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals("您的级别不够，不能使用该装备！", dialogText());
		SaveData.roleAttributes[0][1] = 10;
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		// The swap replaces the +10 with this sword's +25, teaches skill 14 and puts sword 8 back
		// at the head of the bag.
		assertEquals(9, SaveData.roleSlots[0][0]);
		assertEquals(attack + 25, SaveData.roleAttributes[0][5]);
		assertTrue("the sword teaches its skill", SaveData.roleSkill[0].contains(new Byte((byte) 14)));
		assertEquals("the old sword is back in the bag", 8, ((byte[]) SaveData.roleItems[0][0].elementAt(0))[0]);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		// The next slot has nothing in the bag to offer, so a dialog appears instead of the bag.
		assertEquals("没有装备可以更换！", dialogText());
	}

	@Test
	public void skillsListTheRoleSkills() throws Exception {
		enterWorld();
		SaveData.roleSkill[0].addElement(new Byte((byte) 1));
		toolbar(2);
		assertEquals(22, state());
		press(Canvas.DOWN);
		// With two skills, the cursor wraps 0, 1, 0.
		assertEquals(1, canvas.gameScreen.cursor);
		press(Canvas.DOWN);
		assertEquals(0, canvas.gameScreen.cursor);
	}

	@Test
	public void medicineRestoresTheChosenMemberUntilFull() throws Exception {
		enterWorld();
		SaveData.roleAttributes[0][2] = 10;
		toolbar(3);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		// 10 plus 30% of 61 (18.3, kept as 18) gives 28, and the entry holding the single copy
		// leaves the eight.
		assertEquals("30% of 61 restored", 28, SaveData.roleAttributes[0][2]);
		assertEquals("the empty stack is gone", 7, SaveData.entries.size());
		SaveData.roleAttributes[0][2] = BattleScreen.calculateHp(0, 1);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		assertEquals("状态已满！", dialogText());
		press(Canvas.FIRE);
		press(-7);
		press(Canvas.DOWN, 4);
		// Entry 4 is item 5, which adds an ultimate use instead of healing; once it is used up,
		// item 6 moves to index 4.
		assertEquals(5, ((byte[]) SaveData.entries.elementAt(4))[0]);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		assertEquals("the ultimate item adds a use", 3, SaveData.roleLevels[0]);
		byte[] both = (byte[]) SaveData.entries.elementAt(4);
		assertEquals(6, both[0]);
		both[1] = 2;
		SaveData.roleAttributes[0][2] = 10;
		SaveData.roleAttributes[0][3] = 5;
		press(Canvas.DOWN, 4);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		assertEquals(28, SaveData.roleAttributes[0][2]);
		// Item 6 restores HP and MP together: HP goes from 10 to 28 as before, MP from 5 to 14,
		// and one of the two copies is taken.
		assertEquals(14, SaveData.roleAttributes[0][3]);
		assertEquals("one use takes one copy", 1, both[1]);
		press(-7);
		SaveData.entries.removeAllElements();
		press(Canvas.FIRE);
		int frame = GameCanvas.frames;
		frames(2);
		// With the bag emptied, FIRE opens nothing, and the frames keep running in state 23.
		assertTrue("an empty bag stays open", GameCanvas.frames > frame && state() == 23);
	}

	@Test
	public void taskOpensFromTheToolbarAndFromKeySevenOnTheMap() throws Exception {
		enterWorld();
		// Key 7 opens the task panel, state 24, straight from walking; closing it returns to
		// walking, while opening it from the toolbar returns to the toolbar.
		press(Canvas.KEY_NUM7);
		assertEquals(24, state());
		press(-7);
		assertEquals("back to walking", 1, menu());
		assertFalse(RoleData.instance.taskFromMap);
		toolbar(4);
		assertEquals(24, state());
		press(-7);
		assertEquals("back to the toolbar", 0, menu());
	}

	@Test
	public void systemSavesLoadsSetsMusicAndQuitsWithTheAutomaticSave() throws Exception {
		enterWorld();
		toolbar(5);
		assertEquals(25, state());
		// The first slot shows the automatic-save dialog; the test then saves to the second slot,
		// which records role 0 there and writes one record.
		press(Canvas.FIRE);
		assertEquals("自动存档！", dialogText());
		press(-7);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(0, SaveData.slotRoles[1]);
		assertEquals(1, RecordStore.openRecordStore("SHENGSHOU_DATA2", false).getNumRecords());
		press(Canvas.RIGHT);
		press(Canvas.UP);
		press(Canvas.FIRE);
		// The third slot is empty, so loading it gives the no-save dialog.
		assertEquals("没有存档", dialogText());
		press(-7);
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		assertTrue(canvas.gameScreen.soundOn);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		// After the music setting, quitting reaches state 8 and leaves slot 1 holding the
		// automatic save.
		assertEquals(8, state());
		assertEquals(0, SaveData.slotRoles[0]);
		assertNotNull(RecordStore.openRecordStore("SHENGSHOU_DATA1", false));
	}

	@Test
	public void shopBuysWithinTheMoneyAndSellsAtHalfPrice() throws Exception {
		enterWorld();
		toolbar(6);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(27, state());
		press(Canvas.RIGHT, 2);
		// Two swords at 200 each make 400, taking funds from 2000 to 1600 and putting two swords
		// in the bag.
		assertEquals("two swords at 200", 400, canvas.gameScreen.priceTotal);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		assertEquals(1600, SaveData.funds);
		assertEquals(2, ((byte[]) SaveData.roleItems[0][0].elementAt(0))[1]);
		SaveData.funds = 100;
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertEquals("银两不够！", dialogText());
		press(Canvas.FIRE);
		press(-7);
		assertEquals(1, menu());
		toolbar(6);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		press(Canvas.LEFT);
		// LEFT sets the sale quantity to the two owned; at half price that is 2 × 100 = 200, so
		// funds go from 100 to 300 and the bag empties.
		assertEquals("up to the two owned", 2, canvas.gameScreen.itemCounts[0]);
		assertEquals(200, canvas.gameScreen.priceTotal);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		assertEquals(300, SaveData.funds);
		assertEquals(0, SaveData.roleItems[0][0].size());
	}

	@Test
	public void loadingFromTheMainMenuBringsTheSavedWorldBack() throws Exception {
		enterWorld();
		// The hero moves to x 3 and equips sword 8; the system panel then saves this state to the
		// second slot.
		press(Canvas.RIGHT, 2);
		SaveData.roleItems[0][0].addElement(new byte[] {8, 1});
		toolbar(1);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		press(-7);
		press(Canvas.RIGHT, 4);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		int funds = SaveData.funds;
		Vector entries = SaveData.entries;
		// Money, bag and slot are overwritten, so only the load below can bring them back.
		SaveData.funds = 5;
		SaveData.entries = new Vector();
		SaveData.roleSlots[0][0] = -1;
		press(Canvas.LEFT);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(8, state());
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		// Hero x, money, bag size, the equipped sword and a one-member party all come back from
		// the save.
		assertEquals(3, hero(0));
		assertEquals(funds, SaveData.funds);
		assertEquals(entries.size(), SaveData.entries.size());
		assertEquals(8, SaveData.roleSlots[0][0]);
		assertEquals(1, canvas.partyList.size());
	}
}
