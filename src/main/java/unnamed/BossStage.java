/*
 * Runs a scripted boss fight. onUpdate moves a phase byte from placement (0) through a descent (1)
 * into two firing cycles (3 and 4). onUnitReady reacts as each of parts 0 to 2 is reported ready,
 * and onFinish plays the death explosions. The inherited timer is shared by these phases and by
 * onFinish, and each reads it as a tick counter modulo its cycle length.
 */
package unnamed;

public final class BossStage extends BattleField {
  private ActorBehavior  bulletPool;
  private Cooldown  effectPool;
  private byte     phase;

  public BossStage() {
    super(new IconSprite(new FrameImages("/img/199.png", 1), -126, -30, 0, 0), loadFrames());
    this.bulletPool = new ActorBehavior((byte)9, BattleScreen.instance.loader);
    this.effectPool = new Cooldown((byte)5);
    super.setState(4);
    super.removeFlag(8);
  }

  /**
   * Loads three two-frame sets, /img/180.png to /img/182.png, which go to the superclass with the
   * icon sprite.
   */
  private static final FrameImages[] loadFrames() {
    final FrameImages[] array = new FrameImages[3];
    for (int i = 0; i < 3; ++i) {
      array[i] = new FrameImages(new StringBuffer().append("/img/").append(i + 180).append(".png").toString(),2);
    }
    return array;
  }

  public final int[][] buildSpriteData() {
    return new int[][] { { 51, 0, 51, 0, 149, 46 }, { 0, 0, 0, 0, 51, 37 }, { 200, 0, 200, 0, 50, 37 } };
  }

  public final int[][] buildSpriteSizes() {
    return new int[][] { { 480000, 100 }, { 280000, 70 }, { 280000, 70 } };
  }

  public final int[][] buildHitOffsets() {
    return new int[][] { { -31, -19 }, { 29, -19 }, { -21, 3 }, { 19, 3 }, { -60, 10 }, { -41, 17 }, { 38, 17 }, { 57, 10 }, { -114, -24 }, { 110, -24 } };
  }

  /**
   * Each call is one explosion tick. It places a random effect within about ±92160 x and ±40960 y
   * of the centre, mirrored to the left on even timer values so the blasts alternate sides. Ticks
   * 16 to 20 add a second blast. Past tick 20 the screen shakes, state 1 is set and ten final
   * blasts are queued with delays i>>1, that is 0,0,1,1,…,4,4.
   */
  public final void onFinish() {
    int effectX = MathUtil.random(92160);
    int effectY = 40960 - MathUtil.random(81920);
    final EffectTable effects = BattleScreen.instance.effects;
    if (super.timer % 2 == 0) {
      effectX = -effectX;
    }
    effects.spawn(0, (byte)2, super.posX + effectX, super.posY + effectY);
    ++super.timer;
    if (super.timer > 20) {
      BattleScreen.instance.shake(8, 2);
      super.setState(1);
      for (int i = 0; i < 10; ++i) {
        int rx = MathUtil.random(97280);
        int ry = 35840 - MathUtil.random(71680);
        final int delay = i >> 1;
        if (i % 2 == 0) {
          rx = -rx;
        }
        effects.spawn(delay, (byte)2, super.posX + rx, super.posY + ry);
      }
    }
    else if (super.timer > 15) {
      int rx = MathUtil.random(97280);
      int ry = 35840 - MathUtil.random(71680);
      if (super.timer % 2 != 0) {
        rx = -rx;
      }
      effects.spawn(0, (byte)2, super.posX + rx, super.posY + ry);
    }
  }

