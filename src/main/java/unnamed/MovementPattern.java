package unnamed;

/** Movement and firing patterns for a small enemy actor; the mode selects which arm of {@code onDestroy} runs each step. */
public final class MovementPattern extends SpriteLogic {
	/** Which movement pattern this instance implements; selects the {@code onDestroy} arm to run. */
	private byte mode;

	public MovementPattern(byte mode) {
		this.mode = mode;
	}

	public final void onUpdate(Actor actor) {
		actor.damage = 20;
		actor.maxSpeed = 8000;
		actor.hitHeight = 1;
		actor.hitWidth = 1;
		actor.angle = 0;
		actor.turnRate = 0;
		switch(this.mode) {
		case 1:		// number of edge bounces allowed
			actor.step = 2;
			break;
		case 2:		// steps before the ring burst
			actor.step = 10;
			break;
		case 3:		// steps before aiming
			actor.step = 10;
			actor.subPhase = 0;
		}

		actor.waitTimer = 40;
	}

	public final void onCollide(Actor actor) {
	}

	/** Runs one step of the mode's movement and firing, and despawns the actor once it is off-screen after its grace period. */
	public final void onDestroy(Actor actor) {
		if(!actor.hasState(2)) {
			switch(this.mode) {
			case 0:		// falls while its horizontal speed approaches -600
				actor.velX = MathUtil.approach(actor.velX, -600);
				actor.velY += 500;
				if(actor.velY > actor.maxSpeed) {
					actor.velY = actor.maxSpeed;
				}

				actor.posX += actor.velX;
				actor.posY += actor.velY;
				break;
			case 1:		// bounces off the screen edges a limited number of times
				actor.posX += actor.velX;
				actor.posY += actor.velY;
				if(actor.step > 0) {
					if(actor.posX < minX || actor.posX > maxX) {
						actor.velX = -actor.velX;
						actor.posX += actor.velX;
						--actor.step;
					}

					if(actor.posY < minY || actor.posY > maxY) {
						actor.velY = -actor.velY;
						actor.posY += actor.velY;
						--actor.step;
					}
				}
				break;
			case 2:		// ring burst of 18 shots
				--actor.step;
				if(actor.step < 0) {
					actor.setState(1);
					int spread = MathUtil.random(20);
					Renderable skin = BattleScreen.instance.getSkin(2);
					ProjectileBehavior behavior = BattleScreen.instance.fxPlayer;

					for(int i = 0; i < 18; ++i) {
						setAngleVelocity(actor.base.factory.spawnActor(actor.posX, actor.posY, skin, behavior), 5000, i * 20 + spread);
					}
				} else {
					actor.posX += actor.velX;
					actor.posY += actor.velY;
				}
				break;
			case 3:		// aimed fan of shots
				switch(actor.subPhase) {
				case 0:
					--actor.step;
					if(actor.step < 0) {
						Actor hero = BattleScreen.instance.heroUnit;
						actor.subPhase = 1;
						actor.aimAngle = MathUtil.angle(hero.posX - actor.posX, hero.posY - actor.posY) - 6;
						actor.step = 6;
					} else {
						actor.posX += actor.velX;
						actor.posY += actor.velY;
					}
					break;
				case 1:
					--actor.step;
					Renderable skin = BattleScreen.instance.getSkin(2);
					ProjectileBehavior behavior = BattleScreen.instance.fxPlayer;
					int shots;
					switch(actor.step) {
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
						setAngleVelocity(actor.base.factory.spawnActor(actor.posX, actor.posY, skin, behavior), 7000, i * 6 + actor.aimAngle + (shots == 2 ? 3 : 0));
					}

					if(actor.step <= 0) {
						actor.setState(1);
					}
				}
			}

			if(actor.waitTimer > 0) {
				--actor.waitTimer;
				return;
			} else if(actor.posX >= minX && actor.posX <= maxX && actor.posY >= minY && actor.posY <= maxY) {
				return;
			}
		}

		actor.setState(1);
	}
}
