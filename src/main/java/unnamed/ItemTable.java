package unnamed;

/**
 * The game's data tables: roles, items, skills, skill effects, enemies and enemy groups. The
 * descriptions are built from the rows they describe.
 */
public final class ItemTable {
	/**
	 * The index is the role id, shared with baseAttributes rows and the npc<n> sprite files.
	 */
	public static final String[] roleNames = {"加拉图", "铁牛", "灵儿", "影月"};

	/**
	 * Level, HP, MP, attack and defence at the start, one row per role (SaveData.resetData).
	 */
	private static final byte[][] baseAttributes = {
		{1, 61, 31, 41, 21}, {1, 41, 26, 19, 16}, {1, 51, 41, 36, 31}, {1, 61, 29, 22, 14}
	};

	/**
	 * itemNames and stats must keep the same length and order: the index is the item id.
	 */
	public static final String[] itemNames = {
		"金创药", "大还丹", "清心散", "玉露丸", "回魂丹", "圣兽丸", "万灵散", "九转丹",
		"狼牙刀", "苍狼刃", "铁棍", "玉笛", "短剑",
		"皮护腕", "布衣", "草鞋", "狼牙坠", "锁子甲", "铁护腕"
	};

	/**
	 * One row per item: 0 level needed, 1 role (equipment) or kind (medicine: 1 revives, 2 gives
	 * one more ultimate, 4 serves the whole party), 2 slot (% 10: 0 weapon, 1 bracer, 2 armour, 3
	 * boots, 4 accessory), 3 skill granted or -1 (equipment) or effect skill (medicine), 4 HP, 5 MP,
	 * 6 attack, 7 defence, 10 price. Medicine restores columns 4 and 5 as a percentage.
	 */
	public static final short[][] stats = {
		{0, 0, 0, 4, 30, 0, 0, 0, 0, 0, 50},
		{0, 0, 0, 4, 60, 0, 0, 0, 0, 0, 150},
		{0, 0, 0, 4, 0, 30, 0, 0, 0, 0, 60},
		{0, 0, 0, 4, 0, 60, 0, 0, 0, 0, 180},
		{0, 1, 0, 4, 20, 0, 0, 0, 0, 0, 300},
		{0, 2, 0, 4, 0, 0, 0, 0, 0, 0, 500},
		{0, 4, 0, 9, 30, 30, 0, 0, 0, 0, 400},
		{0, 0, 0, 4, 100, 100, 0, 0, 0, 0, 800},
		{1, 0, 0, -1, 0, 0, 10, 0, 0, 0, 200},
		{10, 0, 0, 14, 0, 0, 25, 0, 0, 0, 800},
		{1, 1, 0, -1, 0, 0, 8, 0, 0, 0, 180},
		{1, 2, 0, -1, 0, 0, 9, 0, 0, 0, 190},
		{1, 3, 0, -1, 0, 0, 10, 0, 0, 0, 200},
		{1, 0, 1, -1, 0, 0, 0, 3, 0, 0, 100},
		{1, 0, 2, -1, 20, 0, 0, 5, 0, 0, 150},
		{1, 0, 3, -1, 0, 0, 0, 2, 0, 0, 80},
		{5, 0, 4, -1, 0, 20, 0, 0, 0, 0, 300},
		{20, 0, 2, -1, 80, 0, 0, 15, 0, 0, 1200},
		{1, 1, 1, -1, 0, 0, 0, 3, 0, 0, 100}
	};

	/**
	 * Filled by the static block below.
	 */
	public static final String[] itemInfo = new String[stats.length];

	/** Shop list 0, the armour category: what sits in bag columns 1 to 4. */
	public static final short[] weaponIds = {13, 14, 15, 16, 17, 18};
	/** Shop list 1, the weapon category: bag column 0. */
	public static final short[] armorIds = {8, 9, 10, 11, 12};
	/** Shop list 2: medicine. */
	public static final short[] consumableIds = {0, 1, 2, 3, 4, 6, 7};
	/** Shop list 3: the shop inside a battle. */
	public static final short[] shopItems = {0, 2, 4, 5};

