/*
 * Holds a type, category, name and description from the constructor, plus effect, stackSize, price
 * and color fields that start at zero.
 */
package unnamed;

public final class SpriteData {
	public byte type;
	public byte category;
	public String name;
	public String description;
	public int effect;
	public int stackSize;
	public int price;
	public int color;
	
	public SpriteData(byte type, byte category, String name, String description) {
		this.type = type;
		this.category = category;
		this.name = name;
		this.description = description;
		effect = 0;
		stackSize = 0;
		price = 0;
	}
}
