/*
 * Drives one enemy type through a per-tick state machine. onInit sets its stats and resets timer
 * and phase. Each onTick then moves the actor along a mode-specific path, stops it, fires a
 * pattern chosen by the actor's depth for a fixed number of ticks, and sends it off again until it
 * leaves the play bounds. One instance and its single SpriteNode serve every actor it drives, and
 * all per-actor progress lives in the Actor's phase, timer and velocity fields. When the actor
 * carries flag 2, onTick instead scatters pickups, shakes the screen and adds score before setting
 * state 1.
 */
package unnamed;

public final class BulletPattern extends SpriteLogic {
    
    /**
     * Path variant 0, 1 or 2; other values match no case in onInit or onTick.
     */
    private final byte     mode;
    /**
     * Built once in the constructor and assigned as the renderable of every actor initialised
     * here.
     */
    private final SpriteNode sprite;
    
    public BulletPattern(byte mode, ImageCache cache) {
        this.mode = mode;
        sprite = new SpriteNode(
            new FrameImages(cache.getImage("205.png"), 1, 1),
            cache.getImage("255.png"),
            -24, -18, 24, 18
        );
    }
    
    public final void onRemove(Actor sprite) {
    }
    
    public final void onInit(Actor self) {

        self.renderable = this.sprite;
        self.power = 50;
        self.speed   = 2000;
        // Hit points grow by 15% per stage with integer truncation; at stage 2 that is 30000 +
        // 30000*2*15/100 = 39000.
        self.hp      = self.maxHp = (30000 + 30000 * Difficulty.getInstance().stage * 15 / 100);
        self.team   = 0;
        self.score  = 200;
        self.spawnDelay   = 40;

        // Modes 0 and 1 end up with the same result, timer and phase at zero, since case 1 runs on
        // into case 0. Mode 2 also doubles speed to 5000, so it enters and leaves faster.
        switch (mode) {
            case 1:
                self.timer = (self.phase = 0);
            case 0:
                self.timer = (self.phase = 0);
                return;
            case 2:
                self.timer = (self.phase = 0);
                
                self.speed = 2500 * 2;
                return;
        }
    }
    
