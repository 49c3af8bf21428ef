/*
 * Runs the ending sequence as a state machine that update() advances once per tick and paint()
 * draws from the same fields. State 0 frees audio and loads the actor, and state 1 slides black
 * bars in. State 2 then reads one script row at a time and hands off to an image fade (3), a
 * 120-tick actor pan (4) or withdrawing bars (5). frameCounter means something different in each
 * state. After the script, state 6 shows the closing text and waits for input, and state 7 returns
 * to the main menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zh.system.GameMIDlet;

public final class EndingScene extends Screen
	implements PointerListener
{
	private byte state;
	private ImageFrames actor;
	private int actorStartX;
	private int actorStartY;
	private int actorDeltaX;
	private int actorDeltaY;
	private Image background;
	private String imagePath;
	private int fadeStep;
	private int frameCounter;
	private PixelBuffer fader;
	// {0, image} shows an image, {1, actor state, x0, y0, x1, y1} pans the actor, {2} ends the script
	private short script[][] = {
		{
			0, 0
		}, {
			1, 0, -80, 270, 320, 270
		}, {
			0, 1
		}, {
			1, 3, 80, 50, 80, 470
		}, {
			0, 2
		}, {
			1, 5, 320, 270, -80, 270
		}, {
			0, 3
		}, {
			1, 4, -80, 50, 320, 470
		}, {
			0, 4
		}, {
			1, 2, 160, 470, 160, 50
		}, {
			0, 10
		}, {
			1, 1, 320, 50, -80, 470
		}, {
			0, 689
		}, {
			2
		}
	};
	/**
	 * Index of the next script row; rows are consumed one per visit to state 2.
	 */
	private byte scriptIndex;

	public EndingScene()
	{
	}

	public final void update()
	{
		switch(state)
		{
		case 0:
			// Resets the current track and closes every player, then runs the collector, before
			// the ending music and actor images are loaded.
			SoundManager soundmanager = SoundManager.getInstance();
			soundmanager.reloadCurrent();
			soundmanager.closeAll();
			System.gc();
			Difficulty.reset();
			soundmanager.play("/data/s3.mid");
			actor = new ImageFrames(false);
			actor.loadImage((byte)0);
			actor.loadImage((byte)1);
			fader = new PixelBuffer(-1);
			frameCounter = 0;
			state = 1;
			break;

		case 1:
			// Bars grow one pixel per tick, so after 50 ticks they match the 50-pixel letterbox
			// that states 3 and 4 draw.
			if(++frameCounter >= 50)
			{
				state = 2;
			}
			break;

		case 2:
			// Running past the last row also ends the scene, in case no end command is met.
			if(scriptIndex >= script.length)
			{
				state = 6;
			} else
			{
				short command[] = script[scriptIndex];
				switch(command[0])
				{
				case 0:
					// Pads the image number to three digits, so 10 becomes /img/010.png and 689
					// stays /img/689.png.
					String number = String.valueOf(command[1]);
					for(; number.length() < 3; number = (new StringBuffer()).append("0").append(number).toString());
					imagePath = (new StringBuffer("/img/")).append(number).append(".png").toString();
					fadeStep = 0;
					// frameCounter is reused as the fade-back counter, so after the new image
					// loads the white overlay runs from alpha 255*16/16 = 255 down to 0.
					frameCounter = 16;
					fader.fill(0xffffff);
					state = 3;
					break;

				case 1:
					actor.loadImage((byte)command[1]);
					actor.setState((byte)command[1], 0);
					actorStartX = command[2];
					actorStartY = command[3];
					// The pan is stored as start plus delta so that paint can interpolate over 120
					// ticks. For the first pan, x runs from -80 to 320, which is a delta of 400.
					actorDeltaX = command[4] - command[2];
					actorDeltaY = command[5] - command[3];
					frameCounter = 0;
					state = 4;
					break;

				case 2:
					frameCounter = 50;
					state = 5;
					break;
				}
				scriptIndex++;
			}
			break;

		case 3:
			// Phase one raises the white overlay's alpha to full, phase two loads the next image
			// while the screen is white, and phase three fades the overlay away again.
			if(fadeStep < 16)
			{
				fadeStep++;
				// The alpha goes in the top byte of the fill colour; at step 8 it is 255*8/16 =
				// 127.
				int j = (0xff * fadeStep) / 16;
				fader.fill(j << 24 | 0xffffff);
				if(fadeStep >= 16)
					background = null;
			} else
			if(background == null)
			{
				background = ImageCache.loadImage(imagePath);
			} else
			{
				frameCounter--;
				int i = (0xff * frameCounter) / 16;
				fader.fill(i << 24 | 0xffffff);
				if(frameCounter <= 0)
					state = 2;
			}
			break;

		case 4:
			// A pan lasts 120 ticks, matching the divisor used in paint.
			if(++frameCounter > 120)
				state = 2;
			break;

		case 5:
			if(--frameCounter <= 0)
				state = 6;
			break;

		case 6:
			// Assigns this scene to the inherited listener field only once the closing text is up;
			// pointerPressed, like the key check, jumps to state 7.
			listener = this;
			if(GameMIDlet.canvas.isPressed(-1))
				state = 7;
			break;

		case 7:
			GameMIDlet.canvas.setScreen(new MainMenuScreen());
			break;
		}
	}

	public final void paint(Graphics g)
	{
		switch(state)
		{
		case 0:
			LightningEffect.fillScreen(g, 0xffffff);
			break;

		case 1:
			LightningEffect.fillScreen(g, 0xffffff);
			g.setColor(0);
			g.fillRect(0, 0, 240, frameCounter);
			g.fillRect(0, 320 - frameCounter, 240, frameCounter);
			break;

		case 3:
			if(background == null)
				LightningEffect.fillScreen(g, 0xffffff);
			else
				g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			fader.draw(g);
			g.setColor(0);
			g.fillRect(0, 0, 240, 50);
			g.fillRect(0, 270, 240, 50);
			break;

		case 4:
			if(background != null)
				g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			// Linear interpolation: for the first pan at tick 60, x = -80 + 400*60/120 = 120.
			actor.paint(g, actorStartX + (actorDeltaX * frameCounter) / 120, actorStartY + (actorDeltaY * frameCounter) / 120);
			g.setColor(0);
			g.fillRect(0, 0, 240, 50);
			g.fillRect(0, 270, 240, 50);
			break;

		case 5:
			LightningEffect.fillScreen(g, 0xffffff);
			if(background != null)
				g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(0);
			// frameCounter counts down from 50 here, so the bars shrink until the letterbox is
			// gone.
			g.fillRect(0, 0, 240, frameCounter);
			g.fillRect(0, 320 - frameCounter, 240, frameCounter);
			break;

		case 6:
			LightningEffect.fillScreen(g, 0xffffff);
			if(background != null)
				g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(0);
			g.setFont(Fonts.largeFont);
			LightningEffect.drawWhiteText(g, "\u5B8C\u7ED3", 237, 317, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case 7:
			LightningEffect.fillScreen(g, 0);
			break;
		}
	}

	public final boolean pointerMoved(int x, int y)
	{
		return false;
	}

	public final boolean pointerPressed(int x, int y)
	{
		// Sets state 7, so the next update switches to the main menu.
		state = 7;
		return true;
	}

	public final boolean pointerReleased(int x, int y)
	{
		return false;
	}
}
