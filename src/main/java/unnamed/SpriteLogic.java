/*
 * Base for actor behaviours: the three public entry points forward to overridable empty hooks,
 * with removal first tallying a result. Static helpers shared by subclasses spawn a pickup drop
 * and set an actor's velocity from an angle, towards the hero or towards a point.
 */
package unnamed;

public abstract class SpriteLogic
extends ActorBase {
    // the hooks of its subclasses: onInit sets an actor up, onTick runs each tick, onRemove on removal
    public void initActor(Actor actor) {
        onInit(actor);
    }

    public void updateActor(Actor actor) {
        onTick(actor);
    }

    public void removeActor(Actor actor) {
        tallyResult(actor);
        onRemove(actor);
    }

    /**
     * Rolls 0, 1 and 2 each give a capped item (204, 203, 206) only while that item's count is
     * below the current stage's limit and globalTick exceeds 150, then reset globalTick and count
     * the drop; any other roll gives type 200, which always spawns and takes the actor's score.
     */
    public static final void spawnDrop(Actor actor) {
        int roll = MathUtil.random(3);
        System.out.println(new StringBuffer().append("掉落道具ID = ").append(roll).toString());
        int itemType;
        switch (roll) {
            case 0: {
                itemType = -1;
                System.out.println(new StringBuffer().append("已经出现的数量 = ").append(BattleScreen.clearShotsDrops).append("可以出现的数量 = ").append(BattleScreen.clearShotsDropLimits[Difficulty.getInstance().stage]).toString());
                if (BattleScreen.clearShotsDrops < BattleScreen.clearShotsDropLimits[Difficulty.getInstance().stage] && BattleScreen.globalTick > 150) {
                    BattleScreen.globalTick = 0;
                    itemType = 204;
                    ++BattleScreen.clearShotsDrops;
                }
                break;
            }
            case 1: {
                itemType = -1;
                if (BattleScreen.radiationDrops < BattleScreen.radiationDropLimits[Difficulty.getInstance().stage] && BattleScreen.globalTick > 150) {
                    BattleScreen.globalTick = 0;
                    itemType = 203;
                    ++BattleScreen.radiationDrops;
                }
                break;
            }
            case 2: {
                itemType = -1;
                if (BattleScreen.healthDrops < BattleScreen.healthDropLimits[Difficulty.getInstance().stage] && BattleScreen.globalTick > 150) {
                    BattleScreen.globalTick = 0;
                    itemType = 206;
                    ++BattleScreen.healthDrops;
                }
                break;
            }
            default: {
                itemType = 200;
                break;
            }
        }
        Actor drop = null;
        if (itemType != -1) {
            System.out.println("啊啊啊啊啊啊啊");
            drop = actor.manager.pickups.createUnit(actor.posX, actor.posY, null, BattleScreen.instance.getUnitDriver(itemType));
        }
        if (itemType == 200) {
            drop.score = actor.score;
        }
    }

    /**
     * A speed of 0 or less keeps the actor's current speed; the angle is reduced mod 360, so 370
     * becomes 10, and the shift by 10 divides each trig product by 1024.
     */
    public static final void setAngleVelocity(Actor actor, int speed, int angle) {
        if (speed > 0) {
            actor.speed = speed;
        }
        actor.angle = angle % 360;
        actor.velX = MathUtil.cos(actor.angle) * actor.speed >> 10;
        actor.velY = MathUtil.sin(actor.angle) * actor.speed >> 10;
    }

    /**
     * Aims at the hero: both offsets are divided by 32 before measuring the distance, and dividing
     * by that distance scales the velocity to about the given speed; nothing changes without a
     * hero or at zero distance.
     */
    public static final void setHomingVelocity(Actor actor, int speed) {
        if (BattleScreen.instance.heroUnit == null) {
            return;
        }
        int dx = BattleScreen.instance.heroUnit.posX - actor.posX >> 5;
        int dy = BattleScreen.instance.heroUnit.posY - actor.posY >> 5;
        int distance = MathUtil.distance(dx, dy);
        if (distance > 0) {
            if (speed > 0) {
                actor.speed = speed;
            }
            actor.velX = actor.speed * dx / distance;
            actor.velY = actor.speed * dy / distance;
        }
    }

    /**
     * Same calculation as the homing helper but towards a fixed point, which it also stores in
     * targetX and targetY.
     */
    public static final void moveTowardPoint(Actor actor, int speed, int targetX, int targetY) {
        int dx = targetX - actor.posX >> 5;
        int dy = targetY - actor.posY >> 5;
        int d = MathUtil.distance(dx, dy);
        if (d > 0) {
            if (speed > 0) {
                actor.speed = speed;
            }
            actor.targetX = targetX;
            actor.targetY = targetY;
            actor.velX = actor.speed * dx / d;
            actor.velY = actor.speed * dy / d;
        }
    }

    public void onInit(Actor actor) {
    }

    /**
     * Only kind 3 actors count: with flag 2 set they add to hitPercent, otherwise to wrongCount.
     */
    public final void tallyResult(Actor actor) {
        if (actor.kind == 3) {
            if (actor.hasFlag(2)) {
                ++BattleScreen.instance.hitPercent;
                return;
            }
            ++BattleScreen.instance.wrongCount;
        }
    }

    public void onRemove(Actor actor) {
    }

    public void onTick(Actor actor) {
    }
}
