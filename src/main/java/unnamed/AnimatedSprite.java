/*
 * Animation whose drawing offset is read from its owner on every query; setPosition is ignored, so
 * only the owner places it.
 */
package unnamed;

public final class AnimatedSprite extends Animation {
	private Measurable owner;
	
	public AnimatedSprite(LevelData level, Measurable owner) {
		super(level);
		this.owner = owner;
	}
	
	public final int getOffsetX() {
		return owner.getFirstValue();
	}
	
	public final int getOffsetY() {
		return owner.getSecondValue();
	}
	
	public final void setPosition(int x, int y) {}
}
