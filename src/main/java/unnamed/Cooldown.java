package unnamed;

// A shot driver with six modes:
// 0-2 the player's missiles (launched sideways, they turn upward; 1 burns out early),
// 3 an invisible emitter that fires three aimed shots, 4 a lobbed shell that bursts into a ring,
// 5 a shot that falls straight down at its speed.
public final class Cooldown extends SpriteLogic {
    private final byte mode;

    public Cooldown(byte mode) {
        this.mode = mode;
    }

    public final void onInit(Actor actor) {
        actor.power = 20;
        actor.maxHp = actor.hp = 1;
        actor.timer = 0;
        actor.spawnDelay = 40;
    }

    public final void onTick(Actor actor) {
        if (actor.hasFlag(2)) {
            BattleScreen.instance.effects.spawn(0, (byte) 1, actor.posX, actor.posY);
            actor.setState(1);
            return;
        }
        actor.timer++;
        switch (mode) {
            case 0:
            case 1:
            case 2:
                actor.velX = MathUtil.approach(actor.velX, 600);
                if (actor.velY > -16000) {
                    actor.velY -= mode == 0 ? 800 : 1600;
                }
                if (mode == 1 && actor.timer > 30) {
                    actor.setState(1);
                }
                break;
            case 3:
                if (actor.timer % 10 == 0) {
                    setHomingVelocity(actor.manager.enemyShots.createUnit(actor.posX, actor.posY,
                            BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver), 6000);
                    if (actor.timer >= 30) {
                        actor.setState(1);
                    }
                }
                return;
            case 4:
                actor.velY += 400;
                if (actor.timer >= 40) {
                    for (int angle = 0; angle < 360; angle += 45) {
                        setAngleVelocity(actor.manager.enemyShots.createUnit(actor.posX, actor.posY,
                                BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver), 5000, angle);
                    }
                    actor.setState(1);
                }
                break;
            default:
                actor.velX = 0;
                actor.velY = actor.speed;
                break;
        }
        actor.posX += actor.velX;
        actor.posY += actor.velY;
        if (--actor.spawnDelay < 0 && (actor.posX < minX || actor.posX > maxX || actor.posY < minY || actor.posY > maxY)) {
            actor.setState(1);
        }
    }
}
