/*
 * Runs a boss fight as a state machine on `phase`, with numbered unit slots that fire shots and
 * report back. onUpdate moves the body and fires volleys from slots 0 to 12. onUnitReady reacts to
 * slots 1, 2 and 3 with effects, coins and phase changes. onFinish plays a timed chain of
 * explosions. Phases 0 to 2 bring the body in and settle it, 3 and 4 attack, and advancePhase
 * steps 3 to 4 to 5 as slots 2 and 3 report. Slot 1's handler sends the body to phase 6 and then
 * 7, which ends in phase 9. `timer`, `maxTimer`, `moving` and `angleB` are shared across phases.
 */
package unnamed;

public final class BossStage2 extends BattleField {

    /**
     * Three driver instances used in place of shotDriver: bulletPool for the random-velocity
     * sprays, missilePool for slots 2 and 3 in phase 4, and enemyPool for the sideways shots in
     * phase 5.
     */
    private MovementPattern bulletPool = new MovementPattern((byte) 0);
    private MovementPattern missilePool = new MovementPattern((byte) 1);
    private Cooldown enemyPool = new Cooldown((byte) 4);
    /**
     * Starts at 0 by field default. onUpdate has no case for 9, so once phase 7 sets it, onUpdate
     * does nothing more.
     */
    private byte phase;
    /**
     * angleB keeps the right-side aim between phase-3 volleys. moving is 1 while the body is
     * travelling to a target point and 0 when a new target must be picked.
     */
    private int angleB, moving;
    /**
     * Eighteen rows of eight ints, passed with 40 to runScript on every phase-4 tick; runScript
     * interprets the fields.
     */
    private static final int[][] volleyTable = {
        {0, 1, 2, 7, 2, 20, 5000, 110}, {0, 1, 2, 7, 2, 20, 5000, 90}, {0, 1, 2, 7, 2, 20, 5000, 70}, {0, 1, 3, 11, 2, 20, 5000, 70}, {0, 1, 3, 11, 2, 20, 5000, 90}, {0, 1, 3, 11, 2, 20, 5000, 110},
        {10, 1, 2, 6, 2, 20, 5000, 90}, {10, 1, 2, 6, 2, 20, 5000, 70}, {10, 1, 2, 6, 2, 20, 5000, 50}, {10, 1, 3, 10, 2, 20, 5000, 90}, {10, 1, 3, 10, 2, 20, 5000, 110}, {10, 1, 3, 10, 2, 20, 5000, 130},
        {20, 1, 2, 5, 2, 20, 5000, 70}, {20, 1, 2, 5, 2, 20, 5000, 50}, {20, 1, 2, 5, 2, 20, 5000, 30}, {20, 1, 3, 9, 2, 20, 5000, 110}, {20, 1, 3, 9, 2, 20, 5000, 130}, {20, 1, 3, 9, 2, 20, 5000, 150}};

    public BossStage2() {
        super(new IconSprite(null, -105, -41, 105, 41), createFrames());
        setState(4);
        removeFlag(8);
    }

    private static final FrameImages[] createFrames() {
        final FrameImages[] frames = new FrameImages[4];
        for (int i = 0; i < 3; i++) {
            // i + 140 gives image names 140, 141 and 142 for entries 1, 2 and 3.
            frames[i + 1] = new FrameImages(new StringBuffer().append("/img/").append(i + 140).append(".png").toString(), 2);
        }
        // Entry 0 shares entry 1's object rather than loading a fourth image.
        frames[0] = frames[1];
        return frames;
    }

    public final int[][] buildSpriteData() {
        return new int[][]{{58, 0, 58, 0, 85, 73}, {58, 0, 58, 0, 85, 73}, {0, 26, 0, 34, 73, 40}, {138, 26, 138, 34, 73, 40}};
    }

    public final int[][] buildSpriteSizes() {
        return new int[][]{{390000, 100}, {390000, 70}, {300000, 70}, {300000, 70}};
    }

