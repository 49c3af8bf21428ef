/*
 * A Renderable that draws frames from a FrameImages set, offset by its left and top bounds, plus
 * an optional image drawn centred at a given point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteNode extends Renderable
{
	public SpriteNode(FrameImages frames, Image overlay, int left, int top, int right, int bottom)
	{
		super(left, top, right, bottom);
		this.frames = frames;
		atlasOverlay = overlay;
	}

	public SpriteNode(FrameImages frames, int left, int top, int right, int bottom)
	{
		super(left, top, right, bottom);
		this.frames = frames;
		atlasOverlay = null;
	}

	public final int getFrameCount()
	{
		return frames.getFrameCount();
	}

	public void paintFrame(Graphics g, int frame, int x, int y)
	{
		// Positions are relative to the node: left and top are added to x and y.
		frames.drawFrameAt(g, frame, x + left, y + top, Graphics.TOP | Graphics.LEFT);
	}

	public void paintAt(Graphics g, int x, int y)
	{
		// Without an overlay image this draws nothing.
		if(atlasOverlay != null)
			g.drawImage(atlasOverlay, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final SpriteNode withTransform(int transform)
	{
		// Returns an OffsetSprite that shares these frames, overlay and bounds and carries the
		// given transform.
		return new OffsetSprite(frames, atlasOverlay, left, top, right, bottom, transform);
	}

	public final FrameImages frames;
	public final Image atlasOverlay;
}
