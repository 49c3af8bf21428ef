package unnamed;

public final class ShooterSpawner extends SpriteLogic {
  private final byte     type;
  private Renderable sprite;

  public ShooterSpawner(final byte type, final ImageCache loader) {
    this.type = type;
    this.sprite = new SpriteNode(new FrameImages(loader.getImage((type < 5) ? "200.png":"202.png"), 1, 1), loader.getImage((type < 5) ? "250.png":"252.png"), -15, -12, 15, 12);
  }

  public final void onInit(final Actor bullet) {
    bullet.renderable = this.sprite;
    bullet.power = 50;
    bullet.speed = 5000;
    bullet.hp = (bullet.maxHp = 1500 + 1500 * Difficulty.getInstance().stage * 15 / 100);
    bullet.team = 0;
    bullet.score = 80;
    switch (this.type) {
      case 0:
      case 5: {
        bullet.timer = MathUtil.random(100) + 20;
        bullet.paramX = 1;
        break;
      }
      case 1: {
        bullet.velX = 0;
        bullet.velY = bullet.speed;
        bullet.timer = MathUtil.random(30) + 10;
        break;
      }
    }
    bullet.spawnDelay = 40;
  }

  public final void onRemove(final Actor bullet) {
  }

  public final void onTick(final Actor bullet) {
    if (bullet.hasFlag(2)) {
      if (bullet.kind == 3) {
        BattleScreen.instance.effects.spawn(0, (byte)1, bullet.posX, bullet.posY);
      }
      final BattleScreen instance = BattleScreen.instance;
      instance.scoreValue += 2;
      this.spawnDrop(bullet);
    }
    else {
      final ProjectileBehavior shotDriver = BattleScreen.instance.shotDriver;
      final Renderable skin = BattleScreen.instance.getSkin(2);
      switch (this.type) {
        case 0:
        case 5: {
          switch (bullet.depth) {
            case 0: {
              break;
            }
            case 1: {
              if (bullet.paramX == 1) {
                bullet.paramX = 0;
                final Actor spawn = bullet.manager.enemyShots.createUnit(bullet.posX, bullet.posY, skin, shotDriver);
                spawn.power += spawn.power * Difficulty.getInstance().stage * 20 / 100;
                setHomingVelocity(spawn, 0);
              }
              break;
            }
            default: {
              if (--bullet.timer <= 0) {
                final Actor spawn2 = bullet.manager.enemyShots.createUnit(bullet.posX, bullet.posY, skin, shotDriver);
                setHomingVelocity(spawn2, 0);
                spawn2.power += spawn2.power * Difficulty.getInstance().stage * 20 / 100;
                bullet.timer = MathUtil.random(20) + 5;
              }
              break;
            }
          }
          break;
        }
        case 1: {
          if (--bullet.timer < 0) {
            for (int i = 0; i < 3; ++i) {
              final Actor spawn4 = bullet.manager.enemyShots.createUnit(bullet.posX, bullet.posY, skin, shotDriver);
              spawn4.power += spawn4.power * Difficulty.getInstance().stage * 20 / 100;
              setHomingVelocity(spawn4, 5000 + i * 2000);
              final Actor spawn3 = bullet.manager.enemyShots.createUnit(bullet.posX, bullet.posY, skin, shotDriver);
              spawn3.power += spawn3.power * Difficulty.getInstance().stage * 20 / 100;
              setHomingVelocity(spawn3, 5000 + i * 2000);
              spawn3.velX *= -1;
              spawn3.velY *= -1;
            }
            BattleScreen.instance.effects.spawn(0, (byte)1, bullet.posX, bullet.posY);
            bullet.setState(1);
          }
          break;
        }
      }
      bullet.posX += bullet.velX;
      bullet.posY += bullet.velY;
      if (bullet.spawnDelay > 0) {
        --bullet.spawnDelay;
        return;
      }
      if (bullet.posX >= this.minX && bullet.posX <= this.maxX && bullet.posY >= this.minY && bullet.posY <= this.maxY) {
        return;
      }
    }
    bullet.setState(1);
  }
}
