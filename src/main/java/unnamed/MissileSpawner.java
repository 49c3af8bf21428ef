package unnamed;

/**
 * Actor that launches bullets from the enemy unit's position.
 */
public final class MissileSpawner extends Actor {
    private int spawnOffsetX = 0;
    private int spawnY = 0;

    public MissileSpawner(int offsetX, int y) {
        this.spawnOffsetX = offsetX;
        this.spawnY = y;
    }

    /**
     * Initialize missile projectile.
     */
    public final void onUpdate(Bullet bullet) {
        bullet.radius = 20;
        bullet.damage = 8000;
        bullet.team = 1;
        bullet.mode = 1;
        bullet.state = 0;
        bullet.frame = 0;
        bullet.x = App.instance.enemyUnit.x + spawnOffsetX;
        bullet.y = spawnY;
        bullet.timer = 40;
    }

    public final void onCollide(Bullet bullet) {
    }

    /**
     * Per-frame movement; ends the bullet when it is hit or leaves the bounds.
     */
    public final void onDestroy(Bullet bullet) {
        if (bullet.hasFlag(2)) {
            if (bullet.kind == 2) {
                App.instance.effects.spawn(
                    0, (byte) 0,
                    bullet.x - 3000 + MathUtil.random(6000),
                    bullet.y - 10000);
            }
            
            if (App.instance.enemyUnit != null) {
                bullet.x = App.instance.enemyUnit.x + spawnOffsetX;
            }
            bullet.setStatus(1);
            return;
        }

        if (App.instance.enemyUnit != null) {
            bullet.x = App.instance.enemyUnit.x + spawnOffsetX;
        }
        bullet.y += bullet.velocityY;

        if (bullet.timer > 0) {
            bullet.timer--;
            return;
        }

        if (bullet.x < boundsLeft ||
            bullet.x > boundsRight ||
            bullet.y < boundsTop ||
            bullet.y > boundsBottom) {
            bullet.setStatus(1);
        }
    }
}
