package unnamed;

import javax.microedition.lcdui.Graphics;

/** A rich text record: a plain caption plus parallel runs of colored text that are drawn at given horizontal offsets from the caption. */
final class ColoredText {

	/** Parallel arrays for the colored runs. */
	private int[] offsets;
	private int[] colors;
	private String[] texts;
	/** How many colored runs {@link #addSegment} has appended. */
	private int count;
	/** Plain caption drawn before the colored runs. */
	public String caption;
	public int anchorY;
	/** Starts at -1. */
	public int selected;
	final TextPager owner;

	ColoredText(TextPager owner) {
		this.owner = owner;
		this.selected = -1;
	}

	/** Appends a colored run drawn {@code offset} pixels after the caption start, growing the parallel arrays on demand. */
	public final void addSegment(int offset, int color, String text) {
		// Arrays are created lazily with room for three runs.
		if(this.texts == null) {
			this.offsets = new int[3];
			this.colors = new int[3];
			this.texts = new String[3];
		}

		// When full, each append grows the arrays by exactly one slot, copying all three; a fourth
		// run makes them length 4.
		if(this.count >= this.texts.length) {
			int[] grown = new int[this.count + 1];
			System.arraycopy(this.offsets, 0, grown, 0, this.count);
			this.offsets = grown;
			grown = new int[this.count + 1];
			System.arraycopy(this.colors, 0, grown, 0, this.count);
			this.colors = grown;
			String[] grownTexts = new String[this.count + 1];
			System.arraycopy(this.texts, 0, grownTexts, 0, this.count);
			this.texts = grownTexts;
		}

		this.offsets[this.count] = offset;
		this.colors[this.count] = color;
		this.texts[this.count] = text;
		++this.count;
	}

	/** Draws the caption in the base color, then each colored run in its offset/color at row {@code y}. */
	public final void paint(Graphics graphics, int x, int y) {
		graphics.setColor(this.owner.textColor);
		// Run offsets are relative to this x, on the same top-left anchored row.
		graphics.drawString(this.caption, x, y, Graphics.TOP | Graphics.LEFT);

		// Only the first count entries are drawn; spare slots are ignored.
		for(int i = 0; i < this.count; ++i) {
			graphics.setColor(this.colors[i]);
			graphics.drawString(this.texts[i], x + this.offsets[i], y, Graphics.TOP | Graphics.LEFT);
		}

	}
}
