/*
 * Drives many enemy actors with one instance, keeping all per-actor state in Actor fields. onInit
 * sets stats scaled by stage. onTick either handles a defeated actor (flag 2) by dropping pickups
 * and ending it, or runs its phases. In those phases the actor descends to a stop line, fires for
 * 200 ticks in a pattern chosen by `depth`, then reverses. Once its spawn delay has passed, the
 * actor is removed as soon as it leaves the bounds.
 */
package unnamed;

public final class ShooterEnemy extends SpriteLogic {

    /**
     * One sprite is shared by every actor that this instance initialises.
     */
    private final SpriteNode sprite;

    public ShooterEnemy(final ImageCache images) {
        sprite = new SpriteNode(new FrameImages(images.getImage("206.png"), 1, 1), images.getImage("256.png"), -30, -15, 30, 15);
    }

    public final void onInit(final Actor actor) {
        actor.renderable = sprite;
        actor.power = 50;
        actor.speed = 2000;
        // Adds 15% per stage, multiplying before dividing so integer math keeps the fraction.
        // Stage 2 gives 80000 + 80000*2*15/100 = 104000; stage 0 gives 80000.
        actor.hp = actor.maxHp = 80000 + 80000 * Difficulty.getInstance().stage * 15 / 100;
        actor.team = 0;
        actor.score = 500;
        // For 40 ticks the bounds check is skipped, so an actor that starts outside the bounds
        // survives its entry.
        actor.spawnDelay = 40;
        actor.timer = 0;
        actor.phase = 0;
    }

    public final void onRemove(final Actor actor) {
    }

    public final void onTick(final Actor actor) {
        // Defeat path. The clearing-shot drop uses a static counter shared by every enemy and
        // capped per stage. Eight coins follow: four in a row above the actor and four in a column
        // through it. The branch then falls through to setState(1) at the end.
        if (actor.hasFlag(2)) {
            if (actor.kind == 3) {
                BattleScreen.instance.effects.spawn(0, (byte) 2, actor.posX, actor.posY);
            }
            if (BattleScreen.clearShotsDrops < BattleScreen.clearShotsDropLimits[Difficulty.getInstance().stage]) {
                actor.manager.pickups.createUnit(actor.posX, actor.posY, null, BattleScreen.instance.getUnitDriver(201));
                BattleScreen.clearShotsDrops++;
            }
            final ActorBase coin = BattleScreen.instance.getUnitDriver(200);
            actor.manager.pickups.createUnit(actor.posX - 32000, actor.posY - 5000, null, coin);
            actor.manager.pickups.createUnit(actor.posX - 16000, actor.posY - 5000, null, coin);
            actor.manager.pickups.createUnit(actor.posX + 16000, actor.posY - 5000, null, coin);
            actor.manager.pickups.createUnit(actor.posX + 32000, actor.posY - 5000, null, coin);
            actor.manager.pickups.createUnit(actor.posX, actor.posY - 16000, null, coin);
            actor.manager.pickups.createUnit(actor.posX, actor.posY - 6000, null, coin);
            actor.manager.pickups.createUnit(actor.posX, actor.posY + 4000, null, coin);
            actor.manager.pickups.createUnit(actor.posX, actor.posY + 14000, null, coin);
            BattleScreen.instance.shake(4, 1);
            BattleScreen.instance.scoreValue += 10;
        } else {
            switch (actor.phase) {
                case 0:
                    actor.velX = 0;
                    actor.velY = actor.speed;
                    // Ticks needed to reach y 98304: from y 0 at speed 2000, that is 49 (integer
                    // division). A start below that line gives 0 or less, so the actor stops on
                    // the next tick.
                    actor.timer = (98304 - actor.posY) / actor.speed;
                    actor.phase = 1;
                    break;
                case 1:
                    actor.timer--;
                    if (actor.timer <= 0) {
                        actor.velX = 0;
                        actor.velY = 0;
                        actor.phase = 2;
                    }
                    break;
                case 2:
                    int step;
                    Actor shot;
                    switch (actor.depth) {
                        case 1:
                            step = actor.timer % 25;
                            if (step == 0) {
                                shot = actor.manager.enemyShots.createUnit(actor.posX, actor.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
                                // Adds 20% of the shot's power per stage; at stage 3 a power of 10
                                // becomes 16.
                                shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
                                setHomingVelocity(shot, 0);
                            }
                            break;
                        case 2:
                            step = actor.timer % 50;
                            // Steps 22 and 25 of each 50 fire three-shot fans at 45, 90 and 135.
                            if (step == 25 || step == 22) {
                                for (int i = 0; i < 3; i++) {
                                    shot = actor.manager.enemyShots.createUnit(actor.posX, actor.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
                                    shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
                                    setAngleVelocity(shot, 0, 45 + i * 45);
                                }
                            }
                            break;
                        case 3:
                            step = actor.timer % 30;
                            // Steps 0, 2 and 4 fire a wide pair at 45/135; steps 15, 17 and 19
                            // fire a narrower pair at 75/105.
                            switch (step) {
                                case 0:
                                case 2:
                                case 4:
                                    shot = actor.manager.enemyShots.createUnit(actor.posX, actor.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
                                    shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
                                    setAngleVelocity(shot, 0, 45);
                                    shot = actor.manager.enemyShots.createUnit(actor.posX, actor.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
                                    shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
                                    setAngleVelocity(shot, 0, 135);
                                    break;

                                case 15:
                                case 17:
                                case 19:
                                    shot = actor.manager.enemyShots.createUnit(actor.posX, actor.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
                                    shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
                                    setAngleVelocity(shot, 0, 75);
                                    shot = actor.manager.enemyShots.createUnit(actor.posX, actor.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
                                    shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
                                    setAngleVelocity(shot, 0, 105);
                                    break;
                            }
                            break;
                        case 4:
                            // Resetting timer every tick makes this pattern fire one random shot
                            // per tick. The timer only climbs back to 1, so it never exceeds 200
                            // and this branch never reverses.
                            actor.timer = 0;
                            shot = actor.manager.enemyShots.createUnit(actor.posX, actor.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
                            shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
                            setAngleVelocity(shot, 3000 + MathUtil.random(4000), 20 + MathUtil.random(140));
                            break;
                        case 5:
                            if (actor.timer % 2 == 0) {
                                for (int i = 0; i < 4; i++) {
                                    shot = actor.manager.enemyShots.createUnit(actor.posX, actor.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
                                    shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
                                    // Four shots 90 degrees apart, with the whole cross turning 22
                                    // degrees every two ticks.
                                    setAngleVelocity(shot, 0, actor.timer * 11 + i * 90);
                                }
                            }
                            break;
                    }
                    actor.timer++;
                    // After 200 firing ticks the actor reverses at its speed. Phase 3 has no case,
                    // so only the movement below runs from then on.
                    if (actor.timer > 200) {
                        actor.velX = 0;
                        actor.velY = -actor.speed;
                        actor.phase = 3;
                    }
                    break;
            }

            actor.posX += actor.velX;
            actor.posY += actor.velY;
            if (actor.spawnDelay > 0) {
                actor.spawnDelay--;
            } else if (actor.posX < minX || actor.posX > maxX || actor.posY < minY || actor.posY > maxY) {
                actor.setState(1);
            }
            return;
        }
        // Reached only from the defeat branch, since the other path returns early.
        actor.setState(1);
    }
}
