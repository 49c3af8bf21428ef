package unnamed;

// A part of a boss (BattleField.units); drawn by the boss, it flashes when hit.
public final class LeafUnit extends Actor {
    public boolean needsUpdate;

    public void hit(Actor other) {
        super.hit(other);
        needsUpdate = true;
    }

    public void paintAt(javax.microedition.lcdui.Graphics g, int x, int y) {
    }
}
