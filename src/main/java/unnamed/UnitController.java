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
	
	// flies in the hero's wing, at most its speed a tick
	public final void update()
	{
		Actor hero = BattleScreen.instance.heroUnit;
		// Positions are pixels shifted left by 10, so the target is 40 px to the hero's side
		// facing x 120 and 10 px below.
		int dx = hero.posX + (hero.posX < 122880 ? 40960 : -40960) - unit.posX;
		int dy = hero.posY + 10240 - unit.posY;
		int step = unit.speed;
		// Each axis is clamped separately, so a diagonal step can reach speed on both axes.
		unit.velX = dx > step ? step : dx < -step ? -step : dx;
		unit.velY = dy > step ? step : dy < -step ? -step : dy;
		unit.posX += unit.velX;
		unit.posY += unit.velY;
	}
	
	// set the unit's speed and switch state
	public final void setSpeed(int speed)
	{
		unit.speed = speed;
		this.state = 4;
	}
}
