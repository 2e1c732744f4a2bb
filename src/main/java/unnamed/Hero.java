/*
 * A player character in battle: the constructor loads a sprite sheet named by roleId, takes HP and
 * MP from the saved role attributes, and picks an ultimate skill id. updateAction is meant to be
 * called each frame; it plays an action and, when the animation ends, records the given phase, and
 * phase 0 ends the hero's turn by applying damage and putting the battle back into state 5.
 * setState keeps isDead in step with state 4.
 */
package unnamed;

public final class Hero {
	BattleScreen battleSystem = null;
	public int state = 0;
    public int phase = 0;
	int roleId = 0;
	int hpNum = 0;
	int mpNum = 0;
	public boolean isDead = false;
	public int bestSkill = 0;
    int index = 0;
    int posX = 0;
    int posY = 0;
    int frameWidth = 0;
    int frameHeight = 0;
    int startX = 0;
    int startY = 0;
    /** Where the hero stops to strike. */
    int strikeX = 0;
    int strikeY = 0;
	Sprite sprite = null;
    public boolean hasSkill = false;
    public boolean hasItem = false;
    /** The turn gauge: the hero acts when it reaches 150. */
    int gauge = 0;
    int pauseTicks = 0;
    /**
     * Cleared in updateAction when phase 0 ends the attack.
     */
    boolean struck = false;

    /**
     * posX and posY start at the given point, and startX and startY keep it.
     */
    public Hero(BattleScreen battleSystem, int roleId, int x, int y) {
        this.hasSkill = false;
        this.hasItem = false;
        this.gauge = 0;
        this.pauseTicks = 0;
        this.struck = false;
        this.battleSystem = battleSystem;
        this.roleId = roleId;
        this.posX = x;
        this.startX = x;
        this.posY = y;
        this.startY = y;
        if (this.sprite == null) {
            this.sprite = new Sprite(new StringBuffer().append("zhujue").append(roleId).append(".bin").toString(), new StringBuffer().append("zhujue").append(roleId).append(".png").toString());
            this.sprite.setActive(true);
            this.frameWidth = this.sprite.getFrameWidth(0);
            this.frameHeight = this.sprite.getFrameHeight(0);
        }

        // roleAttributes must have a row for every roleId; columns 2 and 3 hold HP and MP.
        this.hpNum = SaveData.roleAttributes[roleId][2];
        this.mpNum = SaveData.roleAttributes[roleId][3];
        // Only indices 0 to 3 get an ultimate skill (50 to 53); any other index keeps bestSkill at 0.
        switch(roleId) {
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
     * Calls playAction before checking finished, so the action is started or advanced on every
     * call; a non-zero phase is only stored.
     */
    public final void updateAction(int action, int phase) {
        this.sprite.playAction(action);
        if(this.sprite.finished) {
            this.sprite.reset();
            this.phase = phase;
            switch(phase) {
                case 0:
                    // Enemy calls applyDamage(0) at the matching point of its own attack.
                    this.battleSystem.applyDamage(1);
                    this.struck = false;
                    this.battleSystem.showHp = false;
                    this.battleSystem.isPlayAni = false;
                    this.battleSystem.canSwing = false;
                    // setState(0) also clears isDead.
                    this.setState(0);
                    this.battleSystem.setState((byte)5);
                    return;
                default:
            }
        }
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Only state 4 marks the hero dead; every other state clears the flag.
     */
    public final void setState(int state) {
        this.state = state;
        if(state == 4) {
            this.isDead = true;
        } else {
            this.isDead = false;
        }
    }
}
