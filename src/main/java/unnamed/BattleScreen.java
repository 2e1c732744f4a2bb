/*
 * Runs one turn-based battle between a party of Hero objects and a group of Enemy objects. The
 * constructor only stores ids and counts, and load() must run before paint() or update(), because
 * it builds the combatants, images and draw order. update() is called every frame: it advances
 * action gauges, reads keys for the side whose turn is open, moves animations and resolves timed
 * skill or item effects. paint() draws the frame from the same fields. The byte state picks the
 * active menu, and both methods branch on it. Heroes call back into this object through their
 * battleSystem field.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
	/**
	 * Starts at 5, the command menu. update() reads keys and paint() draws the lower panel
	 * according to this value. Menu changes go through setState.
	 */
	public byte state = 5;
	/**
	 * Null until load() fills them, so any paint or update before load would dereference null.
	 */
	public Hero[] players = null;
	private Enemy enemies[] = null;
	/**
	 * Enemy type ids given to the constructor. They are used both to create the Enemy objects and
	 * to total the rewards in checkDeath.
	 */
	private byte battleEnemies[] = null;
	/**
	 * Role id for each party slot. It is the index into the SaveData role tables, so slot i and
	 * roleIds[i] always refer to the same hero.
	 */
	byte roleIds[] = null;
	/**
	 * Per-slot experience earned from kills. addKillExp adds to it and checkDeath adds it on top
	 * of the shared share.
	 */
	private int[] killExp = null;
	private int enemiesNum = 0;
	private int heroNum = 0;
	private RoleData game = null;
	public boolean loaded = false;
	public boolean ultimateOn = false;
	int mapIndex = 0;
	private int GW = 0;
	private int GH = 0;

	private byte flag = -1;

	// 技能动画精灵
	private Sprite aniSprite = null;
	/**
	 * Row of ItemTable.skillProperties for the effect most recently started. update reads its
	 * column 5 again to tell heal from damage.
	 */
	private int skillEffectId = 0;

	// 动画效果数据
	private byte[] ATid = null; // 编号
	private byte[] Atype = null; // 类型
	private byte[] ATnum = null; // 数量
	private byte[] ATpar4 = null; // 第四参数

	/**
	 * Copies of aniSprite, one per drawn instance across all steps. startEffect sets it to null so
	 * that effectOne rebuilds it for the new effect.
	 */
	private Sprite[] spriteEffect = null; // 动画精灵
	/**
	 * Set once update has applied the HP change of the current effect. It stops the change being
	 * applied twice and makes effectOne draw only the numbers.
	 */
	private boolean DHpEq = false;
	/**
	 * True from startEffect until update ends the effect. While it is set, paint hands drawing to
	 * effectOne and hides the target cursor.
	 */
	private boolean effectAni = false;
	/**
	 * Selects which side an effect is aimed at and the timeouts update uses: 3000/4000 ms when
	 * true, 1000/2000 ms otherwise.
	 */
	private boolean heroTime = true;
	public int value = 0; // 掉血数

	// 动画效果相关素材
	private Image map = null; // 地图
	private Sprite cursorSprite = null; // 光标精灵
	private Sprite sprBestSkill = null; // 选项精灵
	private Image[] IhdHero = null;
	private Image Ihdd = null;
	private Image ed = null;
	private Image Ihs = null;
	private Image Hlimage = null;
	private Image Ihps = null;
	private Image Ihss = null;
	private Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Built by checkDeath from '~'-joined pieces and shown by paint inside the result frame after
	 * a win.
	 */
	private String resultText = null; // 战斗结束提示
	/**
	 * While true, paint offsets the battlefield by a random 0–2 px on each axis every frame.
	 */
	private boolean shaking = false; // 抖屏

	private long startTime = 0;
	/**
	 * Draw-order codes, one per combatant: index * 10 + type, where type 0 is an enemy and 1 is a
	 * hero. sortByPy orders them by Y.
	 */
	private int[] sort = null;
	private Image textBar = null;
	/**
	 * Party slot the acting enemy attacks. fCount picks it at random, and the damage and position
	 * helpers use it.
	 */
	private int targetIndex = 0;
	/**
	 * fCount also stores the acting enemy's index here during an enemy turn, so the same field
	 * names the attacker.
	 */
	private int goEnemy = -1; // 攻击的目标-1为全体
	/**
	 * Latched true by isDeath once every hero is dead. From then on update only waits for the
	 * defeat dialog to be confirmed.
	 */
	private boolean isFainted = false;
	/**
	 * Slot of the hero whose gauge filled first. The item-target menu can replace it with the
	 * chosen slot before an item is applied.
	 */
	int heroTurnIndex = 0;
	private boolean isWin = false;
	/**
	 * True while some side holds the turn. It stops both gauge loops and is cleared when an effect
	 * ends.
	 */
	public boolean canSwing = false;
	/**
	 * isPlayAni marks a hero action in progress and isPlaying marks an enemy action. Input is read
	 * only when both are false.
	 */
	boolean isPlayAni = false;
	boolean isPlaying = false;
	/**
	 * Index into the five-entry command menu. It wraps at both ends and is set back to 1 after a
	 * skill, an item or an ultimate.
	 */
	public int cursor_normal = 1;
	/**
	 * Target cursor. It points into enemies or players depending on the state and on the skill or
	 * item target type.
	 */
	int cursor_input = 0;
	/**
	 * Cached by getItemData. paint highlights every hero when it equals 11, which means tens digit
	 * 1 (all) and units digit 1 (own side).
	 */
	private int itemTarget = 0;
	private int itemKind = 0;
	/**
	 * Shared by the skill list and the item list. setState(5) resets it to 0.
	 */
	private int skillCursor = 0;
	/**
	 * scSX and scSY are the first and last visible list indexes. They start as the first page,
	 * 0..pageSize-1, and drawSkill slides them with the cursor.
	 */
	private int pageSize = 2;
	private int scSX = 0;
	private int scSY = pageSize - 1;
	/**
	 * The number strip is sliced once into numberFrames and then dropped. shownDigits and
	 * digitTime drive the digit-by-digit reveal in drawHp.
	 */
	private Image numberImage = null;
	private Image[] numberFrames = null;
	private int numberW = 0;
	private int numberH = 0;
	private int shownDigits = 0;
	private long digitTime = 0;
	boolean showHp = false;
	/**
	 * Result of computeDamage. paint shows it when no effect animation is running, and applyDamage
	 * subtracts it.
	 */
	private int HP_Value = 0; // 伤害数值

	/**
	 * Only stores its arguments and derives counts. The images and combatants are made later in
	 * load().
	 */
	public BattleScreen(RoleData g, int Index_map, byte m_Enum[], byte Index_Hero[], byte hg) {
		flag = hg;
		game = g;
		battleEnemies = m_Enum;
		roleIds = Index_Hero;
		mapIndex = Index_map;// 地图
		enemiesNum = m_Enum.length;// 怪物数量
		heroNum = Index_Hero.length;// 主角数量
		// Sized to the party so each hero's kill experience is kept separately until checkDeath.
		killExp = new int[heroNum];
		GW = GameCanvas.canvasWidth;
		GH = GameCanvas.canvasHeight;
		// The shared skill sprite is created here because startEffect and effectOne copy it and
		// never create it themselves.
		if (aniSprite == null) {
			aniSprite = new Sprite("jineng.bin", "jineng.png");
			aniSprite.setLoop(true);
		}
	}

	/**
	 * Credits the hero whose turn it is with 10% of column 6 of the enemy type, which is the
	 * column checkDeath sums as experience. Integer division applies: a value of 25 gives 250 /
	 * 100 = 2.
	 */
	public final void addKillExp(int index) {
		killExp[heroTurnIndex] += ItemTable.enemyProperties[index][6] * 10 / 100;
	}

	// 动画效果
	public final void startEffect(int id, int goEnemy, boolean shake, boolean effects) {
		shaking = shake;
		startTime = System.currentTimeMillis();
		heroTime = true;
		skillEffectId = id;
		this.goEnemy = goEnemy;
		isPlayAni = true;
		spriteEffect = null;
		effectAni = true;
		DHpEq = false;
		showHp = false;
		value = ItemTable.skillProperties[id][5];
		// -1000 in column 5 is replaced by minus five times the acting hero's attack. For example,
		// attack 40 gives value -200, which update then uses as a percentage of the target's
		// stored HP.
		if (value == -1000) {
			value = -SaveData.roleAttributes[roleIds[heroTurnIndex]][5] * 5;
		}
		// Column 0 of the skill row selects the animation script. Its four rows are copied element
		// by element, so the progress marks written to ATpar4 never change the table.
		int index_ = ItemTable.skillProperties[id][0];
		int lenth1 = ItemTable.SKFB_DaJu[index_][0].length;
		ATid = new byte[lenth1];
		Atype = new byte[lenth1];
		ATnum = new byte[lenth1];
		ATpar4 = new byte[lenth1];
		for (int i = 0; i < lenth1; i++) {
			ATid[i] = ItemTable.SKFB_DaJu[index_][0][i];
			Atype[i] = ItemTable.SKFB_DaJu[index_][1][i];
			ATnum[i] = ItemTable.SKFB_DaJu[index_][2][i];
			ATpar4[i] = ItemTable.SKFB_DaJu[index_][3][i];
		}
	}

	/**
	 * Draws one frame of the active effect. It is called every paint while effectAni is set.
	 * Sprites are built on the first call, damage or heal numbers are drawn when showHp is set,
	 * then the steps are drawn in order until one that must finish first is still running.
	 */
	private void effectOne(Graphics g, byte id[], byte ShanPing[], byte shu[]) {
		// 动态加载动画
		if (spriteEffect == null) {
			// The sum of the per-step counts gives the number of sprite copies. For example,
			// counts {2,1} give three copies, and step 1 uses copy 2.
			int tNum = 0;
			for (int i = 0; i < shu.length; i++) {
				tNum = tNum + shu[i];
			}
			spriteEffect = new Sprite[tNum];
			for (int i = 0; i < tNum; i++) {
				spriteEffect[i] = new Sprite(aniSprite);
			}
		}
		// Heals show over the acting hero. Damage shows over the chosen enemy, or over every
		// living enemy when goEnemy is -1.
		if (showHp) {
			int tempD = Math.abs(value);
			if (heroTime) {
				if (ItemTable.skillProperties[skillEffectId][5] > 0) {
					if (state != 9)
						drawHp(g, tempD + "", 1, players[heroTurnIndex].posX,
								players[heroTurnIndex].posY - players[heroTurnIndex].frameHeight);
				} else if (goEnemy != -1) {
					drawHp(g, tempD + "", 0, enemies[goEnemy].posX, enemies[goEnemy].posY - enemies[goEnemy].spriteHeight);
				} else {
					for (int i = 0; i < enemies.length; i++) {
						if (enemies[i].dead)
							continue;
						drawHp(g, tempD + "", 0, enemies[i].posX, enemies[i].posY - enemies[i].spriteHeight);
					}
				}
			} else {
				// The shown amount is the percentage value applied to the target's stored HP. For
				// example, value -20 with stored HP 150 displays 30.
				int trh = Math.abs(value * SaveData.roleAttributes[roleIds[targetIndex]][2] / 100);
				if (ShanPing[0] == 4) {
					drawHp(g, trh + "", 0, players[heroTurnIndex].posX,
							players[heroTurnIndex].posY - players[heroTurnIndex].frameHeight);
				} else {
					for (int i = 0; i < players.length; i++) {
						if (players[i].isDead)
							continue;
						drawHp(g, trh + "", 0, players[i].posX, players[i].posY - players[i].frameHeight);
					}
				}
			}
		}
		// After update has applied the HP change, only the numbers remain on screen.
		if (DHpEq) {
			return;
		}
		for (int i = 0; i < id.length; i++) {
			// 该效果已播过则跳过
			if (ATpar4[i] == -1)
				continue;
			// 基数
			int hage = 0;
			for (int j = 0; j < i; j++) {
				hage = hage + shu[j];
			}
			// Random placements keep Y between a tenth of the screen and 78 px above the bottom,
			// which stays clear of the 78 px command panel.
			int forEveryupY = GH / 10;
			// Types 0 and 2 scatter over the whole width. Types 1 and 3 use the left or right half
			// depending on heroTime. Types 4 and 5 land on a single unit. Types 6 and 7 repeat one
			// sprite on every living unit of one side.
			switch (ShanPing[i]) {
			case 0:
				for (int j = 0; j < shu[i]; j++) {
					Sprite.draw(g, spriteEffect[hage + j], RoleData.random(0, GW),
							RoleData.random(forEveryupY, GH - 78), id[i]);
				}
				break;
			case 1:
				for (int j = 0; j < shu[i]; j++) {
					if (heroTime) {
						Sprite.draw(g, spriteEffect[hage + j], RoleData.random(0, GW >> 1),
								RoleData.random(forEveryupY, GH - 78), id[i]);
					} else {
						Sprite.draw(g, spriteEffect[hage + j], RoleData.random(GW >> 1, GW),
								RoleData.random(forEveryupY, GH - 78), id[i]);
					}
				}
				break;
			case 2:
				for (int j = 0; j < shu[i]; j++) {
					Sprite.draw(g, spriteEffect[hage + j], RoleData.random(0, GW),
							RoleData.random(forEveryupY, GH - 78), id[i]);
				}
				break;
			case 3:
				for (int j = 0; j < shu[i]; j++) {
					if (heroTime) {
						Sprite.draw(g, spriteEffect[hage + j], RoleData.random(0, GW >> 1),
								RoleData.random(forEveryupY, GH - 78), id[i]);
					} else {
						Sprite.draw(g, spriteEffect[hage + j], RoleData.random(GW >> 1, GW),
								RoleData.random(30, GH - 78), id[i]);
					}
				}
				break;
			case 4:
				if (heroTime) {
					Sprite.draw(g, spriteEffect[hage], enemies[goEnemy].posX, enemies[goEnemy].posY, id[i]);
				} else {
					Sprite.draw(g, spriteEffect[hage], players[heroTurnIndex].posX, players[heroTurnIndex].posY, id[i]);
				}
				System.out.println("one2222222222");
				break;
			case 5:
				if (heroTime) {
					Sprite.draw(g, spriteEffect[hage], players[heroTurnIndex].posX, players[heroTurnIndex].posY, id[i]);
				} else {
					Sprite.draw(g, spriteEffect[hage], enemies[goEnemy].posX, enemies[goEnemy].posY, id[i]);
				}
				break;
			case 6:
				if (heroTime) {
					for (int j = 0; j < enemies.length; j++) {
						if (enemies[j].dead)
							continue;
						Sprite.draw(g, spriteEffect[hage], enemies[j].posX, enemies[j].posY, id[i]);
					}
				} else {
					for (int j = 0; j < players.length; j++) {
						if (players[j].isDead)
							continue;
						Sprite.draw(g, spriteEffect[hage], players[j].posX, players[j].posY, id[i]);
					}
				}
				break;
			case 7:
				if (heroTime) {
					for (int j = 0; j < players.length; j++) {
						if (players[j].isDead)
							continue;
						Sprite.draw(g, spriteEffect[hage], players[j].posX, players[j].posY, id[i]);
					}
				} else {
					for (int j = 0; j < enemies.length; j++) {
						if (enemies[j].dead)
							continue;
						Sprite.draw(g, spriteEffect[hage], enemies[j].posX, enemies[j].posY, id[i]);
					}
				}
				break;
			}
			// 如果特效未播完
			if (ATpar4[i] == 1) {
				if (!spriteEffect[hage].finished)
					return;
				ATpar4[i] = -1;
			}
		}
	}

	/**
	 * Each resource is created only when it is still null, so calling load again only rebuilds the
	 * draw order. It sets loaded last.
	 */
	public final void load() {
		if (players == null) {
			players = new Hero[heroNum];
			for (int i = 0; i < heroNum; i++) {
				// Position tables are indexed by group size minus one and hold x,y pairs. For
				// example, with three enemies, enemy 1 sits at row 2, entries 2 and 3.
				players[i] = new Hero(BattleScreen.this, roleIds[i],
						Position.heroPoint[heroNum - 1][i << 1], Position.heroPoint[heroNum - 1][(i << 1) + 1]);
			}
		}
		if (enemies == null) {
			enemies = new Enemy[enemiesNum];
			for (int i = 0; i < enemiesNum; i++) {
				enemies[i] = new Enemy(BattleScreen.this, battleEnemies[i],
						Position.enemyPoint[enemiesNum - 1][i << 1], Position.enemyPoint[enemiesNum - 1][(i << 1) + 1]);
			}
		}
		if (map == null) {// 背景
			map = ImageCache.get("f_map" + mapIndex + ".png");
		}
		if (cursorSprite == null) {
			cursorSprite = new Sprite("f_jt.bin", "f_jt.png");
			cursorSprite.setLoop(true);
		}
		if (sprBestSkill == null) {
			sprBestSkill = new Sprite("xuanxiang.bin", "xuanxiang.png");
			sprBestSkill.setLoop(true);
		}
		if (IhdHero == null) {
			IhdHero = new Image[heroNum];
			for (int i = 0; i < heroNum; i++) {
				IhdHero[i] = ImageCache.get("r" + roleIds[i] + ".png");
			}
		}
		if (Ihdd == null) {
			Ihdd = ImageCache.get("head_black.png");
		}
		if (ed == null) {
			ed = ImageCache.get("jindukuang.png");
		}
		if (Ihps == null) {
			Ihps = ImageCache.get("xue_icon.png");
		}
		if (Ihs == null) {
			Ihs = ImageCache.get("xuecao.png");
		}
		if (Ihss == null) {
			Ihss = ImageCache.get("lan_icon.png");
		}
		if (Hlimage == null) {
			Hlimage = ImageCache.get("lancao.png");
		}
		// Must be allocated before sortByPy, which writes into it.
		sort = new int[enemiesNum + heroNum];
		// 排序
		sortByPy(false);
		loaded = true;
	}

	// ----------按纵坐标排序绘制顺序
	public final void sortByPy(boolean isHero) {
		int[] py = new int[enemiesNum + heroNum];
		// 怪物排序
		int index = 0;
		for (int i = 0; i < enemiesNum; i++) {
			py[index] = enemies[i].posY;
			sort[index] = i * 10;
			index++;
		}
		// 英雄排序
		for (int i = 0; i < heroNum; i++) {
			py[index] = players[i].posY;
			sort[index] = i * 10 + 1;
			index++;
		}
		for (int i = 0; i < py.length - 1; i++) {
			int a = i;
			for (int j = i + 1; j < py.length; j++) {
				if (py[a] > py[j])
					a = j;
				if (py[a] == py[j]) {
					if (isHero) {
						if (sort[a] % 10 == 1)
							a = j;
					} else {
						if (sort[a] % 10 == 0)
							a = j;
					}
				}
			}
			if (a != i) {
				int t_y = py[i];
				py[i] = py[a];
				py[a] = t_y;
				int t_index = sort[i];
				sort[i] = sort[a];
				sort[a] = t_index;
			}
		}
	}

	/**
	 * Draws the whole battle frame. The shop state replaces the battlefield entirely.
	 */
	public final void paint(Graphics g) {
		switch (state) {
		case 4:
			RoleData.instance.screen.drawShopPanel(g, 0, ItemTable.shopItems, RoleData.instance.screen.ownedCounts);
			if (RoleData.instance.screen.inDialog)
				RoleData.instance.screen.drawMessageBox(g, GW >> 1, 120, 150);
			return;
		}
		// --------------抖动的起始坐标
		int ex = 0, ey = 0;
		// The shake offset is undone before the panel is drawn, so the menus and status bars stay
		// steady.
		if (shaking) {
			ex = RoleData.random(0, 2);
			ey = RoleData.random(0, 2);
			g.translate(ex, ey);
		}
		// -----map
		if (map != null) {
			// A map narrower than half the screen is tiled across. For example, GW 240 and a map
			// width of 100 gives 240 / 100 + 1 = 3 copies covering 300 px.
			if (map.getWidth() < GW / 2) {
				for (int i = 0; i < GW / map.getWidth() + 1; i++) {
					g.drawImage(map, i * map.getWidth(), 0, 0);
				}
			} else {
				g.drawImage(map, 0, 0, 0);
			}
		} else {
			// Without a map image, the top 100 px are filled with a flat color.
			g.setColor(0xe1911a);
			g.fillRect(0, 0, GW, 100);
		}
		// Decodes the sort codes written by sortByPy, so combatants are drawn in Y order.
		for (int k = 0; k < sort.length; k++) {
			int type = sort[k] % 10;
			int index = sort[k] / 10;
			// 怪物
			if (type == 0) {
				if (enemies[index].dead)
					continue;
				enemies[index].paint(g);
				switch (state) {
				case 1: // 攻击状态
					if (index == cursor_input && !isPlayAni && !isPlaying) {
						drawMessage(g, ItemTable.s_Monster[enemies[index].typeId] + " 等级"
								+ ItemTable.enemyProperties[enemies[index].typeId][0] + " 血量"
								+ enemies[index].hp);
						// -------------------箭头
						drawJT(g, enemies[index].posX, enemies[index].posY - enemies[index].spriteHeight);
					}
					break;
				// --------使用技能目标选择
				case 6:
					// Units digit 0 means an enemy-side skill. Tens digit 1 puts arrows on every
					// living enemy; otherwise only the enemy under cursor_input gets one, along
					// with its info line.
					int type21 = getSkillType();
					if (type21 % 10 == 0 && (type21 / 10 == 1 || index == cursor_input)) {
						if (index == cursor_input) {
							drawMessage(g, ItemTable.s_Monster[enemies[index].typeId] + " 等级"
									+ ItemTable.enemyProperties[enemies[index].typeId][0] + " 血量"
									+ enemies[index].hp);
						}
						drawJT(g, enemies[index].posX, enemies[index].posY - enemies[index].spriteHeight);
					}
					break;
				default:
					break;
				}
			} else {
				Hero h = players[index];
				Sprite.draw(g, h.sprite, h.posX, h.posY, h.phase);
				switch (state) {
				// The arrow over the acting hero appears only while nothing is animating and the
				// battle is not won.
				case 5:
					if (!players[index].isDead && !isAttacking() && index == heroTurnIndex && !isWin && canSwing)
						drawJT(g, players[index].posX, players[index].posY - players[index].frameHeight);
					break;
				case 6:
					if (players[index].isDead)
						break;
					int type6 = getSkillType();
					if (type6 % 10 == 1 && (type6 / 10 == 1 || index == cursor_input)) {
						drawJT(g, players[index].posX, players[index].posY - players[index].frameHeight);
					}
					break;
				case 9:
					if (itemTarget == 11 || index == cursor_input)
						drawJT(g, players[index].posX, players[index].posY - players[index].frameHeight);
					break;
				default:
					break;
				}
			}
		}
		// The effect animation takes precedence over plain melee numbers. Those numbers appear
		// over the struck enemy during a hero action, and over the current turn slot otherwise.
		if (effectAni) {
			effectOne(g, ATid, Atype, ATnum);
		} else if (showHp) {
			if (isPlayAni) {
				drawHp(g, "" + HP_Value, 0, enemies[goEnemy].posX, enemies[goEnemy].posY - enemies[goEnemy].spriteHeight);
			} else if (isPlaying) {
				drawHp(g, "" + HP_Value, 0, players[heroTurnIndex].posX,
						players[heroTurnIndex].posY - players[heroTurnIndex].frameHeight);
			}
		}
		if (shaking) {
			g.translate(-ex, -ey);
		}
		// Frame cursor_normal of the option sprite shows the highlighted command.
		if (state == 5 && !isWin && !effectAni)
			Sprite.draw(g, sprBestSkill, GameCanvas.canvasWidth >> 1, GameCanvas.canvasHeight - 78 + 4, cursor_normal);
		// --------------大边框
		GameScreen.drawBackdrop(g, 3, GameCanvas.canvasHeight - 78 + 3, GameCanvas.canvasWidth - 6, 72);
		GameScreen.drawFrame(g, -1, GameCanvas.canvasWidth >> 1, GameCanvas.canvasHeight - 39, GW, 78, 1);
		// Lower panel: the skill list, the item list, or the party status, depending on the state.
		switch (state) {
		case 0: // 使用技能
			drawSkill(g, SaveData.roleSkill[players[heroTurnIndex].roleId], 0);
			break;
		case 1:
		case 2:
		case 5:
		case 6:
		case 9:
			// 人物状态
			drawStat(g);
			break;
		case 3: // 使用道具
			drawSkill(g, SaveData.entries, 1);
			break;
		}
		switch (state) {
		case 0:
			drawMessage(g, players[heroTurnIndex].hasSkill ? ItemTable.skillInfo[getSkillId()] : "没有技能");
			break;
		case 3:
			drawMessage(g, players[heroTurnIndex].hasItem
					? ItemTable.itemInfo[((byte[]) SaveData.entries.elementAt(skillCursor))[0]] : "没有物品");
			break;
		case 5:
			if (!isWin && !effectAni)
				drawMessage(g, GameText.battleMenu[cursor_normal]
						+ (cursor_normal == 2 ? SaveData.roleLevels[roleIds[heroTurnIndex]] + "次" : ""));
			break;
		default:
			break;
		}
		// The win result is drawn inside a clipped frame. Returning here skips the dialog boxes
		// below.
		if (isWin) {
			g.setFont(f);
			int x = (GW >> 1);
			int y = (GH >> 1);
			GameScreen.drawFrame(g, 0x6d99a4, x, y, 150, 70, 0);
			g.setClip(x - 65, y - 30, 130, 60);
			TextRenderer.drawCenteredText(g, resultText, f, 0xffffff);
			g.setClip(0, 0, GW, GH);
			return;
		}
		if (state == 6 && RoleData.instance.screen.inDialog) {
			RoleData.instance.screen.drawMessageBox(g, GW >> 1, 120, 150);
		}
		if (RoleData.instance.screen.inDialog)
			RoleData.instance.screen.drawMessageBox(g, GW >> 1, 120, 150);
	}

	/**
	 * Hides the target arrow while an effect animation is playing.
	 */
	private void drawJT(Graphics g, int ex, int ey) {
		if (effectAni)
			return;
		Sprite.draw(g, cursorSprite, ex, ey, 0);
	}

	// ------绘制信息栏
	private void drawMessage(Graphics g, String add) {
		g.setClip(0, 0, GW, GH);
		if (textBar == null)
			textBar = ImageCache.get("text_bar");
		int nu = f.getHeight() / textBar.getHeight();
		for (int i = 0; i < nu + 1; i++) {
			g.drawImage(textBar, 0, i * textBar.getHeight(), 0);
		}
		g.setClip(0, 0, GW, f.getHeight());
		TextRenderer.drawText(g, add, f, 0xff00);
		g.setClip(0, 0, GW, GH);
	}

	// ------敌方行动计时
	private boolean fCount() {
		if (canSwing)
			return false;
		boolean isVe = false;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i].state != 3) {
				if (enemies[i].gauge >= 150) {
					enemies[i].gauge = 0;
					goEnemy = i;
					isVe = true;
					canSwing = true;
					break;
				}
				enemies[i].advanceGauge();
			}
		}
		if (isVe) {
			// ---------目标
			targetIndex = RoleData.random(0, players.length - 1);
			while (players[targetIndex].state == 4)
				targetIndex = RoleData.random(0, players.length - 1);
			// ---------敌方出击
			enemies[goEnemy].setState(2);
			enemies[goEnemy].setSubState(1);
			// The enemy stops to the left of its target by half of both sprite widths, so the two
			// sprites meet. For example, widths 40 and 30 put it at the hero's X minus 35.
			enemies[goEnemy].setTarget(players[targetIndex].posX - (enemies[goEnemy].spriteWidth + players[targetIndex].frameWidth) / 2,
					players[targetIndex].posY);
			enemies[goEnemy].strike();
			enemies[goEnemy].gauge = 0;
			// isPlaying blocks input until the effect ends, and the digit reveal restarts for the
			// coming damage number.
			isPlaying = true;
			resetHpAnim();
			return true;
		}
		return false;
	}

	// 使用道具
	private void useip() {
		byte[] ip = (byte[]) SaveData.entries.elementAt(skillCursor);
		switch (ItemTable.stats[ip[0]][1]) {
		case 1:
			if (players[heroTurnIndex].isDead) {
				players[heroTurnIndex].isDead = false;
				players[heroTurnIndex].setState(0);
				players[heroTurnIndex].phase = 0;
			}
			break;
		case 2:
			SaveData.roleLevels[roleIds[heroTurnIndex]]++;
			return;
		case 4:
			for (int i = 0; i < players.length; i++) {
				int maxHp = calculateHp(roleIds[i], SaveData.roleAttributes[roleIds[i]][1]);
				// Column 4 restores a percentage of max HP, capped at the maximum. For example, a
				// max of 200 at 30% adds 60. Column 5 does the same for MP.
				players[i].hpNum += maxHp * ItemTable.stats[ip[0]][4] / 100;
				if (players[i].hpNum > maxHp)
					players[i].hpNum = maxHp;
				int maxMp = calculateMp(roleIds[i], SaveData.roleAttributes[roleIds[i]][1]);
				players[i].mpNum += maxMp * ItemTable.stats[ip[0]][5] / 100;
				if (players[i].mpNum > maxMp)
					players[i].mpNum = maxMp;
			}
			return;
		}
		int maxHp = calculateHp(roleIds[heroTurnIndex], SaveData.roleAttributes[roleIds[heroTurnIndex]][1]);
		players[heroTurnIndex].hpNum += maxHp * ItemTable.stats[ip[0]][4] / 100;
		if (players[heroTurnIndex].hpNum > maxHp)
			players[heroTurnIndex].hpNum = maxHp;
		int maxMp = calculateMp(roleIds[heroTurnIndex], SaveData.roleAttributes[roleIds[heroTurnIndex]][1]);
		players[heroTurnIndex].mpNum += maxMp * ItemTable.stats[ip[0]][5] / 100;
		if (players[heroTurnIndex].mpNum > maxMp)
			players[heroTurnIndex].mpNum = maxMp;
	}

	// ------全员阵亡则战斗失败
	private boolean isDeath() {
		int index = 0;
		for (int i = 0; i < players.length; i++) {
			if (players[i].isDead)
				index++;
		}
		if (index == players.length) {
			isFainted = true;
			RoleData.instance.screen.showDialog((byte) 2, "战斗失败！", null);
		}
		return isFainted;
	}

	// ------英雄行动计时
	private boolean hero() {
		// Heroes in state 4 are skipped. The hero with roleId 0 fills 3 per frame, others 2, to a
		// threshold of 150.
		if (canSwing)
			return false;
		// Returns at the first hero with a full gauge, so heroes earlier in the array have already
		// advanced this frame. A gauge at 149 can overshoot to 151 or 152.
		for (int i = 0; i < players.length; i++) {
			if (players[i].state == 4)
				continue;
			if (players[i].gauge >= 150) {
				heroTurnIndex = i;
				canSwing = true;
				return true;
			}
			int more = 3;
			if (players[i].roleId != 0)
				more = 2;
			if (players[i].gauge < 150)
				players[i].gauge += more;
		}
		return false;
	}

	/**
	 * True while either side's action animation is running. update reads input only when this is
	 * false.
	 */
	private boolean isAttacking() {
		return isPlayAni || isPlaying;
	}

	// ------全部敌人死亡则结算
	public final boolean checkDeath() {
		for (int i = 0; i < enemies.length; i++) {
			if (!enemies[i].dead) {
				return false;
			}
		}
		// Column 6 summed over all enemies becomes experience, and column 5 becomes money. stage 1
		// doubles the experience and difficulty 1 doubles the money.
		int f_getfac = 0;
		int f_getexp = 0;
		for (int i = 0; i < battleEnemies.length; i++) {
			f_getfac += ItemTable.enemyProperties[battleEnemies[i]][6];
			f_getexp += ItemTable.enemyProperties[battleEnemies[i]][5];
		}
		if (SaveData.stage == 1)
			f_getfac <<= 1;
		if (SaveData.difficulty == 1)
			f_getexp <<= 1;
		StringBuffer dialog = new StringBuffer("");
		// Experience from fac is split evenly and truncated; killExp adds each hero's own share.
		int stageEXp = f_getfac / players.length;
		for (int i = 0; i < roleIds.length; i++) {
			int t_Level = SaveData.roleAttributes[roleIds[i]][1];
			int totalExp = killExp[i] + stageEXp;
			dialog.append(ItemTable.roleNames[roleIds[i]] + "获得经验" + totalExp + "~");
			SaveData.roleAttributes[roleIds[i]][4] += totalExp;
			int[] temlev = null;
			// facm returns null when the total does not reach the next level, so the else branch
			// only saves the current HP and MP.
			if ((temlev = facm(t_Level, SaveData.roleAttributes[roleIds[i]][4])) != null) {
				dialog.append(ItemTable.roleNames[roleIds[i]] + "升级到" + temlev[0] + "级~");
				// -----------根据id学习技能
				switch (roleIds[i]) {
				case 0:
					switch (temlev[0]) {
					case 11:
						System.out.println("role1level11");
						SaveData.roleSkill[0].removeAllElements();
						SaveData.roleSkill[0].addElement(new Byte((byte) 1));
						SaveData.roleSkill[0].addElement(new Byte((byte) 5));
						SaveData.roleSkill[0].addElement(new Byte((byte) 10));
						break;
					case 32:
						SaveData.roleSkill[0].removeAllElements();
						SaveData.roleSkill[0].addElement(new Byte((byte) 2));
						SaveData.roleSkill[0].addElement(new Byte((byte) 6));
						SaveData.roleSkill[0].addElement(new Byte((byte) 11));
						break;
					case 45:
						SaveData.roleSkill[0].removeAllElements();
						SaveData.roleSkill[0].addElement(new Byte((byte) 3));
						SaveData.roleSkill[0].addElement(new Byte((byte) 7));
						SaveData.roleSkill[0].addElement(new Byte((byte) 12));
						break;
					case 62:
						SaveData.roleSkill[0].removeElement(new Byte((byte) 7));
						SaveData.roleSkill[0].removeElement(new Byte((byte) 12));
						SaveData.roleSkill[0].addElement(new Byte((byte) 8));
						SaveData.roleSkill[0].addElement(new Byte((byte) 13));
						break;
					}
					break;
				case 1:
					switch (temlev[0]) {
					case 11:
						System.out.println("role21level11");
						SaveData.roleSkill[1].removeAllElements();
						SaveData.roleSkill[1].addElement(new Byte((byte) 16));
						SaveData.roleSkill[1].addElement(new Byte((byte) 20));
						break;
					case 32:
						SaveData.roleSkill[1].removeAllElements();
						SaveData.roleSkill[1].addElement(new Byte((byte) 17));
						SaveData.roleSkill[1].addElement(new Byte((byte) 21));
						break;
					case 45:
						SaveData.roleSkill[1].removeAllElements();
						SaveData.roleSkill[1].addElement(new Byte((byte) 18));
						SaveData.roleSkill[1].addElement(new Byte((byte) 22));
						break;
					case 62:
						SaveData.roleSkill[1].removeElement(new Byte((byte) 22));
						SaveData.roleSkill[1].addElement(new Byte((byte) 23));
						break;
					}
					break;
				case 2:
					switch (temlev[0]) {
					case 11:
						System.out.println("role3level11");
						SaveData.roleSkill[2].removeAllElements();
						SaveData.roleSkill[2].addElement(new Byte((byte) 26));
						SaveData.roleSkill[2].addElement(new Byte((byte) 30));
						break;
					case 32:
						SaveData.roleSkill[2].removeAllElements();
						SaveData.roleSkill[2].addElement(new Byte((byte) 27));
						SaveData.roleSkill[2].addElement(new Byte((byte) 31));
						break;
					case 45:
						SaveData.roleSkill[2].removeAllElements();
						SaveData.roleSkill[2].addElement(new Byte((byte) 28));
						SaveData.roleSkill[2].addElement(new Byte((byte) 32));
						break;
					case 62:
						SaveData.roleSkill[2].removeElement(new Byte((byte) 32));
						SaveData.roleSkill[2].addElement(new Byte((byte) 33));
						break;
					}
					break;
				case 3:
					switch (temlev[0]) {
					case 11:
						System.out.println("role4level11");
						SaveData.roleSkill[3].removeAllElements();
						SaveData.roleSkill[3].addElement(new Byte((byte) 36));
						SaveData.roleSkill[3].addElement(new Byte((byte) 40));
						SaveData.roleSkill[3].addElement(new Byte((byte) 46));
						break;
					case 32:
						SaveData.roleSkill[3].removeAllElements();
						SaveData.roleSkill[3].addElement(new Byte((byte) 37));
						SaveData.roleSkill[3].addElement(new Byte((byte) 41));
						SaveData.roleSkill[3].addElement(new Byte((byte) 47));
						break;
					case 45:
						SaveData.roleSkill[3].removeAllElements();
						SaveData.roleSkill[3].addElement(new Byte((byte) 38));
						SaveData.roleSkill[3].addElement(new Byte((byte) 42));
						SaveData.roleSkill[3].addElement(new Byte((byte) 48));
						break;
					case 62:
						SaveData.roleSkill[3].removeElement(new Byte((byte) 42));
						SaveData.roleSkill[3].addElement(new Byte((byte) 43));
						break;
					}
					break;
				}
				// At those levels, every entry of the new list is announced.
				if (temlev[0] == 11 || temlev[0] == 32 || temlev[0] == 45 || temlev[0] == 62) {
					for (int j = 0; j < SaveData.roleSkill[roleIds[i]].size(); j++) {
						dialog.append("学会了" + ItemTable.skillWord[Byte.parseByte(SaveData.roleSkill[roleIds[i]]
								.elementAt(j).toString())] + "~");
					}
				}
				// On a level-up the leftover experience and the new level are stored, and HP, MP,
				// attack and defense are recomputed from the formulas. The stored HP and MP
				// therefore become the full values, not the battle's remaining HP and MP.
				SaveData.roleAttributes[roleIds[i]][4] = temlev[1];
				SaveData.roleAttributes[roleIds[i]][1] = temlev[0];
				SaveData.roleAttributes[roleIds[i]][2] = calculateHp(roleIds[i], temlev[0]);
				SaveData.roleAttributes[roleIds[i]][3] = calculateMp(roleIds[i], temlev[0]);
				SaveData.roleAttributes[roleIds[i]][5] = calculateAttack(roleIds[i], temlev[0]);
				SaveData.roleAttributes[roleIds[i]][6] = calculateDefense(roleIds[i], temlev[0]);
			} else {
				SaveData.roleAttributes[roleIds[i]][2] = players[i].hpNum;
				SaveData.roleAttributes[roleIds[i]][3] = players[i].mpNum;
			}
		}
		SaveData.funds += f_getexp;
		dialog.append("获得金钱" + f_getexp);
		resultText = dialog.toString();
		isWin = true;
		return true;
	}

	/**
	 * Per-frame logic in a fixed order: win paging, defeat handling, effect resolution, hero
	 * animation, enemy animation, then either menu input for the open turn or gauge ticking.
	 */
	public final void update() {
		if (isWin) {
			if (GameCanvas.isKeyPressed(65536)) {
				GameCanvas.clearKeys();
				// Each press of key mask 65536 advances the result page modulo the page count. The
				// battle ends when the page wraps to 0; for example, with three pages it ends on
				// the third press.
				if ((TextRenderer.page = (TextRenderer.page + 1) % TextRenderer.pageCount) == 0) {
					// -----------结束
					game.endBattle();
					Enemy.enemySprites = null;
					game.battle = null;
					// 还原对话图
					TextRenderer.reset();
					if (RoleData.instance.screen.soundOn)
						RoleData.instance.screen.soundPlayer.playTrack(0, true);
					// When gameStarted is set, this battle resets the save data and rebuilds role
					// 0 at level 1 with skill 0.
					if (GameScreen.gameStarted) {
						GameScreen.gameStarted = false;
						// 初始化起始信息
						SaveData.resetData();
						SaveData.roleAttributes[0][1] = 1;
						SaveData.roleAttributes[0][2] = calculateHp(0, 1);
						SaveData.roleAttributes[0][3] = calculateMp(0, 1);
						SaveData.roleAttributes[0][5] = calculateAttack(0, 1);
						SaveData.roleAttributes[0][6] = calculateDefense(0, 1);
						SaveData.roleSkill[0].addElement(new Byte((byte) 0));
					}
				}
			}
			return;
		}
		// ------失败退出逻辑
		isDeath();
		// Once all heroes are dead, input is limited to confirming the dialog, which returns to
		// the map and switches the screen state.
		if (isFainted) {
			if (RoleData.instance.screen.inDialog && GameCanvas.isKeyPressed(65536)) {
				GameCanvas.clearKeys();
				game.startMap();
				game.endBattle();
				game.battle = null;
				RoleData.instance.screen.clearDialog();
				if (RoleData.instance.screen.soundOn)
					RoleData.instance.screen.soundPlayer.playTrack(0, true);
				GameCanvas.setScreenMode((byte) 0);
				RoleData.instance.screen.enterState(8);
			}
			return;
		}
		// The effect's outcome is applied once its timeout passes: 3000 ms for heroTime, 1000 ms
		// otherwise.
		if ((shaking || effectAni) && System.currentTimeMillis() - startTime > (heroTime ? 3000 : 1000)) {
			if (!DHpEq) {
				if (heroTime) {
					if (ItemTable.skillProperties[skillEffectId][5] > 0) {
						// Heal and damage are a percentage of the target's stored max HP value;
						// value is negative for damage, so adding it lowers HP. An item (state 9)
						// has healed in useip already.
						int moveHp = state == 9 ? 0 : value * SaveData.roleAttributes[roleIds[targetIndex]][2] / 100;
						if (Atype[0] == 4) {
							System.out.println("addhp111111111111111111111111110ne");
							players[goEnemy].hpNum += moveHp;
							int maxHp = calculateHp(roleIds[goEnemy],
									SaveData.roleAttributes[roleIds[goEnemy]][1]);
							if (players[goEnemy].hpNum > maxHp)
								players[goEnemy].hpNum = maxHp;
						} else {
							System.out.println("addhp111111111111111111111111mmany");
							for (int j = 0; j < players.length; j++) {
								players[j].hpNum += moveHp;
								int maxHp = calculateHp(roleIds[j], SaveData.roleAttributes[roleIds[j]][1]);
								if (players[j].hpNum > maxHp)
									players[j].hpNum = maxHp;
							}
						}
					} else if (goEnemy == -1) {
						for (int j = 0; j < enemies.length; j++) {
							if (enemies[j].dead)
								continue;
							enemies[j].sprite.reset();
							enemies[j].setState(1);
							enemies[j].setSubState(3);
						}
					} else if (!enemies[goEnemy].dead) {
						enemies[goEnemy].sprite.reset();
						enemies[goEnemy].setState(1);
						enemies[goEnemy].setSubState(3);
					}
				} else {
					System.out.println("!role                                  jinnennnennenenen");
					// Effects aimed at the party scale value by the stored HP of targetIndex. A
					// hero whose HP reaches 0 enters state 4 with death phase 5.
					int moveHp = value * SaveData.roleAttributes[roleIds[targetIndex]][2] / 100;
					if (Atype[0] == 4) {
						players[targetIndex].hpNum += moveHp;
						if (players[targetIndex].hpNum <= 0) {
							players[targetIndex].hpNum = 0;
							players[targetIndex].setState(4);
							// --------------开始播死亡动画
							players[targetIndex].phase = 5;
						}
					} else {
						for (int j = 0; j < players.length; j++) {
							if (players[j].isDead)
								continue;
							players[j].hpNum += moveHp;
							if (players[j].hpNum <= 0) {
								players[j].hpNum = 0;
								players[j].setState(4);
								players[j].phase = 5;
							}
						}
					}
				}
				DHpEq = true;
				showHp = true;
			}
			// Numbers stay up until 4000 or 2000 ms after the effect began.
			if (ItemTable.skillProperties[skillEffectId][5] > 0 || !heroTime) {
				System.out.println("diplayhpppppppppppppppppp");
				if (System.currentTimeMillis() - startTime > (heroTime ? 4000 : 2000)) {
					showHp = false;
				}
				System.out.println("diplayhpppppppppppppppppp" + showHp);
			}
			// Once the numbers are hidden, the effect is torn down, the turn is released through
			// canSwing, and the menu returns to command selection.
			if (!showHp) {
				System.out.println("!diplayhpppppppppppppppppp" + !showHp);
				if (effectAni) {
					effectAni = false;
					shaking = false;
					if (heroTime) {
						isPlayAni = false;
					} else {
						enemies[goEnemy].setSubState(0);
						isPlaying = false;
					}
					canSwing = false;
					setState((byte) 5);
				}
			}
		}
		// ------------所有英雄精灵的动画
		for (int i = 0; i < players.length; i++) {
			Hero g = players[i];
			switch (g.state) {
			case 2:
				switch (g.phase) {
				case 1:
					g.updateAction(g.phase, 2); // 正在移动
					break;
				case 2:
					if (!g.struck) {
						// ----------------------------移到目标位置
						g.setPosition(g.strikeX, g.strikeY);
						g.battleSystem.sortByPy(true);
						g.updateAction(g.phase, 3);
					} else {
						// ----------------------------移到原来的地方
						g.setPosition(g.startX, g.startY);
						g.battleSystem.sortByPy(true);
						g.updateAction(g.phase, 0);
					}
					break;
				case 3:
					g.struck = true;
					// For example, an 8-frame strike triggers on frame 5. On every other frame the
					// enemy is put back at homeX.
					if (g.sprite.getFrame() == g.sprite.getFrameCount() - 3) {
						g.battleSystem.showHp = true;
						g.battleSystem.enemies[g.battleSystem.goEnemy].setPosition(
								g.battleSystem.enemies[g.battleSystem.goEnemy].homeX - 10,
								g.battleSystem.enemies[g.battleSystem.goEnemy].posY);
						g.battleSystem.computeDamage(1);
					} else {
						g.battleSystem.enemies[g.battleSystem.goEnemy].setPosition(
								g.battleSystem.enemies[g.battleSystem.goEnemy].homeX,
								g.battleSystem.enemies[g.battleSystem.goEnemy].posY);
					}
					g.updateAction(g.phase, 1);
					break;
				}
				break;
			// When a cast animation finishes, state 6 starts the chosen skill: single-target
			// skills on cursor_input, all-target skills with -1. MP is charged except on map 3.
			// Otherwise an ultimate spends one use and starts the hero's bestSkill with shaking.
			case 3:
				// ------------施法动画播完
				if (g.sprite.finished) {
					if (g.battleSystem.state == 6) {
						int skill = g.battleSystem.getSkillId();
						if (g.battleSystem.getSkillType() / 10 == 0) {
							g.battleSystem.startEffect(skill, g.battleSystem.cursor_input, false, true);
						} else {
							g.battleSystem.startEffect(skill, -1, false, true);
						}
						g.battleSystem.players[g.battleSystem.heroTurnIndex].gauge = 0;
						if (g.battleSystem.mapIndex != 3) {
							g.battleSystem.players[g.battleSystem.heroTurnIndex].mpNum -= ItemTable.skillProperties[skill][4];
						}
						g.battleSystem.cursor_normal = 1;
					} else if (g.battleSystem.cursor_normal == 2) {
						g.battleSystem.ultimateOn = false;
						SaveData.roleLevels[g.battleSystem.roleIds[g.battleSystem.heroTurnIndex]]--;
						g.battleSystem.cursor_normal = 1;
						g.battleSystem.players[g.battleSystem.heroTurnIndex].gauge = 0;
						g.battleSystem.isPlayAni = true;
						g.battleSystem.startEffect(g.battleSystem.players[g.battleSystem.heroTurnIndex].bestSkill, -1,
								true, true);
					}
					g.sprite.reset();
					g.struck = false;
					g.setState(0);
					g.phase = 0;
				}
				break;
			default:
				break;
			}
		}
		// 怪物动画
		for (int i = 0; i < enemies.length; i++) {
			enemies[i].update();
		}
		// Input is read only while a turn is open and nothing animates. Returning afterwards keeps
		// gauges frozen while the player chooses.
		if (!isAttacking() && canSwing) {
			switch (state) {
			case 0: // -----使用技能
				if (GameCanvas.isKeyPressed(4259840)) {
					GameCanvas.clearKeys();
					if (players[heroTurnIndex].hasSkill) {
						// Own-side skills start the cursor at slot 0. Enemy-side skills start it
						// at the first living enemy.
						if (getSkillType() % 10 == 1) {
							cursor_input = 0;
						} else {
							cursor_input = 0;
							while (enemies[cursor_input].dead) {
								cursor_input = (cursor_input + 1) % enemies.length;
							}
						}
						setState((byte) 6);
					}
				} else if (GameCanvas.isKeyPressed(8388608)) {
					GameCanvas.clearKeys();
					setState((byte) 5);
				}
				if (players[heroTurnIndex].hasSkill) {
					int size = SaveData.roleSkill[players[heroTurnIndex].roleId].size();
					if (GameCanvas.isKeyPressed(4096)) {
						GameCanvas.clearKeys();
						skillCursor = (skillCursor - 1 + size) % size;
						// The break skips the down-key check for the rest of this frame.
						break;
					}
					if (GameCanvas.isKeyPressed(8192)) {
						GameCanvas.clearKeys();
						skillCursor = (skillCursor + 1) % size;
					}
				}
				break;
			case 1:
				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.clearKeys();
					// ------jump dead
					cursor_input = (cursor_input - 1 + enemiesNum) % enemiesNum;
					while (enemies[cursor_input].dead) {
						cursor_input = (cursor_input - 1 + enemiesNum) % enemiesNum;
					}
					break;
				}
				if (GameCanvas.isKeyPressed(8192)) {
					GameCanvas.clearKeys();
					// ------jump dead
					cursor_input = (cursor_input + 1) % enemiesNum;
					while (enemies[cursor_input].dead) {
						cursor_input = (cursor_input + 1) % enemiesNum;
					}
					break;
				}
				if (GameCanvas.isKeyPressed(65536)) {
					GameCanvas.clearKeys();
					goEnemy = cursor_input;
					players[heroTurnIndex].gauge = 0;
					isPlayAni = true;
					// ----------------------------动作
					players[heroTurnIndex].setState(2);
					players[heroTurnIndex].phase = 1;
					// The strike point is a fixed distance to the right of the target, set per
					// party slot (slots 0–3).
					int ox = 0;
					switch (heroTurnIndex) {
					case 0:
						ox = 50;
						break;
					case 1:
						ox = 40;
						break;
					case 2:
						ox = 65;
						break;
					case 3:
						ox = 60;
						break;
					}
					players[heroTurnIndex].strikeX = enemies[goEnemy].posX + ox;
					players[heroTurnIndex].strikeY = enemies[goEnemy].posY;
					// Restarts the digit reveal before the attack runs, so the damage number pops
					// in from its first digit.
					resetHpAnim();
					return;
				}
				if (GameCanvas.isKeyPressed(8388608)) {
					GameCanvas.clearKeys();
					setState((byte) 5);
					return;
				}
				break;
			case 3:
				// 判断是否可以点确定
				if (GameCanvas.isKeyPressed(4259840)) {
					GameCanvas.clearKeys();
					if (players[heroTurnIndex].hasItem) {
						cursor_input = 0;
						setState((byte) 9);
					}
				} else if (GameCanvas.isKeyPressed(8388608)) {
					GameCanvas.clearKeys();
					setState((byte) 5);
				}
				if (players[heroTurnIndex].hasItem) {
					int size = SaveData.entries.size();
					if (GameCanvas.isKeyPressed(4096)) {
						GameCanvas.clearKeys();
						skillCursor = (skillCursor - 1 + size) % size;
						break;
					}
					if (GameCanvas.isKeyPressed(8192)) {
						GameCanvas.clearKeys();
						skillCursor = (skillCursor + 1) % size;
					}
				}
				break;
			case 4: // 商店
				if (GameCanvas.isKeyPressed(8388608)) {
					GameCanvas.clearKeys();
					if (!RoleData.instance.screen.inDialog) {
						setState((byte) 5);
						return;
					}
					break;
				}
				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.clearKeys();
					// 播放光标音效
					TextRenderer.playCursorSound();
					// Up and down move the dialog cursor while a dialog is open, and the item
					// cursor otherwise.
					int n_ = RoleData.instance.screen.inDialog ? GameText.buyCancel.length
							: ItemTable.shopItems.length;
					if (RoleData.instance.screen.inDialog) {
						RoleData.instance.screen.dialogCursor = (RoleData.instance.screen.dialogCursor - 1 + n_) % n_;
						break;
					}
					RoleData.instance.screen.cursor = (RoleData.instance.screen.cursor - 1 + n_) % n_;
					return;
				}
				if (GameCanvas.isKeyPressed(8192)) {
					GameCanvas.clearKeys();
					// 播放光标音效
					TextRenderer.playCursorSound();
					int n_ = RoleData.instance.screen.inDialog ? GameText.buyCancel.length
							: ItemTable.shopItems.length;
					if (RoleData.instance.screen.inDialog) {
						RoleData.instance.screen.dialogCursor = (RoleData.instance.screen.dialogCursor + 1) % n_;
						break;
					}
					RoleData.instance.screen.cursor = (RoleData.instance.screen.cursor + 1) % n_;
					return;
				}
				if (GameCanvas.isKeyPressed(16384)) {
					GameCanvas.clearKeys();
					if (!RoleData.instance.screen.inDialog) {
						// Quantities cycle through 0–9, so 0 minus 1 gives 9. The total is
						// recomputed as the sum of column 10 of each item's stats times its
						// quantity.
						RoleData.instance.screen.itemCounts[RoleData.instance.screen.cursor] =
								(RoleData.instance.screen.itemCounts[RoleData.instance.screen.cursor] - 1 + 10) % 10;
						RoleData.instance.screen.priceTotal = 0;
						for (int i = 0; i < ItemTable.shopItems.length; i++) {
							short[] itemData = ItemTable.getStats(ItemTable.shopItems[i]);
							RoleData.instance.screen.priceTotal += itemData[10] * RoleData.instance.screen.itemCounts[i];
						}
						return;
					}
					break;
				}
				if (GameCanvas.isKeyPressed(32768)) {
					GameCanvas.clearKeys();
					if (!RoleData.instance.screen.inDialog) {
						RoleData.instance.screen.itemCounts[RoleData.instance.screen.cursor] =
								(RoleData.instance.screen.itemCounts[RoleData.instance.screen.cursor] + 1) % 10;
						RoleData.instance.screen.priceTotal = 0;
						for (int i = 0; i < ItemTable.shopItems.length; i++) {
							short[] itemData = ItemTable.getStats(ItemTable.shopItems[i]);
							RoleData.instance.screen.priceTotal += itemData[10] * RoleData.instance.screen.itemCounts[i];
						}
						return;
					}
					break;
				}
				// Confirming with a total of 0 does nothing. Too little money shows a dialog, or
				// closes one that is open. Otherwise the first press asks for confirmation and the
				// second, with dialog cursor 0, pays and saves.
				if (GameCanvas.isKeyPressed(4259840)) {
					GameCanvas.clearKeys();
					if (RoleData.instance.screen.priceTotal == 0) {
						return;
					}
					if (RoleData.instance.screen.priceTotal > SaveData.funds) {
						if (RoleData.instance.screen.inDialog) {
							RoleData.instance.screen.clearDialog();
							return;
						}
						RoleData.instance.screen.showDialog((byte) 2, "银两不够！", GameText.buyCancel);
						return;
					}
					if (RoleData.instance.screen.inDialog) {
						if (RoleData.instance.screen.dialogCursor == 0) {
							// 成功购买
							SaveData.funds -= RoleData.instance.screen.priceTotal;
							RoleData.instance.screen.saveCategory((byte) 3);
						}
						RoleData.instance.screen.clearDialog();
						RoleData.instance.screen.priceTotal = 0;
						return;
					}
					RoleData.instance.screen.showDialog((byte) 1, "您确认购买所选物品吗？", GameText.buyCancel);
				}
				break;
			case 5: // 命令选择
				// An open dialog swallows all input except the key that closes it.
				if (RoleData.instance.screen.inDialog) {
					if (GameCanvas.isKeyPressed(65536)) {
						GameCanvas.clearKeys();
						RoleData.instance.screen.clearDialog();
					}
					return;
				}
				if (GameCanvas.isKeyPressed(16384)) {
					GameCanvas.clearKeys();
					// The menu has five entries and wraps at both ends.
					cursor_normal = (cursor_normal - 1 + 5) % 5;
					return;
				}
				if (GameCanvas.isKeyPressed(32768)) {
					GameCanvas.clearKeys();
					cursor_normal = (cursor_normal + 1) % 5;
					return;
				}
				if (GameCanvas.isKeyPressed(65536)) {
					GameCanvas.clearKeys();
					cursor_input = 0;
					// -------------jump
					while (enemies[cursor_input].dead) {
						cursor_input = (cursor_input + 1) % enemiesNum;
					}
					switch (cursor_normal) {
					case 0:
						// hasSkill and hasItem are refreshed when their menus open, so the lists
						// and confirm handlers know whether anything exists.
						players[heroTurnIndex].hasSkill = SaveData.roleSkill[players[heroTurnIndex].roleId].size() > 0;
						setState((byte) 0);
						break;
					case 1:
						cursor_input = 0;
						while (enemies[cursor_input].dead) {
							cursor_input = (cursor_input + 1) % enemiesNum;
						}
						setState((byte) 1);
						break;
					case 2:
						// 终极技能
						if (SaveData.roleLevels[roleIds[heroTurnIndex]] > 0) {
							players[heroTurnIndex].setState(3);
							players[heroTurnIndex].phase = 3;
							break;
						}
						RoleData.instance.screen.showDialog((byte) 2, "没有终极技能可用，请使用圣兽丸！", GameText.buyCancel);
						break;
					case 3:
						// ---------判断是否有物品
						players[heroTurnIndex].hasItem = SaveData.entries.size() > 0;
						setState((byte) 3);
						break;
					case 4:
						// 商店
						setState((byte) 4);
						RoleData.instance.screen.applyItemCounts2((byte) 3);
						RoleData.instance.screen.resetScroll(5);
						break;
					}
					return;
				}
				break;
			case 6:
				// ------------------使用技能
				if (RoleData.instance.screen.inDialog) {
					if (GameCanvas.isKeyPressed(65536)) {
						GameCanvas.clearKeys();
						RoleData.instance.screen.clearDialog();
					}
					return;
				}
				if (GameCanvas.isKeyPressed(4259840)) {
					GameCanvas.clearKeys();
					int skillIndex = getSkillId();
					// The MP cost is column 4. Map 3 waives both this check and the deduction in
					// update.
					if (players[heroTurnIndex].mpNum < ItemTable.skillProperties[skillIndex][4] && mapIndex != 3) {
						RoleData.instance.screen.showDialog((byte) 2,
								"魔法值不够！使用该技能需要魔法值" + ItemTable.skillProperties[skillIndex][4], null);
						return;
					}
					players[heroTurnIndex].setState(3);
					players[heroTurnIndex].phase = 3;
					return;
				}
				if (GameCanvas.isKeyPressed(8388608)) {
					GameCanvas.clearKeys();
					setState((byte) 0);
					return;
				}
				// -------------选择目标
				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.clearKeys();
					// The cursor moves only for single-target skills (tens digit 0), over the
					// party or the enemies depending on the units digit.
					if (getSkillType() / 10 == 0) {
						if (getSkillType() % 10 == 1) {
							cursor_input = (cursor_input - 1 + players.length) % players.length;
							// jump dead
							while (players[cursor_input].isDead) {
								cursor_input = (cursor_input - 1 + players.length) % players.length;
							}
							break;
						}
						cursor_input = (cursor_input - 1 + enemies.length) % enemies.length;
						// jump dead
						while (enemies[cursor_input].dead) {
							cursor_input = (cursor_input - 1 + enemies.length) % enemies.length;
						}
					}
					break;
				}
				if (GameCanvas.isKeyPressed(8192)) {
					GameCanvas.clearKeys();
					if (getSkillType() / 10 == 0) {
						if (getSkillType() % 10 == 1) {
							cursor_input = (cursor_input + 1) % players.length;
							// jump dead
							while (players[cursor_input].isDead) {
								cursor_input = (cursor_input + 1) % players.length;
							}
							break;
						}
						cursor_input = (cursor_input + 1) % enemies.length;
						// jump dead
						while (enemies[cursor_input].dead) {
							cursor_input = (cursor_input + 1) % enemies.length;
						}
					}
				}
				break;
			// ----------使用道具，选择角色
			case 9:
				if (GameCanvas.isKeyPressed(4259840)) {
					GameCanvas.clearKeys();
					players[heroTurnIndex].gauge = 0;
					// For a single own-side item, the chosen slot becomes heroTurnIndex, so useip
					// applies the item to that slot.
					if (getItemData() == 1) {
						heroTurnIndex = cursor_input;
					}
					useip();
					// 如果数量已经为0，则删除
					byte[] ip = (byte[]) SaveData.entries.elementAt(skillCursor);
					// The count decrements in place and the entry is removed at 0. The local ip
					// reference is still used for the effect id afterwards.
					ip[1]--;
					if (ip[1] <= 0)
						SaveData.entries.removeElementAt(skillCursor);
					startEffect(ItemTable.stats[ip[0]][3], -1, false, true);
					cursor_normal = 1;
					return;
				}
				if (GameCanvas.isKeyPressed(8388608)) {
					GameCanvas.clearKeys();
					setState((byte) 3);
					return;
				}
				if (GameCanvas.isKeyPressed(4096)) {
					GameCanvas.clearKeys();
					if (getItemData() == 1) {
						cursor_input = (cursor_input - 1 + players.length) % players.length;
						// Dead slots are skipped unless the item kind is 1, the revive case in
						// useip.
						while (players[cursor_input].isDead && getItemKind() != 1) {
							cursor_input = (cursor_input - 1 + players.length) % players.length;
						}
					}
					break;
				}
				if (GameCanvas.isKeyPressed(8192)) {
					GameCanvas.clearKeys();
					if (getItemData() == 1) {
						cursor_input = (cursor_input + 1) % players.length;
						while (players[cursor_input].isDead && getItemKind() != 1) {
							cursor_input = (cursor_input + 1) % players.length;
						}
					}
				}
				break;
			default:
				break;
			}
			return;
		}
		// With no turn open and a living party, gauges tick: heroes first, then enemies.
		if (!canSwing && !isDeath()) {
			hero();
			fCount();
		}
		// Keys are cleared every frame, so a press never carries over into the next frame.
		GameCanvas.clearKeys();
	}

	/**
	 * Clears keys even when the state is unchanged, so the press that caused the change cannot
	 * also act in the new menu. It also hides any damage numbers.
	 */
	public final void setState(byte state) {
		GameCanvas.clearKeys();
		if (state == this.state)
			return;
		this.state = state;
		if (state == 5) {
			skillCursor = 0;
		}
		TextRenderer.playCursorSound();
		showHp = false;
	}

	/**
	 * Shifts the target hero 15 px right of its start position. moveTargetBack returns it. Y is
	 * kept in both.
	 */
	public final void moveTargetForward() {
		players[targetIndex].setPosition(players[targetIndex].startX + 15, players[targetIndex].posY);
	}

	public final void moveTargetBack() {
		players[targetIndex].setPosition(players[targetIndex].startX, players[targetIndex].posY);
	}

	// ------人物状态栏
	private void drawStat(Graphics g) {
		// --------------8间距
		int frameW = IhdHero[0].getWidth();
		int frameH = IhdHero[0].getHeight();
		int left = (GameCanvas.canvasWidth - frameW * 3 - 8 * 2) / 2;
		int top = GameCanvas.canvasHeight - 78 + 10;
		for (int i = 0; i < heroNum; i++) {
			// -------画头
			g.setClip(0, 0, GW, GH);
			g.drawImage(IhdHero[i], left, top, 0);
			// gauge counts to 150; the black overlay is clipped to cover only the unfilled part,
			// so portrait reveals left to right as the gauge fills.
			int leftWidth = players[i].gauge * Ihdd.getWidth() / 150;
			g.setClip(left + leftWidth, top, Ihdd.getWidth() - leftWidth, Ihdd.getHeight());
			g.drawImage(Ihdd, left, top, 0);
			g.setClip(0, 0, GW, GH);
			// --------hp
			int by = top + IhdHero[i].getHeight() + 4;
			// Anchors 10 and 6 are RIGHT|VCENTER and LEFT|VCENTER: the icon ends just left of the
			// bar, and both are centered on by.
			g.drawImage(Ihps, left - 1, by, 10);
			g.drawImage(ed, left, by, 6);
			int MAXhp = calculateHp(roleIds[i], SaveData.roleAttributes[roleIds[i]][1]);
			// The bar is clipped in proportion to current over max. For example, 50 of 200 HP on
			// an 80 px bar shows 20 px.
			g.setClip(left, 0, players[i].hpNum * Ihs.getWidth() / MAXhp, GH);
			g.drawImage(Ihs, left, by, 6);
			g.setClip(0, 0, GW, GH);
			RoleData.instance.screen.drawNumberString(g, "" + players[i].hpNum + "/" + MAXhp, left + Ihs.getWidth() / 2,
					by + Ihs.getHeight() / 2 + 5, 1);
			// ----------mp
			int MaxMp = calculateMp(roleIds[i], SaveData.roleAttributes[roleIds[i]][1]);
			by += 10 + Ihs.getHeight();
			g.drawImage(Ihss, left - 1, by, 10);
			g.drawImage(ed, left, by, 6);
			g.setClip(left, 0, players[i].mpNum * Hlimage.getWidth() / MaxMp, GH);
			g.drawImage(Hlimage, left, by, 6);
			g.setClip(0, 0, GW, GH);
			RoleData.instance.screen.drawNumberString(g, "" + players[i].mpNum + "/" + MaxMp, left + Ihs.getWidth() / 2,
					by + Ihs.getHeight() / 2 + 5, 1);
			left += frameW + 8;
		}
		g.setClip(0, 0, GW, GH);
	}

	// ------个位为0作用于敌方、1作用于我方；十位为1时作用于全体
	public final int getSkillType() {
		// The skill list holds Byte objects, so the id is recovered by parsing toString().
		int skillIndex = Integer
				.parseInt(SaveData.roleSkill[players[heroTurnIndex].roleId].elementAt(skillCursor).toString());
		return ItemTable.skillProperties[skillIndex][2];
	}

	public final int getSkillId() {
		int skillIndex = Integer
				.parseInt(SaveData.roleSkill[players[heroTurnIndex].roleId].elementAt(skillCursor).toString());
		return skillIndex;
	}

	/**
	 * Reads column 2, the target code, of the skill linked by the item's column 3. It caches the
	 * code in itemTarget for paint.
	 */
	private int getItemData() {
		byte[] ip = (byte[]) SaveData.entries.elementAt(skillCursor);
		int id_index = ItemTable.stats[ip[0]][3];
		System.out.println("sid========" + id_index);
		int data = ItemTable.skillProperties[id_index][2];
		System.out.println("data=====" + data);
		itemTarget = data;
		return data;
	}

	/**
	 * Returns column 1 of the item's stats, the same kind code that useip switches on.
	 */
	private int getItemKind() {
		byte[] ip = (byte[]) SaveData.entries.elementAt(skillCursor);
		itemKind = ItemTable.stats[ip[0]][1];
		return itemKind;
	}

	// ------技能或道具列表
	private void drawSkill(Graphics g, Vector v, int flag) {
		int h = f.getHeight();
		int x = GW - 120 >> 1;
		int y = GH - 78 + (78 - h * pageSize - 10) / 2;
		g.setFont(f);
		int size = v.size();
		if (skillCursor > scSY) {
			if (skillCursor == size - 1) {
				scSY = size - 1;
				scSX = size - pageSize;
			} else {
				scSY++;
				scSX++;
			}
		} else if (skillCursor < scSX) {
			if (skillCursor == 0) {
				scSX = 0;
				scSY = pageSize - 1;
			} else {
				scSX--;
				scSY--;
			}
		}
		// ---------------------箭头
		if (scSX > 0) {
			draway(g, 4, 0xfef6ae, 1, GW >> 1, y - 4);
		}
		for (int i = 0; i < pageSize; i++) {
			int index = scSX + i;
			if (index < v.size()) {
				if (index == skillCursor) {
					g.setColor(0x117365);
					g.fillRect(x, y, 120, h);
				}
				String mort = null;
				if (flag == 0) {
					byte id = Byte.parseByte(v.elementAt(index).toString());
					mort = ItemTable.skillWord[id];
				} else {
					byte[] ip = (byte[]) v.elementAt(index);
					mort = ItemTable.itemNames[ip[0]];
					// In the item list, the selected entry also shows its count tag above the
					// panel.
					if (index == skillCursor) {
						RoleData.instance.screen.drawPriceTag(g, GW >> 1, GH - 78 - 18, ip[1]);
					}
				}
				g.setColor(index == skillCursor ? 0xffffff : 0x5d0005);
				g.drawString(mort, x + (120 - f.stringWidth(mort)) / 2, y + 2, 0);
			}
			y += h + 10;
		}
		if (scSY < size - 1) {
			draway(g, 4, 0xfef6ae, 2, GW >> 1, y - 6);
		}
	}

	// -------xy为中心点
	private static void draway(Graphics g, int deta, int color, int flag, int x, int y) {
		g.setColor(color);
		switch (flag) {
		case 1:
			for (int i = 1; i <= deta; i++) {
				g.drawLine(x - (deta - i), y - i, x + (deta - i), y - i);
			}
			break;
		case 2:
			for (int i = 1; i <= deta; i++) {
				g.drawLine(x - (deta - i), y + i, x + (deta - i), y + i);
			}
			break;
		case 3:
			for (int i = 1; i <= deta; i++) {
				g.drawLine(x - i, y - (deta - i), x - i, y + (deta - i));
			}
			break;
		case 4:
			for (int i = 1; i <= deta; i++) {
				g.drawLine(x + i, y - (deta - i), x + i, y + (deta - i));
			}
			break;
		}
	}

	// ------重置伤害数字的逐位显示
	private void resetHpAnim() {
		shownDigits = 0;
		digitTime = System.currentTimeMillis();
	}

	// ------0为怪物打英雄，否则英雄打怪物
	public final void computeDamage(int type) {
		System.out.println(HP_Value + "iddddddddddddddddd" + targetIndex);
		System.out.println("fangyu" + SaveData.roleAttributes[roleIds[targetIndex]][6]);
		if (type == 0) {
			HP_Value = enemies[goEnemy].attack * (300 - SaveData.roleAttributes[roleIds[targetIndex]][6]) / 300;
			return;
		}
		HP_Value = SaveData.roleAttributes[roleIds[heroTurnIndex]][5] * (200 - enemies[goEnemy].defense) / 200;
	}

	/**
	 * Subtracts HP_Value from the target. A hero at 0 or less is clamped to 0 and put into death
	 * state 4, phase 5. Enemy HP only goes down here; enemy death is not decided in this method.
	 */
	public final void applyDamage(int type) {
		if (type == 0) {
			players[targetIndex].hpNum -= HP_Value;
			System.out.println("HP_Value==========" + HP_Value);
			if (players[targetIndex].hpNum <= 0) {
				players[targetIndex].hpNum = 0;
				players[targetIndex].setState(4);
				players[targetIndex].phase = 5;// 死亡
				return;
			}
		} else {
			enemies[goEnemy].hp -= HP_Value;
		}
	}

	// 画血，数字逐位弹出
	private void drawHp(Graphics g, String num, int dir, int cx, int cy) {
		// The strip is sliced into 12 equal frames. Frames 0–9 are digits, and dir picks frame 11
		// (dir 0) or frame 10 as the leading glyph.
		if (numberImage == null && numberFrames == null) {
			numberImage = ImageCache.get("number");
			numberW = numberImage.getWidth() / 12;
			numberH = numberImage.getHeight();
			numberFrames = new Image[12];
			for (int i = 0; i < numberFrames.length; i++) {
				numberFrames[i] = Image.createImage(numberImage, numberW * i, 0, numberW, numberH, 0);
			}
			numberImage = null;
		}
		int left = cx - (num.length() + 1) * numberW / 2;
		g.drawImage(numberFrames[dir == 0 ? 11 : 10], left, cy, 36);
		int start = left + numberW;
		boolean done = shownDigits == num.length();
		// One more digit appears every 100 ms. The modulo-and-snap makes the last step land
		// exactly on the length: for "135" the counts go 1, 2, then 3.
		if (System.currentTimeMillis() - digitTime > 100L && !done) {
			shownDigits = (shownDigits + 1) % num.length();
			if (shownDigits == 0) {
				shownDigits = num.length();
			}
			digitTime = System.currentTimeMillis();
		}
		for (int i = 0; i < shownDigits; i++) {
			System.out.println("" + num.charAt(i));
			int digit = Integer.parseInt("" + num.charAt(i));
			// For its first 50 ms the newest digit is drawn off the baseline by (i + 1) * 4 px,
			// alternating up and down: -4, +8, -12.
			if (!done && i == shownDigits - 1) {
				if (System.currentTimeMillis() - digitTime < 50L) {
					g.drawImage(numberFrames[digit], start + i * numberW, cy - ((i % 2 == 0 ? 1 : -1) * (i + 1) << 2), 36);
				} else {
					g.drawImage(numberFrames[digit], start + i * numberW, cy, 36);
				}
			} else {
				g.drawImage(numberFrames[digit], start + i * numberW, cy, 36);
			}
		}
	}

	/**
	 * Level lv costs lv² + 40·lv; for example, level 2 costs 84. facm uses the same formula
	 * inline.
	 */
	public static int expForLevel(int lv) {
		return lv * lv + lv * 40;
	}

	// ------返回升级后的等级和剩余经验，未升级返回null
	private static int[] facm(int lv, int exp) {
		int level = lv;
		int rest;
		for (rest = exp; rest > (level + 1) * (level + 1) + (level + 1) * 40; rest -= (level + 1) * (level + 1)
				+ (level + 1) * 40, level++) {
		}
		if (level == lv) {
			return null;
		}
		return new int[] { level, rest };
	}

	/**
	 * Attack is lv·(8·(lv − 1) + 100) / 100 plus a per-role base plus column 6 of each equipped
	 * item; slots holding -1 are empty. For example, role 0 at level 5 gives 6 + 40 = 46.
	 */
	public static int calculateAttack(int id, int lv) {
		int base = 0;
		switch (id) {
		case 0:
			base = 40;
			break;
		case 1:
			base = 18;
			break;
		case 2:
			base = 35;
			break;
		case 3:
			base = 21;
			break;
		}
		int total = lv * ((lv - 1 << 3) + 100) / 100 + base;
		for (int i = 0; i < SaveData.roleSlots[id].length; i++) {
			byte equip;
			if ((equip = SaveData.roleSlots[id][i]) != -1) {
				total += ItemTable.stats[equip][6];
			}
		}
		return total;
	}

	/**
	 * HP is lv·(lv + 10) plus the base plus column 4 of the equipment. For example, role 1 at
	 * level 5 gives 75 + 30 = 105.
	 */
	public static int calculateHp(int id, int lv) {
		int base = 0;
		switch (id) {
		case 0:
			base = 50;
			break;
		case 1:
			base = 30;
			break;
		case 2:
			base = 40;
			break;
		case 3:
			base = 50;
			break;
		}
		int total = lv * (lv + 10) + base;
		for (int i = 0; i < SaveData.roleSlots[id].length; i++) {
			byte equip;
			if ((equip = SaveData.roleSlots[id][i]) != -1) {
				total += ItemTable.stats[equip][4];
			}
		}
		return total;
	}

	/**
	 * MP is 3·lv·(lv + 20) / 10 plus the base plus equipment column 5. For example, role 2 at
	 * level 5 gives 37 + 35 = 72.
	 */
	public static int calculateMp(int id, int lv) {
		int base = 0;
		switch (id) {
		case 0:
			base = 25;
			break;
		case 1:
			base = 20;
			break;
		case 2:
			base = 35;
			break;
		case 3:
			base = 23;
			break;
		}
		int total = lv * 3 * (lv + 20) / 10 + base;
		for (int i = 0; i < SaveData.roleSlots[id].length; i++) {
			byte equip;
			if ((equip = SaveData.roleSlots[id][i]) != -1) {
				total += ItemTable.stats[equip][5];
			}
		}
		return total;
	}

	/**
	 * Defense is the level plus the base plus equipment column 7. For example, role 3 at level 5
	 * gives 18. Roles outside 0–3 get base 0 in all four formulas.
	 */
	public static int calculateDefense(int id, int lv) {
		int base = 0;
		switch (id) {
		case 0:
			base = 20;
			break;
		case 1:
			base = 15;
			break;
		case 2:
			base = 30;
			break;
		case 3:
			base = 13;
			break;
		}
		int total = lv + base;
		for (int i = 0; i < SaveData.roleSlots[id].length; i++) {
			byte equip;
			if ((equip = SaveData.roleSlots[id][i]) != -1) {
				total += ItemTable.stats[equip][7];
			}
		}
		return total;
	}
}
