package unnamed;

public final class ProjectileBehavior extends SpriteLogic
{
	public final void onInit(Actor actor)
	{
		actor.power = 20;
		actor.speed = 8 * 1000;
		actor.maxHp = 1;
		actor.hp = 1;
		actor.team = 0;
		actor.score = 0;
		// For 40 ticks the shot moves but is exempt from off-screen removal, so it may spawn
		// outside the bounds.
		actor.spawnDelay = 40;
	}
	
	public final void onRemove(Actor actor)
	{
	}
	
	public final void onTick(Actor actor)
	{
		// Flag 2 removes the shot at once, without moving it. Kind 2 first puts a particle near
		// it, 10000 units above.
		if(actor.hasFlag(2))
		{
			// deactivate on touch
			
			if(actor.kind == 2)
			{
				// spawn particle
				BattleScreen.instance.effects.spawn(0, (byte) 0, actor.posX - 3 * 1000 + MathUtil.random(6 * 1000), actor.posY - 10 * 1000);
			}
			
			actor.setState(1);
			return;
		}
	
		// apply velocty
		actor.posX += actor.velX;
		actor.posY += actor.velY;
		
		// delay if awaiting spawn freeze
		if(actor.spawnDelay > 0)
		{
			actor.spawnDelay--;
			return;
		}
		
		// remove actor once it leaves the bounds
		if(actor.posX < minX || actor.posX > maxX || actor.posY < minY || actor.posY > maxY)
		{
			actor.setState(1);
		}
	}
}