    /**
     * Thirteen x/y pairs, mirrored in x: 0 and 1, 2 and 3, 4 to 7 against 8 to 11; the last entry
     * sits on the centre line.
     */
    public final int[][] buildHitOffsets() {
        return new int[][]{
            {-17, 21}, {16, 21}, {-38, -2}, {38, -2}, {-41, 7}, {-66, 15}, {-75, 24}, {-87, 33}, {41, 7}, {66, 15}, {75, 24}, {87, 33}, {0, -20}};
    }

    public final void onFinish() {
        int rx = MathUtil.random(92160);
        // Subtracting the random value from half its range centres the vertical offset around the
        // body.
        final int ry = 40960 - MathUtil.random(81920);
        if (timer % 2 == 0) {
            rx = -rx;
        }
        // The position drifts by +1000 x and +2000 y on every call, so later explosions trail
        // along with the body.
        posX += 1000;
        posY += 2000;
        BattleScreen.instance.effects.spawn(0, (byte) 2, posX + rx, posY + ry);
        timer++;
        // Tested after the increment: values 16 to 20 add a second explosion, and the first value
        // above 20 fires the final burst of ten and sets state 1.
        if (timer > 20) {
            BattleScreen.instance.shake(8, 2);
            setState(1);
            for (int i = 0; i < 10; ++i) {
                int sh = MathUtil.random(97280);
                int sv = 35840 - MathUtil.random(71680);
                if (i % 2 == 0) {
                    sh = -sh;
                }
                posX += 1000;
                posY += 2000;
                // i >> 1 gives first arguments 0,0,1,1,2,2,3,3,4,4. The position also drifts on
                // each iteration, spreading the burst.
                BattleScreen.instance.effects.spawn(i >> 1, (byte) 2, posX + sh, posY + sv);
            }
        } else if (timer > 15) {
            int sh = MathUtil.random(97280);
            int sv = 35840 - MathUtil.random(71680);
            // timer was incremented after the first explosion, so an odd value here means the
            // first explosion saw an even value: both explosions flip to the same side.
            if (timer % 2 != 0) {
                sh = -sh;
            }
            BattleScreen.instance.effects.spawn(0, (byte) 2, posX + sh, posY + sv);
        }
    }
    /**
     * Row 0 holds x offsets and row 1 y offsets for eight coins. Slot 2 subtracts the x offsets
     * and slot 3 adds them, so the two coin fans mirror each other.
     */
    private int[][] spawnOffsets = {{-30720, -30720, -10240, -10240, 10240, 10240, 30720, 30720}, {-26624, -19456, -11264, -4096, 4096, 11264, 19456, 26624}};