	/**
	 * Its length sets the length of skillProperties and skillInfo. The first 50 skills take rows
	 * from the table in the static block, and the rest become ultimates.
	 */
	public static final String[] skillWord = {
		"狼爪", "裂爪", "狼牙斩", "血狼斩", "疗伤术", "狼嚎", "群狼啸", "月下狼嚎", "天狼啸", "回春术",
		"噬魂", "噬魂斩", "狂化", "兽血狂化", "狼啸天", "棍击", "横扫", "破山棍", "镇岳棍", "守护",
		"祈福", "甘霖", "天泽", "万物复苏", "坚守", "风刃", "旋风", "龙卷", "风暴", "轻身",
		"清心", "凝神", "灵泉", "天泉", "御风", "刺击", "连刺", "影刺", "绝影", "疾步",
		"飞镖", "暗雨", "千羽", "万刃", "隐身", "迷踪", "包扎", "急救", "妙手", "回气",
		"天狼灭世", "镇岳崩天", "风神之怒", "万影归宗"
	};

	/**
	 * One row per skill: 0 effect (a row of SKFB_DaJu), 2 target (units 0 the enemy, 1 the party;
	 * tens 1 all of them), 4 MP cost, 5 value: negative hurts by that much, positive heals that
	 * percentage, -1000 hurts by five times the attack.
	 */
	public static final short[][] skillProperties = new short[skillWord.length][];

	public static final String[] skillInfo = new String[skillWord.length];

	/**
	 * Skill effects: jineng actions, placement (0 anywhere, 1 and 3 the target side, 2 anywhere, 4
	 * the target, 5 the caster, 6 the target side's fighters, 7 the caster's side), how many, and 1
	 * to wait for the action's end.
	 */
	public static final byte[][][] SKFB_DaJu = {
		{{0}, {4}, {1}, {1}},
		{{1}, {6}, {1}, {1}},
		{{2}, {5}, {1}, {1}},
		{{2}, {7}, {1}, {1}},
		{{3, 1}, {1, 6}, {6, 1}, {0, 1}}
	};

	public static final String[] s_Monster = {"野狼", "山猪", "毒蛇", "麒麟卫"};

	/**
	 * One row per enemy: 0 level, 1 HP, 2 attack, 3 defence, 5 money, 6 experience, 7 sheet
	 * (diren<n>).
	 */
	public static final short[][] enemyProperties = {
		{1, 60, 12, 5, 0, 20, 30, 0},
		{2, 90, 16, 8, 0, 30, 45, 1},
		{3, 70, 22, 4, 0, 35, 50, 2},
		{5, 200, 30, 20, 0, 80, 120, 3}
	};

	/** Enemy groups: 0 the opening battle, then the map's monsters. */
	public static final byte[][] enemyGroups = {{3, 3}, {0, 0}, {1, 2}, {2, 0, 1}};

	public static final String[] taskTexts = {"走出天狼山谷：击败山谷中游荡的野兽，提升自己的等级。"};

