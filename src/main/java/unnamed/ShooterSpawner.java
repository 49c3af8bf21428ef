package unnamed;

public final class ShooterSpawner extends Actor {
  private final byte     type;
  private Renderable sprite;

  public ShooterSpawner(final byte type, final ImageCache loader) {
    this.type = type;
    this.sprite = new SpriteNode(new FrameImages(loader.getImage((type < 5) ? "200.png":"202.png"), 1, 1), loader.getImage((type < 5) ? "250.png":"252.png"), -15, -12, 15, 12);
  }

  public final void onUpdate(final Bullet bullet) {
    bullet.sprite = this.sprite;
    bullet.power = 50;
    bullet.hp = 5000;
    bullet.baseHp = (bullet.maxHp = 1500 + 1500 * Difficulty.getInstance().stage * 15 / 100);
    bullet.armor = 0;
    bullet.hitRadius = 80;
    switch (this.type) {
      case 0:
      case 5: {
        bullet.counter = MathUtil.random(100) + 20;
        bullet.flag = 1;
        break;
      }
      case 1: {
        bullet.velX = 0;
        bullet.velY = bullet.hp;
        bullet.counter = MathUtil.random(30) + 10;
        break;
      }
    }
    bullet.lifetime = 40;
  }

  public final void onCollide(final Bullet bullet) {
  }

  public final void onDestroy(final Bullet bullet) {
    if (bullet.hasFlag(2)) {
      if (bullet.kind == 3) {
        App.instance.effects.addRecord(0, (byte)1, bullet.x, bullet.y);
      }
      final GameManager instance = App.instance;
      instance.scoreValue += 2;
      this.spawnDrop(bullet);
    }
    else {
      final ProjectileBehavior fxPlayer = App.instance.fxPlayer;
      final Renderable skin = App.instance.getSkin(2);
      switch (this.type) {
        case 0:
        case 5: {
          switch (bullet.state) {
            case 0: {
              break;
            }
            case 1: {
              if (bullet.flag == 1) {
                bullet.flag = 0;
                final Bullet spawn = bullet.base.spawner.spawn(bullet.x, bullet.y, skin, fxPlayer);
                spawn.power += spawn.power * Difficulty.getInstance().stage * 20 / 100;
                setHomingVelocity(spawn, 0);
              }
              break;
            }
            default: {
              if (--bullet.counter <= 0) {
                final Bullet spawn2 = bullet.base.spawner.spawn(bullet.x, bullet.y, skin, fxPlayer);
                setHomingVelocity(spawn2, 0);
                spawn2.power += spawn2.power * Difficulty.getInstance().stage * 20 / 100;
                bullet.counter = MathUtil.random(20) + 5;
              }
              break;
            }
          }
          break;
        }
        case 1: {
          if (--bullet.counter < 0) {
            for (int i = 0; i < 3; ++i) {
              setHomingVelocity(bullet.base.spawner.spawn(bullet.x, bullet.y, skin, fxPlayer), 5000 + i * 2000);
              final Bullet spawn3 = bullet.base.spawner.spawn(bullet.x, bullet.y, skin, fxPlayer);
              spawn3.power += spawn3.power * Difficulty.getInstance().stage * 20 / 100;
              setHomingVelocity(spawn3, 5000 + i * 2000);
              spawn3.velX *= -1;
              spawn3.velY *= -1;
            }
            App.instance.effects.addRecord(0, (byte)1, bullet.x, bullet.y);
            bullet.setStatus(1);
          }
          break;
        }
      }
      bullet.x += bullet.velX;
      bullet.y += bullet.velY;
      if (bullet.lifetime > 0) {
        --bullet.lifetime;
        return;
      }
      if (bullet.x >= this.minX && bullet.x <= this.maxX && bullet.y >= this.minY && bullet.y <= this.maxY) {
        return;
      }
    }
    bullet.setStatus(1);
  }
}
