/*
 * A unit list that, after the base list stores a unit, stamps it with this list's manager.
 */
package unnamed;

final class ShotBehavior extends UnitList
{
	private final ActorManager manager;
	
	public ShotBehavior(ActorManager manager, int capacity, int grow, byte kind, UnitPool pool)
	{
		super(capacity, grow, kind, pool);
		this.manager = manager;
	}
	
	public final void addUnit(Actor unit)
	{
		super.addUnit(unit);
		unit.manager = manager;
	}
}
