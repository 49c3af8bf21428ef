/*
 * Drives one enemy through a per-tick state machine. It falls until y passes 80 pixels, then
 * accelerates sideways away from x 120 while still falling, and shoots according to its depth
 * value. Positions and velocities are fixed point at 1024 units per pixel, as drawActor's shift
 * shows. onInit seeds the speed, health, phase and timers that onTick uses, and drawActor tilts
 * the sprite from the same velX.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// enemy that drops down, then sweeps sideways and may fire
public final class EnemyBehavior extends SpriteLogic
{
	private FrameImages sprite;
	private Renderable hitbox;
	private Cooldown cooldown = new Cooldown((byte) 3);
	
	public EnemyBehavior(ImageCache cache)
	{
		this.sprite = new FrameImages(cache.getImage("208.png"), 3, 3);
		this.hitbox = new IconSprite(null, -10, -12, 10, 12);
	}
	
	public final void onInit(Actor actor)
	{
		actor.renderable = hitbox;
		actor.power = 50;
		actor.speed = 5 * 1000;
		// increase defense as difficulty scales
		actor.hp =
		actor.maxHp = 2000 + 2000 * Difficulty.getInstance().stage * 15 / 100;
		actor.team = 0;
		actor.score = 120;
		actor.accel = 0;
		actor.velX = 0;
		actor.velY = actor.speed;
		actor.frameIndex = 0;
		actor.timer = MathUtil.random(100);
		actor.phase = 0;
		actor.spawnDelay = 40;
		
		actor.setState(4);
	}
	
	public final void onRemove(Actor actor)
	{
	}
	
	public final void onTick(Actor actor)
	{
		if(actor.hasFlag(2))
		{
			if(actor.kind == 3)
			{
				// spawn particle
				BattleScreen.instance.effects.spawn(0, (byte) 1, actor.posX, actor.posY);
			}
			
			// counter
			BattleScreen.instance.scoreValue += (2);
			
			// spawn dropped item
			spawnDrop(actor);
			
			actor.setState(1);
		}
		else
		{
			// spawnDelay starts at 40 and drops once per tick, so flag 4 is cleared from the
			// seventh tick on.
			if(actor.spawnDelay < 40 - 5)
			{
				actor.removeFlag(4);
			}
			
			switch(actor.phase)
			{
				case 0:
					if(actor.posY > 80 * 1024)
					{
						actor.phase = 1;
						actor.velX = 0;
						// Pushes away from x 120. With accel 500 against the 5000 cap, full
						// sideways speed is reached after 10 ticks.
						actor.accel = actor.posX > 120 * 1024 ? 500 : -500;
						
						switch(actor.depth)
						{
							case 1:
								actor.manager.enemyShots.createUnit(actor.posX, actor.posY, null, cooldown);
								break;
						}
					}
					break;
				
				case 1:
					// horizontal movement
					actor.velX += actor.accel;
					if(actor.velX < -actor.speed)
					{
						actor.velX = -actor.speed;
					}
					else
					if(actor.velX > actor.speed)
					{
						actor.velX = actor.speed;
					}
					
					if(actor.posY < BattleScreen.instance.heroUnit.posY)
					{
						switch(actor.depth)
						{
							case 2:
							{
								// The countdown only runs while this enemy is above the hero, and
								// it fires once, when it first reaches zero.
								if(--actor.timer == 0)
								{
									Actor shot;
									// Shot power then grows 20% per stage: 100 at stage 3 becomes
									// 100 + 100*3*20/100 = 160.
									shot = actor.manager.enemyShots.createUnit
									(
										actor.posX, actor.posY,
										(BattleScreen.instance).getSkin(2),
										(BattleScreen.instance).shotDriver
									);
									// scale shot power with difficulty level
									shot.power += shot.power * Difficulty.getInstance().stage * 20 / 100;
									setHomingVelocity(shot, 0);
								}
							}
						}
					}	
				
				default:
					break;
			}
			
			
			// apply velocty
			actor.posX += actor.velX;
			actor.posY += actor.velY;
			
			// delay if awaiting spawn freeze
			if(actor.spawnDelay > 0)
			{
				actor.spawnDelay--;
				// Movement still runs during the delay, so an enemy spawned outside the bounds can
				// fly in before the cull check starts.
				return;
			}
			
			// remove actor once it leaves the bounds
			if(actor.posX < minX || actor.posX > maxX || actor.posY < minY || actor.posY > maxY)
			{
				actor.setState(1);
			}
		}
	}
	
	// draws the sprite, tilting toward the horizontal movement direction
	public final void drawActor(Graphics g, Actor actor, int offsetX, int offsetY)
	{
		// Converts fixed point to pixels and shifts by the hitbox corner (-10, -12), so the frame
		// is drawn around the actor's point.
		int left = (actor.posX >> 10) + hitbox.left + offsetX;
		int top = (actor.posY >> 10) + hitbox.top + offsetY;
		
		// updating animation state
		if(actor.velX < 0)
		{
			// frameIndex spans -(n-1) to n-1 for n frames, moving one step per draw toward the
			// side of travel.
			if(actor.frameIndex > -(sprite.getFrameCount() - 1))
			{
				actor.frameIndex--;
			}
		}
		else
		if(actor.velX > 0)
		{
			if(actor.frameIndex < sprite.getFrameCount() - 1)
			{
				actor.frameIndex++;
			}
		}
		else
		if(actor.frameIndex != 0)
		{
			actor.frameIndex = MathUtil.approach(actor.frameIndex, -1);
		}
		
		// drawing based on animation state; negative frames are mirrored
		if(actor.frameIndex == 0)
		{
			sprite.drawFrameAt(g, actor.frameIndex, left, top, Graphics.TOP | Graphics.LEFT);
		}
		else
		if(actor.frameIndex > 0)
		{
			sprite.drawFrameAt(g, actor.frameIndex, left, top, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			// Negative indices reuse the positive frame with transform 2, MIDP's mirror, for the
			// leftward tilt.
			sprite.drawFrameFlipped(g, -actor.frameIndex, left, top, Graphics.TOP | Graphics.LEFT,
				2);
		}
	}
	
	public final void logNotImplemented()
	{
		System.out.println("method not implemented");
	}
}
