package unnamed;

public final class Hero {
	BattleScreen battleSystem = null;
	public int ox = 0;
    public int direct = 0;
	int roleId = 0;
	int hpNum = 0;
	int mpNum = 0;
	public boolean isDead = false;
	public int bestSkill = 0;
    int index = 0;
    int HpX = 0;
    int HpY = 0;
    int attW = 0;
    int attackH = 0;
    int firstX = 0;
    int firstY = 0;
    /** Where the hero stops to strike. */
    int cusorX = 0;
    int cusorY = 0;
	Sprite spr = null;
    public boolean moving = false;
    public boolean hasItem = false;
    /** The turn gauge: the hero acts when it reaches 150. */
    int toWard = 0;
    int pauseTicks = 0;
    boolean canSwing = false;

    public Hero(BattleScreen battleSystem, int roleId, int x, int y) {
        int[] frameOrder = new int[]{0, 1, 2, 3, 4};
        int[] actionOrder = new int[]{11, 10, 1, 0, 11};
        this.moving = false;
        this.hasItem = false;
        this.toWard = 0;
        this.pauseTicks = 0;
        this.canSwing = false;
        this.battleSystem = battleSystem;
        this.roleId = roleId;
        this.HpX = x;
        this.firstX = x;
        this.HpY = y;
        this.firstY = y;
        int type = roleId;
        Hero self = this;
        if (this.spr == null) {
            // Sprite files are chosen by hero index, so index 2 loads "zhujue2.bin" and
            // "zhujue2.png"; a missing file for an index fails here.
            self.spr = new Sprite(new StringBuffer().append("zhujue").append(type).append(".bin").toString(), new StringBuffer().append("zhujue").append(type).append(".png").toString());
            this.spr.setActive(true);
            self.attW = this.spr.getFrameWidth(0);
            self.attackH = this.spr.getFrameHeight(0);
        }

        // roleAttributes must have a row for every roleId; columns 2 and 3 hold HP and MP.
        self.hpNum = SaveData.roleAttributes[type][2];
        self.mpNum = SaveData.roleAttributes[type][3];
        // Only indices 0 to 3 get an ultimate skill (50 to 53); any other index keeps bestSkill at 0.
        switch(type) {
            case 0:
                this.bestSkill = 50;
                return;
            case 1:
                this.bestSkill = 51;
                return;
            case 2:
                this.bestSkill = 52;
                return;
            case 3:
                this.bestSkill = 53;
                return;
            default:
                return;
        }
    }

    /**
     * Called every tick while an action plays; the phase change and follow-up run only once the
     * animation has finished.
     */
    public final void changeto(int action, int direct) {
        this.spr.playAction(action);
        if(this.spr.finished) {
            this.spr.reset();
            this.direct = direct;
            switch(direct) {
                // Phase 0 ends the hero's turn: damage is applied, every battle flag is cleared,
                // and the battle moves to mode 5.
                case 0:
                    this.battleSystem.applyDamage(1);
                    this.canSwing = false;
                    this.battleSystem.showHp = false;
                    this.battleSystem.isPlayAni = false;
                    this.battleSystem.canSwing = false;
                    this.setOx(0);
                    this.battleSystem.setState((byte)5);
                    return;
                default:
            }
        }
    }

    public final void moveTo(int x, int y) {
        this.HpX = x;
        this.HpY = y;
    }

    /**
     * Only state 4 marks the hero dead; every other state clears the flag.
     */
    public final void setOx(int ox) {
        this.ox = ox;
        if(ox == 4) {
            this.isDead = true;
        } else {
            this.isDead = false;
        }
    }
}
