/*
 * Drives a player-side fighter unit: it fixes the fighter's shot sprites, pod weapon and special
 * attack at construction, and copies the fighter's stats onto the unit in onInit. Each onTick then
 * does one of four things: plays a death sequence, flies the unit off after checkFinished, steps a
 * special-attack state machine, or calls fireWeapons. fireWeapons adds shots to the manager's
 * heroShots list on a schedule set by the manager tick and by shotLevel. The special attacks carry
 * state across ticks in attacking, started, summons, phaseTimer and the unit's phase and timer.
 * onInit must run before anything else, since activate and the helpers use the bound unit.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BossController extends SpriteLogic implements ImageLoader {
    /**
     * Fighter kind as used for stats and firing; after the constructor, kinds of 5 and up are
     * stored as 3, so it indexes spriteIds and the UnitTypeRegistry tables within 0 to 4.
     */
    private byte kind;
    private byte weaponKind;
    private byte specialKind;
    /**
     * Current fire level, picked by the level switches in fireWeapons, which have cases 1 to 4;
     * onTick lowers it by one, never below minShotLevel, each time flashTimer runs out.
     */
    public byte shotLevel;
    public byte maxShotLevel;
    public byte minShotLevel;
    /**
     * Zero for the standard kinds; 1 to 3 for kinds 5 to 7 (kind minus 4), which swaps the
     * standard firing for the variant branch of fireWeapons.
     */
    private int variant = 0;
    private FighterSkin skin;
    private PlayerUnit unit;
    /**
     * Copy of the manager's tick, taken each live tick; every fire cadence in fireWeapons is a
     * modulo of this value.
     */
    private int frame;
    /**
     * Ticks left before shotLevel drops by one; a value of zero or less does nothing.
     */
    public int flashTimer;
    private Renderable[] sprites;
    /**
     * One row of skin ids per standard kind, looked up through getSkin; row length sets how many
     * sprites the kind has, so kind 1 has one and kind 4 three.
     */
    private static final int[][] spriteIds = {{7, 8}, {13}, {12, 3}, {7, 8}, {9, 10, -10}};
    /**
     * Shot behaviour for spawnAimed and spawnHoming, set only for kind 3 (which includes the
     * variants) and kind 1.
     */
    private ActorBase shotPattern;
    /**
     * Sprite and behaviour for the side-pod shots of weaponKind 10 to 12; they stay null for other
     * weapon kinds.
     */
    private Renderable[] aimSprites;
    private ActorBase aimPattern;
    /**
     * True while a special attack runs; set by activate and cleared by resetState.
     */
    public boolean attacking;
    /**
     * False until the first attacking tick has set up the special; later ticks then step its
     * phases.
     */
    private boolean started;
    private ActorBehavior specialPattern;
    /**
     * Summoned actors kept across ticks: one for special 21, five for special 22; special 20 does
     * not keep its summons here.
     */
    private Actor[] summons;
    /**
     * Five x,y pairs for special 20; pair i sits at indices 2i and 2i+1 and gives the start
     * position of summon i.
     */
    private int[] lockPoints;
    /**
     * Tick counter that starts at 100 and rises by one per live tick; a negative value tells
     * onTick to restart it from 0.
     */
    public int phaseTimer;
    /**
     * Set by checkFinished; once true, onTick only moves the unit upward and no longer fires or
     * counts down flashTimer.
     */
    private boolean finished;

    /**
     * Builds the firing setup from four codes. kind picks sprites, stats and base pattern;
     * minLevel is the lowest shot level; weaponKind adds a pod weapon; specialKind adds a special
     * attack.
     */
    public BossController(byte kind, byte minLevel, byte weaponKind, byte specialKind, ImageCache cache) {
        this.kind = kind;
        this.weaponKind = weaponKind;
        // A zero or negative minimum becomes 1, so the starting shotLevel matches one of the cases
        // 1 to 4 in fireWeapons.
        if(minLevel <= 0) {
            minLevel = 1;
        }

        this.minShotLevel = minLevel;
        this.maxShotLevel = 4;
        this.shotLevel = this.minShotLevel;
        this.specialKind = specialKind;
        // The skin is built with the kind as passed, before the remap below, while stats and
        // firing use the remapped kind.
        this.skin = new FighterSkin(kind, cache, this);
        // Kinds 5, 6 and 7 become variants 1, 2 and 3 of kind 3, so they take kind 3's registry
        // stats.
        if(this.kind >= 5) {
            this.variant = this.kind - 4;
            this.kind = 3;
            // The parameter is reset too, so the shotPattern switch below sees 3 and gives
            // variants the same shot behaviour as kind 3.
            kind = 3;
        }

        this.phaseTimer = 100;
        // Variants load their four shot sprites from a fresh ImageCache instead of screen skins.
        // Slots 0, 2 and 3 are the spawnEffect sprites of variants 1, 2 and 3; slot 1 is the twin
        // bullet of variant 2.
        if(this.variant != 0) {
            this.sprites = new Renderable[4];
            ImageCache variantCache = new ImageCache();
            Image image = variantCache.getImage("317.png");

            this.sprites[0] = new SpriteNode(new FrameImages(image, 4, 1), -4, -12, 4, 12);
            image = variantCache.getImage("312.png");
            this.sprites[1] = new SpriteNode(new FrameImages(image, 1, 1), -3, -14, 3, 14);
            image = variantCache.getImage("318.png");
            this.sprites[2] = new SpriteNode(new FrameImages(image, 4, 1), -10, -12, 10, 12);
            image = variantCache.getImage("319.png");
            this.sprites[3] = new SpriteNode(new FrameImages(image, 4, 1), -14, -15, 14, 15);
        } else {
            // Array length follows the kind's spriteIds row, and fireWeapons indexes only slots
            // within that row.
            this.sprites = new Renderable[spriteIds[kind].length];

            for(int i = 0; i < this.sprites.length; ++i) {
                // negative ids select the second frame of the skin
                if(spriteIds[kind][i] < 0) {
                    // Skins come from BattleScreen when one exists and from GameScreen otherwise;
                    // this same choice recurs throughout the class.
                    if(BattleScreen.instance == null) {
                        this.sprites[i] = ((SpriteNode) GameScreen.instance.getSkin(-spriteIds[kind][i])).withTransform(2);
                    } else {
                        this.sprites[i] = ((SpriteNode) BattleScreen.instance.getSkin(-spriteIds[kind][i])).withTransform(2);
                    }
                } else if(BattleScreen.instance == null) {
                    System.out.println(GameScreen.instance);
                    this.sprites[i] = GameScreen.instance.getSkin(spriteIds[kind][i]);
                } else {
                    this.sprites[i] = BattleScreen.instance.getSkin(spriteIds[kind][i]);
                }
            }
        }

        // Only kinds 1 and 3 get a shotPattern, and only their branches of fireWeapons call
        // spawnAimed or spawnHoming, which use it.
        switch(kind) {
            case 1:
                this.shotPattern = new ActorBehavior((byte) 2, cache);
                break;
            case 3:
                this.shotPattern = new ActorBehavior((byte) 1, cache);
        }

        // Weapon kinds 10 to 12 use skin ids 14 to 16 and Cooldown codes 0 to 2. There is no break
        // before default, so the specialKind switch runs for every weaponKind.
        switch(weaponKind) {
            case 10:
            case 11:
            case 12:
                this.aimSprites = new Renderable[1];
                if(BattleScreen.instance != null) {
                    this.aimSprites[0] = BattleScreen.instance.getSkin(weaponKind + 4);
                } else {
                    this.aimSprites[0] = GameScreen.instance.getSkin(weaponKind + 4);
                }

                this.aimPattern = new Cooldown((byte)(weaponKind - 10));
            default:
                switch(specialKind) {
                case 20:
                    // Special 20 fixes five start points and uses behaviour 3; specials 21 and 22
                    // use behaviours 5 and 6 and compute their positions from the unit each tick.
                    this.lockPoints = new int[]{85995, 347680, 159705, 347680, 49140, 377680, 122850, 377680, 196560, 377680};
                    this.specialPattern = new ActorBehavior((byte) 3, cache);
                    break;
                case 21:
                    this.specialPattern = new ActorBehavior((byte) 5, cache);
                    break;
                case 22:
                    this.specialPattern = new ActorBehavior((byte) 6, cache);
                default:
                    break;
                }
        }
    }

    /**
     * Binds the controller to its actor; until this runs, onTick returns at once. Stats come from
     * the registry rows of the remapped kind, so variants get kind 3's power, hp and speed.
     */
    public final void onInit(Actor actor) {
        this.unit = (PlayerUnit) actor;
        actor.renderable = this.skin;
        this.skin.hostUnit = this.unit;
        this.unit.power = UnitTypeRegistry.powers[this.kind];
        this.unit.maxHp = UnitTypeRegistry.maxHps[this.kind];
        this.unit.hp = actor.hp = UnitTypeRegistry.hps[this.kind];
        this.unit.speed = UnitTypeRegistry.speeds[this.kind];
    }

    public final void onRemove(Actor actor) {
    }

    /**
     * Runs once per frame. The order is: bail out if unbound, run the death sequence if flag 2 is
     * set, update frame and phaseTimer, then either fly off if finished or step the special attack
     * or normal fire, and finally count down flashTimer.
     */
    public final void onTick(Actor actor) {
        int i;
        if(this.unit == null) {
            return;
        }
        // The manager supplies the tick and every shot list used below, so nothing runs until the
        // unit has one.
        if(this.unit.manager == null) {
            return;
        }
        // The death sequence takes one tick to mark and then plays on actor.timer. The marking
        // tick sets hp to the sentinel, zeroes the timer and pushes autoTarget's speed to 99999,
        // then returns.
        if(this.unit.hasFlag(2)) {
            // -7942 marks that the death sequence has started
            if(this.unit.hp != -7942) {
                this.unit.hp = -7942;
                actor.timer = 0;
                if(this.unit.autoTarget != null) {
                    this.unit.autoTarget.setSpeed(99999);
                }
                return;
            }

            // Trace: with timer 0 the first burst and a shake play, with timer 2 a second burst
            // plays, and on the tick that raises the timer from 6 to 7 the final burst plays and
            // setState(1) is called.
            if(actor.timer == 0) {
                BattleScreen.instance.effects.spawn(0, (byte) 2, actor.posX - 10000, actor.posY - 10000);
                BattleScreen.instance.shake(4, 0);
            } else if(actor.timer == 2) {
                BattleScreen.instance.effects.spawn(0, (byte) 2, actor.posX + 10000, actor.posY + 10000);
            }

            ++actor.timer;
            if(actor.timer > 6) {
                BattleScreen.instance.effects.spawn(0, (byte) 2, actor.posX, actor.posY);
                BattleScreen.instance.shake(6, 2);
                actor.setState(1);
            }

            return;
        }

        // Latched here so that every cadence check in fireWeapons during this tick sees the same
        // value.
        this.frame = this.unit.manager.tick;
        // A negative phaseTimer becomes 0 instead of being incremented. checkFinished and the
        // start of special 20 set -1, so the following tick counts from 0.
        if(this.phaseTimer < 0) {
            this.phaseTimer = 0;
        } else {
            ++this.phaseTimer;
        }

        // After checkFinished, phaseTimer runs 0, 1, 2, and from 3 on the unit rises 30000 per
        // tick while the counter is held at 8.
        if(this.finished) {
            if(this.phaseTimer > 2) {
                this.unit.posY -= 30000;
                if(this.phaseTimer > 8) {
                    this.phaseTimer = 8;
                }
            }
        } else {
            // During a special, firing is skipped for specials 20 and 21 and kept for 22. Each
            // special starts by exploding the enemy shots and then clears them every tick until it
            // ends.
            if(this.attacking) {
                Actor summon;
                switch(this.specialKind) {
                // Special 20: the unit flies off the top, five summons are launched from
                // lockPoints, and after a countdown the unit comes back up from below to its
                // stored height.
                case 20:
                    if(this.started) {
                        switch(this.unit.phase) {
                        case 0:
                            // The first three ticks after the start (phaseTimer 0, 1, 2) explode
                            // shots in place; from phaseTimer 3 the unit climbs 35000 per tick.
                            if(this.phaseTimer > 2) {
                                this.clearAll();
                                this.unit.posY -= 35000;
                                if(this.phaseTimer > 8) {
                                    this.phaseTimer = 8;
                                }

                                // Summons are launched only once the unit is above -30000, that
                                // is, fully past the top edge in these coordinates.
                                if(this.unit.posY < -30000) {
                                    this.unit.phase = 1;
                                    summon = null;

                                    for(i = 0; i < 5; ++i) {
                                        summon = this.unit.manager.heroShots.createUnit(this.lockPoints[i << 1], this.lockPoints[(i << 1) + 1], null, this.specialPattern);
                                        summon.renderable = this.skin;
                                        // Multiplication binds before the shift, so power is 1500
                                        // + (1500*stage*2)/10 = 1500 + 300*stage; stage 2 gives
                                        // 2100.
                                        summon.power = 1500 + (1500 * Difficulty.getInstance().stage << 1) / 10;
                                    }

                                    // Countdown in ticks, from the last summon's speed; a speed of
                                    // 15000 would give 427680/15000 = 28 ticks, and the screen
                                    // shakes for the same span.
                                    this.unit.timer = 427680 / summon.speed;
                                    BattleScreen.instance.shake(this.unit.timer, 1);
                                }
                            } else {
                                this.explodeProjectiles();
                            }
                            break;
                        case 1:
                            this.clearAll();
                            // When the countdown passes zero, the unit is placed at 377680, the y
                            // of the lower lockPoints row, to rise back in.
                            if(--this.unit.timer < 0) {
                                this.unit.phase = 2;
                                this.unit.posY = 377680;
                            }
                            break;
                        case 2:
                            this.clearAll();
                            // Moves up 15000 per tick and snaps to targetY once within 15000, so
                            // it never overshoots the height stored at the start.
                            if(this.unit.posY - this.unit.targetY < 15000) {
                                this.unit.posY = this.unit.targetY;
                                this.unit.phase = 3;
                            } else {
                                this.unit.posY -= 15000;
                            }
                            break;
                        case 3:
                            this.clearAll();
                            this.resetState();
                        }
                        break;
                    }

                    // First attacking tick: stores the current height as the return point and sets
                    // phaseTimer to -1 so the next tick counts from 0.
                    this.started = true;
                    this.unit.phase = 0;
                    this.unit.targetY = this.unit.posY;
                    this.phaseTimer = -1;
                    this.explodeProjectiles();
                    break;
                // Special 21: one summon hangs 163840 above the unit and moves with it, while the
                // unit is slowed to speed 1000 until the summon reaches phase 3.
                case 21:
                    if(this.started) {
                        if(this.summons != null) {
                            summon = this.summons[0];
                            summon.posX = this.unit.posX;
                            summon.posY = this.unit.posY - 163840;
                            // If no shake is running, a new one is started for the summon's
                            // remaining lifetime (maxTimer minus timer).
                            if(BattleScreen.instance.shakeTimer <= 0) {
                                BattleScreen.instance.shake(summon.maxTimer - summon.timer, 1);
                            }

                            // The summon's phase is only read here, never advanced, so this class
                            // does not control how long each stage lasts.
                            switch(summon.phase) {
                            case 0:
                                this.explodeProjectiles();
                                break;
                            case 1:
                                this.clearAll();
                                break;
                            case 2:
                                this.clearAll();
                                break;
                            case 3:
                                this.clearAll();
                                // Dropping the summon reference and restoring speed from paramY
                                // must happen before resetState, because started is then false and
                                // the next activation builds a new summon.
                                this.summons = null;
                                this.unit.speed = this.unit.paramY;
                                this.resetState();
                            }
                        }
                    } else {
                        // paramY holds the unit's own speed for the length of the attack, and the
                        // summon deals 16 times the unit's power.
                        this.started = true;
                        this.summons = new Actor[1];
                        this.summons[0] = this.unit.manager.heroShots.createUnit(this.unit.posX, this.unit.posY - 163840, null, this.specialPattern);
                        this.summons[0].power = this.unit.power << 4;
                        this.unit.paramY = this.unit.speed;
                        this.unit.speed = 1000;
                        this.unit.manualControl = true;
                        BattleScreen.instance.shake(10, 2);
                        this.explodeProjectiles();
                    }
                    break;
                // Special 22: five summons circle the unit, spiralling out in phase 0 and then
                // orbiting at a fixed radius, while normal fire goes on.
                case 22:
                    if(this.unit.fireOn) {
                        this.fireWeapons();
                    }

                    if(this.started) {
                        if(this.summons != null) {
                            for(i = 0; i < 5; ++i) {
                                summon = this.summons[i];
                                Actor orbiter = summon;

                                // Each summon turns 10 degrees per tick around the unit whatever
                                // its phase.
                                summon.angle += 10;
                                switch(orbiter.phase) {
                                // In phase 0 the radius is timer*5000 after the increment, so it
                                // grows 5000 per tick from 5000 to 35000. On the tick the timer
                                // passes 6, the summon moves to phase 1.
                                case 0:
                                    this.explodeProjectiles();
                                    ++orbiter.timer;

                                    // The five passes do the same calculation, so one pass sets
                                    // the position.
                                    for(int j = 0; j < 5; ++j) {
                                        orbiter.paramX = orbiter.timer * 5000;
                                        orbiter.posX = this.unit.posX + (orbiter.paramX * MathUtil.cos(orbiter.angle) >> 10);
                                        orbiter.posY = this.unit.posY + (orbiter.paramX * MathUtil.sin(orbiter.angle) >> 10);
                                    }

                                    if(orbiter.timer > 6) {
                                        orbiter.timer = 0;
                                        orbiter.phase = 1;
                                    }
                                    break;
                                // In phases 1 and 2 the summon orbits at the radius reached in
                                // phase 0, and the shot lists are cleared each tick.
                                case 1:
                                case 2:
                                    this.clearAll();

                                    for(int j = 0; j < 5; ++j) {
                                        orbiter.posX = this.unit.posX + (orbiter.paramX * MathUtil.cos(orbiter.angle) >> 10);
                                        orbiter.posY = this.unit.posY + (orbiter.paramX * MathUtil.sin(orbiter.angle) >> 10);
                                    }
                                    break;
                                // Whichever summon reaches phase 3 first ends the attack for the
                                // unit through resetState.
                                case 3:
                                    this.clearAll();
                                    this.resetState();
                                }
                            }
                        }
                    } else {
                        this.started = true;
                        this.summons = new Actor[5];

                        for(i = 0; i < 5; ++i) {
                            this.summons[i] = this.unit.manager.heroShots.createUnit(this.unit.posX, this.unit.posY, null, this.specialPattern);
                            this.summons[i].power = this.unit.power << 3;
                            // Angles 0, 72, 144, 216 and 288 space the five summons a fifth of a
                            // turn apart, and each deals 8 times the unit's power.
                            this.summons[i].angle = i * 72;
                        }

                        // Each summon's payload points two places ahead in the ring (i to (i+2)
                        // mod 5), so every summon is linked to exactly one other.
                        this.summons[0].payload = this.summons[2];
                        this.summons[1].payload = this.summons[3];
                        this.summons[2].payload = this.summons[4];
                        this.summons[3].payload = this.summons[0];
                        this.summons[4].payload = this.summons[1];
                        this.unit.manualControl = true;
                        this.explodeProjectiles();
                    }
                }
            } else if(this.unit.fireOn) {
                this.fireWeapons();
            }

            // The drop happens on the tick the timer falls from 1 to 0; flashTimer is not lowered
            // again until something sets it above zero.
            if(this.flashTimer > 0 && --this.flashTimer <= 0) {
                --this.shotLevel;
                if(this.shotLevel < this.minShotLevel) {
                    this.shotLevel = this.minShotLevel;
                }
            }
        }
    }

    /**
     * Spawns this tick's shots: first the main gun for the kind or variant, then the pod weapon.
     * Each pattern fires only on ticks where frame modulo a period hits set residues, so the
     * pattern repeats with that period.
     */
    private void fireWeapons() {
        int i;
        int damage;
        int spread;
        int halfDamage;
        int midDamage;
        // Variants fire every tick they are called. Base damage is half of kind 3's power, scaled
        // by 7/10 for variant 2 and by 13/10 for variant 3.
        if(this.variant != 0) {
            switch(this.variant) {
            case 1:
                damage = UnitTypeRegistry.powers[this.kind] >> 1;
                MathUtil.random(4000);
                this.spawnEffect(this.sprites[0], 6000, this.unit.posY - 13000, damage);
                break;
            case 2:
                damage = UnitTypeRegistry.powers[this.kind] >> 1;
                MathUtil.random(4000);
                this.spawnEffect(this.sprites[2], 6000, this.unit.posY - 14500, damage * 7 / 10);
                // Variant 2 alternates twin bullets: the left one at posX-7000 on frames with
                // remainder 0 mod 4, the right one at posX+17000 on remainder 2.
                if(this.frame % 4 == 0) {
                    this.spawnBullet(this.sprites[1], this.unit.posX + 2000 - 9000, this.unit.posY - 10000, damage * 7 / 10, 15000, 270);
                }

                if(this.frame % 4 == 2) {
                    this.spawnBullet(this.sprites[1], this.unit.posX + 2000 + 15000, this.unit.posY - 10000, damage * 7 / 10, 15000, 270);
                }
                break;
            case 3:
                damage = UnitTypeRegistry.powers[this.kind] >> 1;
                MathUtil.random(4000);
                this.spawnEffect(this.sprites[3], 8000, this.unit.posY - 12000, damage * 13 / 10);
            }
        } else {
            switch(this.kind) {
            case 0:
                // Kind 0 uses half its registry power and, unlike kinds 1 to 4, is not halved
                // again for the partner unit.
                damage = UnitTypeRegistry.powers[this.kind] >> 1;
                switch(this.shotLevel) {
                case 1:
                    if(this.frame % 3 == 0) {
                        // The pair is mirrored around posX at a random distance from 3000 upward,
                        // the same distance on both sides.
                        spread = 3000 + MathUtil.random(4000);
                        this.spawnBullet(this.sprites[0], this.unit.posX - spread, this.unit.posY - 10000, damage, 20000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + spread, this.unit.posY - 10000, damage, 20000, 270);
                    }
                    break;
                case 2:
                    // Level 2 repeats every 3 frames: a spread pair on remainder 0, one centre
                    // shot on remainder 2, and nothing on remainder 1.
                    switch(this.frame % 3) {
                    case 0:
                        spread = 5000 + MathUtil.random(4000);
                        this.spawnBullet(this.sprites[0], this.unit.posX - spread, this.unit.posY - 10000, damage, 20000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + spread, this.unit.posY - 10000, damage, 20000, 270);
                        break;
                    case 2:
                        this.spawnBullet(this.sprites[0], this.unit.posX, this.unit.posY - 10000, damage, 20000, 270);
                    }
                    break;
                case 3:
                    switch(this.frame % 3) {
                    case 0:
                        spread = 6000 + MathUtil.random(4000);
                        this.spawnBullet(this.sprites[1], this.unit.posX - spread, this.unit.posY - 10000, damage, 20000, 270);
                        this.spawnBullet(this.sprites[1], this.unit.posX + spread, this.unit.posY - 10000, damage, 20000, 270);
                        break;
                    case 2:
                        this.spawnBullet(this.sprites[0], this.unit.posX - 3000, this.unit.posY - 10000, damage, 20000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 3000, this.unit.posY - 10000, damage, 20000, 270);
                    }
                    break;
                case 4:
                    switch(this.frame % 3) {
                    case 0:
                        spread = 3000 + MathUtil.random(3000);
                        this.spawnBullet(this.sprites[0], this.unit.posX - spread, this.unit.posY - 10000, damage, 20000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + spread, this.unit.posY - 10000, damage, 20000, 270);
                        break;
                    case 1:
                        // The side pair fires on frames with remainder 1 mod 3, but only while
                        // frame mod 24 is under 18; of frames 1, 4, …, 22, the six up to 16 fire
                        // and 19 and 22 do not.
                        if(this.frame % 24 < 18) {
                            this.spawnBullet(this.sprites[1], this.unit.posX - 10000, this.unit.posY - 10000, damage, 16000, 270);
                            this.spawnBullet(this.sprites[1], this.unit.posX + 10000, this.unit.posY - 10000, damage, 16000, 270);
                        }
                        break;
                    case 2:
                        this.spawnBullet(this.sprites[0], this.unit.posX, this.unit.posY - 10000, damage, 20000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX - 15000, this.unit.posY - 10000, damage, 20000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 15000, this.unit.posY - 10000, damage, 20000, 270);
                    }
                }
                break;
            case 1:
                damage = UnitTypeRegistry.powers[this.kind];
                // The partner unit of a battle screen deals half damage; the same check appears in
                // each later kind and in the pod weapons.
                if(BattleScreen.instance != null && this.unit == BattleScreen.instance.partnerUnit) {
                    damage >>= 1;
                }

                switch(this.shotLevel) {
                case 1:
                    if(this.frame % 3 == 0) {
                        this.spawnBullet(this.sprites[0], this.unit.posX - 5000, this.unit.posY - 10000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 5000, this.unit.posY - 10000, damage, 15000, 270);
                    }
                    break;
                case 2:
                    if(this.frame % 4 == 0) {
                        this.spawnBullet(this.sprites[0], this.unit.posX - 5000, this.unit.posY - 10000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 5000, this.unit.posY - 10000, damage, 15000, 270);
                    }

                    // Besides the twin stream, level 2 fires a pair of aimed shots every 30
                    // frames; levels 3 and 4 shorten this to 20 and 13 frames.
                    if(this.frame % 30 == 0) {
                        // Aimed shots head for the battle screen's target, or straight up at angle
                        // 270 when there is no battle screen or no target.
                        this.spawnAimed(this.unit.posX - 12000, this.unit.posY - 3000, damage, BattleScreen.instance == null ? null : BattleScreen.instance.target);
                        this.spawnAimed(this.unit.posX + 12000, this.unit.posY - 3000, damage, BattleScreen.instance == null ? null : BattleScreen.instance.target);
                    }
                    break;
                case 3:
                    if(this.frame % 4 == 0) {
                        this.spawnBullet(this.sprites[0], this.unit.posX, this.unit.posY - 15000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX - 6000, this.unit.posY - 10000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 6000, this.unit.posY - 10000, damage, 15000, 270);
                    }

                    if(this.frame % 20 == 0) {
                        this.spawnAimed(this.unit.posX - 12000, this.unit.posY - 3000, damage, BattleScreen.instance == null ? null : BattleScreen.instance.target);
                        this.spawnAimed(this.unit.posX + 12000, this.unit.posY - 3000, damage, BattleScreen.instance == null ? null : BattleScreen.instance.target);
                    }
                    break;
                case 4:
                    if(this.frame % 4 == 0) {
                        this.spawnBullet(this.sprites[0], this.unit.posX - 2100, this.unit.posY - 15000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 2100, this.unit.posY - 15000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX - 6000, this.unit.posY - 10000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 6000, this.unit.posY - 10000, damage, 15000, 270);
                    }

                    if(this.frame % 13 == 0) {
                        if(BattleScreen.instance == null) {
                            this.spawnAimed(this.unit.posX - 11000, this.unit.posY - 4000, damage, null);
                            this.spawnAimed(this.unit.posX + 11000, this.unit.posY - 4000, damage, null);
                        } else {
                            this.spawnAimed(this.unit.posX - 11000, this.unit.posY - 4000, damage, BattleScreen.instance.target);
                            this.spawnAimed(this.unit.posX + 11000, this.unit.posY - 4000, damage, BattleScreen.instance.target);
                        }
                    }
                }
                break;
            case 2:
                damage = UnitTypeRegistry.powers[this.kind];
                if(BattleScreen.instance != null && this.unit == BattleScreen.instance.partnerUnit) {
                    damage >>= 1;
                }

                // Addition binds before the shift, so midDamage is (half + damage)/2; damage 100
                // gives halfDamage 50 and midDamage 75.
                halfDamage = damage >> 1;
                midDamage = halfDamage + damage >> 1;

                switch(this.shotLevel) {
                case 1:
                    if(this.frame % 3 == 0) {
                        spread = 3000 + MathUtil.random(4000);
                        this.spawnBullet(this.sprites[0], this.unit.posX - spread, this.unit.posY - 10000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + spread, this.unit.posY - 10000, damage, 15000, 270);
                    }
                    break;
                case 2:
                    // The period is 9: frames with remainder 0, 3 or 6 fire the spread pair,
                    // remainders 1 and 5 fire angled side shots, and the rest fire nothing.
                    switch(this.frame % 9) {
                    case 0:
                    case 3:
                    case 6:
                        spread = 5000 + MathUtil.random(4000);
                        this.spawnBullet(this.sprites[0], this.unit.posX - spread, this.unit.posY - 10000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + spread, this.unit.posY - 10000, damage, 15000, 270);
                        break;
                    case 1:
                    case 5:
                        // Side shots are slower (12000) and fan out at angles 255 to 264 on the
                        // left and 275 to 284 on the right, randomly within each range.
                        this.spawnBullet(this.sprites[1], this.unit.posX - 10000, this.unit.posY - 10000, midDamage, 12000, 255 + MathUtil.random(10));
                        this.spawnBullet(this.sprites[1], this.unit.posX + 10000, this.unit.posY - 10000, midDamage, 12000, 275 + MathUtil.random(10));
                    }
                    break;
                case 3:
                    switch(this.frame % 9) {
                    case 0:
                    case 3:
                    case 6:
                        this.spawnBullet(this.sprites[0], this.unit.posX - 3000, this.unit.posY - 10000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 3000, this.unit.posY - 10000, damage, 15000, 270);
                        // The outer pair starts at the unit's own y, not 10000 ahead, and deals
                        // half damage.
                        this.spawnBullet(this.sprites[0], this.unit.posX - 8000, this.unit.posY, halfDamage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 8000, this.unit.posY, halfDamage, 15000, 270);
                        break;
                    case 1:
                    case 5:
                        this.spawnBullet(this.sprites[1], this.unit.posX - 10000, this.unit.posY - 10000, midDamage, 12000, 255 + MathUtil.random(10));
                        this.spawnBullet(this.sprites[1], this.unit.posX + 10000, this.unit.posY - 10000, midDamage, 12000, 275 + MathUtil.random(10));
                    }
                    break;
                case 4:
                    switch(this.frame % 9) {
                    case 0:
                    case 3:
                    case 6:
                        this.spawnBullet(this.sprites[0], this.unit.posX - 3000, this.unit.posY - 10000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 3000, this.unit.posY - 10000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX - 8000, this.unit.posY, halfDamage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 8000, this.unit.posY, halfDamage, 15000, 270);
                        break;
                    case 1:
                        // Level 4 splits the side shots by remainder: 260 and 270 based on
                        // remainder 1, and the wider 250 and 280 based on remainder 5.
                        this.spawnBullet(this.sprites[1], this.unit.posX - 10000, this.unit.posY - 10000, midDamage, 12000, 260 + MathUtil.random(10));
                        this.spawnBullet(this.sprites[1], this.unit.posX + 10000, this.unit.posY - 10000, midDamage, 12000, 270 + MathUtil.random(10));
                        break;
                    case 5:
                        this.spawnBullet(this.sprites[1], this.unit.posX - 10000, this.unit.posY - 10000, midDamage, 12000, 250 + MathUtil.random(10));
                        this.spawnBullet(this.sprites[1], this.unit.posX + 10000, this.unit.posY - 10000, midDamage, 12000, 280 + MathUtil.random(10));
                    }
                }
                break;
            case 3:
                damage = UnitTypeRegistry.powers[this.kind];
                if(BattleScreen.instance != null && this.unit == BattleScreen.instance.partnerUnit) {
                    damage >>= 1;
                }

                halfDamage = damage >> 1;
                midDamage = halfDamage + damage >> 1;

                switch(this.shotLevel) {
                case 1:
                    if(this.frame % 4 == 0) {
                        this.spawnBullet(this.sprites[1], this.unit.posX - 5000, this.unit.posY - 10000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[1], this.unit.posX + 5000, this.unit.posY - 10000, damage, 15000, 270);
                    }

                    if(this.frame % 20 == 0) {
                        // A single homing shot every 20 frames, whose heading flips with frame/30:
                        // frames 0 and 20 give 315, frame 40 gives 225, frames 60 and 80 give 315,
                        // and frame 100 gives 225.
                        this.spawnHoming(this.unit.posX, this.unit.posY + 6000, halfDamage, this.frame / 30 % 2 == 0? 315 : 225);
                    }
                    break;
                case 2:
                    if(this.frame % 4 == 0) {
                        this.spawnBullet(this.sprites[1], this.unit.posX, this.unit.posY - 10000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[1], this.unit.posX - 5000, this.unit.posY - 10000, midDamage, 15000, 270);
                        this.spawnBullet(this.sprites[1], this.unit.posX + 5300, this.unit.posY - 10000, midDamage, 15000, 270);
                    }

                    if(this.frame % 20 == 0) {
                        // Homing shots start 6000 behind the unit at mirror headings 45 degrees
                        // either side of 270.
                        this.spawnHoming(this.unit.posX, this.unit.posY + 6000, halfDamage, 315);
                        this.spawnHoming(this.unit.posX, this.unit.posY + 6000, halfDamage, 225);
                    }
                    break;
                case 3:
                    if(this.frame % 4 == 0) {
                        this.spawnBullet(this.sprites[0], this.unit.posX, this.unit.posY - 20000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[1], this.unit.posX - 5700, this.unit.posY - 10000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[1], this.unit.posX + 6500, this.unit.posY - 10000, damage, 15000, 270);
                    }

                    if(this.frame % 30 == 0) {
                        this.spawnHoming(this.unit.posX, this.unit.posY + 6000, halfDamage, 315);
                        this.spawnHoming(this.unit.posX, this.unit.posY + 6000, halfDamage, 225);
                    } else if(this.frame % 30 == 20) {
                        this.spawnHoming(this.unit.posX, this.unit.posY + 6000, halfDamage, 325);
                        this.spawnHoming(this.unit.posX, this.unit.posY + 6000, halfDamage, 215);
                    }
                    break;
                case 4:
                    if(this.frame % 4 == 0) {
                        this.spawnBullet(this.sprites[0], this.unit.posX, this.unit.posY - 15000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX - 5700, this.unit.posY - 10000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 6500, this.unit.posY - 10000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX - 5700 - 5000, this.unit.posY - 6000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 6500 + 5000, this.unit.posY - 6000, damage, 15000, 270);
                    }

                    if(this.frame % 30 == 0) {
                        // Level 4 raises the homing damage from halfDamage to midDamage.
                        this.spawnHoming(this.unit.posX, this.unit.posY + 6000, midDamage, 315);
                        this.spawnHoming(this.unit.posX, this.unit.posY + 6000, midDamage, 225);
                    } else if(this.frame % 30 == 20) {
                        this.spawnHoming(this.unit.posX, this.unit.posY + 6000, midDamage, 325);
                        this.spawnHoming(this.unit.posX, this.unit.posY + 6000, midDamage, 215);
                    }
                }
                break;
            case 4:
                damage = UnitTypeRegistry.powers[this.kind];
                if(BattleScreen.instance != null && this.unit == BattleScreen.instance.partnerUnit) {
                    damage >>= 1;
                }

                // Kind 4 fans its shots by angle instead of only by x offset; the left shots use
                // sprites[1] and the right ones use sprites[2], the transformed copy of the same
                // skin.
                switch(this.shotLevel) {
                case 1:
                    if(this.frame % 4 == 0) {
                        this.spawnBullet(this.sprites[0], this.unit.posX, this.unit.posY - 15000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX - 7000, this.unit.posY - 15000, damage, 15000, 265);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 7000, this.unit.posY - 15000, damage, 15000, 275);
                    }
                    break;
                case 2:
                    switch(this.frame % 4) {
                    case 0:
                        this.spawnBullet(this.sprites[0], this.unit.posX - 2000, this.unit.posY - 15000, damage, 15000, 267);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 2000, this.unit.posY - 15000, damage, 15000, 273);
                        break;
                    case 1:
                        this.spawnBullet(this.sprites[1], this.unit.posX - 7000, this.unit.posY - 15000, damage, 15000, 264);
                        this.spawnBullet(this.sprites[2], this.unit.posX + 7000, this.unit.posY - 15000, damage, 15000, 276);
                    }
                    break;
                case 3:
                    switch(this.frame % 4) {
                    case 0:
                        this.spawnBullet(this.sprites[0], this.unit.posX, this.unit.posY - 10000, damage, 15000, 270);
                        break;
                    case 1:
                        this.spawnBullet(this.sprites[0], this.unit.posX - 3000, this.unit.posY - 15000, damage, 15000, 266);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 3000, this.unit.posY - 15000, damage, 15000, 274);
                        break;
                    case 2:
                        this.spawnBullet(this.sprites[1], this.unit.posX - 7500, this.unit.posY - 15000, damage, 15000, 262);
                        this.spawnBullet(this.sprites[2], this.unit.posX + 7500, this.unit.posY - 15000, damage, 15000, 278);
                    }
                    break;
                case 4:
                    switch(this.frame % 4) {
                    case 0:
                        this.spawnBullet(this.sprites[0], this.unit.posX - 4000, this.unit.posY - 15000, damage, 15000, 250);
                        this.spawnBullet(this.sprites[0], this.unit.posX, this.unit.posY - 15000, damage, 15000, 270);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 4000, this.unit.posY - 15000, damage, 15000, 290);
                        break;
                    case 1:
                        // The outer pairs are gated on a period of 18: remainder 1 fires only
                        // while frame mod 18 is under 15, remainder 3 only while it is over 6. So
                        // frame 17 (17 mod 4 = 1) skips, and so does frame 3.
                        if(this.frame % 18 < 15) {
                            this.spawnBullet(this.sprites[1], this.unit.posX - 6500, this.unit.posY - 15000, damage, 15000, 264);
                            this.spawnBullet(this.sprites[2], this.unit.posX + 6500, this.unit.posY - 15000, damage, 15000, 276);
                        }
                        break;
                    case 2:
                        this.spawnBullet(this.sprites[0], this.unit.posX - 1500, this.unit.posY - 15000, damage, 15000, 260);
                        this.spawnBullet(this.sprites[0], this.unit.posX + 1500, this.unit.posY - 15000, damage, 15000, 280);
                        break;
                    case 3:
                        if(this.frame % 18 > 6) {
                            this.spawnBullet(this.sprites[1], this.unit.posX - 8000, this.unit.posY - 15000, damage, 15000, 261);
                            this.spawnBullet(this.sprites[2], this.unit.posX + 8000, this.unit.posY - 15000, damage, 15000, 279);
                        }
                    }
                }
                break;
            default:
                // Reached only when a standard kind is outside 0 to 4.
                System.out.println("[PlrDriver.update()] Illeagle fighter type");
            }
        }

        // Pod weapon, fired after and independently of the main gun; shots start at the unit's
        // centre and use the pod sprite and Cooldown behaviour set up in the constructor.
        switch(this.weaponKind) {
        case 10:
            // Weapon 10 deals double power, weapon 11 a quarter and weapon 12 full power, each
            // halved again for the partner unit.
            damage = UnitTypeRegistry.powers[this.kind] << 1;
            if(BattleScreen.instance != null && this.unit == BattleScreen.instance.partnerUnit) {
                damage >>= 1;
            }

            if(this.frame % 20 == 0) {
                for(i = 0; i < 2; ++i) {
                    Actor bullet = this.unit.manager.heroShots.createUnit(this.unit.posX, this.unit.posY, this.aimSprites[0], this.aimPattern);
                    bullet.power = damage;
                    // Every 20 frames, two shots split left and right at a sideways speed from
                    // 8000 upward, both with velY 8000.
                    bullet.velX = (i == 0? 1 : -1) * (8000 + MathUtil.random(2000));
                    bullet.velY = 8000;
                }
            }
            break;
        case 11:
            damage = UnitTypeRegistry.powers[this.kind] >> 2;
            if(BattleScreen.instance != null && this.unit == BattleScreen.instance.partnerUnit) {
                damage >>= 1;
            }

            if(this.frame % 10 == 0) {
                for(i = 0; i < 4; ++i) {
                    Actor bullet = this.unit.manager.heroShots.createUnit(this.unit.posX, this.unit.posY, this.aimSprites[0], this.aimPattern);
                    bullet.power = damage;
                    // Every 10 frames, four shots come in mirrored pairs: i=0 and 1 at 7000 plus a
                    // random amount to either side, i=2 and 3 at 10000 plus a random amount, all
                    // with no vertical speed.
                    bullet.velX = (i % 2 == 0? 1 : -1) * (7000 + 3000 * (i / 2) + MathUtil.random(2500));
                    bullet.velY = 0;
                }
            }
            break;
        case 12:
            damage = UnitTypeRegistry.powers[this.kind];
            if(BattleScreen.instance != null && this.unit == BattleScreen.instance.partnerUnit) {
                damage >>= 1;
            }

            if(this.frame % 5 == 0) {
                Actor bullet = this.unit.manager.heroShots.createUnit(this.unit.posX, this.unit.posY, this.aimSprites[0], this.aimPattern);
                bullet.power = damage;

                // up to three tries for a sideways speed above 5000
                for(i = 0; i < 3; ++i) {
                    bullet.velX = MathUtil.random(20000) - 10000;
                    if(Math.abs(bullet.velX) > 5000) {
                        break;
                    }
                }

                // velX keeps the first try whose size is over 5000, or else the third try, and the
                // shot has no vertical speed.
                bullet.velY = 0;
            }
        }

    }

    /**
     * Starts a special only if one is not already running and specialKind is 20 or more. onTick
     * sets it up on its next attacking tick, and manualControl stays off until specials 21 and 22
     * switch it back on at their start.
     */
    public final void activate() {
        if(!this.attacking && this.specialKind >= 20) {
            this.attacking = true;
            this.unit.setState(4);
            this.unit.manualControl = false;
        }
    }

    /**
     * Ends a special: with attacking and started false, the next activate starts a fresh setup.
     * Flag 4 is removed and manual control restored, and this runs only after onInit has bound the
     * unit.
     */
    private void resetState() {
        this.attacking = false;
        this.started = false;
        this.unit.timer = 0;
        this.unit.removeFlag(4);
        this.unit.manualControl = true;
    }

    /**
     * Marks the unit finished once phaseTimer reaches the number of health-bar frames of the skin.
     * Setting -1 makes onTick count the fly-off from 0.
     */
    public final void checkFinished() {
        if(this.phaseTimer >= (short) this.skin.healthBar.frames.length) {
            this.phaseTimer = -1;
            this.finished = true;
        }
    }

    /**
     * Spawns a straight hero shot through the screen's shot driver. The parameter named effectId
     * becomes the shot's power, and a negative value leaves the power createUnit gave.
     */
    private void spawnBullet(Renderable sprite, int x, int y, int effectId, int speed, int angle) {
        Actor bullet;
        if(BattleScreen.instance != null) {
            bullet = this.unit.manager.heroShots.createUnit(x, y, sprite, BattleScreen.instance.shotDriver);
        } else {
            bullet = this.unit.manager.heroShots.createUnit(x, y, sprite, GameScreen.instance.shotDriver);
        }

        if(effectId >= 0) {
            bullet.power = effectId;
        }

        // Speed and angle become the shot's velocity here; all callers use angles near 270 with
        // speeds of 12000 to 20000.
        setAngleVelocity(bullet, speed, angle);
    }

    /**
     * The shot is created at 0,0, and the given x and y go to the MissileSpawner behaviour
     * instead. It always moves at 15000 toward 270.
     */
    private void spawnEffect(Renderable sprite, int x, int y, int effectId) {
        Actor bullet = this.unit.manager.heroShots.createUnit(0, 0, sprite, new MissileSpawner(x, y));
        if(effectId >= 0) {
            bullet.power = effectId;
        }

        setAngleVelocity(bullet, 15000, 270);
    }

    /**
     * Aims once, at the target's position when spawned, at speed 15000; with no target it flies
     * straight at 270.
     */
    private void spawnAimed(int x, int y, int effectId, Actor target) {
        Actor bullet = this.unit.manager.heroShots.createUnit(x, y, null, this.shotPattern);
        if(effectId >= 0) {
            bullet.power = effectId;
        }

        if(target == null) {
            setAngleVelocity(bullet, 15000, 270);
        } else {
            SpriteLogic.moveTowardPoint(bullet, 15000, target.posX, target.posY);
        }

    }

    /**
     * Sets the velocity directly from the angle at speed 10000, with cos and sin scaled down by a
     * shift of 10; whether the shot then homes depends on shotPattern.
     */
    private void spawnHoming(int x, int y, int effectId, int angle) {
        Actor bullet = this.unit.manager.heroShots.createUnit(x, y, null, this.shotPattern);
        if(effectId >= 0) {
            bullet.power = effectId;
        }

        bullet.speed = 10000;
        bullet.angle = angle;
        bullet.velX = MathUtil.cos(bullet.angle) * bullet.speed >> 10;
        bullet.velY = MathUtil.sin(bullet.angle) * bullet.speed >> 10;
    }

    /**
     * Puts every shot in enemyShots and shootableShots into state 3 and spawns an effect where
     * each one was, skipping shots already flagged 2. It needs BattleScreen.instance to exist.
     */
    private void explodeProjectiles() {
        for(int i = 0; i < 2; ++i) {
            UnitList list = i == 0? this.unit.manager.enemyShots : this.unit.manager.shootableShots;

            for(int j = 0; j < list.count; ++j) {
                Actor actor = list.units[j];
                if(!actor.hasFlag(2)) {
                    actor.setState(3);
                    BattleScreen.instance.effects.spawn(0, (byte) 3, actor.posX, actor.posY);
                }
            }
        }

    }

    /**
     * Unlike explodeProjectiles, this empties both enemy lists at once with no effects, which is
     * why the specials use it every tick after their opening burst.
     */
    private void clearAll() {
        this.unit.manager.enemyShots.clear();
        this.unit.manager.shootableShots.clear();
    }

    /**
     * Image callback for the FighterSkin built in the constructor; whatever name and count are
     * asked for, it returns one image, 420.png.
     */
    public final Image[] loadFrames(String name, int count) {
        Image[] images;
        (images = new Image[1])[0] = ImageCache.loadImage("/img/420.png");
        return images;
    }
}
