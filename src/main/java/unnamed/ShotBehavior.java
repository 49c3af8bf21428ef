package unnamed;

final class ShotBehavior extends UnitList
{
	private final ActorManager manager;
	
	public ShotBehavior(ActorManager manager, int fences, int fenceFill, byte color, UnitPool plr)
	{
		super(fences, fenceFill, color, plr);
		this.manager = manager;
	}
	
	public final void addUnit(Actor unit)
	{
		super.addUnit(unit);
		unit.manager = manager;
	}
}
