/*
 * Drives bullet actors that stay locked to the partner unit's x position plus a fixed offset.
 * onInit sets the bullet's stats and starting position. onTick then moves the bullet vertically by
 * velY each tick and ends it through setState(1) when flag 2 is set, or, once a 40-tick spawn
 * delay has run out, when it leaves the inherited min/max bounds.
 */
package unnamed;

/**
 * Actor that launches bullets from the enemy unit's position.
 */
public final class MissileSpawner extends SpriteLogic {
    private int spawnOffsetX = 0;
    private int spawnY = 0;

    public MissileSpawner(int offsetX, int y) {
        this.spawnOffsetX = offsetX;
        this.spawnY = y;
    }

    /**
     * Initialize missile projectile.
     */
    public final void onInit(Actor bullet) {
        bullet.power = 20;
        bullet.speed = 8000;
        bullet.maxHp = 1;
        bullet.hp = 1;
        bullet.team = 0;
        bullet.score = 0;
        // partnerUnit must be non-null here, because this line reads it without a check.
        bullet.posX = BattleScreen.instance.partnerUnit.posX + spawnOffsetX;
        bullet.posY = spawnY;
        bullet.spawnDelay = 40;
    }

    public final void onRemove(Actor bullet) {
    }

    /**
     * Per-frame movement; ends the bullet when it is hit or leaves the bounds.
     */
    public final void onTick(Actor bullet) {
        if (bullet.hasFlag(2)) {
            if (bullet.kind == 2) {
                // Kind 2 bullets leave an effect 10000 units above them, spread across a 6000-unit
                // window around their x.
                BattleScreen.instance.effects.spawn(
                    0, (byte) 0,
                    bullet.posX - 3000 + MathUtil.random(6000),
                    bullet.posY - 10000);
            }
            
            if (BattleScreen.instance.partnerUnit != null) {
                bullet.posX = BattleScreen.instance.partnerUnit.posX + spawnOffsetX;
            }
            bullet.setState(1);
            return;
        }

        if (BattleScreen.instance.partnerUnit != null) {
            bullet.posX = BattleScreen.instance.partnerUnit.posX + spawnOffsetX;
        }
        bullet.posY += bullet.velY;

        // The bullet keeps moving during the delay, but the bounds test is skipped until the delay
        // reaches zero.
        if (bullet.spawnDelay > 0) {
            bullet.spawnDelay--;
            return;
        }

        if (bullet.posX < minX ||
            bullet.posX > maxX ||
            bullet.posY < minY ||
            bullet.posY > maxY) {
            bullet.setState(1);
        }
    }
}