    public final void onUpdate() {
        final ProjectileBehavior shotDriver = BattleScreen.instance.shotDriver;
        switch (phase) {
            case 0:
                // One-tick setup: start position, velocity -9000 in y, and units 0 to 3 reset
                // before moving to phase 1.
                posX = 122880;
                posY = 378880;
                speed = 9000;
                velX = 0;
                velY = -speed;
                units[0].removeFlag(8);
                units[1].removeFlag(8);
                units[2].removeFlag(8);
                units[3].removeFlag(8);
                units[0].setState(4);
                units[1].setState(4);
                units[2].setState(4);
                units[3].setState(4);
                phase = 1;
                return;
            // From y 378880 at 9000 per tick, y passes -50000 after 48 ticks (428880 / 9000 ≈
            // 47.7). Each even tick meanwhile throws one shot from slot 4 and one from slot 8 at
            // random angles.
            case 1:
                posY += velY;
                timer++;
                if (timer % 2 == 0) {
                    Actor e = spawnUnit(4, 2, shotDriver);
                    SpriteLogic.setAngleVelocity(e, 8000, MathUtil.random(360));
                    e = spawnUnit(8, 2, shotDriver);
                    SpriteLogic.setAngleVelocity(e, 8000, MathUtil.random(360));
                }
                if (posY < -50000) {
                    speed = 3000;
                    velX = 0;
                    velY = speed;
                    units[1].setState(8);
                    units[2].setState(8);
                    units[3].setState(8);
                    phase = 2;
                    return;
                }
                break;
            // Starting near -53120 at +3000 per tick, y passes 81920 after 46 ticks. The body then
            // stops and timer restarts at 0 for the 40-tick phase-3 cycle.
            case 2:
                posY += velY;
                if (posY > 81920) {
                    units[2].removeFlag(4);
                    units[3].removeFlag(4);
                    speed = velX = velY = 0;
                    phase = 3;
                    timer = 0;
                    return;
                }
                break;
            case 3: {
                int logic = timer % 40;
                Actor e;
                // Slot 0 fires at ticks 0 and 20 of the cycle and slot 1 at ticks 10 and 30, with
                // angles from 40 upward.
                if (logic % 20 == 0) {
                    e = spawnUnit(0, 1, shotDriver);
                    SpriteLogic.setAngleVelocity(e, 5000, 40 + MathUtil.random(100));
                } else if (logic % 20 == 10) {
                    e = spawnUnit(1, 1, shotDriver);
                    SpriteLogic.setAngleVelocity(e, 5000, 40 + MathUtil.random(100));
                }
                switch (logic) {
                    case 0:
                        // aim both side volleys at the hero
                        e = spawnUnit(6, 2, shotDriver);
                        // maxTimer is borrowed to hold the left aim angle taken from slot 6. Ticks
                        // 4 and 8 reuse it and angleB rather than re-aiming, so all three volleys
                        // follow the hero's position at tick 0.
                        maxTimer = MathUtil.angle(BattleScreen.instance.heroUnit.posX - e.posX, BattleScreen.instance.heroUnit.posY - e.posY);
                        SpriteLogic.setAngleVelocity(e, 8000, maxTimer);
                        e = spawnUnit(5, 2, shotDriver);
                        SpriteLogic.setAngleVelocity(e, 8000, maxTimer);
                        e = spawnUnit(7, 2, shotDriver);
                        SpriteLogic.setAngleVelocity(e, 8000, maxTimer);
                        e = spawnUnit(10, 2, shotDriver);
                        angleB = MathUtil.angle(BattleScreen.instance.heroUnit.posX - e.posX, BattleScreen.instance.heroUnit.posY - e.posY);
                        SpriteLogic.setAngleVelocity(e, 8000, angleB);
                        e = spawnUnit(9, 2, shotDriver);
                        SpriteLogic.setAngleVelocity(e, 8000, angleB);
                        e = spawnUnit(11, 2, shotDriver);
                        SpriteLogic.setAngleVelocity(e, 8000, angleB);
                        break;
                    case 4:
                    case 8:
                        for (int i = 5; i < 8; i++) {
                            e = spawnUnit(i, 2, shotDriver);
                            SpriteLogic.setAngleVelocity(e, 8000, maxTimer);
                        }
                        for (int i = 9; i < 12; i++) {
                            e = spawnUnit(i, 2, shotDriver);
                            SpriteLogic.setAngleVelocity(e, 8000, angleB);
                        }
                        break;
                    // Ticks 20 to 24 spray from slots 4 and 8: the left spray gets negative x
                    // velocity and the right spray positive x velocity.
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                        e = spawnUnit(4, 0, bulletPool);
                        e.velX = -MathUtil.random(10000);
                        e.velY = -5000 - MathUtil.random(5000);
                        e = spawnUnit(8, 0, bulletPool);
                        e.velX = MathUtil.random(10000);
                        e.velY = -5000 - MathUtil.random(5000);
                        break;
                }
                timer++;
                return;
            }
            case 4: {
                int logic = timer % 40;
                Actor p;
                // While a side slot is still ready, it fires missiles at ticks 0 and 20. Once it
                // is not ready, it switches to three-bullet sprays at ticks 30 to 34.
                switch (logic) {
                    case 0:
                    case 20:
                        if (isUnitReady(2)) {
                            p = spawnUnit(2, 1, missilePool);
                            // The angles mirror each other around 90: 110 to 199 on the left, and
                            // 70 down to -19 on the right.
                            SpriteLogic.setAngleVelocity(p, 10000, 110 + MathUtil.random(90));
                        }
                        if (isUnitReady(3)) {
                            p = spawnUnit(3, 1, missilePool);
                            SpriteLogic.setAngleVelocity(p, 10000, 70 - MathUtil.random(90));
                        }
                        break;

                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                        if (!isUnitReady(2)) {
                            for (int i = 0; i < 3; i++) {
                                p = spawnUnit(4, 0, bulletPool);
                                p.velX = 15000 - MathUtil.random(25000);
                                p.velY = -5000 - MathUtil.random(5000);
                            }
                        }
                        if (!isUnitReady(3)) {
                            for (int i = 0; i < 3; i++) {
                                p = spawnUnit(8, 0, bulletPool);
                                p.velX = MathUtil.random(25000) - 15000;
                                p.velY = -5000 - MathUtil.random(5000);
                            }
                        }
                        break;
                }
                runScript(volleyTable, 40);
                return;
            }
            case 5:
                // Runs a 160-tick cycle. The body wanders between random points at the speed that
                // advancePhase set (3000).
                int logic = timer % 160;
                if (moving == 0) {
                    // pick a new random point on the opposite side and head for it
                    targetX = posX > 122880 ? 112880 - MathUtil.random(82160) : 132880 + MathUtil.random(82160);
                    targetY = 65536 + MathUtil.random(65536);
                    int dx, dy;
                    dx = targetX - posX;
                    dy = targetY - posY;
                    int dis = MathUtil.distance(dx, dy);
                    // The guard avoids dividing by zero. On zero distance, moving stays 0 and the
                    // next tick picks another point.
                    if (dis > 0) {
                        // Scales the direction so the velocity has length `speed`. maxTimer is the
                        // tick count to arrive; for example, a distance of 60000 at 3000 gives 20.
                        velX = speed * dx / dis;
                        velY = speed * dy / dis;
                        maxTimer = dis / speed;
                        moving = 1;
                    }
                } else {
                    posX += velX;
                    posY += velY;
                    maxTimer--;
                    // Travel stops one tick after maxTimer reaches 0. The next tick then chooses a
                    // new target.
                    if (maxTimer < 0) {
                        moving = 0;
                    }
                }
                // On even ticks 0 to 98, slot 12 fires opposite pairs at logic*7 and logic*7 +
                // 180. That gives 50 pairs, each turned 14 degrees from the last.
                if (logic < 100 && logic % 2 == 0) {
                    Actor p = spawnUnit(12, 2, shotDriver);
                    SpriteLogic.setAngleVelocity(p, 5000, logic * 7);
                    p = spawnUnit(12, 2, shotDriver);
                    SpriteLogic.setAngleVelocity(p, 5000, logic * 7 + 180);
                } else if (logic >= 120 && logic < 150 && logic % 10 == 0) {
                    Actor p = spawnUnit(0, 1, shotDriver);
                    SpriteLogic.setAngleVelocity(p, 6000, 40 + MathUtil.random(100));
                    p = spawnUnit(1, 1, shotDriver);
                    SpriteLogic.setAngleVelocity(p, 6000, 40 + MathUtil.random(100));
                    p = spawnUnit(2, 1, enemyPool);
                    p.velX = -10000;
                    p.velY = 0;
                    p = spawnUnit(3, 1, enemyPool);
                    p.velX = 10000;
                    p.velY = 0;
                }
                timer++;
                return;
            case 6:
                // Travels toward the point set in onUnitReady(1). timer keeps counting here and is
                // not reset for phase 7.
                posX += velX;
                posY += velY;
                maxTimer--;
                if (maxTimer < 0) {
                    phase = 7;
                }
                timer++;
                return;
            case 7:
                // The times 40, 45 and 50 count from the reset in onUnitReady(1), so they include
                // the travel ticks.
                switch (timer) {
                    case 40:
                    case 45:
                    case 50:
                        Actor p;
                        int k = timer % 5;
                        // Nineteen shots at 0, 10, ..., 180 degrees form a half-ring fan.
                        for (int i = 0; i < 19; i++) {
                            p = spawnUnit(12, 1, shotDriver);
                            SpriteLogic.setAngleVelocity(p, 7000, i * 10 + k);
                        }
                        break;
                }
                timer++;
                if (timer > 60) {
                    setState(2);
                    phase = 9;
                    return;
                }
                break;
            case 8:
                // Even ticks send homing shots from slot 0. Odd ticks aim slot 1 at the partner's
                // current position, and fire nothing when there is no partner.
                if ((timer % 2) == 0) {
                    Actor e = spawnUnit(0, 2, shotDriver);
                    e.power = 10;
                    SpriteLogic.setHomingVelocity(e, 10000);
                } else if (BattleScreen.instance.partnerUnit != null) {
                    Actor h = BattleScreen.instance.partnerUnit;
                    Actor e = spawnUnit(1, 2, shotDriver);
                    e.power = 10;
                    SpriteLogic.moveTowardPoint(e, 10000, h.posX, h.posY);
                }
                timer++;
                break;
        }
    }

