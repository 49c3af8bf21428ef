/*
 * Drives small shooter enemies. onInit sets an actor's stats by difficulty stage and by type. On
 * each onTick, an actor with flag 2 scores, drops and is removed. Any other actor fires the shots
 * for its type and moves, then is removed once it leaves the min/max bounds after its 40-tick
 * spawnDelay.
 */
package unnamed;

public final class ShooterSpawner extends SpriteLogic {
  private final byte     type;
  private Renderable sprite;

  public ShooterSpawner(final byte type, final ImageCache loader) {
    this.type = type;
    // Types below 5 use images 200 and 250, and the rest use 202 and 252. Every actor this
    // instance initialises shares this one node.
    this.sprite = new SpriteNode(new FrameImages(loader.getImage((type < 5) ? "200.png":"202.png"), 1, 1), loader.getImage((type < 5) ? "250.png":"252.png"), -15, -12, 15, 12);
  }

  public final void onInit(final Actor enemy) {
    enemy.renderable = this.sprite;
    enemy.power = 50;
    enemy.speed = 5000;
    // Hp grows by 15% of 1500 per stage, using integer division: stage 2 gives 1500 + 45000/100 =
    // 1950.
    enemy.hp = (enemy.maxHp = 1500 + 1500 * Difficulty.getInstance().stage * 15 / 100);
    enemy.team = 0;
    enemy.score = 80;
    switch (this.type) {
      case 0:
      case 5: {
        enemy.timer = MathUtil.random(100) + 20;
        // Setting paramX to 1 arms the one-shot volley fired at depth 1.
        enemy.paramX = 1;
        break;
      }
      case 1: {
        enemy.velX = 0;
        enemy.velY = enemy.speed;
        enemy.timer = MathUtil.random(30) + 10;
        break;
      }
    }
    enemy.spawnDelay = 40;
  }

  public final void onRemove(final Actor enemy) {
  }

  public final void onTick(final Actor enemy) {
    if (enemy.hasFlag(2)) {
      if (enemy.kind == 3) {
        BattleScreen.instance.effects.spawn(0, (byte)1, enemy.posX, enemy.posY);
      }
      BattleScreen.instance.scoreValue += 2;
      this.spawnDrop(enemy);
    }
    else {
      final ProjectileBehavior shotDriver = BattleScreen.instance.shotDriver;
      final Renderable skin = BattleScreen.instance.getSkin(2);
      switch (this.type) {
        case 0:
        case 5: {
          switch (enemy.depth) {
            case 0: {
              break;
            }
            case 1: {
              // Depth 1 fires a single aimed shot and then clears paramX. Deeper depths fire again
              // each time the timer runs out, reloading it to random(20)+5. Depth 0 holds fire.
              if (enemy.paramX == 1) {
                enemy.paramX = 0;
                final Actor shot = enemy.manager.enemyShots.createUnit(enemy.posX, enemy.posY, skin, shotDriver);
                // Shot power gains 20% per stage: a base of 100 at stage 3 becomes 100 + 6000/100
                // = 160.
                shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
                setHomingVelocity(shot, 0);
              }
              break;
            }
            default: {
              if (--enemy.timer <= 0) {
                final Actor shot = enemy.manager.enemyShots.createUnit(enemy.posX, enemy.posY, skin, shotDriver);
                setHomingVelocity(shot, 0);
                shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
                enemy.timer = MathUtil.random(20) + 5;
              }
              break;
            }
          }
          break;
        }
        case 1: {
          // Type 1 fires only once. It uses three speed steps, 5000, 7000 and 9000, and pairs each
          // shot with a copy whose velocity is negated, then sets state 1.
          if (--enemy.timer < 0) {
            for (int i = 0; i < 3; ++i) {
              final Actor shot = enemy.manager.enemyShots.createUnit(enemy.posX, enemy.posY, skin, shotDriver);
              shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
              setHomingVelocity(shot, 5000 + i * 2000);
              final Actor backShot = enemy.manager.enemyShots.createUnit(enemy.posX, enemy.posY, skin, shotDriver);
              backShot.power += backShot.power * Difficulty.getInstance().stage * 20 / 100;
              setHomingVelocity(backShot, 5000 + i * 2000);
              backShot.velX *= -1;
              backShot.velY *= -1;
            }
            BattleScreen.instance.effects.spawn(0, (byte)1, enemy.posX, enemy.posY);
            enemy.setState(1);
          }
          break;
        }
      }
      enemy.posX += enemy.velX;
      enemy.posY += enemy.velY;
      // The bounds check waits out spawnDelay, so actors spawned outside the bounds are not
      // removed at once.
      if (enemy.spawnDelay > 0) {
        --enemy.spawnDelay;
        return;
      }
      if (enemy.posX >= this.minX && enemy.posX <= this.maxX && enemy.posY >= this.minY && enemy.posY <= this.maxY) {
        return;
      }
    }
    // Execution reaches this line when flag 2 is set or when the actor has left the bounds.
    enemy.setState(1);
  }
}
