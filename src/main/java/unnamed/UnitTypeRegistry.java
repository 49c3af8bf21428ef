package unnamed;

/**
 * 收集所有单位的类型信息
 *
 */
public final class UnitTypeRegistry {
    // 全部单位的数据

    public static String[] names = new String[5];
    public static int[] powers = new int[5];
    public static int[] maxHps = new int[5];
    public static int[] hps = new int[5];
    public static int[] speeds = new int[5];
    public static int[] prices = new int[5];
    public static int[] attackRatings = new int[5];
    public static int[] defenseRatings = new int[5];
    public static int[] speedRatings = new int[5];
    // 全部单位的外观图库
    public static SpriteData[] unitTypes;
    
    public static void setEntry(int id, String name, int power, int hp, int speed, int price, int attack, int defense, int speedRating) {
        names[id] = name;
        powers[id] = power;
        hps[id] = hp;
        maxHps[id] = hp;
        speeds[id] = speed;
        prices[id] = price;
        attackRatings[id] = attack;
        defenseRatings[id] = defense;
        speedRatings[id] = speedRating;
    }
    
    public static void addUnitType(int type, String name, String description, byte category, int effect, int price) {
        if (unitTypes == null) {
            unitTypes = new SpriteData[type + 10];
        } else if (type >= unitTypes.length) {
            SpriteData[] temp = new SpriteData[type + 10];
            System.arraycopy(unitTypes, 0, temp, 0, unitTypes.length);
            unitTypes = temp;
        }
        unitTypes[type] = new SpriteData((byte) type, category, name, description);
        unitTypes[type].effect = effect;
        unitTypes[type].price = price;
        unitTypes[type].stackSize = 1;
    }
    
}
