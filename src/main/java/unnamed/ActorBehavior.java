/*
 * Drives every actor of one kind, chosen by the byte passed to the constructor. The constructor
 * builds that kind's shared collision shape, images and any child behavior; initActor resets an
 * actor's fields for the kind; updateActor moves it once per tick or runs its hit sequence; and
 * drawActor paints it. Kinds 0 and 1 leave a six-point trail, 2 and 9 draw a velocity streak, 3
 * and 6 spawn shots run by a chained behavior of kind 4 or 7, 5 plays an animation, and 8 descends
 * with a health bar. Positions are in 1/1024-pixel units, since drawing shifts them right by 10.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActorBehavior extends ActorBase implements ImageLoader, Measurable {
	private FrameImages sprite;
	private Renderable collider;
	private byte kind;
	/**
	 * Behavior given to the shots that kinds 3 and 6 create; the constructor builds it as kind 4
	 * or kind 7.
	 */
	private ActorBehavior chainedBehavior;
	private AnimatedSprite animation;
	/**
	 * Screen point that drawActor writes just before animation.paint; the animation reads it back
	 * through getFirstValue and getSecondValue.
	 */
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
					// This object serves the animation both as frame loader, through loadFrames,
					// and as anchor source.
					animation = new AnimatedSprite(TouchButton.loadLevel("/data/422.anu", this), this);
					animation.loopLimit = -1;
					animation.init();
				}
				catch (Exception ignored) {}
				break;
			case 6:
				// BattleScreen.instance must already exist when a kind-6 behavior is built.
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
	
	/**
	 * Every kind first gets the shared defaults below. Kinds 3 to 8 then overwrite some of them
	 * and return, while 0, 1, 2 and 9 fall through to the trail setup after the switch.
	 */
	public final void initActor(Actor actor) {
		actor.power = 0;
		actor.speed = 7000;
		actor.maxHp = 1;
		actor.hp = 1;
		actor.team = 0;
		actor.score = 0;
		actor.spawnDelay = 40;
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
				actor.maxTimer = 4;
				// Picks the value compared with tick % maxTimer in updateActor, so emitters
				// created together need not fire on the same tick.
				actor.timer = MathUtil.random(actor.maxTimer);
				actor.setState(4);
				return;
			case 4:
				actor.renderable = collider;
				actor.maxTimer = 4;
				actor.maxHp = 99999;
				actor.hp = 99999;
				return;
			case 5:
				actor.renderable = collider;
				// Phase 1 of the update ends once timer passes this, two updates before
				// frameTotal.
				actor.maxTimer = animation.frameTotal - 2;
				actor.phase = 0;
				actor.maxHp = 99999;
				actor.hp = 99999;
				actor.timer = 0;
				// A spawnDelay of 9999 holds off the off-screen removal in updateActor for 9999
				// updates.
				actor.spawnDelay = 9999;
				animation.setFrame(0);
				actor.setState(4);
				actor.removeFlag(8);
				return;
			case 6:
				actor.renderable = collider;
				actor.maxTimer = 50;
				actor.payload = null;
				actor.angle = 0;
				actor.targetAngle = 0;
				actor.phase = 0;
				actor.timer = 0;
				actor.maxHp = 99999;
				actor.hp = 99999;
				actor.spawnDelay = 9999;
				actor.setState(4);
				return;
			case 7:
				actor.renderable = collider;
				actor.timer = 0;
				actor.setState(4);
				actor.removeFlag(8);
				return;
			case 8:
				actor.renderable = collider;
				actor.maxHp = 1000;
				actor.hp = 1000;
				actor.phase = 0;
				actor.timer = 0;
				// 122880 >> 10 is 120 pixels across; posY starts above zero and grows in phase 0.
				actor.posX = 122880;
				actor.posY = -30000;
				actor.setState(4);
				actor.removeFlag(8);
				return;
			case 9:
				actor.power = 30;
				break;
			default:
				return;
		}
		// Kinds 0, 1, 2 and 9 arrive here. Every trail slot starts at the spawn point, so the
		// first drawn frames show no streak back to zero.
		actor.renderable = collider;
		int[][] trail = new int[6][2];
		for (int i = 0; i < 6; i++) {
			trail[i][0] = actor.posX;
			trail[i][1] = actor.posY;
		}
		actor.payload = trail;
		actor.velX = 0;
		actor.velY = -actor.speed;
		actor.angle = 270;
		actor.targetAngle = actor.angle;
		// For kinds 0 and 1, spreadX is the number of trail frames drawn; it shrinks by one per
		// update after a hit.
		actor.spreadX = 6;
		// Outline and core colors for drawSpeedBar; every kind other than 2 takes the second pair.
		actor.paramX = kind == 2 ? 0xBE30 : 0xC50202;
		actor.paramY = kind == 2 ? 0x86E99F : 0xE98686;
		// timer 10 bounds kind 1's steering phase; maxTimer 0 makes the kind 2/9 streak start with
		// no length.
		actor.timer = 10;
		actor.maxTimer = 0;
		actor.phase = 0;
	}
	
	/**
	 * Drops the trail or link array when the manager removes the actor.
	 */
	public final void removeActor(Actor actor) {
		actor.payload = null;
	}
	
	public final void updateActor(Actor actor) {
		// Flag 2 starts the hit sequence: the actor stops moving and counts down to setState(1).
		// Kinds without a case there are ended at once.
		if (actor.hasFlag(2)) {
			actor.removeFlag(8);
			switch (kind) {
				case 0:
				case 1:
					// The trail fades by one frame per update; with spreadX 6 the actor lasts
					// seven updates after the hit (5, 4, 3, 2, 1, 0, -1).
					if (--actor.spreadX < 0) {
						actor.setState(1);
						return;
					}
					break;
				case 2:
				case 9:
					if (--actor.maxTimer < 0) actor.setState(1);
					if (actor.kind == 2) BattleScreen.instance.effects.spawn(0, (byte) 0, actor.posX - 3000 + MathUtil.random(6000), actor.posY - 10000);
					return;
				case 8:
					// Kind 8 explodes in stages: effects at maxTimer 0 (with a shake) and 2, then
					// a last effect, a bigger shake and removal once it passes 6.
					if (actor.maxTimer == 0) {
						BattleScreen.instance.effects.spawn(0, (byte) 2, actor.posX - 10000, actor.posY - 10000);
						BattleScreen.instance.shake(4, 0);
					} else if (actor.maxTimer == 2) BattleScreen.instance.effects.spawn(0, (byte) 2, actor.posX + 10000, actor.posY + 10000);
					if (++actor.maxTimer > 6) {
						BattleScreen.instance.effects.spawn(0, (byte) 2, actor.posX, actor.posY);
						BattleScreen.instance.shake(6, 2);
						actor.setState(1);
						return;
					}
					break;
				default:
					actor.setState(1);
					return;
			}
		} else {
			int dx, dy, i, distance;
			Actor target = null;
			int[][] trail;
			switch (kind) {
				case 0:
					// Six sub-steps of a sixth of the velocity write trail slots 5 down to 0, so
					// slot 0 holds the newest point. Integer division drops the remainder: velY
					// -7000 moves 6 × -1166 = -6996 per update.
					dx = actor.velX / 6;
					dy = actor.velY / 6;
					trail = (int[][]) actor.payload;
					i = 6;
					while (i > 0) {
						i--;
						actor.posX += dx;
						actor.posY += dy;
						trail[i][0] = actor.posX;
						trail[i][1] = actor.posY;
					}
					break;
				case 1:
					if (BattleScreen.instance != null) target = BattleScreen.instance.target;
					switch (actor.phase) {
						case 0:
							// Aims only while the target exists and lacks flag 3; otherwise it
							// keeps turning toward the last targetAngle.
							if (target != null && !target.hasFlag(3)) actor.targetAngle = MathUtil.angle(target.posX - actor.posX, target.posY - actor.posY);
							while (actor.angle < 0) actor.angle += 360;
							if (actor.angle >= 360) actor.angle %= 360;
							// Wrapped into -180..180 so the turn goes the short way: angle 350
							// with target 10 gives -340, then +20.
							int angleDiff = actor.targetAngle - actor.angle;
							if (angleDiff < -180) {
								angleDiff += 360;
							} else if (angleDiff > 180) angleDiff -= 360;
							trail = (int[][]) actor.payload;
							i = 6;
							while (i > 0) {
								i--;
								// Turns at most one degree per sub-step, so six per update, and
								// snaps once within one degree.
								if (angleDiff < -1) {
									actor.angle--;
								} else if (angleDiff > 1) {
									actor.angle++;
								} else actor.angle += angleDiff;
								actor.velX = (MathUtil.cos(actor.angle) * actor.speed) >> 10;
								actor.velY = (MathUtil.sin(actor.angle) * actor.speed) >> 10;
								actor.posX += actor.velX / 6;
								actor.posY += actor.velY / 6;
								trail[i][0] = actor.posX;
								trail[i][1] = actor.posY;
							}
							// timer starts at 10, so steering lasts 11 updates before the direct
							// chase.
							if (--actor.timer < 0) {
								actor.timer = 10;
								actor.phase = 1;
							}
							break;
						case 1:
							if (target != null && !target.hasFlag(3)) {
								// Offsets are shifted down by 5 so that speed * dx fits in an int:
								// with speed 7000, an offset of 1,000,000 gives 7000 × 31250 =
								// 218,750,000, whereas the unshifted product would overflow.
								dx = (target.posX - actor.posX) >> 5;
								dy = (target.posY - actor.posY) >> 5;
								if ((distance = MathUtil.distance(dx, dy)) << 5 > actor.speed) {
									actor.velX = (actor.speed * dx) / distance;
									actor.velY = (actor.speed * dy) / distance;
								} else {
									actor.velX = target.posX - actor.posX;
									actor.velY = target.posY - actor.posY;
								}
								// Touching the target, or running out of timer (11 more updates),
								// switches to straight flight.
								if (actor.overlaps(target)) actor.phase = 2;
							}
							if (--actor.timer < 0) actor.phase = 2;
							dx = actor.velX / 6;
							dy = actor.velY / 6;
							trail = (int[][]) actor.payload;
							i = 6;
							while (i > 0) {
								i--;
								actor.posX += dx;
								actor.posY += dy;
								trail[i][0] = actor.posX;
								trail[i][1] = actor.posY;
							}
							break;
						case 2:
							dx = actor.velX / 6;
							dy = actor.velY / 6;
							trail = (int[][]) actor.payload;
							i = 6;
							while (i > 0) {
								i--;
								actor.posX += dx;
								actor.posY += dy;
								trail[i][0] = actor.posX;
								trail[i][1] = actor.posY;
							}
							break;
					}
					break;
				case 2:
				case 9:
					// The streak grows over the first three updates, then stays at three velocity
					// steps long.
					if (actor.maxTimer < 3) actor.maxTimer++;
					actor.posX += actor.velX;
					actor.posY += actor.velY;
					break;
				case 3:
					actor.velX = 0;
					actor.velY = -actor.speed;
					actor.posY += actor.velY;
					// Fires one kind-4 shot every maxTimer (4) ticks: x is random(60000) minus
					// 30000 from the emitter, and y is up to spreadY below it.
					if (actor.manager.tick % actor.maxTimer == actor.timer) {
						actor.manager.heroShots.createUnit(actor.posX + MathUtil.random(actor.spreadX) - actor.paramX, actor.posY + MathUtil.random(actor.spreadY), null, chainedBehavior).power = actor.power;
					}
					break;
				case 4:
					// The first update spawns the effect. After that the actor lasts until
					// maxTimer runs out (five updates in all), or until damage drops hp below
					// maxHp.
					if (actor.maxTimer-- == 4) {
						BattleScreen.instance.effects.spawn(0, (byte) 4, actor.posX, actor.posY);
						break;
					}
					if (actor.maxTimer >= 0 && actor.hp == actor.maxHp) break;
					actor.setState(1);
					break;
				case 5:
					actor.timer++;
					animation.step();
					// The phases follow the animation: setState(8) after four updates,
					// removeFlag(8) once timer passes frameTotal - 2, and setState(3) once it
					// passes frameTotal.
					switch (actor.phase) {
						case 0:
							if (actor.timer > 3) {
								actor.setState(8);
								actor.phase = 1;
							}
							break;
						case 1:
							if (actor.timer > actor.maxTimer) {
								actor.removeFlag(8);
								actor.phase = 2;
							}
							break;
						case 2:
							if (actor.timer > animation.frameTotal) {
								actor.setState(3);
								actor.phase = 3;
							}
							break;
					}
					break;
				case 6:
					switch (actor.phase) {
						case 1:
							// Spawns on timer 0, 12, 24, 36 and 48, so five kind-7 bolts before
							// timer passes maxTimer 50.
							if (actor.timer % 12 == 0) {
								Actor spawned = actor.manager.heroShots.createUnit(actor.posX, actor.posY, null, chainedBehavior);
								spawned.power = actor.power;
								Actor[] linked;
								int index;
								// With enemies present, the bolt links this actor to one picked by
								// angle / 72 modulo the count. Without them it gets a random loose
								// end inside 240 by 320, which drawActor uses as a screen point.
								if (actor.manager.enemies.count > 0 && (index = (actor.angle / 72) % actor.manager.enemies.count) <= actor.manager.enemies.count) {
									linked = new Actor[2];
									linked[0] = actor;
									linked[1] = actor.manager.enemies.units[index];
								} else {
									linked = new Actor[1];
									linked[0] = actor;
									spawned.spreadX = MathUtil.random(240);
									spawned.spreadY = MathUtil.random(320);
								}
								spawned.payload = linked;
							}
							// Phase 2 then counts timer down from 4 over five updates, and phase 3
							// removes the actor on the next.
							if (++actor.timer > actor.maxTimer) {
								actor.phase = 2;
								actor.timer = 4;
							}
							break;
						case 2:
							if (--actor.timer < 0) actor.phase = 3;
							break;
						case 3:
							actor.setState(1);
							break;
					}
					break;
				case 7:
					actor.timer++;
					// Damage lands once, on the fourth update, and only when a second linked actor
					// exists; the actor is removed after the sixth.
					if (actor.timer == 4) {
						if (actor.payload != null) try {
							Actor[] linked = (Actor[]) actor.payload;
							if (linked.length == 2) linked[1].hit(actor);
						} catch (ClassCastException ignored) {
							System.out.println("[TYPE_BOMB22_LIGHTNING update] class cast exception");
						}
					} else if (actor.timer > 6) actor.setState(1);
					break;
				case 8:
					actor.timer--;
					switch (actor.phase) {
						case 0:
							// Falls 5000 per update from -30000 until posY reaches 271974, which
							// takes 61 updates, then rests in phase 1.
							actor.posY += 5000;
							if (actor.posY >= 271974) {
								actor.phase = 1;
								actor.removeFlag(4);
								actor.setState(8);
							}
							break;
					}
					break;
			}
			// Off-screen culling waits until spawnDelay (40 by default) runs out; the top edge
			// allows 10000 units beyond minY.
			if (actor.spawnDelay > 0) {
				actor.spawnDelay--;
				return;
			}
			if (actor.posX < ActorBehavior.minX || actor.posX > maxX || actor.posY < (ActorBehavior.minY - 10000) || actor.posY > maxY) {
				actor.setState(1);
			}
		}
	}
	
	public final void drawActor(Graphics g, Actor actor, int x, int y) {
		switch (kind) {
			case 0:
			case 1:
				int[][] trail = (int[][]) actor.payload;
				// Draws trail frame i at trail point i, newest first; spreadX limits how many are
				// drawn.
				for (int i = 0; i < actor.spreadX; i++) {
					sprite.drawFrameAt(g, i, (trail[i][0] >> 10) + x + collider.left, (trail[i][1] >> 10) + y + collider.left, Graphics.HCENTER | Graphics.VCENTER);
				}
				return;
			case 2:
			case 9:
				drawSpeedBar(g, (actor.posX >> 10) + x, (actor.posY >> 10) + y, actor);
				return;
			case 3:
				return;
			case 4:
				return;
			case 5:
				// Sets the anchor that AnimatedSprite reads back during paint, offset down by
				// collider.bottom.
				anchorX = (actor.posX >> 10) + x;
				anchorY = (actor.posY >> 10) + y + collider.bottom;
				animation.paint(g);
				return;
			case 6:
				if (actor.payload == null) return;
				try {
					Actor link = (Actor) actor.payload;
					int x1 = (actor.posX >> 10) + x;
					int y1 = (actor.posY >> 10) + y;
					int x2 = (link.posX >> 10) + x;
					int y2 = (link.posY >> 10) + y;
					switch (actor.phase) {
						case 0:
						case 1:
							LightningEffect.drawLightning(g, x1, y1, x2, y2, 8, 4);
							return;
						case 2:
							LightningEffect.drawLightningSimple(g, x1, y1, x1 + (((x2 - x1) * actor.timer) >> 2), y1 + (((y2 - y1) * actor.timer) >> 2));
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
					int x1 = (linked[0].posX >> 10) + x;
					int y1 = (linked[0].posY >> 10) + y;
					int x2 = linked.length < 2 ? actor.spreadX : ((linked[1].posX >> 10) + x);
					int y2 = linked.length < 2 ? actor.spreadY : ((linked[1].posY >> 10) + y);
					x2 -= x1;
					y2 -= y1;
					int segmentNum;
					// The bolt grows in quarters: with timer 2 and a 100-pixel span it reaches
					// (100 × 2) >> 2 = 50 pixels.
					if (actor.timer > 4) {
						segmentNum = 4;
					} else segmentNum = actor.timer;
					LightningEffect.drawLightningSimple(g, x1, y1, x1 + ((x2 * segmentNum) >> 2), y1 + ((y2 * segmentNum) >> 2));
					return;
				} catch (ClassCastException e) {
					System.out.println("[TYPE_BOMB22_LIGHTNING paint] class cast exception");
					return;
				}
			case 8:
				x += actor.posX >> 10;
				y += (actor.posY >> 10) + 15;
				g.setColor(0x00000000);
				g.fillRect(x - 20, y, 42, 4);
				g.setColor(0x00FF00);
				// Bar width is hp scaled to 40 pixels: 500 of 1000 hp draws 20.
				g.fillRect(x - 19, y + 1, (actor.hp * 40) / actor.maxHp, 2);
				return;
		}
	}

	// Outlined line from (x, y) back along the actor's velocity, scaled by its stage
	private static void drawSpeedBar(Graphics g, int x, int y, Actor actor) {
		// The hit countdown can leave maxTimer at -1; the clamp stops the streak from flipping
		// ahead of the actor.
		if (actor.maxTimer < 0) actor.maxTimer = 0;
		int endX = x - (actor.velX >> 10) * actor.maxTimer;
		int endY = y - (actor.velY >> 10) * actor.maxTimer;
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
	
	public final void handleCollision(Actor actor, Actor other, int damage) {
		if (kind == 8) {
			// Takes damage at most once every 8 updates: timer counts down in updateActor, and
			// each accepted hit resets it.
			if (actor.timer <= 0) {
				super.handleCollision(actor, other, damage);
				actor.timer = 8;
			}
		} else super.handleCollision(actor, other, damage);
	}
	
	/**
	 * Loader for the kind-5 animation; it ignores path and index and fills only the first of three
	 * slots.
	 */
	public final Image[] loadFrames(String path, int index) {
		Image[] sprites = new Image[3];
		sprites[0] = ImageCache.loadImage("/img/422.png");
		return sprites;
	}
}
