/*
 * Runs one of two effects, chosen at construction. STREAK keeps a pool of 100 eight-int particles:
 * slots 4 to 7 hold the start x, start y, progress and colour, and updateParticles turns these
 * into a line in slots 0 to 3, aimed toward a target point. FIRE keeps four sprites that fall and
 * respawn above the screen. update advances whichever mode is active, and render draws it, with
 * intensity thinning or spacing out the output. Both modes read the backdrop speed from
 * BattleScreen.instance and do nothing while that is null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Particle effect system supporting two visual styles:
 * STREAK (coloured line streaks) and FIRE (falling sprites).
 */
public final class ParticleEffect {
    // Effect style identifiers
    static final byte STREAK = 1;
    static final byte FIRE = 2;
    private byte mode;
    
    // Particle array for line streaks
    private int[][] particles;
    /**
     * Live particles always occupy indices 0 to particleCount-1; retiring a particle swaps it past
     * the end.
     */
    private int particleCount;

    // Point the streaks converge on
    private int targetX = 120;
    private int targetY;
    // Streak line colours
    private int[] flameColors = {0x2F3848, 0x5D677A, 0x6B8BC1};

    // Falling sprite effect
    private Image[] images;
    /**
     * Each row holds x, y and an image index.
     */
    private int[][] sprites;
    /**
     * A running spawn cursor: each new sprite is placed relative to the previous one, so sprites
     * spread out.
     */
    private int offsetX, offsetY;

    /** Density of the effect */
    public byte intensity;

    public ParticleEffect(byte type) {
        mode = type;
        intensity = 10;

        switch (type) {
            case STREAK:
                // Ten particles spawn per tick and each lasts ten ticks, with progress going -60,
                // -44 and so on up to 100, so 100 slots fill exactly at steady state.
                particles = new int[100][];
                for (int i = 0; i < particles.length; i++) {
                    particles[i] = new int[8];
                }
                // Pre-warm particles
                for (int i = 0; i < particles.length + 20; i++) {
                    // Pre-warming has an effect only if a BattleScreen instance already exists.
                    updateParticles();
                }
                break;
            case FIRE:
                loadSprites();
                break;
        }
    }

    /**
     * Load images for falling sprite effect.
     */
    private void loadSprites() {
        images = new Image[2];
        images[0] = ImageCache.loadImage("/img/920.png");
        images[1] = ImageCache.loadImage("/img/921.png");

        offsetX = MathUtil.random(240);
        sprites = new int[4][3];
        for (int i = 0; i < sprites.length; i++) {
            // x steps forward by at least 60 and wraps at 240, while y moves further up, so
            // sprites start staggered above the screen.
            offsetX = (offsetX + 60 + MathUtil.random(120)) % 240;
            offsetY = offsetY - (70 + MathUtil.random(320));
            sprites[i][0] = offsetX;
            sprites[i][1] = offsetY;
            sprites[i][2] = MathUtil.random(images.length);
        }
    }

    /**
     * Update particle positions.
     */
    public final void update() {
        switch (mode) {
            case FIRE:
                BattleScreen game = BattleScreen.instance;
                if (game == null) return;
                
                int speed = game.backdrop.speed * 3;
                offsetY += speed;

                for (int i = 0; i < sprites.length; i++) {
                    sprites[i][1] += speed;
                    // A sprite respawns once it is fully below a 320-pixel-high area.
                    if (sprites[i][1] > 320 + (images[sprites[i][2]].getHeight() >> 1)) {
                        offsetX = (offsetX + 60 + MathUtil.random(120)) % 240;
                        // The random gap is multiplied by 11 - intensity: 1 at intensity 10 and 10
                        // at intensity 1. The clamp below keeps the respawn at least 80 pixels
                        // above the top.
                        offsetY -= 200 + MathUtil.random(1280) * (11 - intensity);
                        if (offsetY > -80) {
                            offsetY = -80;
                        }
                        sprites[i][0] = offsetX;
                        sprites[i][1] = offsetY;
                        sprites[i][2] = MathUtil.random(images.length);
                    }
                }
                break;

            case STREAK:
                updateParticles();
                break;
        }
    }

    /**
     * Update line streak particles.
     */
    private void updateParticles() {
        BattleScreen game = BattleScreen.instance;
        if (game == null) return;
        
        int speedX = game.backdrop.speed << 1;
        int i;

        // Create new particles
        for (int j = 0; j < 10; j++) {
            i = particleCount;
            if (i < particles.length) {
                // Start x is random(120) + 60, start y is random(320) - 20, progress starts at
                // -60, and the colour cycles through the three entries.
                particles[particleCount++][4] = MathUtil.random(120) + 60;
                particles[i][5] = MathUtil.random(320) - 20;
                particles[i][6] = -60;
                particles[i][7] = flameColors[j % 3];
            }
        }

        targetX = 120 - BattleScreen.instance.offsetX;
        targetY = 240;

        // Update existing particles, last to first
        i = particleCount;
        // Iterating from the end means the particle swapped into slot i has already been processed
        // in this pass.
        while (i > 0) {
            i--;
            int[] p = particles[i];
            p[6] = p[6] + 16;
            if (p[6] >= 90) {
                // Retire: swap with the last live particle
                particleCount--;
                particles[i] = particles[particleCount];
                particles[particleCount] = p;
            } else {
                // Start y drifts by four times the backdrop speed per tick.
                p[5] = p[5] + (speedX << 1);
                // Doubles the distance from 120, so a base of 60 maps to x 0 and a base of 179
                // maps to x 238.
                int x1 = ((p[4] - 120) << 1) + 120;  // Start X
                int y1 = p[5];                        // Start Y
                int dx = targetX - x1;
                int dy = targetY - y1;
                // Example: start (0,100), target (120,240), progress 30 gives the head at (15,117)
                // and the tail, capped at 90, at (45,152). Negative progress pins the head at the
                // start point.
                int t = p[6] > 0 ? p[6] : 0;  // Clamp negative to 0

                // First end point of the line
                p[0] = x1 + (t * dx) / 240;
                p[1] = y1 + (t * dy) / 240;

                // Second end point, further toward the target
                int tailDist = p[6] + 60;
                if (tailDist > 90) tailDist = 90;
                p[2] = x1 + (tailDist * dx) / 240;
                p[3] = y1 + (tailDist * dy) / 240;
            }
        }
    }

    /**
     * Render particle effect.
     */
    public final void render(Graphics g, int x, int y) {
        int py;
        switch (mode) {
            case FIRE:
                if (intensity == 0) return;
                for (int px = 0; px < sprites.length; px++) {
                    py = images[sprites[px][2]].getHeight() >> 1;
                    // Only sprites with some part below the top edge are drawn.
                    if (sprites[px][1] > -py) {
                        g.drawImage(images[sprites[px][2]],
                            x + sprites[px][0],
                            y + sprites[px][1],
                            Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case STREAK:
                LightningEffect.clipToScreen(g);
                for (int i = 0; i < particleCount; i++) {
                    // Draws intensity particles out of every ten; at 10 all are drawn, and at 5
                    // half are drawn.
                    if (i % 10 >= intensity) continue;
                    g.setColor(particles[i][7]);
                    g.drawLine(
                        x + particles[i][0],
                        y + particles[i][1],
                        x + particles[i][2],
                        y + particles[i][3]);
                }
                break;
        }
    }
}
