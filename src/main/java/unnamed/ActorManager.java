/*
 * Owns six actor groups that share one unit pool and runs one game tick. updateAll advances the
 * tick counter, updates every group and drops flagged actors, then tests fixed group pairs for
 * overlap. Collisions run only after all groups have moved, and each overlap calls hit on both
 * actors. The static paint methods draw a group in index order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ActorManager {
	public final UnitList heroes;
	public final UnitList heroShots;
	public final UnitList enemies;
	public final UnitList enemyShots;
	public final UnitList pickups;
	public final UnitList shootableShots;
	public int tick = 0;
	private UnitPool pool = new UnitPool();
	
	public ActorManager() {
		heroes = new ShotBehavior(this, 1, 1, (byte) 1, pool);
		heroShots = new ShotBehavior(this, 16, 4, (byte) 2, pool);
		enemies = new ShotBehavior(this, 12, 4, (byte) 3, pool);
		enemyShots = new ShotBehavior(this, 30, 10, (byte) 4, pool);
		pickups = new ShotBehavior(this, 12, 4, (byte) 5, pool);
		shootableShots = new ShotBehavior(this, 12, 8, (byte) 6, pool);
	}
	
	public final void updateAll() {
		// Advanced before any update, so behaviors that compare tick see this tick's value.
		tick++;
		updateAndCull(heroes);
		updateAndCull(heroShots);
		updateAndCull(enemyShots);
		updateAndCull(shootableShots);
		updateAndCull(enemies);
		updateAndCull(pickups);
		collideGroups(heroShots, enemies);
		collideGroups(heroShots, shootableShots);
		collideGroups(heroes, shootableShots);
		collideGroups(heroes, enemyShots);
		collideGroups(heroes, enemies);
		collideGroups(heroes, pickups);
	}
	
	private static void updateAndCull(UnitList group) {
		Actor[] actors = group.units;
		int count = group.count;
		// Walks from the end downward, so every higher slot is already handled when removeUnit
		// runs on the current one.
		while (count > 0) {
			count--;
			Actor actor = actors[count];
			// Flag 1 marks an actor for removal: its behavior gets removeActor first, then the
			// slot is freed.
			if (actor.hasFlag(1)) {
				if (actor.behavior != null) actor.behavior.removeActor(actor);
				actor.serial++;
				group.removeUnit(count);
			} else actor.update();
		}
	}
	
	private static void collideGroups(UnitList one, UnitList other) {
		Actor[] actors = one.units;
		int count = one.count;
		while (count > 0) {
			count--;
			Actor actor = actors[count];
			Actor[] others = other.units;
			int otherCount = other.count;
			while (otherCount > 0) {
				otherCount--;
				// Both actors get hit, so each side applies its own reaction to the same overlap.
				if (others[otherCount].overlaps(actor)) {
					actor.hit(others[otherCount]);
					others[otherCount].hit(actor);
				}
			}
		}
	}
	
	public static void paintGroup(Graphics g, UnitList group) {
		Actor[] actors = group.units;
		for (int i = 0, len = group.count; i < len; i++) {
			actors[i].paint(g);
		}
	}
	
	public static void paintGroupOffset(Graphics g, int xOffset, int yOffset, UnitList group) {
		Actor[] actors = group.units;
		for (int i = 0, len = group.count; i < len; i++) {
			actors[i].paintAt(g, xOffset, yOffset);
		}
	}
	
	public static void paintOverlays(Graphics g, int x, int y, UnitList group) {
		Actor[] all = group.units;
		for (int i = 0, len = group.count; i < len; i++) {
			Actor actor = all[i];
			Renderable renderable = actor.renderable;
			if (renderable != null) {
				// Overlays are drawn 10 pixels right of and below the actor's pixel position.
				renderable.paintAt(g, (actor.posX >> 10) + x + 10, (actor.posY >> 10) + y + 10);
			}
		}
	}
}