    public final void onUnitReady(final int index) {
        final EffectTable effects = BattleScreen.instance.effects;
        // Driver 200 is the coin driver passed to each coin in cases 2 and 3.
        final ActorBase e = BattleScreen.instance.getUnitDriver(200);
        Actor u = units[index];
        switch (index) {
            // Slot 1 sets units[0] to state 8 and sends the body toward (122880, 81920) at 3000.
            // It uses the same velocity scaling as phase 5, then always enters phase 6.
            case 1:
                BattleScreen.instance.shake(8, 1);
                effects.spawn(3, (byte) 2, u.posX - 20000, u.posY + 2000);
                effects.spawn(0, (byte) 2, u.posX + 15000, u.posY - 5000);
                u.setState(1);
                timer = 0;
                units[0].setState(8);
                targetX = 122880;
                targetY = 81920;
                speed = 3000;
                int dx, dy;
                dx = targetX - posX;
                dy = targetY - posY;
                int dis = MathUtil.distance(dx, dy);
                if (dis > 0) {
                    velX = speed * dx / dis;
                    velY = speed * dy / dis;
                    maxTimer = dis / speed;
                    moving = 1;
                    timer = 0;
                }
                phase = 6;
                break;
            case 2:
                effects.spawn(0, (byte) 2, u.posX + 15000, u.posY - 5000);
                effects.spawn(3, (byte) 2, u.posX - 20000, u.posY + 2000);
                BattleScreen.instance.shake(8, 1);
                for (int i = 0; i < 8; i++) {
                    // Eight coins fan out using spawnOffsets, with x subtracted on this side.
                    u.manager.pickups.createUnit(u.posX - spawnOffsets[0][i], u.posY + spawnOffsets[1][i], null, e);
                }
                u.setState(1);
                ((LeafUnit) units[3]).hp += 40000;
                advancePhase();
                break;

            case 3:
                effects.spawn(0, (byte) 2, u.posX - 15000, u.posY - 5000);
                effects.spawn(3, (byte) 2, u.posX + 20000, u.posY + 5000);
                for (int i = 0; i < 8; i++) {
                    u.manager.pickups.createUnit(u.posX + spawnOffsets[0][i], u.posY + spawnOffsets[1][i], null, e);
                }
                BattleScreen.instance.shake(8, 1);
                u.setState(1);
                ((LeafUnit) units[2]).hp += 40000;
                advancePhase();
                break;
        }
    }

    // each destroyed side unit moves the boss on to its next phase
    private void advancePhase() {
        // The first side slot moves phase 3 to 4, and the second moves 4 to 5. Calls in any other
        // phase change nothing. Resetting moving makes phase 5 pick a target on its first tick.
        if (phase == 3) {
            phase = 4;
        } else if (phase == 4) {
            speed = 3000;
            units[1].removeFlag(4);
            moving = 0;
            phase = 5;
        }
    }
}
