package unnamed;

import zh.system.GameMIDlet;

/**
 * 对所有单位进行了管理
 *
 */
public final class UnitPool {
    /** 单位管理的数组 */
    private Actor[] units;
    /** 活动单位数目 */
    private int unitCount;
    /** 增长 */
    private int growStep;

    private static int defaultCapacity = 200;
    private static int defaultGrowStep = 50;

    /** 使用默认参数进行构造 */
    public UnitPool() {
        this(UnitPool.defaultCapacity, defaultGrowStep);
    }

    /**
     * 构造一个单位池
     * @param capacity 初始容量
     * @param grow 动态扩容幅度
     */
    private UnitPool(int capacity, int grow) {
        this.units = new Actor[capacity];
        this.growStep = grow;
    }

    /** 获得一个新的单位 */
    public final Actor obtain() {
        // 1. 判断容量
        if (this.unitCount >= this.units.length) {
            Actor[] temp = this.units;
            this.units = new Actor[this.unitCount + this.growStep];
            if (this.unitCount > 0) {
                System.arraycopy(temp, 0, this.units, 0, this.unitCount);
            }
        }
        // 2. 提取一个游离的单位
        if (this.units[unitCount] == null) {
            this.units[unitCount] = new Actor();
        }
        this.units[unitCount].poolIndex = (short) unitCount;
        // 3. 设置基本状态之后返回
        this.units[unitCount].setState(16);
        return this.units[unitCount++];
    }

    /** 回收一个单位 */
    public final void release(Actor unit) {
        // 1. 获得坐标
        int k = -1;
        if (this.units[unit.poolIndex] != unit) {
            GameMIDlet.cout("[UnitPool.giveback()]: Find Unit In Array");
            for (int i = 0; i < this.unitCount; i++) {
                if (this.units[i] == unit) {
                    k = i;
                    break;
                }
            }
        } else {
            k = unit.poolIndex;
        }
        // 2. 调整位置，保证活跃的单位一直处于队列前端
        if (k == -1) {
            GameMIDlet.cout("[UnitPool.giveback()]: Unit Not In Pool!");
        } else {
            this.unitCount--;
            place(this.units[unitCount], k);
            place(unit, unitCount);
        }
        // 3. 初始化
        unit.group = null;
        unit.state = 8;
        unit.attach(null);
    }

    /** 将单位放到数组的指定位置 */
    private void place(Actor unit, int index) {
        this.units[index] = unit;
        unit.poolIndex = (short) index;
    }
}
