/*
 * Steers an enemy actor that flies straight for a set time, then turns toward a target heading by
 * at most 5 degrees per tick, and can fire one homing shot. onInit picks the start and target
 * headings from type, onTick moves and removes the actor, and drawActor picks a sprite frame from
 * its heading.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BulletBehavior extends SpriteLogic {
    private final byte type;
    private Renderable hitBox;
    private FrameImages sprite;
    /**
     * Pairs per 30-degree heading sector: the first is the frame passed to drawFrameFlipped, the
     * second its last argument.
     */
    private static int[] frameIndices;

    public BulletBehavior(byte type, ImageCache cache) {
        this.type = type;
        this.sprite = new FrameImages(cache.getImage("203.png"), 4, 4);
        this.hitBox = new IconSprite(null, -11, -11, 11, 11);
    }

    public final void onInit(Actor actor) {
        actor.renderable = this.hitBox;
        actor.power = 50;
        actor.speed = 5000;
        // Hit points rise 15 percent of base per stage: stage 2 gives 1000 + 30000 / 100 = 1300.
        actor.maxHp = actor.hp = 1000 + 1000 * Difficulty.getInstance().stage * 15 / 100;
        actor.team = 0;
        actor.score = 120;
        switch(this.type) {
            case 0:
                // Type 3 starts already facing its target heading, so its turn ends at once.
                if (actor.posX > 122880) {
                    actor.velX = -actor.speed;
                    actor.angle = 180;
                } else {
                    actor.velX = actor.speed;
                    actor.angle = 0;
                }

                actor.velY = 0;
                actor.targetAngle = 270;
                actor.timer = 20;
                break;
            case 1:
                actor.velX = 0;
                actor.velY = actor.speed;
                actor.angle = 90;
                actor.targetAngle = 180;
                actor.timer = 20;
                break;
            case 2:
                actor.velX = 0;
                actor.velY = -actor.speed;
                actor.angle = 270;
                actor.targetAngle = 90;
                actor.timer = 20;
                break;
            case 3:
                actor.velX = 0;
                actor.velY = actor.speed;
                actor.angle = 90;
                actor.targetAngle = 90;
                actor.timer = 1;
        }

        actor.frameIndex = 0;
        // Countdown to the single shot fired when depth is 1.
        actor.maxTimer = MathUtil.random(100);
        actor.phase = 0;
        // Grace ticks before the off-screen test, so an actor entering from outside the bounds is
        // not removed at once.
        actor.spawnDelay = 40;
    }

    public final void onRemove(Actor actor) {
    }

    public final void onTick(Actor actor) {
        // Flag 2 ends the actor: a score bonus, a drop, state 1, plus an effect for kind 3.
        if (actor.hasFlag(2)) {
            if (actor.kind == 3) {
                BattleScreen.instance.effects.spawn(0, (byte)1, actor.posX, actor.posY);
            }

            BattleScreen.instance.scoreValue += 2;
            this.spawnDrop(actor);
            actor.setState(1);
        } else {
            int diff;
            switch(actor.phase) {
                case 0:
                    if (--actor.timer <= 0) {
                        actor.phase = 1;
                    }
                    break;
                case 1:
                    // The angle is brought into 0..359 and the shortest signed turn is taken: from
                    // 350 toward 90, diff -260 becomes 100, so the angle steps to 355.
                    while(actor.angle < 0) {
                        actor.angle += 360;
                    }

                    if (actor.angle >= 360) {
                        actor.angle %= 360;
                    }

                    if ((diff = actor.targetAngle - actor.angle) < -180) {
                        diff += 360;
                    } else if (diff > 180) {
                        diff -= 360;
                    }

                    if (diff < -5) {
                        actor.angle = actor.angle - 5;
                    } else if (diff > 5) {
                        actor.angle += 5;
                    } else {
                        actor.angle += diff;
                    }

                    actor.velX = MathUtil.cos(actor.angle) * actor.speed >> 10;
                    actor.velY = MathUtil.sin(actor.angle) * actor.speed >> 10;
                    // Equality is reached because the final step adds the remaining diff.
                    if (actor.angle == actor.targetAngle) {
                        actor.phase = 2;
                    }
            }

            switch(actor.depth) {
                case 1:
                    if (--actor.maxTimer == 0) {
                        Actor spawned = actor.manager.enemyShots.createUnit(actor.posX, actor.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
                        // Shot power rises 20 percent per stage.
                        spawned.power += spawned.power * Difficulty.getInstance().stage * 20 / 100;
                        SpriteLogic.setHomingVelocity(spawned, 0);
                    }
            }

            actor.posX += actor.velX;
            actor.posY += actor.velY;
            // The heading is rounded to one of 12 sectors and doubled to index the pairs: 95
            // degrees gives (110 / 30) % 12 = 3, index 6.
            actor.frameIndex = ((MathUtil.angle(actor.velX, actor.velY) + 15) / 30 % 12 << 1);
            if (actor.spawnDelay > 0) {
                --actor.spawnDelay;
            } else if (actor.posX < minX || actor.posX > maxX || actor.posY < minY || actor.posY > maxY) {
                actor.setState(1);
            }

        }
    }

    /**
     * Drawn from the actor centre offset by hitBox.left and hitBox.top.
     */
    public final void drawActor(Graphics g, Actor actor, int xOffset, int yOffset) {
        sprite.drawFrameFlipped(g, frameIndices[actor.frameIndex], (actor.posX >> 10) + hitBox.left + xOffset, (actor.posY >> 10) + hitBox.top + yOffset, Graphics.TOP | Graphics.LEFT, frameIndices[actor.frameIndex + 1]);
    }

    public final void reportUnimplemented() {
        System.out.println("method not implemented");
    }

    static {
        frameIndices = new int[]{3, 2, 2, 2, 1, 2, 0, 0, 1, 0, 2, 0, 3, 0, 2, 1, 1, 1, 0, 3, 1, 3, 2, 3};
    }
}
