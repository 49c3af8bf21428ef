/*
 * A sprite sheet whose frames are arbitrary rectangles of one image. The constructor copies an (x,
 * y, width, height) table into shorts and keeps the largest width and height for the size getters.
 * Every draw method goes through drawFrameFlipped, which adjusts the index and then calls
 * drawRegion.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameSheet extends FrameImages
{
	public short[][] frames;
	private short maxWidth;
	private short maxHeight;
	
	// parses sprite frame rectangles (x, y, width, height) from a table
	public FrameSheet(Image img, int[][] input)
	{
		super(img, 1, 1);

		// load frame specification to buffer
		this.frames = new short[input.length][4];
		// maxWidth and maxHeight start at 0 and are raised row by row, so they hold the widest and
		// tallest frames, which may be different frames.
		for(int i = 0; i < input.length; i++)
		{
			for(int j = 0; j < 4; j++)
			{
				this.frames[i][j] = (short)input[i][j];
			}
			
			// get dimension statistics of largest sprite
			
			if(input[i][2] > maxWidth)
			{
				maxWidth = (short)input[i][2];
			}
			if(input[i][3] > maxHeight)
			{
				maxHeight = (short)input[i][3];
			}
		}
	}
	
	public final void drawFrameFlipped(Graphics g, int index, int x, int y, int anchor, int flip)
	{
		// wrap frames
		if(index >= frames.length)
		{
			// Too-large indices wrap (with 5 frames, index 7 draws frame 2) and negatives draw
			// frame 0. An empty table makes this modulo throw.
			index %= frames.length;
		}
		else
		if(index < 0)
		{
			index = 0;
		}
		g.drawRegion(image, frames[index][0], frames[index][1], frames[index][2], frames[index][3],
			flip, x, y, anchor);
	}
	
	public final void drawFrameAt(Graphics g, int index, int x, int y, int anchor)
	{
		drawFrameFlipped(g, index, x, y, anchor, 0);
	}
	
	public final void drawFrame(Graphics g, int index, int x, int y)
	{
		drawFrameFlipped(g, index, x, y, Graphics.TOP | Graphics.LEFT, 0);
	}
	
	public final short getFrameHeight()
	{
		return maxHeight;
	}
	
	public final short getFrameCount()
	{
		return (short)frames.length;
	}
	
	public final short getFrameWidth()
	{
		return maxWidth;
	}
}
