/*
 * Moves an enemy that drops in, brakes to a stop, fires three shots at the hero, then accelerates
 * toward where the hero was until it leaves the bounds. phase selects the step in updateActor.
 * targetAngle holds 1000, used both as the braking step and as the size of the final acceleration.
 */
package unnamed;

public final class RocketBehavior extends SpriteLogic {
	private Renderable shape;

	public RocketBehavior(ImageCache cache) {
		FrameImages frames = new FrameImages(cache.getImage("207.png"), 1, 1);
		shape = new SpriteNode(frames, cache.getImage("257.png"), -10, -10, 10, 10);
	}

	public final void initActor(Actor actor) {
		actor.renderable = shape;
		actor.power = 50;
		actor.speed = 5000;
		actor.phase = 0;
		actor.velX = 0;
		actor.velY = actor.speed;
		actor.targetAngle = 1000;
		actor.paramY = -actor.targetAngle;
		actor.timer = 0;
	}

	public final void updateActor(Actor actor) {
		if (actor.hasFlag(2)) {
			if (actor.kind == 3) BattleScreen.instance.effects.spawn(0, (byte) 1, actor.posX, actor.posY);
			BattleScreen.instance.scoreValue += 2;
			actor.setState(1);
		} else switch (actor.phase) {
			case 0:
				actor.posY += actor.velY;
				// Phase 0 falls at speed 5000 until posY passes 10000.
				if (actor.posY > 10000) actor.phase = 1; break;
			case 1:
				// paramY is -1000, so velocity goes 4000, 3000, 2000, 1000, and the fifth update
				// stops it, leaving speed 0 for phase 3.
				if ((actor.velY += actor.paramY) > 0) {
					actor.posY += actor.velY;
				} else {
					actor.velY = 0;
					actor.phase = 2;
					actor.timer = 0;
				}
				actor.speed = actor.velY;
				break;
			case 2:
				actor.timer++;
				if (actor.timer > 20) {
					actor.velX = 0;
					actor.velY = 0;
					int dx = BattleScreen.instance.heroUnit.posX - actor.posX;
					int dy = BattleScreen.instance.heroUnit.posY - actor.posY;
					int length = MathUtil.distance(dx, dy);
					// After 20 updates the direction to the hero is scaled to length 1000.
					// Coordinates are shifted down by 5 to keep the products in int range, and a
					// hero within 32 units yields straight down.
					if (length >> 5 > 0) {
						actor.paramX = (actor.targetAngle * (dx >> 5)) / (length >> 5);
						actor.paramY = (actor.targetAngle * (dy >> 5)) / (length >> 5);
					} else {
						actor.paramX = 0;
						actor.paramY = actor.targetAngle;
					}
					actor.phase = 3;
				} else if (actor.timer == 9) {
					// Timer values 9, 10 and 11 fire shots at 6000, 9000 and 12000. Power grows 20
					// percent per stage, so 50 at stage 2 becomes 50 + 50 × 40 / 100 = 70.
					Actor shot = actor.manager.enemyShots.createUnit(actor.posX, actor.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
					shot.power += (shot.power * (Difficulty.getInstance().stage * 20)) / 100;
					setHomingVelocity(shot, 6000);
				} else if (actor.timer == 10) {
					Actor shot = actor.manager.enemyShots.createUnit(actor.posX, actor.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
					shot.attach(BattleScreen.instance.shotDriver);
					shot.power += (shot.power * (Difficulty.getInstance().stage * 20)) / 100;
					setHomingVelocity(shot, 9000);
				} else if (actor.timer == 11) {
					Actor shot = actor.manager.enemyShots.createUnit(actor.posX, actor.posY, BattleScreen.instance.getSkin(2), BattleScreen.instance.shotDriver);
					shot.power += (shot.power * (Difficulty.getInstance().stage * 20)) / 100;
					setHomingVelocity(shot, 12000);
				}
				break;
			case 3:
				// Adds 1000 per update until speed reaches 6000, which takes six steps, then
				// coasts until it leaves the bounds.
				if (actor.speed < 6000) {
					actor.speed += actor.targetAngle;
					actor.velX += actor.paramX;
					actor.velY += actor.paramY;
				}
				actor.posX += actor.velX;
				actor.posY += actor.velY;
				if (actor.posX < minX || actor.posX > maxX || actor.posY < minY || actor.posY > maxY) actor.setState(1);
				break;
		}
	}

	public final void removeActor(Actor actor) {}
}
