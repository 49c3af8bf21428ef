package unnamed;

// A list of actors taken from a UnitPool; kind is the list id its actors carry.
public class UnitList {
    public Actor[] units;
    public int count;
    private final int grow;
    private final byte kind;
    private final UnitPool pool;

    public UnitList(int capacity, int grow, byte kind, UnitPool pool) {
        units = new Actor[capacity];
        this.grow = grow;
        this.kind = kind;
        this.pool = pool;
    }

    public void addUnit(Actor unit) {
        if (count == units.length) {
            Actor[] more = new Actor[count + grow];
            System.arraycopy(units, 0, more, 0, count);
            units = more;
        }
        units[count++] = unit;
        unit.group = this;
        unit.kind = kind;
    }

    public final void removeUnit(int index) {
        Actor unit = units[index];
        units[index] = units[--count];
        units[count] = null;
        if (unit.hasFlag(16)) {
            pool.release(unit);
        }
    }

    public final void clear() {
        while (count > 0) {
            removeUnit(count - 1);
        }
    }

    public final Actor createUnit(int x, int y, Renderable renderable, ActorBase base) {
        Actor unit = pool.obtain();
        unit.reset();
        unit.posX = x;
        unit.posY = y;
        unit.renderable = renderable;
        addUnit(unit);
        unit.attach(base);
        return unit;
    }
}
