package unnamed;

public final class UnitController
{
	public byte state = 0;
	public Actor unit;
	public Actor target;

	public UnitController(PlayerUnit u)
	{
		unit = u;
		u.autoTarget = this;
	}
	
	// set the unit's speed and switch state
	public final void setSpeed(int speed)
	{
		unit.speed = speed;
		this.state = 4;
	}
}
