package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Enemy {
    int ox;
    private int direct;
    private static Sprite hitEffect;
    int typeId;
    boolean dead;
    int EX;
    int EY;
    int EW;
    int attackH;
    int hpNum;
    int attack;
    int defense;
    int firstX;
    private int homeY;
    private int targetX;
    private int targetY;
    int toWard;
    Sprite spr;
    private Sprite deathSprite;
    private BattleScreen battle;
    public static  Sprite[] cache;
    public static boolean skipDamage;

    public Enemy(BattleScreen battle, int typeId, int x, int y) {
        this.ox = 0;
        this.direct = 0;
        this.typeId = 0;
        this.dead = false;
        this.EX = 0;
        this.EY = 0;
        this.EW = 0;
        this.attackH = 0;
        this.hpNum = 0;
        this.attack = 0;
        this.defense = 0;
        this.firstX = 0;
        this.homeY = 0;
        this.targetX = 0;
        this.targetY = 0;
        this.toWard = 0;
        this.spr = null;
        this.deathSprite = null;
        this.battle = null;
        this.battle = battle;
        this.typeId = typeId;
        this.EX = x;
        this.firstX = x;
        this.EY = y;
        this.homeY = y;
        // One shared effect sheet serves all enemies; each enemy gets its own Sprite built from it
        // so animations play independently.
        if(hitEffect == null) {
            hitEffect = new Sprite("xiaoshi.bin", "xiaoshi.png");
            hitEffect.setActive(true);
        }

        int type = typeId;
        Enemy self = this;
        // Column 7 of the stats row picks the sheet; it must be below 32, the size of the cache
        // array.
        short spriteId = ItemTable.enemyProperties[type][7];
        if(cache == null) {
            cache = new Sprite[32];
        }

        // sprite sheets are shared between enemies of the same kind
        if(cache[spriteId] == null) {
            cache[spriteId] = new Sprite(new StringBuffer().append("diren").append(spriteId).append(".bin").toString(), new StringBuffer().append("diren").append(spriteId).append(".png").toString());
            cache[spriteId].setActive(true);
        }

        if(self.spr == null) {
            self.spr = new Sprite(cache[spriteId]);
            self.spr.setActive(true);
            self.EW = self.spr.getFrameWidth(0);
            self.attackH = self.spr.getFrameHeight(0);
        }

        if(self.deathSprite == null) {
            self.deathSprite = new Sprite(hitEffect);
            self.deathSprite.setActive(true);
        }

        // Columns 1 to 3 hold max hp, attack and defense; paint later divides by column 1, so it
        // must be non-zero.
        self.hpNum = ItemTable.enemyProperties[type][1];
        self.attack = ItemTable.enemyProperties[type][2];
        self.defense = ItemTable.enemyProperties[type][3];
    }

    /**
     * Steps by 2 while below 150, so the value stops at 150 when counting from 0.
     */
    public final void expect() {
        if(this.toWard < 150) {
            this.toWard += 2;
        }

    }

    /**
     * Moves to the stored target (set by moveTo) and starts a damage sequence on the battle.
     */
    public final void setTo() {
        this.setHp(this.targetX, this.targetY);
        this.battle.sortByPy(false);
        this.battle.showHp = true;
        this.battle.moveSome();
        this.battle.computeDamage(0);
    }

    public final void update() {
        // State 2 is the enemy's attack. When substate 1's animation ends, damage is applied and
        // the enemy returns home, handing control back through mode 5.
        if(this.ox == 2) {
            switch(this.direct) {
                case 1:
                    if(this.spr.finished) {
                        this.spr.reset();
                        this.battle.applyDamage(0);
                        this.battle.backTo();
                        this.setHp(this.firstX, this.homeY);
                        this.battle.sortByPy(false);
                        this.battle.isPlaying = false;
                        this.battle.canSwing = false;
                        this.direct = 0;
                        this.ox = 0;
                        this.battle.setState((byte)5);
                    }
                    break;
                default:
                    break;
            }
            return;
        }

        // State 1 is taking a hit; value is added to hp, so the battle's damage value is expected
        // to be negative.
        if(this.ox == 1) {
            if(this.spr.finished) {
                this.battle.showHp = false;
                this.spr.reset();
                // skipDamage zeroes hp outright, so the next update counts the enemy as dead.
                if(skipDamage) {
                    this.hpNum = 0;
                } else {
                    this.hpNum += this.battle.value;
                }

                this.ox = 0;
                this.direct = 0;
                return;
            }
        } else if(this.ox != 3 && this.hpNum <= 0) {
            this.battle.addEquip(this.typeId);
            this.ox = 3;
        }
    }

    public final void paint(Graphics graphics) {
        if(this.ox != 3) {
            Sprite.draw(graphics, this.spr, this.EX, this.EY, this.direct);
            int centerX = this.EX;
            int barY = this.EY - this.attackH;
            int barX = centerX;
            // health bar: white background, red part clipped to remaining hp
            graphics.setColor(16777215);
            graphics.fillRect(barX - 25, barY, 50, 4);
            // The clip width scales with remaining hp; for example, 30 of 120 hp gives 30*50/120 =
            // 12 pixels of red. Negative hp gives a negative width.
            graphics.setClip(barX - 25, 0, this.hpNum * 50 / ItemTable.enemyProperties[this.typeId][1], GameCanvas.canvasHeight);
            graphics.setColor(16711680);
            graphics.fillRect(barX - 25, barY, 50, 4);
            // The clip is reset to the full screen so later drawing is not cut to the bar.
            graphics.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
            graphics.setColor(0);
            graphics.drawRect(barX - 25, barY, 50, 4);
        } else {
            // The death effect plays once; when it finishes, dead stops it from triggering the
            // reward and mode change again.
            if(!this.dead) {
                Sprite.draw(graphics, this.deathSprite, this.EX, this.EY, 0);
                if(this.deathSprite.finished) {
                    this.dead = true;
                    this.battle.isPlayAni = false;
                    if(this.battle.checkDeath()) {
                        TextRenderer.reset();
                    }

                    this.battle.setState((byte)5);
                }
            }

        }
    }

    public final void setHp(int x, int y) {
        this.EX = x;
        this.EY = y;
    }

    public final void moveTo(int x, int y) {
        this.targetX = x;
        this.targetY = y;
    }

    public final void setOx(int ox) {
        this.ox = ox;
    }

    public final void setDirect(int direct) {
        this.direct = direct;
    }
}
