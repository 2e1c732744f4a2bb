package unnamed;

public final class Hero {
	BattleScreen game = null;
	public int state = 0;
    public int phase = 0;
	int heroIndex = 0;
	int attackStat = 0;
	int defenseStat = 0;
	public boolean stateDone = false;
	public int portraitY = 0;
    int index = 0;
    int posX = 0;
    int posY = 0;
    int frameWidth = 0;
    int frameHeight = 0;
    int startX = 0;
    int startY = 0;
	Sprite sprite = null;
    public boolean moving = false;
    public boolean hit = false;
    int cooldown = 0;
    int pauseTicks = 0;
    boolean active = false;

    public Hero(BattleScreen game, int heroIndex, int x, int y) {
        int[] frameOrder = new int[]{0, 1, 2, 3, 4};
        int[] actionOrder = new int[]{11, 10, 1, 0, 11};
        this.moving = false;
        this.hit = false;
        this.cooldown = 0;
        this.pauseTicks = 0;
        this.active = false;
        this.game = game;
        this.heroIndex = heroIndex;
        this.posX = x;
        this.startX = x;
        this.posY = y;
        this.startY = y;
        int type = heroIndex;
        Hero self = this;
        if (this.sprite == null) {
            // Sprite files are chosen by hero index, so index 2 loads "zhujue2.bin" and
            // "zhujue2.png"; a missing file for an index fails here.
            self.sprite = new Sprite(new StringBuffer().append("zhujue").append(type).append(".bin").toString(), new StringBuffer().append("zhujue").append(type).append(".png").toString());
            this.sprite.setActive(true);
            self.frameWidth = this.sprite.getFrameWidth(0);
            self.frameHeight = this.sprite.getFrameHeight(0);
        }

        // roleAttributes must have a row for every heroIndex; columns 2 and 3 hold attack and
        // defense.
        self.attackStat = SaveData.roleAttributes[type][2];
        self.defenseStat = SaveData.roleAttributes[type][3];
        // Only indices 0 to 3 get a portrait row (50 to 53); any other index keeps portraitY at 0.
        switch(type) {
            case 0:
                this.portraitY = 50;
                return;
            case 1:
                this.portraitY = 51;
                return;
            case 2:
                this.portraitY = 52;
                return;
            case 3:
                this.portraitY = 53;
                return;
            default:
                return;
        }
    }

    /**
     * Called every tick while an action plays; the phase change and follow-up run only once the
     * animation has finished.
     */
    public final void updateAction(int action, int phase) {
        this.sprite.playAction(action);
        if(this.sprite.finished) {
            this.sprite.resetAnimation();
            this.phase = phase;
            switch(phase) {
                // Phase 0 ends the hero's turn: damage is applied, every battle flag is cleared,
                // and the battle moves to mode 5.
                case 0:
                    this.game.applyDamage(1);
                    this.active = false;
                    this.game.showDamage = false;
                    this.game.usingSkill = false;
                    this.game.actionInProgress = false;
                    this.setState(0);
                    this.game.setMode((byte)5);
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
     * Only state 4 marks the state as done; every other state clears the flag.
     */
    public final void setState(int state) {
        this.state = state;
        if(state == 4) {
            this.stateDone = true;
        } else {
            this.stateDone = false;
        }
    }
}
