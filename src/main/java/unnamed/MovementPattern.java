package unnamed;

/** Movement and firing patterns for a small enemy actor; the mode selects which arm of {@code onTick} runs each step. */
public final class MovementPattern extends SpriteLogic {
	/** Which movement pattern this instance implements; selects the {@code onTick} arm to run. */
	private byte mode;

	public MovementPattern(byte mode) {
		this.mode = mode;
	}

	public final void onInit(Actor actor) {
		actor.power = 20;
		actor.speed = 8000;
		actor.maxHp = 1;
		actor.hp = 1;
		actor.team = 0;
		actor.score = 0;
		switch(this.mode) {
		case 1:		// number of edge bounces allowed
			actor.timer = 2;
			break;
		case 2:		// steps before the ring burst
			actor.timer = 10;
			break;
		case 3:		// steps before aiming
			actor.timer = 10;
			actor.phase = 0;
		}

		actor.spawnDelay = 40;
	}

	public final void onRemove(Actor actor) {
	}

	/** Runs one step of the mode's movement and firing, and despawns the actor once it is off-screen after its grace period. */
	public final void onTick(Actor actor) {
		if(!actor.hasFlag(2)) {
			switch(this.mode) {
			case 0:		// falls while its horizontal speed approaches -600
				actor.velX = MathUtil.approach(actor.velX, -600);
				actor.velY += 500;
				// Falling speed grows by 500 per step and caps at speed: 16 steps from rest to
				// 8000.
				if(actor.velY > actor.speed) {
					actor.velY = actor.speed;
				}

				actor.posX += actor.velX;
				actor.posY += actor.velY;
				break;
			case 1:		// bounces off the screen edges a limited number of times
				actor.posX += actor.velX;
				actor.posY += actor.velY;
				if(actor.timer > 0) {
					// A bounce reverses the axis and steps back once to pull the actor inside;
					// hitting a corner spends two bounces in one step.
					if(actor.posX < minX || actor.posX > maxX) {
						actor.velX = -actor.velX;
						actor.posX += actor.velX;
						--actor.timer;
					}

					if(actor.posY < minY || actor.posY > maxY) {
						actor.velY = -actor.velY;
						actor.posY += actor.velY;
						--actor.timer;
					}
				}
				break;
			case 2:		// ring burst of 18 shots
				--actor.timer;
				// With timer 10 the burst fires on the 11th step, when the timer reaches -1.
				if(actor.timer < 0) {
					actor.setState(1);
					int spread = MathUtil.random(20);
					Renderable skin = BattleScreen.instance.getSkin(2);
					ProjectileBehavior behavior = BattleScreen.instance.shotDriver;

					for(int i = 0; i < 18; ++i) {
						// 18 shots spaced 20 apart, all shifted by the same random spread.
						setAngleVelocity(actor.manager.enemyShots.createUnit(actor.posX, actor.posY, skin, behavior), 5000, i * 20 + spread);
					}
				} else {
					actor.posX += actor.velX;
					actor.posY += actor.velY;
				}
				break;
			case 3:		// aimed fan of shots
				switch(actor.phase) {
				case 0:
					--actor.timer;
					if(actor.timer < 0) {
						Actor hero = BattleScreen.instance.heroUnit;
						actor.phase = 1;
						// Shots go out at i*6 from this base, so a three-shot volley covers aim-6,
						// aim, aim+6.
						actor.targetAngle = MathUtil.angle(hero.posX - actor.posX, hero.posY - actor.posY) - 6;
						// Phase 1 decrements first: three shots at 4, two at 2, three at 0, then
						// removal.
						actor.timer = 6;
					} else {
						actor.posX += actor.velX;
						actor.posY += actor.velY;
					}
					break;
				case 1:
					--actor.timer;
					Renderable skin = BattleScreen.instance.getSkin(2);
					ProjectileBehavior behavior = BattleScreen.instance.shotDriver;
					int shots;
					switch(actor.timer) {
					case 0:
					case 4:
						shots = 3;
						break;
					case 1:
					case 3:
					default:
						shots = 0;
						break;
					case 2:
						shots = 2;
					}

					for(int i = 0; i < shots; ++i) {
						// The two-shot volley is shifted by 3, landing at aim-3 and aim+3 between
						// the three-shot angles.
						setAngleVelocity(actor.manager.enemyShots.createUnit(actor.posX, actor.posY, skin, behavior), 7000, i * 6 + actor.targetAngle + (shots == 2 ? 3 : 0));
					}

					if(actor.timer <= 0) {
						actor.setState(1);
					}
				}
			}

			if(actor.spawnDelay > 0) {
				--actor.spawnDelay;
				return;
			} else if(actor.posX >= minX && actor.posX <= maxX && actor.posY >= minY && actor.posY <= maxY) {
				return;
			}
		}

		actor.setState(1);
	}
}
