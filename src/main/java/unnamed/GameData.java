/*
 * Holds the game's fixed Chinese text as public static arrays: menus, prompts, shop names, short
 * dialog scripts and help pages. Two methods load the plane and item tables into UnitTypeRegistry.
 * getUnlockPrompt builds its prompt on each call; everything else is data set up at class load.
 */
package unnamed;

final public class GameData  {
    public static final String[] upgradeConfirm;

	static {
		String[] baseAreaNames = {"机 库", "武器库", "酒 吧", "空指所"};
		upgradeConfirm = new String[]{"确定要升级吗？"};
		String[] smsLogicMessages = {"发送短信逻辑", "请及时存档！"};
		String[] missionFailMessages = {"任务失败", "重新开始本关？"};
	}

	public static final String[] levelUpMessages = {"战机的等级提升了"};

	public static final String[] maxLevelMessages = {"已经达到最高等级"};

	public static final void registerPlanes() {
		// Each row gives a slot index from 0 to 4, the plane name and seven numbers passed
		// straight through to UnitTypeRegistry.setEntry.
		UnitTypeRegistry.setEntry(0, "AV-8", 200, 400, 4500, 1500, 5, 5, 5);
		UnitTypeRegistry.setEntry(1, "F-22", 300, 240, 6300, 2200, 10, 2, 7);
		UnitTypeRegistry.setEntry(2, "SU-37", 200, 320, 8100, 2600, 6, 4, 9);
		UnitTypeRegistry.setEntry(3, "F-18", 300, 560, 4500, 3000, 3, 9, 5);
		UnitTypeRegistry.setEntry(4, "P-40", 200, 720, 3600, 1500, 4, 7, 4);
	}

	public static final void registerItems() {
		// Ids are grouped by tens and the byte follows the group: 1 for id 0, 2 for ids 10 to 12,
		// 3 for ids 20 to 22. The fifth argument repeats the id.
		UnitTypeRegistry.addUnitType(0, "等级提升", "使当前机体提升一个星级。", (byte) 1, 0, 900);
		UnitTypeRegistry.addUnitType(10, "不死鸟54C", "缓慢、高攻击力型导弹武器。", (byte) 2, 10, 500);
		UnitTypeRegistry.addUnitType(11, "响尾蛇9L", "急速、攻击距离近的导弹武器。", (byte) 2, 11, 500);
		UnitTypeRegistry.addUnitType(12, "米卡-AA", "快速、集中型导弹武器。", (byte) 2, 12, 500);
		UnitTypeRegistry.addUnitType(20, "轰炸支援", "广范围型援助。", (byte) 3, 20, 700);
		UnitTypeRegistry.addUnitType(21, "粒子束", "集中型援助。", (byte) 3, 21, 700);
		UnitTypeRegistry.addUnitType(22, "闪电风暴", "附加火力型援助。", (byte) 3, 22, 700);
	}

	public final static String[] getUnlockPrompt(int price) {
		// A price of 3000 yields the middle line 开启机体需要3000金钱.
		return new String[] {"机体未开启！", "开启机体需要" + price + "金钱", "是否开启？"};
	}

	public static final String[] smsMessages = {"发送短信成功", "按左软键返回"};

	public static final String[] missionNames = {"血战波斯湾", "死海激战", "血战基地组织", "死亡大峡谷", "使命的召唤"};

	/**
	 * PlayerItem.handleCollision indexes this by item type: index 1 for a fire-power pickup and
	 * indexes 2 to 6 for types above 1. The order must therefore match those type ids.
	 */
	public static final String[] shopItems = {"金币", "火力增强", "完全恢复", "超杀辐射", "消除敌弹", "短暂强化", "生命恢复"};

	public static final String[] pauseMessages = {"游戏暂停", "按任意键继续游戏"};

	public static final String[] pauseMenuItems = {"火力全满", "超杀辐射", "红狼风暴", "无限复活", "设置", "返回主菜单"};

	public static final String[] baseMenuItems = {"兑换金钱", "无限复活", "设置", "返回主菜单"};

	public static final String[] soundOptions = {"声音", "开", "关"};

	public static final String[] resetWarning = {"执行后当前的游戏", "进度会完全消失", "你只能重新开始游戏", "继续执行吗？"};

	public static final String[] battleMenuItems = {"开始战斗（NUM_1）", "进入基地(NUM_3)", "选择章节(NUM_7)", "选择关卡(NUM_9)", "播放片尾", "返回菜单"};

	public static final String[] characterNames = {"龙", "爱丽丝", "道子", "指挥官", "虾米", "赌徒"};

	public static final String[] gambleTaunts = new String[]{"我的比你的大", "我的比你的小"};

	public static final String[] gambleReplies = new String[]{"再来一次！", "我不赌了。"};

	public static final String[] gambleResults = new String[]{"你赢了！", "获得了金钱", "你输了！", "失去了金钱"};

	/**
	 * Script rows start with a command word. SAY rows hold two numeric strings and then the text,
	 * which may embed [C=…] markers. GOTO rows hold two numeric strings, and all three scripts end
	 * with the same GOTO row.
	 */
	public static final String[][] dialogScript = new String[][] {
				{"SAY", "3", "0", "没有选择战机，你是无法出战的。"},
				{"SAY", "3", "0", "[C=9999FF]从基地俯瞰视图选择[C=FF1111]机库[C=9999FF]，可以进行战机的选择。"},
				{"GOTO", "0", "2"}
		};

	public static final String[][] insufficientFundsScript = new String[][] {
				{"SAY", "-1", "0", "[C=9999FF]持有金不足。"},
				{"GOTO", "0", "2"}
		};

	public static final String[][] gambleMinScript = new String[][] {
				{"SAY", "5", "0", "要赌钱，你至少带来1000元"},
				{"GOTO", "0", "2"}
		};

	public final static String[] quitConfirm = {"你想要放弃关卡", "回到主菜单吗？"};

	/**
	 * A single inner array with a title string followed by label and value strings in alternating
	 * order.
	 */
	public final static String[][] contactInfo = {{"游戏名称：终极杀戮-使命的召唤", "产品开发商：", "示例工作室", "客服电话：", "000-00000000", "客服邮箱：", "support@mail.example"}};

	/**
	 * A single page whose strings mix section headings with key-binding lines.
	 */
	public final static String[][] helpTexts = {{
			"游戏简介：", "故事简介：",
			"一场史无前例的浩大空战，一场场决定世界命运的经典战役，两名年轻勇敢的飞行员，驾驶着秘密开发的超级战机，面对如潮水一样汹涌而来的敌人，进行2011最给力的空中对决！",
			"华丽的弹幕、丰富的武器装备、风格各异的关卡BOSS、多种多样的战机选择，让你在称霸天空，拯救世界的梦想中爽翻天！一切一切，就在《终极杀戮-使命的召唤》！",
			"主菜单界面：", "方向键上（或数字键2）：向上移动", "方向键下（或数字键8）：向下移动", "导航键中间键或数字键5：确认选择", "右侧软键：进入系统菜单", "左侧软键：确认", "游戏界面：", "方向键上（或数字键2）：向上移动", "方向键下（或数字键8）：向下移动", "方向键左（或数字键4）：向左移动", "方向键右（或数字键6）：向右移动", "左侧软键：暂停", "右侧软键：进入秘籍商城", "数字键0：红狼风暴", "数字键5：超杀辐射", "*键：提升火力上限"
	}};

}
