package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteNode extends Renderable
{
	public SpriteNode(FrameImages frames, Image overlay, int x, int y, int z, int cyclic)
	{
		super(x, y, z, cyclic);
		this.frames = frames;
		atlasOverlay = overlay;
	}

	public SpriteNode(FrameImages frames, int x, int y, int z, int cyclic)
	{
		super(x, y, z, cyclic);
		this.frames = frames;
		atlasOverlay = null;
	}

	public final int getZ()
	{
		return frames.getFrameCount();
	}

	public void paintFrame(Graphics g, int i, int j, int k)
	{
		frames.drawFrameAt(g, i, j + left, k + top, 20);
	}

	public void paintAt(Graphics g, int i, int j)
	{
		if(atlasOverlay != null)
			g.drawImage(atlasOverlay, i, j, 3);
	}

	public final SpriteNode withFrame(int i)
	{
		return new OffsetSprite(frames, atlasOverlay, left, top, right, bottom, i);
	}

	public final FrameImages frames;
	public final Image atlasOverlay;
}
