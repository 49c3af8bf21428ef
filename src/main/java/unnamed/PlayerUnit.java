package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zh.system.GameMIDlet;

/**
 * 玩家的代理角色
 *
 */
public final class PlayerUnit extends Actor implements PointerListener, ImageLoader {

    /** 限定运动区域 */
    private static int minY = 10240;
    private static int maxY = 286720;
    private static int minX = 10240;
    private static int maxX = 235520;
    /** 显示坐标 */
    private int screenX;
    private int screenY;
    /** 开关攻击 */
    public boolean fireOn = true;
    /** 是否响应控制 */
    public boolean manualControl = true;
    /** 通过自动控制器控制 */
    public UnitController autoTarget;

    /** 开火冷却 */
    private int fireCooldown;

    /** 过场动画模式 */
    public byte mode;
    private static final byte HALL = 1;

    public PlayerUnit() {
        super();
        this.keys = GameMIDlet.canvas;
    }

    // 键盘的输入
    private KeyInput keys;

    /** 更新位置 */
    public final void update() {
        // 开火间隔
        this.fireCooldown--;
        switch (this.mode) {
            default:
                // 同步锁定
                if (this.autoTarget != null) {
                    if (this.autoTarget.unit.behavior != null) {
                        this.autoTarget.update();
                    }
                    this.screenX = this.posX * 240 / 240;
                    this.screenY = this.posY;
                } else // 玩家控制状态
                if (this.manualControl) {
                    if (this.pointerHeld) {
                        int tx = (this.pointerX << 5) - (this.screenX >> 5);
                        int ty = (this.pointerY << 5) - (this.screenY >> 5);
                        int d = MathUtil.distance(tx, ty);
                        int spd = (this.speed * 5 / 4);
                        if (d > (spd >> 5)) {
                            this.velX = spd * tx / d;
                            this.velY = spd * ty / d;
                            this.screenX += this.velX;
                            this.screenY += this.velY;
                        } else {
                            this.screenX = this.pointerX << 10;
                            this.screenY = this.pointerY << 10;
                        }
                        if (this.screenY < minY) {
                            this.screenY = minY;
                        } else if (this.screenY > maxY) {
                            this.screenY = maxY;
                        }
                        if (this.screenX < minX) {
                            this.screenX = minX;
                        } else if (this.screenX > maxX) {
                            this.screenX = maxX;
                        }
                    } else if (this.keys.isHeld(2)) {
                        this.velY = -speed;
                        screenY += velY;
                        if (screenY < minY) {
                            screenY = minY;
                        }
                        this.velX = -this.speed;
                        screenX += velX;
                        if (screenX < minX) {
                            screenX = minX;
                        }
                    } else if (this.keys.isHeld(8)) {
                        this.velY = -speed;
                        screenY += velY;
                        if (screenY < minY) {
                            screenY = minY;
                        }
                        this.velX = this.speed;
                        screenX += velX;
                        if (screenX > maxX) {
                            screenX = maxX;
                        }
                    } else if (this.keys.isHeld(128)) {
                        this.velY = this.speed;
                        screenY += velY;
                        if (screenY > maxY) {
                            screenY = maxY;
                        }
                        this.velX = -this.speed;
                        screenX += velX;
                        if (screenX < minX) {
                            screenX = minX;
                        }
                    } else if (this.keys.isHeld(512)) {
                        this.velY = this.speed;
                        screenY += velY;
                        if (screenY > maxY) {
                            screenY = maxY;
                        }
                        this.velX = this.speed;
                        screenX += velX;
                        if (screenX > maxX) {
                            screenX = maxX;
                        }
                    } else {
                        // 竖向移动
                        if (this.keys.isHeld(4100)) {
                            this.velY = -this.speed;
                            screenY += velY;
                            if (screenY < minY) {
                                screenY = minY;
                            }
                        } else if (this.keys.isHeld(8448)) {
                            this.velY = this.speed;
                            screenY += velY;
                            if (screenY > maxY) {
                                screenY = maxY;
                            }
                        } else {
                            this.velY = 0;
                        }
                        // 横向移动
                        if (this.keys.isHeld(16400)) {
                            this.velX = -this.speed;
                            screenX += velX;
                            if (screenX < minX) {
                                screenX = minX;
                            }
                        } else if (this.keys.isHeld(32832)) {
                            this.velX = this.speed;
                            screenX += velX;
                            if (screenX > maxX) {
                                screenX = maxX;
                            }
                        } else {
                            this.velX = 0;
                        }
                    }
                    this.posX = this.screenX / 240 * 240;
                    this.posY = screenY;
                }
                // ActorBase 更新
                super.update();
                break;
            case HALL:
                if (this.posY > 262144) {
                    this.posY -= this.speed;
                    this.screenX = this.posX * 240 / 240;
                    this.screenY = this.posY;
                } else {
                    this.mode = 2;
                    this.removeFlag(4);
                }
                break;
        }
        // 更新屏幕的显示
        if (BattleScreen.instance != null) {
            BattleScreen.instance.offsetX = this.screenX - this.posX >> 10;
        }
    }

    /** 开火 */
    public final void hit(final Actor target) {
        if (this.fireCooldown < 0 && !target.hasFlag(32)) {
            this.fireCooldown = 8;
            BattleScreen.instance.effects.spawn(0, (byte) 1, target.posX, target.posY);
            super.hit(target);
        }
    }

    /** 绘制自己 */
    public final void paintAt(Graphics g, int x, int y) {
        if (this.fireCooldown < 0 || this.fireCooldown % 2 == 0) {
            super.paintAt(g, x, y);
        }
    }

    private boolean pointerHeld;
    private int pointerX;
    private int pointerY;

    /** 拖动手指事件 */
    public final boolean pointerMoved(int x, int y) {
        this.pointerX = x;
        this.pointerY = y;
        return true;
    }

    /** 按下手指事件 */
    public final boolean pointerPressed(int x, int y) {
        this.pointerHeld = true;
        this.pointerX = x;
        this.pointerY = y;
        return true;
    }

    /** 弹起手指事件 */
    public final boolean pointerReleased(int x, int y) {
        this.pointerHeld = false;
        return true;
    }

    public final Image[] loadFrames(String path, int groupIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
