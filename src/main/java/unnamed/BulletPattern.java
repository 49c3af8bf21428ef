package unnamed;

public final class BulletPattern extends SpriteLogic {
    
    private final byte     mode;
    private final SpriteNode sprite;
    
    public BulletPattern(byte _mode, ImageCache cache) {
        mode = _mode;
        sprite = new SpriteNode(
            new FrameImages(cache.getImage("205.png"), 1, 1),
            cache.getImage("255.png"),
            -24, -18, 24, 18
        );
    }
    
    public final void onCollide(Actor sprite) {
    }
    
    public final void onUpdate(Actor self) {

        self.sprite = this.sprite;
        self.damage = 50;
        self.speed   = 2000;
        self.hp      = self.maxHp = (30000 + 30000 * Difficulty.getInstance().stage * 15 / 100);
        self.score   = 0;
        self.radius  = 200;
        self.delay   = 40;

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
    
    public final void onDestroy(Actor self) {
        
        if (self.isState(2)) {
            
            if (self.kind == 3)
                BattleScreen.instance.effects.play(0, (byte)2, self.x, self.y);
                
            if (BattleScreen.pendingCountA < BattleScreen.unitLimits[Difficulty.getInstance().stage]) {
                self.battle.spawner.spawn(self.x, self.y, null, BattleScreen.instance.getUnitDriver(201));
                BattleScreen.pendingCountA++;
            }
            
            ActorBase at = BattleScreen.instance.getUnitDriver(200);
            
            self.battle.spawner.spawn(self.x - 22000, self.y - 5000, null, at);
            self.battle.spawner.spawn(self.x + 22000, self.y - 5000, null, at);
            
            self.battle.spawner.spawn(self.x - 7000, self.y - 5000, null, at);
            self.battle.spawner.spawn(self.x + 7000, self.y - 5000, null, at);
            
            self.battle.spawner.spawn(self.x,    self.y - 18000, null, at);
            self.battle.spawner.spawn(self.x, self.y, null, at);
            self.battle.spawner.spawn(self.x,    self.y + 18000, null, at);
            
            BattleScreen.instance.setFrameAndMap(4, 1);
            BattleScreen.instance.scoreValue += 6;
        } else {
            switch (mode) {
                case 0:
                    switch (self.phase) {
                        case 0:
                            if (self.x > 122880) {
                                self.dx = -self.speed;
                                self.timer = (self.x - 159744) / self.speed;
                            } else {
                                self.dx = self.speed;
                                self.timer = (86016 - self.x) / self.speed;
                            }
                            self.dy = 0;
                            self.phase = 1;
                            break;
                        case 1:
                            if (--self.timer <= 0) {
                                self.dx = (self.dy = 0);
                                self.phase = 2;
                            }
                            break;
                        case 2:
                            fire(self);
                            if (++self.timer > 100) {
                                self.dx = 0;
                                self.dy = self.speed;
                                self.phase = 3;
                            }
                            break;
                    }
                    break;
                
                case 1:
                    switch (self.phase) {
                        case 0:
                            self.dx = 0;
                            self.dy = self.speed;
                            self.timer = (98304 - self.y) / self.speed;
                            self.phase = 1;
                            break;
                        case 1:
                            if (--self.timer <= 0) {
                                self.dx = (self.dy = 0);
                                self.phase = 2;
                            }
                            break;
                        case 2:
                            fire(self);
                            
                            if (++self.timer > 100) {
                                self.dx = 0;
                                self.dy = -self.speed;
                                self.phase = 3;
                            }
                            break;
                    }
                    break;
                
                case 2:
                    switch (self.phase) {
                        case 0:
                            self.dx = 0;
                            self.dy = self.speed;
                            self.timer = (65536 - self.y) / self.speed;
                            self.phase = 1;
                            break;
                        case 1:
                            if (--self.timer <= 0) {
                                self.dx = (self.dy = 0);
                                self.phase = 2;
                            }
                            break;
                        case 2:
                            fire(self);
                            
                            if (++self.timer > 200) {
                                self.dx = 0;
                                self.dy = -self.speed;
                                self.phase = 3;
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }

            self.x += self.dx;
            self.y += self.dy;
            
            if (self.delay > 0) {
                self.delay--;
                return;
            }
            
            if (self.x >= minX && self.x <= maxX && self.y >= minY && self.y <= maxY) {
                return;
            }
        }
        
        self.remove(1);
    }
    
    private static void fire(Actor self) {

        Actor at;

        switch (self.pattern) {
            case 1:
                
                if (self.timer % 25 == 0) {
                    at = self.battle.factory.create(self.x, self.y, BattleScreen.instance.getSkin(2), BattleScreen.instance.fxPlayer);
                    
                    at.damage += at.damage * Difficulty.getInstance().stage * 20 / 100;
                    
                    setHomingVelocity(at, 0);
                }
                break;

            case 2: {
                int timer = self.timer % 50;

                if (timer == 25 || timer == 22)
                    for (int i = 0; i < 3; i++) {
                        at = self.battle.factory.create(self.x, self.y, BattleScreen.instance.getSkin(2), BattleScreen.instance.fxPlayer);
                        
                        at.damage += at.damage * Difficulty.getInstance().stage * 20 / 100;
                        
                        setAngleVelocity(at, 0, 45 + i * 45);
                    }
                break;
            }
            
            case 3:
                int timer = self.timer % 52;
                
                if (timer < 21 && timer % 2 == 0) {
                    Renderable sprite = BattleScreen.instance.getSkin(2);
                    ProjectileBehavior logic  = BattleScreen.instance.fxPlayer;
                    
                    at = self.battle.factory.create(self.x, self.y, sprite, logic);
                    
                    setAngleVelocity(at, 3000, 30 + (timer << 3));
                    
                    at = self.battle.factory.create(self.x, self.y, sprite, logic);
                    
                    at.damage += at.damage * Difficulty.getInstance().stage * 20 / 100;
                    
                    setAngleVelocity(at, 3000, 150 - (timer << 3));
                }
                break;
            
            case 4:
                if (self.timer % 20 == 0) {
                    Renderable sprite = BattleScreen.instance.getSkin(2);
                    ProjectileBehavior logic  = BattleScreen.instance.fxPlayer;
                    
                    for (int i = 1; i < 18; i++) {
                        at = self.battle.factory.create(self.x, self.y, sprite, logic);
                        
                        at.damage += at.damage * Difficulty.getInstance().stage * 20 / 100;
                        
                        setAngleVelocity(at, 0, i * 10);
                    }
                }
                break;
        }
    }
}
