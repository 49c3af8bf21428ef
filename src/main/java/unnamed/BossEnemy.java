/*
 * Runs a multi-part boss as a per-tick state machine. In onUpdate, phase moves from 0 to 4: the
 * boss slides down and back up, then runs a repeating attack cycle that depends on which side
 * units report ready, then switches to upward and aimed fan attacks. onUnitReady reacts to each
 * unit, and advancePhase enters phase 4 once units 1 and 2 are both ready. onFinish plays the
 * death sequence and hands the screen's boss reference to units[0]. Positions carry 10 fractional
 * bits, while updateWings and drawBoss scroll and paint the wing rows in plain pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossEnemy extends BattleField {
    /**
     * Movement drivers passed to spawnUnit: spreadShotA for unit 1's drops, spreadShotB for
     * launchToward missiles, ringShot for the phase 4 upward shots.
     */
    private MovementPattern spreadShotA = new MovementPattern((byte)2);
    private MovementPattern spreadShotB = new MovementPattern((byte)3);
    private Cooldown ringShot = new Cooldown((byte)4);
    /**
     * buildSpriteData returns this array itself, so every instance shares the same rows.
     */
    private static final int[][] hitBoxTable;
    /**
     * State of the onUpdate machine; it starts at 0 and is only ever raised, ending at 4.
     */
    private byte phase;
    private static final int[] spreadAngles;
    private Image wingImage;
    private Image bodyImage;
    /**
     * Count of wing rows drawBoss paints; it grows with posY during the entrance and is fixed at
     * 12 afterwards.
     */
    private int wingRows;
    private int wingSpacing;
    /**
     * Pixel scroll of the wing rows; updateWings pulls it back by 30 whenever it turns positive.
     */
    private int wingOffset;

    public BossEnemy() {
        super(new IconSprite(null, -66, -77, 0, 0), loadSprites());
        this.wingSpacing = 35;
        this.wingOffset = 0;
        this.setState(4);
        this.removeFlag(8);

        for(int i = 0; i < this.units.length; ++i) {
            this.units[i].setState(4);
            this.units[i].setState(32);
        }

        // A far negative x keeps the boss away until phase 0 places it.
        this.posX = -99999;
        this.bodyImage = ImageCache.loadImage("/img/177.png");
        this.wingImage = ImageCache.loadImage("/img/178.png");
        this.renderable = new BossAi(this);
        // Called only for its side effect; the returned skin is not kept.
        BattleScreen.instance.getSkin(5);
    }

    /**
     * Static because it runs inside the super call, before any field exists; it builds FrameImages
     * for /img/160.png to /img/162.png.
     */
    private static final FrameImages[] loadSprites() {
        FrameImages[] result = new FrameImages[3];

        for(int i = 0; i < 3; ++i) {
            result[i] = new FrameImages(new StringBuffer().append("/img/").append(i + 160).append(".png").toString(), 2);
        }

        return result;
    }

    public final int[][] buildSpriteData() {
        return hitBoxTable;
    }

    public final int[][] buildSpriteSizes() {
        return new int[][]{{360000, 100}, {240000, 70}, {200000, 70}};
    }

    /**
     * onUpdate shifts these pixel pairs left by 10 before adding them to fixed-point positions;
     * entry 0 is the aim origin, entry 1 the drop explosion point.
     */
    public final int[][] buildHitOffsets() {
        return new int[][]{{0, -28}, {0, 20}, {-10, -41}, {14, -43}, {32, 54}, {-22, 22}, {-36, 22}, {-22, 38}, {-36, 38}};
    }

    /**
     * While this is still the screen's boss, each call adds one explosion, extra ones on calls 16
     * to 20, and on call 21 a shake, a burst of ten and the hand-off to units[0]; after that the
     * first test fails, so later calls only scroll down.
     */
    public final void onFinish() {
        int dx;
        int dy;
        if (BattleScreen.instance.boss == this) {
            dx = MathUtil.random(92160);
            // dy is 40960 minus a random amount up to 81920, so explosions land above and below
            // posY.
            dy = 40960 - MathUtil.random(81920);
            if (this.timer % 2 == 0) {
                dx = -dx;
            }

            BattleScreen.instance.effects.spawn(0, (byte)2, this.posX + dx, this.posY + dy);
            ++this.timer;
            int i;
            if (this.timer > 20) {
                BattleScreen.instance.shake(8, 2);
                BattleScreen.instance.boss = this.units[0];

                for(i = 0; i < 10; ++i) {
                    dx = MathUtil.random(97280);
                    dy = 35840 - MathUtil.random(71680);
                    if (i % 2 == 0) {
                        dx = -dx;
                    }

                    // i >> 1 passes 0,0,1,1 up to 4,4, each value once per side because odd and
                    // even i flip dx.
                    BattleScreen.instance.effects.spawn(i >> 1, (byte)2, this.posX + dx, this.posY + dy);
                }
            } else if (this.timer > 15) {
                dx = MathUtil.random(97280);
                dy = 35840 - MathUtil.random(71680);
                // This tests the incremented timer with the opposite condition, so both explosions
                // of one call fall on the same side.
                if (this.timer % 2 != 0) {
                    dx = -dx;
                }

                BattleScreen.instance.effects.spawn(0, (byte)2, this.posX + dx, this.posY + dy);
            }
        } else {
            // backdrop.speed is added to pixel offsets in updateWings; here it is shifted into
            // posY's fixed point.
            this.posY += BattleScreen.instance.backdrop.speed << 10;
        }

        this.updateWings();
    }

    public final void onUpdate() {
        // Shared driver for aimed and homing shots.
        ProjectileBehavior fx = BattleScreen.instance.shotDriver;
        switch(this.phase) {
            // Entrance setup: start above the top at posY -100000, x 122880 (120 pixels), moving
            // down 10000 per tick.
            case 0:
                this.speed = 10000;
                this.velX = 0;
                this.velY = this.speed;
                this.posY = -100000;
                this.posX = 122880;
                this.phase = 1;
                break;
            case 1:
                BattleScreen.instance.shake(4, 0);
                this.posY += this.velY;
                // 30720 is 30 pixels, the row spacing drawBoss uses, so rows appear as the boss
                // descends; posY 153600 gives 5 rows.
                this.wingRows = this.posY / 30720;
                // Past 287680 the boss turns upward at half speed with all 12 rows shown.
                if (this.posY > 287680) {
                    this.velY = -(this.speed = 5000);
                    this.velX = 0;
                    this.wingRows = 12;
                    this.phase = 2;
                }
                break;
            case 2:
                this.posY += this.velY;
                // Back above 109226 it stops, clears flag 4 on units 1 and 2 and starts the attack
                // cycle at timer 0.
                if (this.posY < 109226) {
                    this.units[1].removeFlag(4);
                    this.units[2].removeFlag(4);
                    this.velY = this.velX = this.speed = 0;
                    this.phase = 3;
                    this.timer = 0;
                }
                break;
            case 3:
                Actor shot;
                byte i;
                // With unit 1 ready, from tick 72 every fourth tick fires four shots 90 degrees
                // apart around a base of twice the timer; timer 72 gives 144, 234, 324 and 414, so
                // the cross turns each volley.
                if (this.isUnitReady(1)) {
                    if (this.timer > 70 && this.timer % 4 == 0) {
                        for(i = 0; i < 4; ++i) {
                            shot = this.spawnUnit(5 + i, 0, fx);
                            SpriteLogic.setAngleVelocity(shot, 8000, i * 90 + (this.timer << 1));
                        }
                    }
                } else {
                    // Otherwise unit 1 drops one shot straight down at 15000 on ticks 100, 110 and
                    // 120.
                    switch(this.timer) {
                        case 100:
                        case 110:
                        case 120:
                            BattleScreen.instance.shake(4, 1);
                            BattleScreen.instance.effects.spawn(0, (byte)2, this.posX + (this.hitOffsets[1][0] << 10), this.posY + (this.hitOffsets[1][1] << 10));
                            shot = this.spawnUnit(1, 5, this.spreadShotA);
                            shot.velX = 0;
                            shot.velY = 15000;
                            // timer becomes the ticks needed to reach y 218453, plus
                            // MathUtil.random(4); from posY 100000 that is 118453 / 15000 = 7
                            // before the random part.
                            shot.timer = (218453 - shot.posY) / shot.velY + MathUtil.random(4);
                    }
                }

                // With unit 2 ready, every eighth tick below 80 fires four homing shots at 7000
                // from spawnUnit indices 5 to 8.
                if (this.isUnitReady(2)) {
                    if (this.timer < 80 && this.timer % 8 == 0) {
                        for(i = 5; i <= 8; ++i) {
                            shot = this.spawnUnit(i, 0, fx);
                            SpriteLogic.setHomingVelocity(shot, 7000);
                        }
                    }
                } else if (this.timer < 70) {
                    switch(this.timer) {
                        case 10:
                        case 30:
                            this.launchToward(MathUtil.random(122880), MathUtil.random(81920));
                            break;
                        case 50:
                        case 60:
                            this.launchToward(MathUtil.random(122880) + 122880, MathUtil.random(81920));
                    }
                }

                // The cycle repeats every 130 ticks.
                this.timer = (this.timer + 1) % 130;
                break;
            // Final 100-tick cycle: ticks 0 to 50 in steps of 10 launch upward shots, leftward on
            // 0, 20, 40 and rightward on 10, 30, 50.
            case 4:
                switch(this.timer) {
                    case 0:
                    case 10:
                    case 20:
                    case 30:
                    case 40:
                    case 50:
                        shot = this.spawnUnit(0, 1, this.ringShot);
                        shot.renderable = BattleScreen.instance.getSkin(1);
                        shot.velX = (this.timer % 20 == 0 ? -1 : 1) * (3000 + MathUtil.random(15000));
                        shot.velY = -5000;
                        break;
                    case 60:
                    case 70:
                    case 80:
                    case 90:
                        // Ticks 60 and 80 aim at the hero, 70 and 90 at the partner; a null target
                        // falls back to a fixed point on the matching side.
                        boolean atHero = this.timer % 20 == 0;
                        Actor target = atHero ? BattleScreen.instance.heroUnit : BattleScreen.instance.partnerUnit;
                        int targetX;
                        int targetY;
                        if (target == null) {
                            targetX = atHero ? 0 : 245760;
                            targetY = 327680;
                        } else {
                            targetX = target.posX;
                            targetY = target.posY;
                        }

                        int angle = MathUtil.angle(targetX - (this.posX + (this.hitOffsets[0][0] << 10)), targetY - (this.posY + (this.hitOffsets[0][1] << 10)));

                        // The first 18 entries of spreadAngles are added to the aim angle and the
                        // last 18 give each shot's speed; entries 9 to 17 sit around 180, so half
                        // the fan flies away from the target.
                        for(i = 0; i < 18; ++i) {
                            shot = this.spawnUnit(0, 2, fx);
                            SpriteLogic.setAngleVelocity(shot, spreadAngles[i + 18], spreadAngles[i] + angle);
                        }
                }

                this.timer = (this.timer + 1) % 100;
        }

        this.updateWings();
    }

    /**
     * Deltas are shifted right by 5 so speed * dx fits in an int, which 12000 times a full 245760
     * would not. timer is the arrival time in ticks because dist and speed >> 5 share that scale:
     * dist 3750 gives 3750 / 375 = 10. A zero distance only sets timer to 0.
     */
    private void launchToward(int targetX, int targetY) {
        Actor missile = this.spawnUnit(4, 5, this.spreadShotB);
        int dx = targetX - missile.posX >> 5;
        int dy = targetY - missile.posY >> 5;
        int dist = MathUtil.distance(dx, dy);
        if (dist > 0) {
            missile.speed = 12000;
            missile.targetX = targetX;
            missile.targetY = targetY;
            missile.velX = missile.speed * dx / dist;
            missile.velY = missile.speed * dy / dist;
            missile.timer = dist / (missile.speed >> 5);
        } else {
            missile.timer = 0;
        }

    }

    /**
     * Unit 0 resets timer, which onFinish counts from, and sets state 2; units 1 and 2 each show
     * an explosion, go to state 1 and try advancePhase.
     */
    public final void onUnitReady(int index) {
        EffectTable effects = BattleScreen.instance.effects;
        Actor unit = this.units[index];
        switch(index) {
            case 0:
                BattleScreen.instance.shake(8, 1);
                effects.spawn(3, (byte)2, unit.posX - 20000, unit.posY + 2000);
                effects.spawn(0, (byte)2, unit.posX + 15000, unit.posY - 5000);
                unit.setState(1);
                this.timer = 0;
                this.setState(2);
                break;
            case 1:
                effects.spawn(0, (byte)2, unit.posX + 15000, unit.posY - 5000);
                effects.spawn(3, (byte)2, unit.posX - 20000, unit.posY + 2000);
                BattleScreen.instance.shake(8, 1);
                unit.setState(1);
                this.advancePhase();
                break;
            case 2:
                effects.spawn(0, (byte)2, unit.posX, unit.posY);
                BattleScreen.instance.shake(8, 1);
                unit.setState(1);
                this.advancePhase();
        }

    }

    /**
     * Only the second of units 1 and 2 to report ready gets past areBothReady; unit 0 then has
     * flag 4 cleared.
     */
    private void advancePhase() {
        if (this.areBothReady(1, 2)) {
            this.units[0].removeFlag(4);
            this.phase = 4;
        }

    }

    /**
     * Empty; painting code for this boss sits in static drawBoss.
     */
    public final void paintAt(Graphics g, int xOffset, int yOffset) {
    }

    /**
     * Wraps by one row spacing of 30 pixels when the offset turns positive: offset -2 with speed 4
     * gives 2, then -28.
     */
    private void updateWings() {
        this.wingOffset += BattleScreen.instance.backdrop.speed;
        if (this.wingOffset > 0) {
            this.wingOffset -= 30;
        }

    }

    /**
     * Paints wingRows pairs of wing images 35 pixels either side of the boss x from the screen
     * top, shifted by wingOffset; yOffset applies only to the body, drawn only while flag 2 is
     * set.
     */
    static void drawBoss(BossEnemy inst, Graphics g, int xOffset, int yOffset) {
        int cx = (inst.posX >> 10) + xOffset;

        for(int i = 0; i < inst.wingRows; ++i) {
            int y = i * 30 + inst.wingOffset;
            g.drawImage(inst.wingImage, cx - inst.wingSpacing, y, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(inst.wingImage, cx + inst.wingSpacing, y, Graphics.TOP | Graphics.HCENTER);
        }

        if (inst.hasFlag(2)) {
            g.drawImage(inst.bodyImage, cx, (inst.posY >> 10) + yOffset, Graphics.HCENTER | Graphics.VCENTER);
        }

    }

    static {
        hitBoxTable = new int[][]{{41, 26, 41, 26, 48, 48}, {23, 10, 23, 10, 87, 86}, {78, 95, 78, 95, 40, 41}};
        spreadAngles = new int[]{0, -2, 2, 0, -4, 4, -2, 2, 0, 180, 178, 182, 180, 176, 184, 178, 182, 180, 10000, 9000, 9000, 8000, 8000, 8000, 7000, 7000, 6000, 10000, 9000, 9000, 8000, 8000, 8000, 7000, 7000, 6000};
    }
}