  public final void onUpdate() {
    final ProjectileBehavior shotDriver = BattleScreen.instance.shotDriver;
    switch (this.phase) {
      case 0: {
        // Phase 0 runs once. It places the boss above the view and sets parts 0 to 2 to state 4
        // before the descent starts.
        super.posX = 122880;
        super.posY = -50000;
        super.speed = 9000;
        super.velX = 0;
        super.velY = -super.speed;
        super.targetY = -super.renderable.top << 10;
        super.units[0].setState(4);
        super.units[1].setState(4);
        super.units[2].setState(4);
        this.phase = 1;
        break;
      }
      case 1: {
        // The descent step is the backdrop scroll speed shifted into the same <<10 units as the
        // positions; the last step snaps to targetY rather than overshooting it.
        super.velY = BattleScreen.instance.backdrop.speed << 10;
        if (super.targetY - super.posY <= super.velY) {
          super.posY = super.targetY;
          // Parts 1 and 2 lose flag 4 on arrival, while part 0 keeps it until checkPhaseChange.
          super.units[1].removeFlag(4);
          super.units[2].removeFlag(4);
          super.speed = 0;
          super.velX = 0;
          super.velY = 0;
          this.phase = 3;
          super.timer = 0;
          break;
        }
        super.posY += super.velY;
        break;
      }
      case 3: {
        // Phase 3 repeats a 50-tick cycle. Part 1 fires its fan at ticks 0 and 20 and part 2 at
        // ticks 10 and 30, each only while its isUnitReady is false. At tick 40, parts 5 and 6
        // each fire 19 shots at angles 0 to 180 in steps of 10.
        final int n = super.timer % 50;
        if (!this.isUnitReady(1) && (n == 0 || n == 20)) {
          for (int i = 0; i < 10; ++i) {
            // Part 1's angles run 10, 19, … 91 and part 2's run 170, 161, … 89, so the two fans
            // mirror each other.
            SpriteLogic.setAngleVelocity(this.spawnUnit(8, 0, shotDriver), 0, 10 + i * 9);
          }
        }
        if (!this.isUnitReady(2) && (n == 10 || n == 30)) {
          for (int j = 0; j < 10; ++j) {
            SpriteLogic.setAngleVelocity(this.spawnUnit(9, 0, shotDriver), 0, 170 - j * 9);
          }
        }
        if (n == 40) {
          for (int k = 0; k <= 18; ++k) {
            SpriteLogic.setAngleVelocity(this.spawnUnit(5, 2, shotDriver), 0, k * 10);
            SpriteLogic.setAngleVelocity(this.spawnUnit(6, 2, shotDriver), 0, k * 10);
          }
        }
        if (super.timer % 20 == 0) {
          for (int lane = 0; lane < 4; ++lane) {
            // Every 20 ticks, independent of the 50-tick cycle, each of four lanes fires toward a
            // random x inside its own 61440-wide band at y 327680; for example, lane 2 aims
            // between 122880 and 184320.
            SpriteLogic.moveTowardPoint(this.spawnUnit(lane, 2, this.bulletPool), 10000, lane * 61440 + MathUtil.random(61440), 327680);
          }
        }
        ++super.timer;
        break;
      }
      case 4: {
        // In phase 4, ticks 0, 10, 20 and 30 spawn parts 4 to 7 from effectPool with 7000 hp each
        // (tick 30 gives 4+3). Ticks 15 and 40 fire four bullets at speed 10000 along the current
        // angle to heroUnit.
        switch (super.timer % 50) {
          case 0:
          case 10:
          case 20:
          case 30: {
            this.spawnUnit(4 + super.timer % 50 / 10, 2, this.effectPool).hp = 7000;
            break;
          }
          case 15:
          case 40: {
            final Actor heroUnit = BattleScreen.instance.heroUnit;
            final int angle = MathUtil.angle(heroUnit.posX - super.posX, heroUnit.posY - super.posY);
            for (int part = 0; part < 4; ++part) {
              SpriteLogic.setAngleVelocity(this.spawnUnit(part, 2, this.bulletPool), 10000, angle);
            }
            break;
          }
        }
        ++super.timer;
        break;
      }
    }
  }

  @Override
  public final void onUnitReady(final int index) {
    final EffectTable effects = BattleScreen.instance.effects;
    final Actor bullet = super.units[index];
    switch (index) {
      case 0: {
        BattleScreen.instance.shake(8, 1);
        effects.spawn(3, (byte)2, bullet.posX - 20000, bullet.posY + 2000);
        effects.spawn(0, (byte)2, bullet.posX + 15000, bullet.posY - 5000);
        bullet.setState(1);
        super.timer = 0;
        super.setState(2);
        break;
      }
      case 1: {
        effects.spawn(0, (byte)2, bullet.posX + 15000, bullet.posY - 5000);
        effects.spawn(3, (byte)2, bullet.posX - 20000, bullet.posY + 2000);
        BattleScreen.instance.shake(8, 1);
        bullet.setState(1);
        this.checkPhaseChange();
        break;
      }
      case 2: {
        effects.spawn(0, (byte)2, bullet.posX - 15000, bullet.posY - 5000);
        effects.spawn(3, (byte)2, bullet.posX + 20000, bullet.posY + 5000);
        BattleScreen.instance.shake(8, 1);
        bullet.setState(1);
        this.checkPhaseChange();
        break;
      }
    }
  }

  /**
   * Only the second of parts 1 and 2 to become ready passes this check and starts phase 4.
   */
  private void checkPhaseChange() {
    if (this.areBothReady(1, 2)) {
      super.units[0].removeFlag(4);
      this.phase = 4;
    }
  }
}
