/*
 * An animation holding an x/y offset. The getters return it, and setPosition shifts it by a delta
 * instead of replacing it.
 */
package unnamed;

public final class Vector2 extends Animation
{
	public int x;
	public int y;
	
	public Vector2(LevelData data, int x, int y)
	{
		super(data);
		this.x = x;
		this.y = y;
	}
	
	public final int getOffsetX()
	{
		return x;
	}
	
	public final int getOffsetY()
	{
		return y;
	}
	
	public final void setPosition(int dx, int dy)
	{
		x += dx;
		y += dy;
	}
}