	static {
		// effect, target, MP cost, value; skills 0 to 49 in rows of five
		short[][] skills = {
			{0, 0, 8, -60}, {0, 0, 12, -90}, {0, 0, 16, -130}, {0, 0, 22, -180}, {2, 1, 10, 10},
			{1, 10, 14, -40}, {1, 10, 20, -70}, {1, 10, 26, -100}, {1, 10, 32, -140}, {3, 11, 10, 10},
			{0, 0, 10, -70}, {0, 0, 15, -110}, {0, 0, 20, -150}, {0, 0, 30, -220}, {1, 10, 24, -90},
			{0, 0, 6, -50}, {0, 0, 10, -80}, {0, 0, 14, -120}, {0, 0, 20, -170}, {2, 1, 8, 15},
			{3, 11, 12, 15}, {3, 11, 18, 25}, {3, 11, 24, 35}, {3, 11, 32, 50}, {2, 1, 8, 15},
			{1, 10, 10, -40}, {1, 10, 16, -70}, {1, 10, 22, -100}, {1, 10, 30, -140}, {2, 1, 8, 15},
			{2, 1, 10, 20}, {2, 1, 14, 30}, {2, 1, 18, 40}, {2, 1, 24, 55}, {1, 10, 20, -60},
			{0, 0, 6, -55}, {0, 0, 10, -85}, {0, 0, 14, -125}, {0, 0, 20, -175}, {2, 1, 8, 15},
			{1, 10, 12, -45}, {1, 10, 18, -75}, {1, 10, 24, -105}, {1, 10, 32, -150}, {2, 1, 8, 15},
			{2, 1, 8, 15}, {2, 1, 8, 20}, {2, 1, 12, 30}, {2, 1, 16, 40}, {2, 1, 8, 15}
		};
		for (int i = 0; i < skillProperties.length; i++) {
			// ultimates 50 to 53 strike every enemy with five times the attack
			short[] row = i < skills.length ? skills[i] : new short[] {4, 10, 0, -1000};
			// Spreads effect, target, cost and value to columns 0, 2, 4 and 5; columns 1 and 3
			// stay 0.
			skillProperties[i] = new short[] {row[0], 0, row[1], 0, row[2], row[3]};
			// Target 0 reads 敌方单体, 10 敌方全体, 1 我方单体, 11 我方全体.
			StringBuffer text = new StringBuffer(row[1] % 10 == 0 ? "敌方" : "我方").append(row[1] / 10 == 1 ? "全体" : "单体");
			if (row[3] == -1000) {
				text.append("受到五倍攻击力的伤害");
			}
			else if (row[3] < 0) {
				// Example: row {0, 0, 8, -60} reads 敌方单体受到60点伤害，消耗魔法值8.
				text.append("受到").append(-row[3]).append("点伤害");
			}
			else {
				text.append("恢复").append(row[3]).append("%生命");
			}
			skillInfo[i] = text.append("，消耗魔法值").append(row[2]).toString();
		}
		String[] slots = {"武器", "护腕", "衣服", "靴子", "佩饰"};
		String[] figures = {"生命", "魔法", "攻击", "防御"};
		for (int i = 0; i < stats.length; i++) {
			short[] row = stats[i];
			// ids 0 to 7 are medicine, the rest equipment
			boolean gear = i > 7;
			StringBuffer text = new StringBuffer();
			if (gear) {
				// For equipment, column 1 indexes roleNames, so it must lie from 0 to 3.
				text.append(roleNames[row[1]]).append("的").append(slots[row[2] % 10]).append("，需要等级").append(row[0]);
				if (row[3] != -1) {
					text.append("，习得").append(skillWord[row[3]]);
				}
			}
			else {
				// Kind 1 reads 复活并恢复, 4 reads 全体恢复, and 2 replaces 恢复 with the ultimate text. Any
				// other kind reads 恢复.
				text.append(row[1] == 1 ? "复活并" : row[1] == 4 ? "全体" : "").append(row[1] == 2 ? "终极技能次数加一" : "恢复");
			}
			for (int f = 0; f < 4; f++) {
				if (row[4 + f] != 0) {
					// Equipment shows flat amounts and medicine shows percentages. Item 0 reads 恢复
					// 生命+30%，价格50.
					text.append(" ").append(figures[f]).append("+").append(row[4 + f]).append(gear ? "" : "%");
				}
			}
			itemInfo[i] = text.append("，价格").append(row[10]).toString();
		}
	}

	public static short[] getStats(int id) {
		return stats[id];
	}

	public static String getDescription(int id) {
		return itemInfo[id];
	}

	public static byte[] getBaseAttributes(int role) {
		// Returns the table's own row, so writing to it changes the starting values.
		return baseAttributes[role];
	}
}
