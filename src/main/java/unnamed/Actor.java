package unnamed;

import javax.microedition.lcdui.Graphics;

// An entity of the battle world. Positions and velocities are fixed point, 1/1024 px.
// Flag bits: 1 remove, 2 dying, 4 invulnerable, 8 collides, 16 pooled, 32 no contact damage.
public class Actor {
    public int posX, posY;
    public int velX, velY;
    public int speed;
    public int power;           // contact damage
    public int hp, maxHp;
    public int team;
    public int score;           // the value of a kill (a coin carries it)
    public int spawnDelay;      // ticks before leaving the screen removes it
    public int depth;           // the stage script's parameter
    public int angle, targetAngle;
    public int phase;
    public int timer, maxTimer;
    public int frame;
    public int frameIndex;
    public int targetX, targetY;
    public int spreadX, spreadY, paramX, paramY;
    public int accel;
    public Object payload;
    public Renderable renderable;
    public ActorManager manager;
    public UnitList group;
    public byte kind;           // the id of its list
    public int state = 8;       // the flag word
    public short poolIndex;
    public int serial;          // bumped when it is removed
    public ActorBase behavior;

    // a pooled actor starts again as a new one
    final void reset() {
        velX = velY = speed = power = hp = maxHp = team = score = spawnDelay = depth = 0;
        angle = targetAngle = phase = timer = maxTimer = frame = frameIndex = 0;
        targetX = targetY = spreadX = spreadY = paramX = paramY = accel = 0;
        payload = null;
    }

    public final void setState(int flags) {
        state |= flags;
    }

    public final void removeFlag(int flags) {
        state &= ~flags;
    }

    public final boolean hasFlag(int flags) {
        return (state & flags) != 0;
    }

    public final void attach(ActorBase base) {
        behavior = base;
        if (base != null) {
            base.initActor(this);
        }
    }

    public void update() {
        frame++;
        if (behavior != null) {
            behavior.updateActor(this);
        }
    }

    public void paint(Graphics g) {
        paintAt(g, 0, 0);
    }

    public void paintAt(Graphics g, int x, int y) {
        if (renderable != null) {
            renderable.paintFrame(g, frame % renderable.getFrameCount(), (posX >> 10) + x, (posY >> 10) + y);
        }
        if (behavior != null) {
            behavior.drawActor(g, this, x, y);
        }
    }

    // both collide and their boxes meet
    public final boolean overlaps(Actor other) {
        Renderable a = renderable;
        Renderable b = other.renderable;
        if (a == null || b == null || !hasFlag(8) || !other.hasFlag(8) || hasFlag(3) || other.hasFlag(3)) {
            return false;
        }
        int dx = (other.posX >> 10) - (posX >> 10);
        int dy = (other.posY >> 10) - (posY >> 10);
        return dx + b.right > a.left && dx + b.left < a.right && dy + b.bottom > a.top && dy + b.top < a.bottom;
    }

    // other ran into this one
    public void hit(Actor other) {
        int damage = other.hasFlag(32) ? 0 : other.power;
        if (behavior != null) {
            behavior.handleCollision(this, other, damage);
        } else {
            takeDamage(damage);
        }
    }

    final void takeDamage(int damage) {
        if (!hasFlag(4) && (hp -= damage) <= 0) {
            hp = 0;
            setState(2);
        }
    }
}