    public final void onTick(Actor self) {
        
        // With flag 2 set the movement logic is skipped entirely: this branch spawns its drops and
        // then reaches setState(1) below.
        if (self.hasFlag(2)) {
            
            if (self.kind == 3)
                BattleScreen.instance.effects.spawn(0, (byte)2, self.posX, self.posY);
                
            // The extra 201 pickup is capped per stage by the shared counter clearShotsDrops; e.g.
            // with a limit of 2 for the current stage, only the first two actors to reach this
            // branch drop one.
            if (BattleScreen.clearShotsDrops < BattleScreen.clearShotsDropLimits[Difficulty.getInstance().stage]) {
                self.manager.pickups.createUnit(self.posX, self.posY, null, BattleScreen.instance.getUnitDriver(201));
                BattleScreen.clearShotsDrops++;
            }
            
            // Seven coins in all: four in a row 5000 above the actor at x offsets -22000, -7000,
            // +7000 and +22000, plus a column at y offsets -18000, 0 and +18000.
            ActorBase coin = BattleScreen.instance.getUnitDriver(200);
            
            self.manager.pickups.createUnit(self.posX - 22000, self.posY - 5000, null, coin);
            self.manager.pickups.createUnit(self.posX + 22000, self.posY - 5000, null, coin);
            
            self.manager.pickups.createUnit(self.posX - 7000, self.posY - 5000, null, coin);
            self.manager.pickups.createUnit(self.posX + 7000, self.posY - 5000, null, coin);
            
            self.manager.pickups.createUnit(self.posX,    self.posY - 18000, null, coin);
            self.manager.pickups.createUnit(self.posX, self.posY, null, coin);
            self.manager.pickups.createUnit(self.posX,    self.posY + 18000, null, coin);
            
            BattleScreen.instance.shake(4, 1);
            BattleScreen.instance.scoreValue += 6;
        } else {
            // Each mode walks through phases 0 to 3. Phase 0 sets a velocity and a tick count,
            // phase 1 counts down to arrival, and phase 2 holds still, fires, then sets an exit
            // velocity and moves to phase 3. Phase 3 has no case, so the actor keeps that velocity
            // until it leaves the bounds.
            switch (mode) {
                case 0:
                    switch (self.phase) {
                        case 0:
                            // Mode 0 enters horizontally, moving left from the right side and
                            // right from the left side, with the tick count being distance over
                            // speed. E.g. posX 200000 at speed 2000 gives (200000-159744)/2000 =
                            // 20 ticks, stopping near x 160000. A start between 122880 and 159744
                            // gives a negative count, which ends phase 1 on its first tick.
                            if (self.posX > 122880) {
                                self.velX = -self.speed;
                                self.timer = (self.posX - 159744) / self.speed;
                            } else {
                                self.velX = self.speed;
                                self.timer = (86016 - self.posX) / self.speed;
                            }
                            self.velY = 0;
                            self.phase = 1;
                            break;
                        case 1:
                            // Velocity is zeroed before the position update, so, counting the
                            // phase 0 tick, the actor moves exactly timer steps, e.g. 20 steps of
                            // 2000.
                            if (--self.timer <= 0) {
                                self.velX = (self.velY = 0);
                                self.phase = 2;
                            }
                            break;
                        case 2:
                            fire(self);
                            // fire reads the timer before this increment. Starting from the 0 left
                            // by phase 1, it fires on timers 0 through 100, 101 ticks, then sends
                            // the actor downward.
                            if (++self.timer > 100) {
                                self.velX = 0;
                                self.velY = self.speed;
                                self.phase = 3;
                            }
                            break;
                    }
                    break;
                
                case 1:
                    switch (self.phase) {
                        case 0:
                            self.velX = 0;
                            self.velY = self.speed;
                            // Mode 1 drops straight down to y 98304; e.g. posY 18304 at speed 2000
                            // gives (98304-18304)/2000 = 40 ticks.
                            self.timer = (98304 - self.posY) / self.speed;
                            self.phase = 1;
                            break;
                        case 1:
                            if (--self.timer <= 0) {
                                self.velX = (self.velY = 0);
                                self.phase = 2;
                            }
                            break;
                        case 2:
                            fire(self);
                            
                            if (++self.timer > 100) {
                                self.velX = 0;
                                // Mode 1 leaves upward, back the way it came in.
                                self.velY = -self.speed;
                                self.phase = 3;
                            }
                            break;
                    }
                    break;
                
                case 2:
                    switch (self.phase) {
                        case 0:
                            self.velX = 0;
                            self.velY = self.speed;
                            // Mode 2 stops at y 65536 at its doubled speed; e.g. posY 15536 at
                            // 5000 gives 50000/5000 = 10 ticks.
                            self.timer = (65536 - self.posY) / self.speed;
                            self.phase = 1;
                            break;
                        case 1:
                            if (--self.timer <= 0) {
                                self.velX = (self.velY = 0);
                                self.phase = 2;
                            }
                            break;
                        case 2:
                            fire(self);
                            
                            // Mode 2 fires for twice as long, until the timer passes 200.
                            if (++self.timer > 200) {
                                self.velX = 0;
                                self.velY = -self.speed;
                                self.phase = 3;
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }

            // Position follows velocity after the phase logic, so a velocity set in phase 0
            // already moves the actor on that same tick.
            self.posX += self.velX;
            self.posY += self.velY;
            
            // For the first 40 ticks the bounds test is skipped, so an actor spawned outside the
            // bounds is not removed before it can enter.
            if (self.spawnDelay > 0) {
                self.spawnDelay--;
                return;
            }
            
            // Inside the inclusive bounds the actor stays alive; once outside, it falls through to
            // setState(1).
            if (self.posX >= minX && self.posX <= maxX && self.posY >= minY && self.posY <= maxY) {
                return;
            }
        }
        
        self.setState(1);
    }
    
    /**
     * Spawns enemy shots from the actor's position on ticks chosen by self.timer, with the pattern
     * picked by self.depth; other depth values fire nothing. Each shot's power rises by 20% per
     * stage with truncation, e.g. power 10 at stage 3 becomes 10 + 10*3*20/100 = 16.
     */
    private static void fire(Actor self) {

        Actor shot;

        switch (self.depth) {
            case 1:
                
                // One shot every 25 ticks, aimed by setHomingVelocity.
                if (self.timer % 25 == 0) {
                    shot = self.manager.enemyShots.createUnit(self.posX, self.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
                    
                    shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
                    
                    setHomingVelocity(shot, 0);
                }
                break;

            case 2: {
                int timer = self.timer % 50;

                // Two volleys per 50-tick cycle, at offsets 22 and 25, each of three shots at
                // angles 45, 90 and 135.
                if (timer == 25 || timer == 22)
                    for (int i = 0; i < 3; i++) {
                        shot = self.manager.enemyShots.createUnit(self.posX, self.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
                        
                        shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
                        
                        setAngleVelocity(shot, 0, 45 + i * 45);
                    }
                break;
            }
            
            case 3:
                int timer = self.timer % 52;
                
                // On even offsets 0 to 20 of each 52-tick cycle, eleven pairs of shots sweep in
                // opposite directions, since timer << 3 is timer * 8. The first angle runs 30, 46,
                // ... 190 and the second 150, 134, ... -10.
                if (timer < 21 && timer % 2 == 0) {
                    Renderable sprite = BattleScreen.instance.getSkin(2);
                    ProjectileBehavior logic  = BattleScreen.instance.shotDriver;
                    
                    shot = self.manager.enemyShots.createUnit(self.posX, self.posY, sprite, logic);
                    
                    shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
                    
                    setAngleVelocity(shot, 3000, 30 + (timer << 3));
                    
                    shot = self.manager.enemyShots.createUnit(self.posX, self.posY, sprite, logic);
                    
                    shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
                    
                    setAngleVelocity(shot, 3000, 150 - (timer << 3));
                }
                break;
            
            case 4:
                if (self.timer % 20 == 0) {
                    Renderable sprite = BattleScreen.instance.getSkin(2);
                    ProjectileBehavior logic  = BattleScreen.instance.shotDriver;
                    
                    // i starts at 1, so each 20-tick burst has 17 shots at angles 10 through 170
                    // in steps of 10.
                    for (int i = 1; i < 18; i++) {
                        shot = self.manager.enemyShots.createUnit(self.posX, self.posY, sprite, logic);
                        
                        shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
                        
                        setAngleVelocity(shot, 0, i * 10);
                    }
                }
                break;
        }
    }
}
