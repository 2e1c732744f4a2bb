/*
 * Holds fixed Chinese label arrays for menus, dialogs and shop prompts as public static constants
 * that other classes index into directly. The static block builds further label arrays only as
 * local variables, which are dropped once class initialization ends.
 */
package unnamed;

public final class GameText {
    public static final String[] yesNo = {"是", "否"};
    /**
     * Same contents as yesNo.
     */
    public static final String[] yesNoAlt = {"是", "否"};
    public static final String[] archiveCancel = {"取消", "存档"};
    public static final String[] readCancel = {"取消", "读档"};
    public static final String[] confirmCancel = {"取消", "确定"};
    /**
     * Buy and sell put the action at index 0, while the archive, read and confirm arrays put
     * cancel at index 0; callers must index to match.
     */
    public static final String[] buyCancel = {"购买", "取消"};
    public static final String[] sellCancel = {"出售", "取消"};
    public static final String[] equipOptions = {"更换装备", "卸下装备"};
    public static final String[] onOff = {"开启", "关闭"};
    public static final String[] itemCategories = {"防具", "武器", "药品", "离开"};
    public static final String[] shopActions = {"购买", "出售", "离开"};
    public static final String[] musicQuit = {"音乐", "退出游戏"};
    /**
     * Same contents as the local storageMenu built in the static block.
     */
    public static final String[] saveMenu = {"存档", "读档", "设置"};
    public static final String[] battleMenu = {"技能", "普通攻击", "终极技能，目标敌方多人，剩余", "药品", "商店"};
    public static final String[] promoLinks = {"更多精彩游戏", "尽在游戏频道", "wap.gamechannel.example"};
    private static String blankText = "";

    static {
        // Text tables that are built here but never stored
        String[] mainMenu = {"游戏开始", "读取进度", "声音设置", "游戏帮助", "游戏关于", "游戏退出", "更多游戏", "3G门户"};
        String[] shopItems = {"购买银两", "购买经验", "双倍经验", "双倍银两", "圣兽丸", "终极神装"};
        String[] quitMenu = {"退出游戏"};
        String[] smsTexts = {
            "发送短信1条，兑换10000银两，资费2元。",
            "发送短信1条，兑换10000经验，资费2元。",
            "发送短信1条，开启打怪双倍经验功能，资费2元。",
            "发送短信1条，开启打怪双倍银两功能，资费2元。",
            "发送短信1条，兑换15颗圣兽丸，资费2元。",
            "发送短信1条，领取"
        };
        String[] attributeNames = {"体魄", "内力", "修炼", "攻击"};
        String[] rankLabels = {"人物", "等级", "银两"};
        String[] equipSlots = {"武器", "护腕", "衣服", "靴子", "佩饰"};
        String[] itemKinds = {"药品", "装备", "其他"};
        String[] storageMenu = {"存档", "读档", "设置"};
    }
}
