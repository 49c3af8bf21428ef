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
		actor.vx = 0;
		actor.vy = actor.speed;
		actor.targetAngle = 1000;
		actor.paramY = -actor.targetAngle;
		actor.counter = 0;
	}

	public final void updateActor(Actor actor) {
		if (actor.hasFlag(2)) {
			if (actor.type == 3) BattleScreen.instance.effects.spawn(0, (byte) 1, actor.x, actor.y);
			BattleScreen.instance.scoreValue += 2;
			actor.addFlag(1);
		} else switch (actor.phase) {
			case 0:
				actor.y += actor.vy;
				if (actor.y > 10000) actor.phase = 1; break;
			case 1:
				if ((actor.vy += actor.paramY) > 0) {
					actor.y += actor.vy;
				} else {
					actor.vy = 0;
					actor.phase = 2;
					actor.counter = 0;
				}
				actor.speed = actor.vy;
				break;
			case 2:
				actor.counter++;
				if (actor.counter > 20) {
					actor.vx = 0;
					actor.vy = 0;
					int dx = BattleScreen.instance.heroUnit.x - actor.x;
					int dy = BattleScreen.instance.heroUnit.y - actor.y;
					int length;
					if ((length = MathUtil.distance(dx, dy)) > 0) {
						actor.paramX = (actor.targetAngle * (dx >> 5)) / (length >> 5);
						actor.paramY = (actor.targetAngle * (dy >> 5)) / (length >> 5);
					} else {
						actor.paramX = 0;
						actor.paramY = actor.targetAngle;
					}
					actor.phase = 3;
				} else if (actor.counter == 9) {
					Actor shot = (Actor) actor.manager.shots.createUnit(actor.x, actor.y, BattleScreen.instance.getSkin(2), BattleScreen.instance.fxPlayer);
					shot.power += (shot.power * (Difficulty.getInstance().stage * 20)) / 100;
					setHomingVelocity(shot, 6000);
				} else if (actor.counter == 10) {
					Actor shot = (Actor) actor.manager.shots.createUnit(actor.x, actor.y, BattleScreen.instance.getSkin(2), BattleScreen.instance.fxPlayer);
					shot.setBehavior(BattleScreen.instance.fxPlayer);
					shot.power += (shot.power * (Difficulty.getInstance().stage * 20)) / 100;
					setHomingVelocity(shot, 9000);
				} else if (actor.counter == 11) {
					Actor shot = (Actor) actor.manager.shots.createUnit(actor.x, actor.y, BattleScreen.instance.getSkin(2), BattleScreen.instance.fxPlayer);
					shot.power += (shot.power * (Difficulty.getInstance().stage * 20)) / 100;
					setHomingVelocity(shot, 12000);
				}
				break;
			case 3:
				if (actor.speed < 6000) {
					actor.speed += actor.targetAngle;
					actor.vx += actor.paramX;
				}
				actor.vy += actor.paramY;
				actor.x += actor.vx;
				actor.y += actor.vy;
				if (actor.x < minX || actor.x > maxX || actor.y < minY || actor.y > maxY) actor.addFlag(1);
				break;
		}
	}

	public final void clearRoute(Actor actor) {}
}
