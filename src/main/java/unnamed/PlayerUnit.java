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
    private int posX;
    private int posY;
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
                    if (this.autoTarget.unit.base != null) {
                        this.autoTarget.update();
                    }
                    this.posX = this.worldX * 240 / 240;
                    this.posY = this.worldY;
                } else // 玩家控制状态
                if (this.manualControl) {
                    if (this.pointerHeld) {
                        int tx = (this.targetX << 5) - (this.posX >> 5);
                        int ty = (this.targetY << 5) - (this.posY >> 5);
                        int d = MathUtil.distance(tx, ty);
                        int spd = (this.speed * 5 / 4);
                        if (d > (spd >> 5)) {
                            this.velX = spd * tx / d;
                            this.velY = spd * ty / d;
                            this.posX += this.velX;
                            this.posY += this.velY;
                        } else {
                            this.posX = this.targetX << 10;
                            this.posY = this.targetY << 10;
                        }
                        if (this.posY < minY) {
                            this.posY = minY;
                        } else if (this.posY > maxY) {
                            this.posY = maxY;
                        }
                        if (this.posX < minX) {
                            this.posX = minX;
                        } else if (this.posX > maxX) {
                            this.posX = maxX;
                        }
                    } else if (this.keys.isHeld(2)) {
                        this.velY = -speed;
                        posY += velY;
                        if (posY < minY) {
                            posY = minY;
                        }
                        this.velX = -this.speed;
                        posX += velX;
                        if (posX < minX) {
                            posX = minX;
                        }
                    } else if (this.keys.isHeld(8)) {
                        this.velY = -speed;
                        posY += velY;
                        if (posY < minY) {
                            posY = minY;
                        }
                        this.velX = this.speed;
                        posX += velX;
                        if (posX > maxX) {
                            posX = maxX;
                        }
                    } else if (this.keys.isHeld(128)) {
                        this.velY = this.speed;
                        posY += velY;
                        if (posY > maxY) {
                            posY = maxY;
                        }
                        this.velX = -this.speed;
                        posX += velX;
                        if (posX < minX) {
                            posX = minX;
                        }
                    } else if (this.keys.isHeld(512)) {
                        this.velY = this.speed;
                        posY += velY;
                        if (posY > maxY) {
                            posY = maxY;
                        }
                        this.velX = this.speed;
                        posX += velX;
                        if (posX > maxX) {
                            posX = maxX;
                        }
                    } else {
                        // 竖向移动
                        if (this.keys.isHeld(4100)) {
                            this.velY = -this.speed;
                            posY += velY;
                            if (posY < minY) {
                                posY = minY;
                            }
                        } else if (this.keys.isHeld(8448)) {
                            this.velY = this.speed;
                            posY += velY;
                            if (posY > maxY) {
                                posY = maxY;
                            }
                        } else {
                            this.velY = 0;
                        }
                        // 横向移动
                        if (this.keys.isHeld(16400)) {
                            this.velX = -this.speed;
                            posX += velX;
                            if (posX < minX) {
                                posX = minX;
                            }
                        } else if (this.keys.isHeld(32832)) {
                            this.velX = this.speed;
                            posX += velX;
                            if (posX > maxX) {
                                posX = maxX;
                            }
                        } else {
                            this.velX = 0;
                        }
                    }
                    this.worldX = this.posX / 240 * 240;
                    this.worldY = posY;
                }
                // ActorBase 更新
                super.update();
                break;
            case HALL:
                if (this.worldY > 262144) {
                    this.worldY -= this.speed;
                    this.posX = this.worldX * 240 / 240;
                    this.posY = this.worldY;
                } else {
                    this.mode = 2;
                    this.removeFlag(4);
                }
                break;
        }
        // 更新屏幕的显示
        if (BattleScreen.instance != null) {
            BattleScreen.instance.offsetX = this.posX - this.worldX >> 10;
        }
    }

    /** 开火 */
    public final void fireAt(final Actor target) {
        if (this.fireCooldown < 0 && !target.hasFlag(32)) {
            this.fireCooldown = 8;
            BattleScreen.instance.effects.spawn(0, (byte) 1, target.worldX, target.worldY);
            super.fireAt(target);
        }
    }

    /** 绘制自己 */
    public final void paint(Graphics g, int x, int y) {
        if (this.fireCooldown < 0 || this.fireCooldown % 2 == 0) {
            super.paint(g, x, y);
        }
    }

    private boolean pointerHeld;
    private int targetX;
    private int targetY;

    /** 拖动手指事件 */
    public final boolean pointerMoved(int p1, int p2) {
        this.targetX = p1;
        this.targetY = p2;
        return true;
    }

    /** 按下手指事件 */
    public final boolean pointerPressed(int p1, int p2) {
        this.pointerHeld = true;
        this.targetX = p1;
        this.targetY = p2;
        return true;
    }

    /** 弹起手指事件 */
    public final boolean pointerReleased(int p1, int p2) {
        this.pointerHeld = false;
        return true;
    }

    public final Image[] loadFrames(String f, int n) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
