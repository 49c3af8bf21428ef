package unnamed;

/**
 * 收集所有单位的类型信息
 *
 */
public final class UnitTypeRegistry {
    // 全部单位的数据

    public static String[] names = new String[5];
    public static int[] values = new int[5];
    public static int[] sizes = new int[5];
    public static int[] costs = new int[5];
    public static int[] speeds = new int[5];
    public static int[] ranges = new int[5];
    public static int[] delays = new int[5];
    public static int[] damages = new int[5];
    public static int[] powers = new int[5];
    // 全部单位的外观图库
    public static SpriteData[] unitTypes;
    
    public static void setEntry(int id, String name, int size, int cost, int speed, int range, int delay, int damage, int power) {
        names[id] = name;
        values[id] = size;
        costs[id] = cost;
        sizes[id] = cost;   // hp and max hp both start at the plane's cost (BossController)
        speeds[id] = speed;
        ranges[id] = range;
        delays[id] = delay;
        damages[id] = damage;
        powers[id] = power;
    }
    
    public static void addUnitType(int type, String name, String url, byte face, int m1, int m2) {
        if (unitTypes == null) {
            unitTypes = new SpriteData[type + 10];
        } else if (type >= unitTypes.length) {
            SpriteData[] temp = new SpriteData[type + 10];
            System.arraycopy(unitTypes, 0, temp, 0, unitTypes.length);
            unitTypes = temp;
        }
        unitTypes[type] = new SpriteData((byte) type, face, name, url);
        unitTypes[type].offsetX = m1;
        unitTypes[type].frame = m2;
        unitTypes[type].offsetY = 1;
    }
    
}
