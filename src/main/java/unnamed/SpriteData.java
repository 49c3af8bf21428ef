package unnamed;

public final class SpriteData {
	public byte type;
	public byte category;
	public String name;
	public String path;
	public int offsetX;
	public int offsetY;
	public int frame;
	public int color;
	
	public SpriteData(byte type, byte category, String name, String path) {
		this.type = type;
		this.category = category;
		this.name = name;
		this.path = path;
		offsetX = 0;
		offsetY = 0;
		frame = 0;
	}
}
