/*
 * A touch control for the battle screen whose behaviour depends on kind. Kind 0 forwards key -7.
 * Kind 1 fires a skill and draws four charge slots. Kind 2 covers the whole screen and forwards
 * key -5. The constructor resizes the inherited bounds per kind, and triggerPress and paint branch
 * on that same kind.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import zh.system.GameMIDlet;

final class HudWidget extends TouchButton
{
	public HudWidget(BattleScreen game, byte kind)
	{
		super(BattleScreen.makeSprite(kind), 194, 302, -5);
		this.game = game;
		this.kind = kind;
		switch(kind)
		{
		case 1:
			super.bounds[0] = 107;
			super.bounds[1] = 284;
			super.bounds[2] = 26;
			super.bounds[3] = 34;
			slotX = new int[4];
			highlightX = new int[4];
			slotX[0] = 92;
			slotX[1] = 148;
			// Outer slots sit 15 pixels beyond the inner ones, so 92 and 148 give 77 and 163. Each
			// highlight box starts 4 pixels left of its slot.
			slotX[2] = slotX[0] - 15;
			slotX[3] = slotX[1] + 15;
			slotY = 306;
			highlightY = 296;
			highlightWidth = 8;
			highlightHeight = 20;
			for(int i = 0; i < 4; i++)
				highlightX[i] = slotX[i] - 4;

			break;

		case 2:
			// Bounds start at -1 and span 241x321, so the whole 240x320 screen lies inside them.
			super.bounds[0] = -1;
			super.bounds[1] = -1;
			super.bounds[2] = 241;
			super.bounds[3] = 321;
			break;
		}
	}

	public final void triggerPress()
	{
		switch(kind)
		{
		case 0:
			GameMIDlet.canvas.keyPressed(-7);
			return;

		case 1:
			if(!game.heroAI.attacking)
			{
				game.triggerSkill();
				// The blink starts only when triggerSkill actually began an attack. selectedSlot
				// takes the storm count, and for counts above 4 the blink is cancelled.
				if(game.heroAI.attacking)
				{
					blinkTicks = 5;
					selectedSlot = Difficulty.getInstance().stormCount;
					if(selectedSlot > 4)
						blinkTicks = 0;
				}
			}
			break;

		case 2:
			GameMIDlet.canvas.keyPressed(-5);
			break;
		}
	}

	public final void paint(Graphics g, int tick)
	{
		switch(kind)
		{
		case 0:
			image.drawFrame(g, 0, super.bounds[0], super.bounds[1]);
			break;

		case 1:
			for(int j = 0; j < 4; j++)
				image.drawFrameAt(g, j >= Difficulty.getInstance().stormCount ? 0 : 1, slotX[j], slotY, Graphics.HCENTER | Graphics.VCENTER);

			// blinkTicks drops on every paint. Starting from 5, the outlines are drawn at 4, 2 and
			// 0, which gives three flashes.
			if(--blinkTicks >= 0 && blinkTicks % 2 == 0)
			{
				g.setColor(0xffffff);
				g.drawRect(super.bounds[0], super.bounds[1], super.bounds[2], super.bounds[3]);
				g.drawRect(highlightX[selectedSlot], highlightY, highlightWidth, highlightHeight);
			}
			break;
		}
	}

	private final BattleScreen game;
	private final byte kind;
	private int slotX[];
	private int slotY;
	private int highlightX[];
	private int highlightY;
	private int highlightWidth;
	private int highlightHeight;
	private int blinkTicks;
	private int selectedSlot;
}
