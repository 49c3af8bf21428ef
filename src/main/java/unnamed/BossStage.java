package unnamed;

public final class BossStage extends BattleField {
  private Pattern  bulletPool;
  private Blaster  effectPool;
  private byte     phase;

  public BossStage() {
    super(new IconSprite(new FrameImages("/img/199.png", 1), -126, -30, 0, 0), loadFrames());
    this.bulletPool = new Pattern((byte)9, App.instance.loader);
    this.effectPool = new Blaster((byte)5);
    super.setState(4);
    super.setCountdown(8);
  }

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

  public final void onFinish() {
    int random = MathUtil.random(92160);
    int n = 40960 - MathUtil.random(81920);
    final EffectTable effects = App.instance.effects;
    if (super.tick % 2 == 0) {
      random = -random;
    }
    effects.addRecord(0, (byte)2, super.posX + random, super.posY + n);
    ++super.tick;
    if (super.tick > 20) {
      App.instance.setFrameAndMap(8, 2);
      super.setState(1);
      for (int i = 0; i < 10; ++i) {
        int random2 = MathUtil.random(97280);
        int n2 = 35840 - MathUtil.random(71680);
        final EffectTable effects2 = App.instance.effects;
        final int n3 = i >> 1;
        if (i % 2 == 0) {
          random2 = -random2;
        }
        effects2.addRecord(n3, (byte)2, super.posX + random2, super.posY + n2);
      }
    }
    else if (super.tick > 15) {
      int random3 = MathUtil.random(97280);
      int n4 = 35840 - MathUtil.random(71680);
      final EffectTable effects3 = App.instance.effects;
      if (super.tick % 2 != 0) {
        random3 = -random3;
      }
      effects3.addRecord(0, (byte)2, super.posX + random3, super.posY + n4);
    }
  }

  public final void onUpdate() {
    final ProjectileBehavior fxPlayer = App.instance.fxPlayer;
    switch (this.phase) {
      case 0: {
        super.posX = 122880;
        super.posY = -50000;
        super.moveSpeed = 9000;
        super.driftX = 0;
        super.stepY = -super.moveSpeed;
        super.targetY = -super.spawnFrame.height << 10;
        super.units[0].setStatus(4);
        super.units[1].setStatus(4);
        super.units[2].setStatus(4);
        this.phase = 1;
        break;
      }
      case 1: {
        super.stepY = App.instance.backdrop.height << 10;
        if (super.targetY - super.posY <= super.stepY) {
          super.posY = super.targetY;
          super.units[1].clearStatus(4);
          super.units[2].clearStatus(4);
          super.moveSpeed = 0;
          super.driftX = 0;
          super.stepY = 0;
          this.phase = 3;
          super.tick = 0;
          break;
        }
        super.posY += super.stepY;
        break;
      }
      case 3: {
        final int n = super.tick % 50;
        if (!this.isUnitReady(1) && (n == 0 || n == 20)) {
          for (int i = 0; i < 10; ++i) {
            Actor.setAngleVelocity(this.spawnUnit(8, 0, fxPlayer), 0, 10 + i * 9);
          }
        }
        if (!this.isUnitReady(2) && (n == 10 || n == 30)) {
          for (int j = 0; j < 10; ++j) {
            Actor.setAngleVelocity(this.spawnUnit(9, 0, fxPlayer), 0, 170 - j * 9);
          }
        }
        if (n == 40) {
          for (int k = 0; k <= 18; ++k) {
            Actor.setAngleVelocity(this.spawnUnit(5, 2, fxPlayer), 0, k * 10);
            Actor.setAngleVelocity(this.spawnUnit(6, 2, fxPlayer), 0, k * 10);
          }
        }
        if (super.tick % 20 == 0) {
          for (int l = 0; l < 4; ++l) {
            Actor.moveTowardPoint(this.spawnUnit(l, 2, this.bulletPool), 10000, l * 61440 + MathUtil.random(61440), 327680);
          }
        }
        ++super.tick;
        break;
      }
      case 4: {
        switch (super.tick % 50) {
          case 0:
          case 10:
          case 20:
          case 30: {
            this.spawnUnit(4 + super.tick % 50 / 10, 2, this.effectPool).hp = 7000;
            break;
          }
          case 15:
          case 40: {
            final Bullet heroUnit = App.instance.heroUnit;
            final int angle = MathUtil.angle(heroUnit.x - super.posX, heroUnit.y - super.posY);
            for (int n2 = 0; n2 < 4; ++n2) {
              Actor.setAngleVelocity(this.spawnUnit(n2, 2, this.bulletPool), 10000, angle);
            }
            break;
          }
        }
        ++super.tick;
        break;
      }
    }
  }

  @Override
  public final void onUnitReady(final int n) {
    final EffectTable effects = App.instance.effects;
    final Bullet bullet = super.units[n];
    switch (n) {
      case 0: {
        App.instance.setFrameAndMap(8, 1);
        effects.addRecord(3, (byte)2, bullet.x - 20000, bullet.y + 2000);
        effects.addRecord(0, (byte)2, bullet.x + 15000, bullet.y - 5000);
        bullet.setStatus(1);
        super.tick = 0;
        super.setState(2);
        break;
      }
      case 1: {
        effects.addRecord(0, (byte)2, bullet.x + 15000, bullet.y - 5000);
        effects.addRecord(3, (byte)2, bullet.x - 20000, bullet.y + 2000);
        App.instance.setFrameAndMap(8, 1);
        bullet.setStatus(1);
        this.checkPhaseChange();
        break;
      }
      case 2: {
        effects.addRecord(0, (byte)2, bullet.x - 15000, bullet.y - 5000);
        effects.addRecord(3, (byte)2, bullet.x + 20000, bullet.y + 5000);
        App.instance.setFrameAndMap(8, 1);
        bullet.setStatus(1);
        this.checkPhaseChange();
        break;
      }
    }
  }

  private void checkPhaseChange() {
    if (this.areBothReady(1, 2)) {
      super.units[0].clearStatus(4);
      this.phase = 4;
    }
  }
}
