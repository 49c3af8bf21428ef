package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActorBehavior extends ActorBase implements ImageLoader, Measurable {
	private FrameImages sprite;
	private Renderable collider;
	private byte kind;
	private ActorBehavior chainedBehavior;
	private AnimatedSprite animation;
	private int anchorX;
	private int anchorY;

	public ActorBehavior(byte kind, ImageCache cache) {
		this.kind = kind;
		switch (kind) {
			case 0:
			case 1:
				collider = new IconSprite(null, 0, 0, 5, 5);
				sprite = new FrameImages(cache.getImage("311.png"), 6, 6);
				break;
			case 2:
			case 9:
				collider = new IconSprite(null, 0, 0, 5, 5);
				break;
			case 3:
				chainedBehavior = new ActorBehavior((byte) 4, cache);
				break;
			case 4:
				collider = new IconSprite(null, 0, 0, 20, 20);
				break;
			case 5:
				collider = new IconSprite(null, 0, 0, 25, 160);
				try {
					animation = new AnimatedSprite(TouchButton.loadLevel("/data/422.anu", this), this);
					animation.loopLimit = -1;
					animation.init();
				}
				catch (Exception ignored) {}
				break;
			case 6:
				collider = BattleScreen.instance.getSkin(3);
				chainedBehavior = new ActorBehavior((byte) 7, cache);
				break;
			case 7:
				collider = new IconSprite(null, 0, 0, 5, 5);
				break;
			case 8:
				collider = new IconSprite(new FrameImages(cache.getImage("404.png"), 3, 3), cache.getImage("414.png"));
				break;
		}
	}
	
	public final void initActor(Actor actor) {
		actor.power = 0;
		actor.speed = 7000;
		actor.maxHealth = 1;
		actor.health = 1;
		actor.faction = 0;
		actor.flag = 0;
		actor.graceTime = 40;
		switch (kind) {
			case 0:
			case 1:
			case 2:
				break;
			case 3:
				actor.speed = 20000;
				actor.spreadX = 60000;
				actor.paramX = 30000;
				actor.spreadY = 60000;
				actor.paramY = 30000;
				actor.stage = 4;
				actor.counter = MathUtil.random(actor.stage);
				actor.addFlag(4);
				return;
			case 4:
				actor.renderable = collider;
				actor.stage = 4;
				actor.maxHealth = 99999;
				actor.health = 99999;
				return;
			case 5:
				actor.renderable = collider;
				actor.stage = animation.frameTotal - 2;
				actor.phase = 0;
				actor.maxHealth = 99999;
				actor.health = 99999;
				actor.counter = 0;
				actor.graceTime = 9999;
				animation.setFrame(0);
				actor.addFlag(4);
				actor.removeFlag(8);
				return;
			case 6:
				actor.renderable = collider;
				actor.stage = 50;
				actor.payload = null;
				actor.angle = 0;
				actor.targetAngle = 0;
				actor.phase = 0;
				actor.counter = 0;
				actor.maxHealth = 99999;
				actor.health = 99999;
				actor.graceTime = 9999;
				actor.addFlag(4);
				return;
			case 7:
				actor.renderable = collider;
				actor.counter = 0;
				actor.addFlag(4);
				actor.removeFlag(8);
				return;
			case 8:
				actor.renderable = collider;
				actor.maxHealth = 1000;
				actor.health = 1000;
				actor.phase = 0;
				actor.counter = 0;
				actor.x = 122880;
				actor.y = -30000;
				actor.addFlag(4);
				actor.removeFlag(8);
				return;
			case 9:
				actor.power = 30;
				break;
			default:
				return;
		}
		actor.renderable = collider;
		int[][] trail = new int[6][2];
		for (int i = 0; i < 6; i++) {
			trail[i][0] = actor.x;
			trail[i][1] = actor.y;
		}
		actor.payload = trail;
		actor.vx = 0;
		actor.vy = -actor.speed;
		actor.angle = 270;
		actor.targetAngle = actor.angle;
		actor.spreadX = 6;
		actor.paramX = kind == 2 ? 0xBE30 : 0xC50202;
		actor.paramY = kind == 2 ? 0x86E99F : 0xE98686;
		actor.counter = 10;
		actor.stage = 0;
		actor.phase = 0;
	}
	
	public final void clearRoute(Actor actor) {
		actor.payload = null;
	}
	
	public final void updateActor(Actor actor) {
		if (actor.hasFlag(2)) {
			actor.removeFlag(8);
			switch (kind) {
				case 0:
				case 1:
					if (--actor.spreadX < 0) {
						actor.addFlag(1);
						return;
					}
					break;
				case 2:
				case 9:
					if (--actor.stage < 0) actor.addFlag(1);
					if (actor.type == 2) BattleScreen.instance.effects.spawn(0, (byte) 0, actor.x - 3000 + MathUtil.random(6000), actor.y - 10000);
					return;
				case 8:
					if (actor.stage == 0) {
						BattleScreen.instance.effects.spawn(0, (byte) 2, actor.x - 10000, actor.y - 10000);
						BattleScreen.instance.setFrameAndMap(4, 0);
					} else if (actor.stage == 2) BattleScreen.instance.effects.spawn(0, (byte) 2, actor.x + 10000, actor.y + 10000);
					if (++actor.stage > 6) {
						BattleScreen.instance.effects.spawn(0, (byte) 2, actor.x, actor.y);
						BattleScreen.instance.setFrameAndMap(6, 2);
						actor.addFlag(1);
						return;
					}
					break;
				default:
					actor.addFlag(1);
					return;
			}
		} else {
			int dx, dy, i, distance;
			Actor target = null;
			int[][] trail;
			switch (kind) {
				case 0:
					dx = actor.vx / 6;
					dy = actor.vy / 6;
					trail = (int[][]) actor.payload;
					i = 6;
					while (i > 0) {
						i--;
						actor.x += dx;
						actor.y += dy;
						trail[i][0] = actor.x;
						trail[i][1] = actor.y;
					}
					break;
				case 1:
					if (BattleScreen.instance != null) target = BattleScreen.instance.targetSprite;
					switch (actor.phase) {
						case 0:
							if (target != null && !target.hasFlag(3)) actor.targetAngle = MathUtil.angle(target.x - actor.x, target.y - actor.y);
							while (actor.angle < 0) actor.angle += 360;
							if (actor.angle >= 360) actor.angle %= 360;
							int angleDiff = actor.targetAngle - actor.angle;
							if (angleDiff < -180) {
								angleDiff += 360;
							} else if (angleDiff > 180) angleDiff -= 360;
							trail = (int[][]) actor.payload;
							i = 6;
							while (i > 0) {
								i--;
								if (angleDiff < -1) {
									actor.angle--;
								} else if (angleDiff > 1) {
									actor.angle++;
								} else actor.angle += angleDiff;
								actor.vx = (MathUtil.cos(actor.angle) * actor.speed) >> 10;
								actor.vy = (MathUtil.sin(actor.angle) * actor.speed) >> 10;
								actor.x += actor.vx / 6;
								actor.y += actor.vy / 6;
								trail[i][0] = actor.x;
								trail[i][1] = actor.y;
							}
							if (--actor.counter < 0) {
								actor.counter = 10;
								actor.phase = 1;
							}
							break;
						case 1:
							if (target != null && !target.hasFlag(3)) {
								dx = (target.x - actor.x) >> 5;
								dy = (target.y - actor.y) >> 5;
								if ((distance = MathUtil.distance(dx, dy)) << 5 > actor.speed) {
									actor.vx = (actor.speed * dx) / distance;
									actor.vy = (actor.speed * dy) / distance;
								} else {
									actor.vx = target.x;
									actor.vy = target.y;
								}
								if (actor.overlaps(target)) actor.phase = 2;
							}
							if (--actor.counter < 0) actor.phase = 2;
							dx = actor.vx / 6;
							dy = actor.vy / 6;
							trail = (int[][]) actor.payload;
							i = 6;
							while (i > 0) {
								i--;
								actor.x += dx;
								actor.y += dy;
								trail[i][0] = actor.x;
								trail[i][1] = actor.y;
							}
							break;
						case 2:
							dx = actor.vx / 6;
							dy = actor.vy / 6;
							trail = (int[][]) actor.payload;
							i = 6;
							while (i > 0) {
								i--;
								actor.x += dx;
								actor.y += dy;
								trail[i][0] = actor.x;
								trail[i][1] = actor.y;
							}
							break;
					}
					break;
				case 2:
				case 9:
					if (actor.stage < 3) actor.stage++;
					actor.x += actor.vx;
					actor.y += actor.vy;
					break;
				case 3:
					actor.vx = 0;
					actor.vy = -actor.speed;
					actor.y += actor.vy;
					if (actor.manager.tick % actor.stage == actor.counter) {
						((Actor) actor.manager.enemies.createUnit(actor.x + MathUtil.random(actor.spreadX) - actor.paramX, actor.y + MathUtil.random(actor.spreadY), null, chainedBehavior)).power = actor.power;
					}
					break;
				case 4:
					if (actor.stage-- == 4) {
						BattleScreen.instance.effects.spawn(0, (byte) 4, actor.x, actor.y);
						break;
					}
					if (actor.stage >= 0 && actor.health == actor.maxHealth) break;
					actor.addFlag(1);
					break;
				case 5:
					actor.counter++;
					animation.step();
					switch (actor.phase) {
						case 0:
							if (actor.counter > 3) {
								actor.addFlag(8);
								actor.phase = 1;
							}
							break;
						case 1:
							if (actor.counter > actor.stage) {
								actor.removeFlag(8);
								actor.phase = 2;
							}
							break;
						case 2:
							if (actor.counter > animation.frameTotal) {
								actor.addFlag(3);
								actor.phase = 3;
							}
							break;
					}
					break;
				case 6:
					switch (actor.phase) {
						case 1:
							if (actor.counter % 12 == 0) {
								Actor spawned = (Actor) actor.manager.enemies.createUnit(actor.x, actor.y, null, chainedBehavior);
								spawned.power = actor.power;
								Actor[] linked;
								int index;
								if (actor.manager.powerUps.count > 0 && (index = (actor.angle / 72) % actor.manager.powerUps.count) <= actor.manager.powerUps.count) {
									linked = new Actor[2];
									linked[0] = actor;
									linked[1] = ((UnitList) actor.manager.powerUps).units[index];
								} else {
									linked = new Actor[1];
									linked[0] = actor;
									spawned.spreadX = MathUtil.random(240);
									spawned.spreadY = MathUtil.random(320);
								}
								spawned.payload = linked;
							}
							if (++actor.counter > actor.stage) {
								actor.phase = 2;
								actor.counter = 4;
							}
							break;
						case 2:
							if (--actor.counter < 0) actor.phase = 3;
							break;
						case 3:
							actor.addFlag(1);
							break;
					}
					break;
				case 7:
					actor.counter++;
					if (actor.counter == 4) {
						if (actor.payload != null) try {
							Actor[] linked = (Actor[]) actor.payload;
							if (linked.length == 2) linked[1].applyHit(actor);
						} catch (ClassCastException ignored) {
							System.out.println("[TYPE_BOMB22_LIGHTNING update] class cast exception");
						}
					} else if (actor.counter > 6) actor.addFlag(1);
					break;
				case 8:
					actor.counter--;
					switch (actor.phase) {
						case 0:
							actor.y += 5000;
							if (actor.y >= 271974) {
								actor.phase = 1;
								actor.removeFlag(4);
								actor.addFlag(8);
							}
							break;
					}
					break;
			}
			if (actor.graceTime > 0) {
				actor.graceTime--;
				return;
			}
			if (actor.x < ActorBehavior.minX || actor.x > maxX || actor.y < (ActorBehavior.minY - 10000) || actor.y > maxY) {
				actor.addFlag(1);
			}
		}
	}
	
	public final void drawActor(Graphics g, Actor actor, int x, int y) {
		switch (kind) {
			case 0:
			case 1:
				int[][] trail = (int[][]) actor.payload;
				for (int i = 0; i < actor.spreadX; i++) {
					sprite.drawFrameAt(g, i, (trail[i][0] >> 10) + x + collider.left, (trail[i][1] >> 10) + y + collider.left, 3);
				}
				return;
			case 2:
			case 9:
				drawSpeedBar(g, (actor.x >> 10) + x, (actor.y >> 10) + y, actor);
				return;
			case 3:
				return;
			case 4:
				return;
			case 5:
				anchorX = (actor.x >> 10) + x;
				anchorY = (actor.y >> 10) + y + collider.bottom;
				animation.paint(g);
				return;
			case 6:
				if (actor.payload == null) return;
				try {
					Actor link = (Actor) actor.payload;
					int x1 = (actor.x >> 10) + x;
					int y1 = (actor.y >> 10) + y;
					int x2 = (link.x >> 10) + x;
					int y2 = (link.y >> 10) + y;
					switch (actor.phase) {
						case 0:
						case 1:
							LightningEffect.drawLightning(g, x1, y1, x2, y2, 8, 4);
							return;
						case 2:
							LightningEffect.drawLightningSimple(g, x1, y1, x1 + (((x2 - x1) * actor.counter) >> 2), y1 + (((y2 - y1) * actor.counter) >> 2));
							break;
					}
					return;
				} catch (ClassCastException ignored) {
					return;
				}
			case 7:
				if (actor.payload == null) return;
				try {
					Actor[] linked = (Actor[]) actor.payload;
					int x1 = (linked[0].x >> 10) + x;
					int y1 = (linked[0].y >> 10) + y;
					int x2 = linked.length < 2 ? actor.spreadX : ((linked[1].x >> 10) + x);
					int y2 = linked.length < 2 ? actor.spreadY : ((linked[1].y >> 10) + y);
					x2 -= x1;
					y2 -= y1;
					int segmentNum;
					if (actor.counter > 4) {
						segmentNum = 4;
					} else segmentNum = actor.counter;
					LightningEffect.drawLightningSimple(g, x1, y1, x1 + ((x2 * segmentNum) >> 2), y1 + ((y2 * segmentNum) >> 2));
					return;
				} catch (ClassCastException e) {
					System.out.println("[TYPE_BOMB22_LIGHTNING paint] class cast exception");
					return;
				}
			case 8:
				x += actor.x >> 10;
				y += (actor.y >> 10) + 15;
				g.setColor(0x00000000);
				g.fillRect(x - 20, y, 42, 4);
				g.setColor(0x00FF00);
				g.fillRect(x - 19, y + 1, (actor.health * 40) / actor.maxHealth, 2);
				return;
		}
	}

	// Outlined line from (x, y) back along the actor's velocity, scaled by its stage
	private static void drawSpeedBar(Graphics g, int x, int y, Actor actor) {
		if (actor.stage < 0) actor.stage = 0;
		int endX = x - (actor.vx >> 10) * actor.stage;
		int endY = y - (actor.vy >> 10) * actor.stage;
		g.setColor(actor.paramX);
		g.drawLine(x + 1, y, endX + 1, endY);
		g.drawLine(x, y + 1, endX, endY + 1);
		g.drawLine(x - 1, y, endX - 1, endY);
		g.drawLine(x, y - 1, endX, endY - 1);
		g.setColor(actor.paramY);
		g.drawLine(x, y, endX, endY);
	}
	
	public final int getFirstValue() {
		return anchorX;
	}
	
	public final int getSecondValue() {
		return anchorY;
	}
	
	public final void handleCollision(Actor actor, Actor other, int v) {
		if (kind == 8) {
			if (actor.counter <= 0) {
				super.handleCollision(actor, other, v);
				actor.counter = 8;
			}
		} else super.handleCollision(actor, other, v);
	}
	
	public final Image[] loadFrames(String path, int index) {
		Image[] sprites = new Image[3];
		sprites[0] = ImageCache.loadImage("/img/422.png");
		return sprites;
	}
}
