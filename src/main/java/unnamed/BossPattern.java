package unnamed;

import javax.microedition.lcdui.Image;

/** Movement and firing patterns for a larger enemy; the {@link #variant} selects the pattern run each step. */
public final class BossPattern extends SpriteLogic {
	private final byte variant;
	private Renderable sprite;
	/** Initializes the sprite from the image cache. */
	public BossPattern(byte variant, ImageCache cache) {
		this.variant = variant;
		FrameImages frames = new FrameImages(cache.getImage("201.png"), 1, 1);
		Image image = cache.getImage("251.png");
		this.sprite = new SpriteNode(frames, image, -13, -10, 13, 10);
	}

	public final void onInit(Actor actor) {
		actor.renderable = this.sprite;
		actor.power = 50;
		actor.speed = 1000;
		// Integer math multiplies before dividing, so each stage adds 15% of 40000: stage 2 gives
		// 40000 + 12000 = 52000.
		actor.hp = actor.maxHp = 40000 + 40000 * Difficulty.getInstance().stage * 15 / 100;
		actor.team = 0;
		actor.score = 150;
		switch(this.variant) {
		case 0:
		case 1: // enter moving straight down
			actor.velX = 0;
			actor.velY = 5000;
			break;

		default:
			break;
		}

		actor.phase = 0;
		actor.spawnDelay = 40;
	}

	public final void onRemove(Actor actor) {
	}

	/** Per-variant movement and attacks; calls {@link #fireAimedBurst} while variant 0 moves. Despawns once off-screen after the grace period. */
	public final void onTick(Actor actor) {
		// With flag 2 set, score and a drop are granted, then control falls to the removal at the
		// end of the method.
		if(actor.hasFlag(2)) {
			if(actor.kind == 3) {
				BattleScreen.instance.effects.spawn(0, (byte)1, actor.posX, actor.posY);
			}

			BattleScreen.instance.scoreValue += 4;
			spawnDrop(actor);
		} else {
			switch(this.variant) {
			case 0: // move down, then back up, firing on the way
				switch(actor.phase) {
				case 0:
					// Phase 3 of variant 0 has no case, so the actor keeps its -5000 climb until
					// it leaves the screen.
					if(actor.posY > 32768) {
						actor.velX = 0;
						actor.velY = actor.speed;
						actor.phase = 1;
					}
					break;

				case 1: // descend while firing; turn upward past the lower mark
					if(actor.posY > 98304) {
						actor.phase = 2;
						actor.velY = -actor.speed;
					}

					fireAimedBurst(actor);
					break;

				case 2: // climb while firing; leave upward fast past the upper mark
					if(actor.posY < 49152) {
						actor.phase = 3;
						actor.velY = -5000;
					}

					fireAimedBurst(actor);
				}
				break;

			case 1: // stop, then drift upward while firing spreads
				switch(actor.phase) {
				case 0:
					if(actor.posY > 65536) {
						actor.velX = 0;
						actor.velY = 0;
						actor.phase = 1;
						actor.timer = 0;
					}
					break;

				case 1:
					// accelerate upward up to the maximum speed
					actor.velY -= 500;
					// From rest this gives 0, -500, then -1000, capped at -speed from the second
					// step on.
					if(actor.velY < -actor.speed) {
						actor.velY = -actor.speed;
					}
	
					Actor shooter = actor;
					switch(actor.depth) {
					case 1: // two fixed fans of shots at steps 2 and 6
						switch(actor.timer) {
						case 2: {
							int count = 0;
	
							// Four shots at 60, 80, 100 and 120; the loop counts shots, not
							// angles.
							for(int angle = 60; count < 4; angle += 20) {
								Actor shot = BattleScreen.instance.world.enemyShots.createUnit(actor.posX, actor.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
								// Each stage adds 20% of the base power, truncated: power 10 at
								// stage 3 becomes 16.
								shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
								setAngleVelocity(shot, 5000, angle);
								++count;
							}
							break;
						}

						case 6: {
							int count = 0;
	
							// Five shots at 50 through 130, slightly faster than the step-2 fan.
							for(int angle = 50; count < 5; angle += 20) {
								Actor shot = BattleScreen.instance.world.enemyShots.createUnit(actor.posX, actor.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
								shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
								setAngleVelocity(shot, 5500, angle);
								++count;
							}
						}
						}
						break;

					case 2: // six shots aimed at the hero, angle offsets and speeds from ANGLE_OFFSETS
						if(shooter.timer == 1) {
							ProjectileBehavior behavior = BattleScreen.instance.shotDriver;
							int aim = MathUtil.angle(BattleScreen.instance.heroUnit.posX - shooter.posX, BattleScreen.instance.heroUnit.posY - shooter.posY);
	
							for(int i = 0; i < 6; ++i) {
								// Speeds sit in the second half of ANGLE_OFFSETS, so the table
								// needs twice as many entries as shots.
								int speed = ANGLE_OFFSETS[i + 6];
								Renderable skin = BattleScreen.instance.getSkin(2);
								int angle = ANGLE_OFFSETS[i] + aim;
								Actor shot = shooter.manager.enemyShots.createUnit(shooter.posX, shooter.posY, skin, behavior);
								shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
								setAngleVelocity(shot, speed, angle);
							}
						}
					}
	
					// Timer advances every step of phase 1 whatever the depth, so each timed
					// volley fires once.
					++shooter.timer;
				}
				break;
			default:
				break;
			}

			// Movement runs after the pattern update, so a velocity set above applies this same
			// step.
			actor.posX += actor.velX;
			actor.posY += actor.velY;
			// During the first 40 steps the off-screen check is skipped, so an actor spawned
			// outside the bounds is not removed at once.
			if(actor.spawnDelay > 0) {
				--actor.spawnDelay;
				return;
			}

			if(actor.posX >= minX && actor.posX <= maxX && actor.posY >= minY && actor.posY <= maxY) {
				return; // still on screen
			}
		}

		actor.setState(1);
	}

	// angle offsets of the six aimed shots, followed by their speeds
	private static final int[] ANGLE_OFFSETS = new int[] {0, -3, 3, -3, 3, 0, 10000, 9700, 9700, 9400, 9400, 9000};
	private static void fireAimedBurst(Actor actor) {
		switch(actor.depth) {
		case 1: // three aimed volleys of three shots in every 50 steps
			// Volleys fire at 1, 3 and 5 within each 50-step cycle; angles are aim-10, aim and
			// aim+10.
			switch(actor.timer % 50) {
			case 1:
			case 3:
			case 5:
				int angle = MathUtil.angle(BattleScreen.instance.heroUnit.posX - actor.posX, BattleScreen.instance.heroUnit.posY - actor.posY) - 10;

				for(int i = 0; i < 3; angle += 10) {
					Actor shot = BattleScreen.instance.world.enemyShots.createUnit(actor.posX, actor.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
					shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
					setAngleVelocity(shot, 10000, angle);
					++i;
				}
			}
		// Case 1 has no break and falls through, so the timer advances on every call at any depth.
		default:
			++actor.timer;
		}
	}
}
