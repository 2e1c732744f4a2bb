/*
 * An enemy combatant in a battle: the constructor loads a sprite sheet once per sprite id into a
 * static cache, gives the enemy its own Sprite built from it, and reads hp, attack and defense
 * from the enemy property table. A numeric state drives it: 2 runs an attack that strike() begins
 * and update() ends, 1 applies the battle's damage value once the hit animation finishes, and 3
 * plays the death effect. update() and paint() both call back into BattleScreen, and each finished
 * sequence returns the battle to state 5.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Enemy {
    int state;
    private int subState;
    /**
     * Static and shared by every enemy; the first constructor call loads it, and each enemy's
     * deathSprite is built from it.
     */
    private static Sprite hitEffect;
    int typeId;
    boolean dead;
    int posX;
    int posY;
    int spriteWidth;
    int spriteHeight;
    int hp;
    int attack;
    int defense;
    int homeX;
    private int homeY;
    private int targetX;
    private int targetY;
    /**
     * Turn gauge, raised only by advanceGauge and capped near 150.
     */
    int gauge;
    Sprite sprite;
    private Sprite deathSprite;
    private BattleScreen battle;
    /**
     * Indexed by column 7 of the enemy's property row, so that column must stay below 32.
     */
    public static  Sprite[] enemySprites;
    /**
     * Static, so it affects the next finished hit of whichever enemy is in state 1, not a single
     * enemy.
     */
    public static boolean skipDamage;

    /**
     * homeX and homeY keep the starting position, which the attack sequence returns to in update.
     */
    public Enemy(BattleScreen battle, int typeId, int x, int y) {
        this.state = 0;
        this.subState = 0;
        this.typeId = 0;
        this.dead = false;
        this.posX = 0;
        this.posY = 0;
        this.spriteWidth = 0;
        this.spriteHeight = 0;
        this.hp = 0;
        this.attack = 0;
        this.defense = 0;
        this.homeX = 0;
        this.homeY = 0;
        this.targetX = 0;
        this.targetY = 0;
        this.gauge = 0;
        this.sprite = null;
        this.deathSprite = null;
        this.battle = null;
        this.battle = battle;
        this.typeId = typeId;
        this.posX = x;
        this.homeX = x;
        this.posY = y;
        this.homeY = y;
        if(hitEffect == null) {
            hitEffect = new Sprite("xiaoshi.bin", "xiaoshi.png");
            hitEffect.setActive(true);
        }

        short spriteId = ItemTable.enemyProperties[typeId][7];
        if(enemySprites == null) {
            enemySprites = new Sprite[32];
        }

        // sprite sheets are shared between enemies of the same kind
        if(enemySprites[spriteId] == null) {
            enemySprites[spriteId] = new Sprite(new StringBuffer().append("diren").append(spriteId).append(".bin").toString(), new StringBuffer().append("diren").append(spriteId).append(".png").toString());
            enemySprites[spriteId].setActive(true);
        }

        if(this.sprite == null) {
            // Each enemy gets its own Sprite object; update and paint read and reset finished on
            // this object, not on the cached sheet.
            this.sprite = new Sprite(enemySprites[spriteId]);
            this.sprite.setActive(true);
            this.spriteWidth = this.sprite.getFrameWidth(0);
            this.spriteHeight = this.sprite.getFrameHeight(0);
        }

        if(this.deathSprite == null) {
            this.deathSprite = new Sprite(hitEffect);
            this.deathSprite.setActive(true);
        }

        // Columns 1 to 3 hold max hp, attack and defense; paint later divides by column 1, so it
        // must be non-zero.
        this.hp = ItemTable.enemyProperties[typeId][1];
        this.attack = ItemTable.enemyProperties[typeId][2];
        this.defense = ItemTable.enemyProperties[typeId][3];
    }

    /**
     * From 0, 75 calls reach 150, after which further calls change nothing.
     */
    public final void advanceGauge() {
        if(this.gauge < 150) {
            this.gauge += 2;
        }

    }

    /**
     * Moves to the target point, re-sorts drawing by y because the position changed, then has the
     * battle compute damage; that damage is only applied later, when update sees the attack
     * animation finish.
     */
    public final void strike() {
        this.setPosition(this.targetX, this.targetY);
        this.battle.sortByPy(false);
        this.battle.showHp = true;
        this.battle.moveTargetForward();
        this.battle.computeDamage(0);
    }

    public final void update() {
        if(this.state == 2) {
            switch(this.subState) {
                case 1:
                    // Waits for the attack animation to end before applying damage and walking
                    // back home.
                    if(this.sprite.finished) {
                        this.sprite.reset();
                        this.battle.applyDamage(0);
                        this.battle.moveTargetBack();
                        this.setPosition(this.homeX, this.homeY);
                        this.battle.sortByPy(false);
                        this.battle.isPlaying = false;
                        this.battle.canSwing = false;
                        this.subState = 0;
                        this.state = 0;
                        // Hands control back to the battle with state 5 once this enemy is idle
                        // again.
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
        if(this.state == 1) {
            if(this.sprite.finished) {
                this.battle.showHp = false;
                this.sprite.reset();
                // skipDamage zeroes hp outright, so the next update counts the enemy as dead.
                if(skipDamage) {
                    this.hp = 0;
                } else {
                    // For example, hp 100 plus a battle value of -30 leaves 70.
                    this.hp += this.battle.value;
                }

                this.state = 0;
                this.subState = 0;
                return;
            }
        } else if(this.state != 3 && this.hp <= 0) {
            this.battle.addKillExp(this.typeId);
            this.state = 3;
        }
    }

    public final void paint(Graphics graphics) {
        if(this.state != 3) {
            // subState is passed as the draw index, so it selects what Sprite.draw shows as well
            // as marking the attack phase in update.
            Sprite.draw(graphics, this.sprite, this.posX, this.posY, this.subState);
            int barY = this.posY - this.spriteHeight;
            int barX = this.posX;
            // health bar: white background, red part clipped to remaining hp
            graphics.setColor(16777215);
            graphics.fillRect(barX - 25, barY, 50, 4);
            // Red width scales with hp: hp 30 of max 120 gives 30*50/120 = 12 pixels.
            graphics.setClip(barX - 25, 0, this.hp * 50 / ItemTable.enemyProperties[this.typeId][1], GameCanvas.canvasHeight);
            graphics.setColor(16711680);
            graphics.fillRect(barX - 25, barY, 50, 4);
            // Restores a full-canvas clip so later drawing is not cut off.
            graphics.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
            graphics.setColor(0);
            graphics.drawRect(barX - 25, barY, 50, 4);
        } else {
            // The death effect plays once; when it finishes, dead stops it from triggering the
            // reward and mode change again.
            if(!this.dead) {
                Sprite.draw(graphics, this.deathSprite, this.posX, this.posY, 0);
                if(this.deathSprite.finished) {
                    this.dead = true;
                    this.battle.isPlayAni = false;
                    // TextRenderer is reset only when checkDeath reports true.
                    if(this.battle.checkDeath()) {
                        TextRenderer.reset();
                    }

                    this.battle.setState((byte)5);
                }
            }

        }
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void setTarget(int x, int y) {
        this.targetX = x;
        this.targetY = y;
    }

    public final void setState(int state) {
        this.state = state;
    }

    /**
     * In state 2, update only acts when this is 1.
     */
    public final void setSubState(int subState) {
        this.subState = subState;
    }
}
