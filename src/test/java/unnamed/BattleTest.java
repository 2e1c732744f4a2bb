/*
 * Drives the opening battle through the keypad and checks each command against the numbers the
 * game yields. Each test opens a new game with openingBattle and waits in heroTurn until the lead
 * may act. It then presses keys and either reads fields at once or awaits a condition over later
 * frames. Private battle fields are read by reflection, and SaveData statics are set directly to
 * stage MP, levels, experience, money and the party.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The opening battle of a new game: the lead role at level 30 against two enemies of row 3 (200
 * HP, attack 30, defence 20).
 */
public class BattleTest extends Player {
	private BattleScreen battle;

	/**
	 * Index 0 is the enemy a target choice starts on; DOWN moves the choice to index 1.
	 */
	private Enemy[] enemies() throws Exception {
		return (Enemy[]) field(battle, "enemies");
	}

	@Test
	public void gaugesFillTheLeadFirstThenAnEnemyHitsAHero() throws Exception {
		battle = openingBattle();
		heroTurn(battle);
		assertEquals(150, battle.players[0].gauge);
		// Both gauges fill over the same frames: 150 at 3 a frame is 50 frames, and 50 frames at 2
		// a frame gives an enemy 100.
		assertEquals("enemies fill 2 a frame against the lead's 3", 100, enemies()[0].gauge);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		await("an enemy hits", () -> battle.players[0].hpNum < 1250);
		assertEquals("attack 30 against defence 50", 1225, battle.players[0].hpNum);
	}

	@Test
	public void commandMenuCyclesOverFiveCommands() throws Exception {
		battle = openingBattle();
		heroTurn(battle);
		// LEFT twice goes 1, 0, then wraps to 4, and RIGHT from 4 wraps back to 0.
		assertEquals(1, battle.cursor_normal);
		press(Canvas.LEFT, 2);
		assertEquals(4, battle.cursor_normal);
		press(Canvas.RIGHT);
		assertEquals(0, battle.cursor_normal);
	}

	@Test
	public void attackStrikesTheChosenEnemyAndTheHeroReturns() throws Exception {
		battle = openingBattle();
		heroTurn(battle);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		await("the strike lands", () -> enemies()[1].hp < 200);
		// 200 down to 75 is a 125-point hit, and only the chosen enemy takes it.
		assertEquals("attack 139 against defence 20", 75, enemies()[1].hp);
		assertEquals(200, enemies()[0].hp);
		await("the hero is back", () -> !battle.isPlayAni && battle.players[0].posX == battle.players[0].startX);
	}

	@Test
	public void skillNeedsItsMpThenSpendsItAndHurtsTheTarget() throws Exception {
		battle = openingBattle();
		heroTurn(battle);
		// 10 MP is below the skill's cost of 16, so the choice ends in a dialog rather than the
		// skill.
		battle.players[0].mpNum = 10;
		press(Canvas.LEFT);
		press(Canvas.FIRE);
		assertEquals(0, battle.state);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		assertEquals("魔法值不够！使用该技能需要魔法值16", dialogText());
		press(Canvas.FIRE);
		battle.players[0].mpNum = 100;
		press(Canvas.FIRE);
		await("the skill hurts", () -> enemies()[0].hp == 70);
		assertEquals(84, battle.players[0].mpNum);
		assertEquals(200, enemies()[1].hp);
	}

	@Test
	public void ultimateSpendsAUseOnEveryEnemyOrSaysNoneIsLeft() throws Exception {
		battle = openingBattle();
		heroTurn(battle);
		// roleLevels[0] holds the lead's ultimate uses; at 0 the command only shows a dialog, and
		// one use fells both enemies.
		SaveData.roleLevels[0] = 0;
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertEquals("没有终极技能可用，请使用圣兽丸！", dialogText());
		press(Canvas.FIRE);
		SaveData.roleLevels[0] = 1;
		press(Canvas.FIRE);
		await("both enemies fall", () -> enemies()[0].dead && enemies()[1].dead);
		assertEquals(0, SaveData.roleLevels[0]);
	}

	@Test
	public void itemHealsTheChosenMemberAndItsCountFalls() throws Exception {
		battle = openingBattle();
		heroTurn(battle);
		// From 100 HP the heal adds 30% of 1250, which is 375, making 475.
		battle.players[0].hpNum = 100;
		press(Canvas.RIGHT, 2);
		press(Canvas.FIRE);
		// RIGHT twice from command 1 reaches command 3, the item list; FIRE on an item then moves
		// to target choice in state 9.
		assertEquals(3, battle.state);
		press(Canvas.FIRE);
		assertEquals(9, battle.state);
		press(Canvas.FIRE);
		assertEquals("30% of 1250 restored", 475, battle.players[0].hpNum);
		// Item 0's only copy is used up, so its entry goes and the entry for item 1 moves to the
		// front.
		assertEquals("the last one of item 0 is gone", 1, ((byte[]) SaveData.entries.elementAt(0))[0]);
		await("the item's effect ends", () -> battle.state == 5);
		assertEquals("the item heals once", 475, battle.players[0].hpNum);
	}

