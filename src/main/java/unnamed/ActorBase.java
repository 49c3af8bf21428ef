package unnamed;

import javax.microedition.lcdui.Graphics;

// What drives an actor: set up when attached, run every tick, told when it is removed, and may draw it.
// The bounds are where an actor leaves the world (fixed point).
public abstract class ActorBase {
    public static int minX = -20 << 10;
    public static int maxX = 260 << 10;
    public static int minY = -20 << 10;
    public static int maxY = 340 << 10;

    public abstract void initActor(Actor actor);

    public abstract void updateActor(Actor actor);

    public void removeActor(Actor actor) {
    }

    public void drawActor(Graphics g, Actor actor, int x, int y) {
    }

    public void handleCollision(Actor actor, Actor other, int damage) {
        actor.takeDamage(damage);
    }
}
