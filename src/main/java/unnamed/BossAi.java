package unnamed;

import javax.microedition.lcdui.Graphics;

// The renderable of the stage-3 boss: it paints the body and wings through BossEnemy.drawBoss.
public final class BossAi extends Renderable {
    private final BossEnemy boss;

    public BossAi(BossEnemy boss) {
        super(-66, -77, 0, 0);
        this.boss = boss;
    }

    public int getFrameCount() {
        return 1;
    }

    public void paintFrame(Graphics g, int frame, int x, int y) {
        BossEnemy.drawBoss(boss, g, x - (boss.posX >> 10), y - (boss.posY >> 10));
    }

    public void paintAt(Graphics g, int x, int y) {
    }
}