	@Test
	public void battleShopSellsListThreeForMoney() throws Exception {
		battle = openingBattle();
		heroTurn(battle);
		// LEFT twice from command 1 wraps to command 4, the shop, which runs in state 4.
		press(Canvas.LEFT, 2);
		press(Canvas.FIRE);
		assertEquals(4, battle.state);
		assertEquals(ItemTable.shopItems.length, canvas.gameScreen.ownedCounts.length);
		assertEquals(1, canvas.gameScreen.ownedCounts[0]);
		press(Canvas.RIGHT, 2);
		// A quantity of two costs 100, so each costs 50: funds fall from 2000 to 1900 and the
		// owned count goes from 1 to 3.
		assertEquals(100, canvas.gameScreen.priceTotal);
		press(Canvas.FIRE);
		assertTrue(canvas.gameScreen.inDialog);
		press(Canvas.FIRE);
		assertEquals(1900, SaveData.funds);
		assertEquals(3, canvas.gameScreen.ownedCounts[0]);
		SaveData.funds = 10;
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertEquals("银两不够！", dialogText());
	}

	@Test
	public void victoryPagesTurnWithFireThenTheMapBeginsAtLevelOne() throws Exception {
		battle = openingBattle();
		heroTurn(battle);
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		await("the result shows", () -> TextRenderer.pageCount > 0 && (Boolean) field(battle, "isWin"));
		assertEquals("加拉图获得经验264~获得金钱160", field(battle, "resultText"));
		press(Canvas.FIRE, TextRenderer.pageCount);
		assertNull(RoleData.instance.battle);
		// The opening battle's level 30 does not last: the lead is back at level 1 with 2000, and
		// roles 1 and 3 hold the values for levels 3 and 15.
		assertEquals("the opening battle is undone", 1, SaveData.roleAttributes[0][1]);
		assertEquals(2000, SaveData.funds);
		assertEquals(BattleScreen.calculateDefense(1, 3), SaveData.roleAttributes[1][6]);
		assertEquals("the fourth role at its level 15", BattleScreen.calculateAttack(3, 15), SaveData.roleAttributes[3][5]);
		assertEquals(BattleScreen.calculateDefense(3, 15), SaveData.roleAttributes[3][6]);
	}

	@Test
	public void defeatSaysSoAndReturnsToTheMainMenu() throws Exception {
		battle = openingBattle();
		heroTurn(battle);
		battle.players[0].hpNum = 1;
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		await("the hero falls", () -> battle.players[0].isDead && canvas.gameScreen.inDialog);
		assertEquals("战斗失败！", dialogText());
		press(Canvas.FIRE);
		assertNull(RoleData.instance.battle);
		assertEquals(8, state());
		assertFalse(battle.players[0].hpNum > 0);
	}

	@Test
	public void victoryLevelsUpTeachesSkillsAndPaysTheMoneyOnce() throws Exception {
		// keyBytes lists the party's role ids, so {0, 1} adds role 1 beside the lead.
		SaveData.keyBytes = new byte[] {0, 1};
		battle = openingBattle();
		assertEquals(2, battle.players.length);
		heroTurn(battle);
		SaveData.roleAttributes[0][1] = 10;
		SaveData.roleAttributes[0][4] = 450;
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		await("the result shows", () -> (Boolean) field(battle, "isWin"));
		// 450 plus half of 240 (120) plus 24 for the two kills is 594; level 11 costs 561, which
		// leaves 33.
		assertEquals("half of 240, and 24 for the two kills: 594 pays the 561 of level 11", 11, SaveData.roleAttributes[0][1]);
		assertEquals(33, SaveData.roleAttributes[0][4]);
		assertEquals(BattleScreen.calculateHp(0, 11), SaveData.roleAttributes[0][2]);
		assertEquals("[1, 5, 10]", SaveData.roleSkill[0].toString());
		// Role 1's 120 falls short of the 176 needed for level 4, so it stays at level 3.
		assertEquals("120 is short of the 176 of level 4", 120, SaveData.roleAttributes[1][4]);
		assertEquals(3, SaveData.roleAttributes[1][1]);
		assertEquals("the money shown is the money paid", 2160, SaveData.funds);
		assertTrue(((String) field(battle, "resultText")).endsWith("学会了裂爪~学会了狼嚎~学会了噬魂~铁牛获得经验120~获得金钱160"));
	}

	@Test
	public void theFourthRoleLearnsTheNextSkillsOfItsOwnSeriesAtLevel45() throws Exception {
		SaveData.keyBytes = new byte[] {0, 3};
		battle = openingBattle();
		heroTurn(battle);
		SaveData.roleAttributes[3][1] = 44;
		SaveData.roleAttributes[3][4] = 3825;
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		await("the result shows", () -> (Boolean) field(battle, "isWin"));
		assertEquals(45, SaveData.roleAttributes[3][1]);
		assertEquals("[38, 42, 48]", SaveData.roleSkill[3].toString());
	}

	@Test
	public void reviveItemRaisesAFallenMemberOthersSkipThem() throws Exception {
		SaveData.keyBytes = new byte[] {0, 1};
		battle = openingBattle();
		heroTurn(battle);
		// setState(4) together with 0 HP lays role 1 down before an item is chosen.
		battle.players[1].setState(4);
		battle.players[1].hpNum = 0;
		press(Canvas.RIGHT, 2);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		assertEquals("medicine passes over the fallen", 0, battle.cursor_input);
		// Soft key -7 goes back to the item list, where four DOWN presses reach the item that
		// revives.
		press(-7);
		press(Canvas.DOWN, 4);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		assertEquals(1, battle.cursor_input);
		press(Canvas.FIRE);
		assertFalse(battle.players[1].isDead);
		// 20% of 69 is 13.8; the fraction is dropped.
		assertEquals("20% of 69", 13, battle.players[1].hpNum);
	}
}
