/*
 * Runs one stage of a vertical shooter as a frame-driven state machine. update() advances the byte
 * state once per tick and paint(g) draws whatever that state shows. Loading is split into small
 * steps across successive update calls. After that, a timeline script of int rows with cumulative
 * times spawns enemies, starts dialogs and brings in the boss. Dialog, pause, shop, options and
 * SMS purchase states each hand input to a different ChildGroup listener and normally come back to
 * battle state 1. Coins, bombs, skill charges and purchase flags live in the shared Difficulty
 * singleton, which is snapshotted at load so that cancelling or quitting can restore them.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zh.system.GameMIDlet;

/**
 * 战斗场景：资源加载、战斗主循环、剧情对话、结算以及付费商店。
 */
public final class BattleScreen extends Screen implements PointerListener {
    /**
     * Set to the current screen on the first loading tick, before any driver or boss is built. The
     * bomb code reaches getUnitDriver through it, so it must be set before battle starts.
     */
    public static BattleScreen instance;
    /**
     * 各关背景音乐文件编号
     */
    private static final String[] midSuffixes = {"0", "1", "2", "0", "1"};
    /**
     * 当前关卡索引
     */
    private byte stageId;
    /**
     * Shared image cache created at load step 0. It is passed to every driver, controller and skin
     * built later, so nothing that loads images can run before that step.
     */
    public ImageCache loader;
    /**
     * Holds the unit lists (heroes, enemies, enemy shots, shootable shots, hero shots, pickups)
     * and the tick that script rows are compared against. It is created at load step 5.
     */
    public StatTables world;
    /**
     * 卷轴背景
     */
    public ScrollBackdrop backdrop;
    /**
     * 单位下层的粒子特效
     */
    private ParticleEffect lowerParticles;
    /**
     * 单位上层的粒子特效
     */
    private ParticleEffect upperParticles;
    /**
     * 帧动画效果
     */
    public EffectTable effects;
    /**
     * Public so other code can add to it. updateBattle rebuilds scoreText only when this value
     * differs from shownScore.
     */
    public int scoreValue;
    /**
     * 已转换为 scoreText 的分数
     */
    private int shownScore;
    /**
     * 当前分数数字串
     */
    private String scoreText;
    /**
     * 击破数，结算时换算为击破率 %
     */
    public int hitPercent;
    /**
     * Combined with the kill count in hitPercent when the stage is won: percent = kills * 100 /
     * (kills + wrongCount).
     */
    public int wrongCount;
    /**
     * 状态机当前状态
     */
    private byte state;
    /**
     * Loadout copied from Difficulty in the constructor for the selected plane. On the tutorial
     * run the constructor overrides the plane and the partner.
     */
    private byte heroPlane;
    private byte heroWeaponLevel;
    private byte heroWeapon;
    private byte heroSupport;
    /**
     * 队友机体编号，小于 0 表示没有队友
     */
    private byte partnerPlane;
    /**
     * 加载步骤 (同时作为加载百分比显示)
     */
    private int loadStep;
    /**
     * rootLayer receives input during normal battle. leftLayer and rightLayer each hold a single
     * option button and serve as listeners for the tutorial key prompt. All three are built at
     * load step 90.
     */
    private ChildGroup rootLayer;
    private ChildGroup leftLayer;
    private ChildGroup rightLayer;
    private HudWidget pauseMenu;
    /**
     * Hero unit and its controller. The controller is attached to the unit and is also read for
     * shotLevel, which refreshPlayer and the power-up purchase rewrite.
     */
    public PlayerUnit heroUnit;
    public BossController heroAI;
    /**
     * 队友单位，可以为 null
     */
    public PlayerUnit partnerUnit;
    /**
     * Partner controller. It is replaced whenever the partner is rebuilt (revive, tutorial
     * re-entry) and cleared in state 7.
     */
    private BossController partnerAI;
    /**
     * Created by script type 94. On stage 1, flag 3 on this unit sends the player to enterResult,
     * just as the hero's death does.
     */
    private Actor escort;
    /**
     * 当前 Boss
     */
    public Actor boss;
    /**
     * 加载开始时间戳
     */
    private int startTime;
    /**
     * 关卡标题横幅
     */
    private String banner;
    /**
     * Enemy picked by updateBattle. targetSerial catches the case where the referenced Actor has
     * been reused for a different unit, which forces a fresh search.
     */
    public Actor target;
    private int targetSerial;
    /**
     * 屏幕水平偏移
     */
    public int offsetX;
    /**
     * 震屏偏移表索引
     */
    private int shakeStrength;
    /**
     * 震屏剩余帧数
     */
    public int shakeTimer;
    /**
     * 关卡时间轴脚本
     */
    private int[][] script;
    /**
     * Index of the next unplayed script row. Rows before it have already been set to null.
     */
    private int scriptPos;
    /**
     * 对话文本: stories[storyId][lineId] = String[]{...}
     */
    private String[][][] stories;
    /**
     * dialogMenu is the input listener during dialogs, pause and the tutorial talk. dialogState is
     * the sub-step: 0 setup, 1 short delay, 2 show the next row, 3 typing and waiting for a key.
     */
    private HudWidget dialogMenu;
    private byte dialogState;
    /**
     * Rows of the story being played. Each row is either a one-element EXPLODE marker or a SAY row
     * holding the action, speaker id, face id and then the text lines.
     */
    private String[][] currentLines;
    /**
     * storyIndex picks the row of dialogLines for the tutorial talk and is set by script type 101.
     * lineIndex is the next row and tickCount counts the frames of the opening delay.
     */
    private int storyIndex;
    private int lineIndex;
    private int tickCount;
    /**
     * 说话人头像
     */
    private ImageFrames talkSpeaker;
    /**
     * 说话人名字
     */
    private String speakerName;
    /**
     * Typewriter text box, 220 by 78 pixels. It is created lazily by load step 0 or by loadStory,
     * whichever runs first.
     */
    private TextPager dialogBox;
    /**
     * 结算演出定时
     */
    private int resultTimer;
    /**
     * Parts of goldReward, computed once when the stage is won and drawn on the results panel.
     */
    private int timeBonus;
    private int killBonus;
    private int allyBonus;
    /**
     * 结算总金币
     */
    private int goldReward;
    /**
     * shopLayer holds the two soft buttons for purchase screens. menuLayer holds the same buttons
     * plus this screen, so pointerPressed sees taps in the shop and options. pauseLayer holds only
     * the cancel button.
     */
    private ChildGroup shopLayer;
    private ChildGroup menuLayer;
    private ChildGroup pauseLayer;
    private TouchButton leftButton;
    private TouchButton rightButton;
    private TouchButton optionA;
    private TouchButton optionB;
    private TouchButton optionC;
    private TouchButton cancelButton;
    /**
     * HUD and dialog images loaded at load step 40. drawHud and drawDialog use them without null
     * checks.
     */
    private Image iconAttack;
    private Image iconDefend;
    private Image iconSkill;
    private Image bottomBarLeft;
    private Image goldIcon;
    private Image digitImage;
    private Image bottomBarRight;
    private Image topBar;
    private Image healthBarImage;
    private Image titleIcon;
    private Image coinIcon;
    private Image smallManIcon;
    private Image smallWomanIcon;
    private Image ailisiPortrait;
    private Image longPortrait;
    private Image talkBase;
    private Image menuSelectImage;
    private Image numberStrip;
    private Image zhoumuIcon;
    /**
     * Five slots, but only the current stage's entry is loaded. That image is the banner that
     * slides in at the start of the stage.
     */
    private Image[] stageBackgrounds;
    /**
     * inputEnabled gates the partner-skill key and allowSkip gates the bomb key. Both start false
     * on the tutorial run and are switched on later by state 8 and by the tutorial bomb prompt.
     */
    private boolean inputEnabled = true;
    private boolean allowSkip = true;
    /**
     * 是否已购买强化
     */
    private boolean purchased = false;
    /**
     * 进入关卡时的快照 (支付取消时恢复用)
     */
    private int savedCoins = 0;
    private int savedRadiationCount = 0;
    private int savedStormCount = 0;
    public ProjectileBehavior shotDriver;
    /**
     * storyPhase drives the two visits to state 23: 0 starts the ending story and 1 moves on to
     * results. hasSpecialDialog makes the end of that dialog return to state 23 instead of to
     * battle.
     */
    private int storyPhase = 0;
    private boolean hasSpecialDialog = false;
    /**
     * 淡入淡出计数
     */
    private int fadeValue = 0;
    /**
     * 0 makes the first frame of state 8 rebuild the partner, 1 runs one battle frame and goes
     * back to state 1. It is only ever set to 1 after that, so a later visit to state 8 skips the
     * rebuild.
     */
    private int introPhase = 0;
    /**
     * Per-stage reward bases indexed by stageId. Each is multiplied by (clearCount + 1) at the
     * win, and the ally reward is paid only while the partner is alive.
     */
    private int[] timeRewards = {4000, 6000, 8000, 10000, 20000};
    private int[] killRewards = {10000, 20000, 30000, 40000, 50000};
    private int[] allyRewards = {2000, 2000, 2000, 2000, 2000};
    /**
     * Per-stage values indexed by stageId, each with a matching static counter. The constructor
     * zeroes the counters, so each battle starts its own count.
     */
    public static int[] clearShotsDropLimits = {6, 6, 6, 6, 3};
    public static int[] radiationDropLimits = {2, 2, 2, 2, 1};
    public static int[] healthDropLimits = {3, 1, 1, 1, 0};
    public static int clearShotsDrops = 0;
    public static int radiationDrops = 0;
    public static int healthDrops = 0;
    /**
     * 全局计数 (0-1000 循环)
     */
    public static int globalTick = 0;
    private int slideState = 0; // 0=none, 1=sliding in, 2=pause, 3=sliding out
    /**
     * Pixels the banner moves per frame. slideWait counts the hold frames, and the banner leaves
     * once slideWait exceeds 40.
     */
    private int slideSpeed = 15;
    private int slideWait = 0;
    /**
     * Set when the tutorial text reaches its end, so the next dialogState 2 step closes the talk
     * instead of showing the text again.
     */
    private boolean dialogDone = false;
    /**
     * Commander lines for state 5. updateDialog shows row storyIndex as one multi-line text that
     * pages with the confirm keys.
     */
    private String[][] dialogLines = {
            {"太任性了，爱丽丝…快返回基地！你有更重要的任务！",
                    "龙！我不想看到你出事…我要和你一起战斗！",
                    "杀戮红狼完成之前…不要参加任何战役！快回去，这是命令！",
                    "龙…前方出现了战机！先干掉他们！"
            }
    };
    /**
     * Shop cursor rows 0 to 5, matching the six menu rows drawn 27 px apart. The options cursor
     * uses rows 0 and 1.
     */
    private int shopCursor = 0;
    private int optionCursor = 0;
    /**
     * Horizontal offset added to the banner x; it is 0 when the banner is fully on screen.
     */
    private int slideOffset;
    /**
     * Tutorial prompt selector set by script type 102: 0 asks for the bomb key, any other value
     * asks for the partner-skill key.
     */
    private int dialogStage;
    /**
     * Counts frames in state 6. paint shows the prompt only when blinkTick % 4 is 2 or 3, giving
     * two frames on and two off.
     */
    private int blinkTick;
    /**
     * One row per skin id. The first two numbers go to FrameImages along with the image, and the
     * last four go to SpriteNode. getSkin loads the image named by the row index plus 300.
     */
    private static final int[][] skinRects = {{4, 1, -5, -5, 5, 5}, {2, 2, -7, -7, 7, 7}, {1, 1, -4, -4, 4, 4},
            {4, 1, -7, -7, 7, 7}, {4, 1, -7, -7, 7, 7}, {4, 1, -11, -11, 10, 10}, {4, 1, -11, -11, 10, 10},
            {1, 1, -2, -10, 2, 10}, {1, 1, -1, -10, 2, 10}, {1, 1, -2, -10, 2, 10}, {1, 1, -2, -10, 2, 10},
            {6, 6, -5, -5, 5, 5}, {1, 1, -1, -10, 2, 10}, {1, 1, -1, -10, 2, 10}, {3, 3, -3, -10, 3, 10},
            {3, 3, -2, -6, 2, 6}, {4, 4, -3, -10, 3, 10}};
    /**
     * Lazy caches. Skins are indexed by skinRects row and unit drivers by driver id, with 200
     * upward used for pickups. getUnitDriver grows the driver array on demand.
     */
    private Renderable[] skins;
    private ActorBase[] unitDrivers;

    /**
     * Copies the chosen loadout from Difficulty. On the first run of stage 0 (clearCount 0) it
     * forces plane 0 with partner 1 and locks the skill and bomb keys until the tutorial unlocks
     * them.
     */
    public BattleScreen(byte stageIndex) {
        slideOffset = 0;
        dialogStage = 0;
        blinkTick = 0;
        skins = new Renderable[skinRects.length];
        unitDrivers = new ActorBase[50];
        stageId = stageIndex;
        Difficulty difficulty = Difficulty.getInstance();
        heroPlane = difficulty.selectedIndex;
        heroWeaponLevel = difficulty.weaponLevels[difficulty.selectedIndex];
        heroWeapon = difficulty.weaponIds[difficulty.selectedIndex];
        heroSupport = difficulty.supportIds[difficulty.selectedIndex];
        partnerPlane = difficulty.partnerPlane;
        System.out.println("rms.partnerPlane = " + difficulty.partnerPlane);
        // 首周目第一关为教学关
        if (stageId == 0 && difficulty.clearCount == 0) {
            heroPlane = 0;
            partnerPlane = 1;
            inputEnabled = false;
            allowSkip = false;
        }
        new TileBackground(-1157627904);
        shotDriver = new ProjectileBehavior();
        purchased = false;
        // These counters are static, so without this reset they would carry over from the previous
        // battle.
        BattleScreen.clearShotsDrops = 0;
        BattleScreen.radiationDrops = 0;
        BattleScreen.healthDrops = 0;
    }

    /**
     * 绘制带描边的文字 (8方向黑色描边 + 黄色填充)
     */
    private static void drawOutlinedText(Graphics g, String text, int y, int anchor) {
        // x is fixed at 120, so anchor needs HCENTER to centre the text. The eight black copies
        // sit one pixel around that point, and the yellow copy is drawn last on top of them.
        g.setFont(Fonts.smallFont);
        g.setColor(0x00, 0x00, 0x00);
        g.drawString(text, 121, y, anchor);
        g.drawString(text, 120, y + 1, anchor);
        g.drawString(text, 119, y, anchor);
        g.drawString(text, 120, y - 1, anchor);
        g.drawString(text, 121, y + 1, anchor);
        g.drawString(text, 119, y - 1, anchor);
        g.drawString(text, 121, y - 1, anchor);
        g.drawString(text, 119, y + 1, anchor);
        g.setColor(0xFF, 0xFF, 0x00);
        g.drawString(text, 120, y, anchor);
    }

    /**
     * Advances one frame of the active state. Loading is split by loadStep so that each call does
     * one chunk and returns, which lets paint show progress between chunks.
     */
    public final void update() {
        switch (this.state) {
            case 0: // 正在加载
                instance = this;
                switch (loadStep) {
                    case 0:
                        // Start of the load timer. Step 100 uses the elapsed time to hold the
                        // loading screen.
                        startTime = (int) System.currentTimeMillis();
                        loader = new ImageCache();
                        loader.getImage("/black.png");
                        new TileBackground(-1157627904);
                        SoundManager.getInstance().reloadCurrent();
                        SoundManager.getInstance().closeAll();
                        if (dialogBox == null) {
                            dialogBox = new TextPager(220, 78, Fonts.smallFont);
                        }
                        System.gc();
                        // Steps skip numbers so that loadStep doubles as the percentage printed by
                        // paint: 0, 5, 10, 15, 30 and so on up to 100.
                        loadStep = 5;
                        return;
                    case 5: {
                        world = new StatTables();
                        int[][] table;
                        // Each timeline row is {delay, type, params...}. Types below 90 spawn an
                        // enemy whose driver id is the type, and higher types are events handled
                        // in updateBattle.
                        switch (stageId) {
                            case 0:
                                table = StatTables.getRecordTableA();
                                break;
                            case 1:
                                table = StatTables.getRecordTableB();
                                break;
                            case 2:
                                // Stage 2's timeline is defined inline. For example, {10, 60, 1,
                                // 25, -5, 0} spawns driver 60 ten ticks after the previous row, at
                                // depth 1, at 25% of the width and -5% of the height (above the
                                // top), with default hp.
                                table = new int[][]{{0, 90, 1}, {30, 91, 9}, {5, 105, 1}, {60, 60, 1, 25, -5, 0},
                                        {10, 60, 1, 70, -5, 0}, {10, 60, 1, 30, -5, 0}, {10, 60, 1, 85, -5, 0},
                                        {10, 60, 1, 51, -5, 0}, {10, 60, 1, 25, -5, 0}, {10, 60, 1, 70, -5, 0},
                                        {10, 60, 1, 30, -5, 0}, {10, 60, 1, 85, -5, 0}, {10, 60, 1, 49, -5, 0},
                                        {33, 11, 3, 50, -5, 0}, {75, 23, 0, -5, 30, 0, 10, 10},
                                        {2, 23, 0, -5, 40, 0, 10, 10}, {2, 23, 0, -5, 50, 0, 10, 10},
                                        {1, 23, 0, -5, 35, 0, 10, 10}, {2, 23, 0, -5, 45, 0, 10, 10},
                                        {44, 23, 0, 105, 25, 0, 170, 170}, {2, 23, 0, 105, 35, 0, 170, 170},
                                        {2, 23, 0, 105, 45, 0, 170, 170}, {1, 23, 0, 105, 30, 0, 170, 170},
                                        {2, 23, 0, 105, 40, 0, 170, 170}, {45, 5, 0, 80, -5, 0, 100},
                                        {8, 5, 1, 70, -5, 0, 100}, {8, 5, 0, 60, -5, 0, 100},
                                        {8, 5, 1, 50, -5, 0, 100}, {50, 0, 1, 70, -5, 0, 90},
                                        {8, 0, 0, 70, -5, 0, 90}, {8, 0, 0, 70, -5, 0, 90},
                                        {8, 0, 0, 70, -5, 0, 90}, {35, 20, 0, 105, 50, 0, 270},
                                        {8, 20, 0, 105, 50, 0, 270}, {8, 20, 0, 105, 50, 0, 270},
                                        {8, 20, 0, 105, 50, 0, 270}, {20, 5, 0, 20, -5, 0, 80},
                                        {5, 5, 1, 30, -5, 0, 80}, {5, 5, 0, 40, -5, 0, 80},
                                        {5, 5, 0, 50, -5, 0, 80}, {35, 10, 1, 105, 40, 0},
                                        {75, 23, 0, -5, 30, 0, 10, 10}, {2, 23, 0, -5, 40, 0, 10, 10},
                                        {2, 23, 0, -5, 50, 0, 10, 10}, {1, 23, 0, -5, 35, 0, 10, 10},
                                        {2, 23, 0, -5, 45, 0, 10, 10}, {10, 21, 1, 35, -5, 0, 180},
                                        {10, 21, 1, 35, -5, 0, 180}, {10, 21, 1, 35, -5, 0, 180},
                                        {10, 21, 1, 35, -5, 0, 180}, {10, 21, 1, 35, -5, 0, 180},
                                        {10, 21, 1, 35, -5, 0, 180}, {44, 23, 0, 105, 25, 0, 170, 170},
                                        {2, 23, 0, 105, 35, 0, 170, 170}, {2, 23, 0, 105, 45, 0, 170, 170},
                                        {1, 23, 0, 105, 30, 0, 170, 170}, {2, 23, 0, 105, 40, 0, 170, 170},
                                        {44, 51, 1, 25, -5, 0}, {45, 51, 1, 75, -5, 0}, {10, 40, 3, 50, -5, 50},
                                        {140, 60, 1, 70, -5, 0}, {10, 60, 1, 30, -5, 0}, {10, 60, 1, 85, -5, 0},
                                        {10, 60, 1, 51, -5, 0}, {10, 60, 1, 25, -5, 0}, {10, 60, 1, 70, -5, 0},
                                        {10, 60, 1, 30, -5, 0}, {10, 60, 1, 85, -5, 0}, {10, 60, 1, 49, -5, 0},
                                        {40, 95, 0}, {2, 90, 4}, {2, 90, 8}, {2, 90, 12}, {2, 90, 16},
                                        {2, 90, 20}, {60, 93, 2}};
                                break;
                            case 3:
                                table = StatTables.getRecordTableC();
                                break;
                            case 4:
                                table = StatTables.getRecordTableD();
                                break;
                            default:
                                table = null;
                                break;
                        }
                        script = table;
                        System.gc();
                        loadStep = 10;
                        return;
                    }
                    case 10:
                        // 时间轴条目的时间改为累计值
                        for (int i = 1; i < script.length; i++) {
                            // Example: delays 0, 30, 5 become 0, 30, 35, so updateBattle can
                            // compare each row directly with world.tick. Moving on to step 15
                            // right after keeps this loop from running twice on the same table.
                            script[i][0] += script[i - 1][0];
                        }
                        loadStep = 15;
                        return;
                    case 15:
                        if (script == null) {
                            GameMIDlet.cout("StageInit: null script");
                        } else {
                            // Stories 10 to 13 are loaded for every stage. Story 12 is the ending
                            // talk and story 13 the replay talk used by script type 91.
                            loadStory(10);
                            loadStory(11);
                            loadStory(12);
                            loadStory(13);
                            // Preloads every driver and story the script names, so nothing has to
                            // be built or read in mid-battle. Type 93 rows also construct the boss
                            // now, selected by entry[2].
                            for (int i = 0; i < script.length; i++) {
                                if (script[i][1] < 90) {
                                    getUnitDriver(script[i][1]);
                                } else {
                                    switch (script[i][1]) {
                                        case 91:
                                        case 105:
                                            loadStory(script[i][2]);
                                            break;
                                        case 93:
                                            switch (script[i][2]) {
                                                case 0:
                                                    boss = new BossLevel();
                                                    break;
                                                case 2:
                                                    boss = new BossStage2();
                                                    break;
                                                case 3:
                                                    boss = new BossEnemy();
                                                    break;
                                                case 4:
                                                    boss = new BossStage();
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            // Pickup drivers take ids 200 upward, one per PlayerItem.itemTable
                            // entry.
                            for (int i = 0; i < PlayerItem.itemTable.length; i++) {
                                getUnitDriver(i + 200);
                            }
                        }
                        System.gc();
                        loadStep = 30;
                        return;
                    case 30:
                        if (stageId == 2) {
                            loadStory(3);
                        }
                        loadStep = 40;
                        return;
                    case 40:
                        // Skins 0 to 2 are built up front; the others are created on their first
                        // getSkin call.
                        for (int i = 0; i < 3; i++) {
                            getSkin(i);
                        }
                        iconAttack = loader.getImage("new2.png");
                        iconDefend = loader.getImage("new3.png");
                        iconSkill = loader.getImage("new4.png");
                        bottomBarLeft = loader.getImage("new6.png");
                        goldIcon = loader.getImage("new8.png");
                        digitImage = loader.getImage("new9.png");
                        bottomBarRight = loader.getImage("new5.png");
                        topBar = loader.getImage("new14.png");
                        healthBarImage = loader.getImage("new1.png");
                        titleIcon = loader.getImage("new0.png");
                        coinIcon = loader.getImage("chenghao.png");
                        smallManIcon = loader.getImage("smallMan.png");
                        smallWomanIcon = loader.getImage("smallWoman.png");
                        ailisiPortrait = loader.getImage("ailisi.png");
                        longPortrait = loader.getImage("long.png");
                        talkBase = loader.getImage("talkBase.png");
                        menuSelectImage = loader.getImage("menuSelect.png");
                        numberStrip = loader.getImage("/number.png");
                        zhoumuIcon = loader.getImage("/zhoumu.png");
                        stageBackgrounds = new Image[5];
                        stageBackgrounds[stageId] = loader.getImage("/tile"
                                + stageId + ".png");
                        // Snapshot of the purchasable counts. Cancelling a revive, confirming
                        // quit, or cancelling the weapon pack restores these values.
                        savedCoins = Difficulty.getInstance().coins;
                        savedRadiationCount = Difficulty.getInstance().radiationCount;
                        savedStormCount = Difficulty.getInstance().stormCount;
                        loadStep = 50;
                        return;
                    case 50:
                        backdrop = new ScrollBackdrop(stageId);
                        loadStep = 60;
                        return;
                    case 60:
                        // Lower particles exist only on stages 0 and 3, upper particles only on
                        // stages 0, 1 and 2. Either one may stay null, so every use checks for
                        // null.
                        if (stageId == 0 || stageId == 3) {
                            lowerParticles = new ParticleEffect((byte) 1);
                        }
                        if (stageId != 4 && stageId != 3) {
                            upperParticles = new ParticleEffect((byte) 2);
                        }
                        effects = new EffectTable();
                        System.gc();
                        loadStep = 70;
                        return;
                    case 70:
                        SoundManager.getInstance().play("/data/s" + midSuffixes[stageId] + ".mid");
                        loadStep = 80;
                        return;
                    case 80:
                        // The hero is added to world.heroes first, which puts it at index 0 of
                        // that list.
                        heroUnit = new PlayerUnit();
                        heroAI = new BossController(heroPlane, heroWeaponLevel, heroWeapon, heroSupport, loader);
                        heroUnit.attach(heroAI);
                        world.heroes.addUnit(heroUnit);
                        loadStep = 82;
                        if (stageId == 0 && Difficulty.getInstance().clearCount == 0) {
                            // Tutorial run: hero hp and maxHp become five times the base value.
                            heroUnit.hp = heroUnit.maxHp = heroUnit.maxHp * 5;
                        } else {
                            heroUnit.hp = heroUnit.maxHp = heroUnit.maxHp;
                        }
                        loadStep = 84;
                        // The partner uses fixed level 1, weapon 10, and the hero's support id
                        // raised to at least 20. It is steered by a UnitController instead of keys
                        // and is added second to world.heroes, which puts it at index 1.
                        if (partnerPlane >= 0) {
                            partnerUnit = new PlayerUnit();
                            partnerAI = new BossController(partnerPlane, (byte) 1, (byte) 10,
                                    heroSupport < 20 ? (byte) 20 : heroSupport, loader);
                            partnerUnit.attach(partnerAI);
                            partnerUnit.autoTarget = new UnitController(partnerUnit);
                            world.heroes.addUnit(partnerUnit);
                            loadStep = 86;
                            partnerUnit.mode = 1;
                            // 8 << 10 is 8192, the same speed refreshPlayer gives the hero.
                            partnerUnit.speed = 8 << 10;
                            partnerUnit.setState(4);
                            if (stageId == 0 && Difficulty.getInstance().clearCount == 0) {
                                partnerUnit.hp = partnerUnit.maxHp = partnerUnit.maxHp * 5;
                            } else {
                                partnerUnit.hp = partnerUnit.maxHp = partnerUnit.maxHp;
                            }
                            loadStep = 88;
                            // Start position in the same scaled units as script spawns. The same
                            // values are reused whenever the partner is rebuilt.
                            partnerUnit.posX = 196608;
                            partnerUnit.posY = 337680;
                        }
                        System.gc();
                        loadStep = 90;
                        return;
                    case 90:
                        // Same reset used on revive. x 61440 is 25% of the 245760 width scale used
                        // by spawns.
                        refreshPlayer();
                        heroUnit.posX = 61440;
                        heroUnit.update();
                        // One update of the hero, backdrop and particles, so the first battle
                        // frame has a valid picture.
                        backdrop.update();
                        if (lowerParticles != null) {
                            lowerParticles.update();
                        }
                        if (upperParticles != null) {
                            upperParticles.update();
                        }
                        // Input tree for battle: the pause widget, three option buttons and the
                        // hero. optionA and optionB are also placed alone in leftLayer and
                        // rightLayer for the tutorial prompts.
                        rootLayer = new ChildGroup();
                        pauseMenu = new HudWidget(this, (byte) 0);
                        rootLayer.addChild(pauseMenu);
                        new HudWidget(this, (byte) 1);
                        optionA = new TouchButton((byte) 7);
                        optionB = new TouchButton((byte) 8);
                        optionC = new TouchButton((byte) 9);
                        rootLayer.addChild(optionA);
                        rootLayer.addChild(optionB);
                        rootLayer.addChild(optionC);
                        rootLayer.addChild(heroUnit);
                        leftLayer = new ChildGroup();
                        rightLayer = new ChildGroup();
                        leftLayer.addChild(optionA);
                        rightLayer.addChild(optionB);
                        // Eight digits; updateBattle keeps this length when it rebuilds the
                        // string.
                        scoreText = "00000000";
                        dialogMenu = new HudWidget(this, (byte) 2);
                        shopLayer = new ChildGroup();
                        leftButton = new TouchButton(new FrameImages("/img/670.png", 1), 40, 293, -6);
                        rightButton = new TouchButton(new FrameImages("/img/671.png", 1), 173, 293, -7);
                        shopLayer.addChild(leftButton);
                        shopLayer.addChild(rightButton);
                        menuLayer = new ChildGroup();
                        menuLayer.addChild(leftButton);
                        menuLayer.addChild(rightButton);
                        // Adding this screen routes taps to pointerPressed while the shop and
                        // options are open.
                        menuLayer.addChild(this);
                        pauseLayer = new ChildGroup();
                        cancelButton = new TouchButton((byte) 6);
                        pauseLayer.addChild(cancelButton);
                        System.gc();
                        loadStep = 100;
                        return;
                    case 100:
                        new PixelBuffer(-16777216);
                        // startTime now holds the elapsed load time in ms. The loading screen is
                        // then held for the same time, capped at 5 s; for example, 1200 ms of
                        // loading gives another 1200 ms sleep. The sleep blocks the thread calling
                        // update.
                        startTime = (int) System.currentTimeMillis() - startTime;
                        if (startTime > 0) {
                            try {
                                if (startTime > 5000) {
                                    Thread.sleep(5000L);
                                } else {
                                    Thread.sleep(startTime);
                                }
                            } catch (InterruptedException ignored) {
                            }
                        }
                        startTime = 32;
                        System.gc();
                        loadStep = 0;
                        state = 1;
                        break;
                    default:
                        break;
                }
                return;
            case 1: // 正常战斗
                // Input goes to the battle group only in this state.
                listener = rootLayer;
                updateBattle();
                if (banner != null) {
                    // 关卡标题滑入、停留、滑出
                    if (slideState == 0) {
                        switch (stageId) {
                            case 0:
                                slideOffset = stageBackgrounds[stageId].getWidth();
                                break;
                            case 1:
                                slideOffset = -stageBackgrounds[stageId].getWidth();
                                break;
                            case 2:
                                slideOffset = stageBackgrounds[stageId].getWidth();
                                break;
                            case 3:
                                slideOffset = stageBackgrounds[stageId].getWidth();
                                break;
                            case 4:
                                slideOffset = -stageBackgrounds[stageId].getWidth();
                                break;
                            default:
                                break;
                        }
                        slideState = 1;
                    } else if (slideState == 1) {
                        switch (stageId) {
                            case 0:
                                slideOffset -= slideSpeed;
                                if (slideOffset < 0) {
                                    slideOffset = 0;
                                    slideState = 2;
                                }
                                break;
                            case 1:
                                slideOffset += slideSpeed;
                                if (slideOffset > 0) {
                                    slideOffset = 0;
                                    slideState = 2;
                                }
                                break;
                            case 2:
                                slideOffset -= slideSpeed;
                                if (slideOffset < 0) {
                                    slideOffset = 0;
                                    slideState = 2;
                                }
                                break;
                            case 3:
                                slideOffset -= slideSpeed;
                                if (slideOffset < 0) {
                                    slideOffset = 0;
                                    slideState = 2;
                                }
                                break;
                            case 4:
                                slideOffset += slideSpeed;
                                if (slideOffset > 0) {
                                    slideOffset = 0;
                                    slideState = 2;
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (slideState == 2) {
                        slideWait++;
                        if (slideWait > 40) {
                            slideWait = 0;
                            slideState = 3;
                        }
                    } else if (slideState == 3) {
                        switch (stageId) {
                            case 0:
                                slideOffset += slideSpeed;
                                if (slideOffset > stageBackgrounds[stageId].getWidth()) {
                                    slideOffset = 0;
                                    slideState = 0;
                                    banner = null;
                                }
                                break;
                            case 1:
                                slideOffset -= slideSpeed;
                                if (slideOffset < -stageBackgrounds[stageId].getWidth()) {
                                    slideOffset = 0;
                                    slideState = 0;
                                    banner = null;
                                }
                                break;
                            case 2:
                                slideOffset += slideSpeed;
                                if (slideOffset > stageBackgrounds[stageId].getWidth()) {
                                    slideOffset = 0;
                                    slideState = 0;
                                    banner = null;
                                }
                                break;
                            case 3:
                                slideOffset += slideSpeed;
                                if (slideOffset > stageBackgrounds[stageId].getWidth()) {
                                    slideOffset = 0;
                                    slideState = 0;
                                    banner = null;
                                }
                                break;
                            case 4:
                                slideOffset -= slideSpeed;
                                if (slideOffset < -stageBackgrounds[stageId].getWidth()) {
                                    slideOffset = 0;
                                    slideState = 0;
                                    banner = null;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (GameMIDlet.canvas.isPressed(1) && inputEnabled) { // 队友必杀
                    System.out.println("按了********");
                    // Acts only if a partner exists, lacks flag 2 and is not already attacking.
                    // The partner's hp is set to 1 first. Then a stored charge is spent, or with
                    // none left an SMS purchase starts (state 28) and the skill does not fire this
                    // time.
                    if (partnerUnit != null && !partnerUnit.hasFlag(2) && !((BossController) partnerUnit.behavior).attacking) {
                        partnerUnit.hp = 1;
                        // The <= test also repairs a negative count to 0 before the purchase
                        // starts.
                        if (Difficulty.getInstance().stormCount <= 0) {
                            Difficulty.getInstance().stormCount = 0;
                            System.out.println("放必杀1");
                            GameMIDlet.commonPay.sendSms(SmsBilling.billingCodes[3]);
                            state = 28;
                            return;
                        }
                        Difficulty.getInstance().stormCount--;
                        System.out.println("放必杀2");
                        triggerSkill();
                        return;
                    }
                    return;
                }
                // The bomb runs only when one of the two bomb keys is down and allowSkip is set.
                // Otherwise the code checks key 1024 (power-up purchase, which sends the SMS only
                // if not yet bought), then 262144 (shop), then 131072 (pause), in that order.
                if (!GameMIDlet.canvas.isPressed(32) && !GameMIDlet.canvas.isPressed(65536) || !allowSkip) {
                    if (GameMIDlet.canvas.isPressed(1024)) {
                        if (!purchased) {
                            GameMIDlet.commonPay.sendSms(SmsBilling.billingCodes[5]);
                        }
                        state = 22;
                        return;
                    }
                    if (GameMIDlet.canvas.isPressed(262144)) {
                        state = 20;
                        return;
                    }
                    if (GameMIDlet.canvas.isPressed(131072)) {
                        state = 19;
                        return;
                    }
                    return;
                }
                // 全屏炸弹：清除敌弹并转为道具
                System.out.println("按了############");
                // The count is decremented before the check. With 3 bombs it drops to 2 and the
                // bomb fires; with 0 it drops to -1, is reset to 0, and an SMS purchase starts
                // instead (state 27).
                Difficulty.getInstance().radiationCount--;
                if (Difficulty.getInstance().radiationCount < 0) {
                    Difficulty.getInstance().radiationCount = 0;
                    GameMIDlet.commonPay.sendSms(SmsBilling.billingCodes[2]);
                    state = 27;
                    return;
                }
                // Each enemy shot and shootable shot is put into state 2 unless it has flag 3.
                // Every shot in both lists, flagged or not, leaves a driver-200 pickup at its
                // position at depth 50.
                shake(5, 1);
                for (int i = 0; i < 2; i++) {
                    UnitList list = i == 0 ? world.enemyShots : world.shootableShots;
                    for (int j = 0; j < list.count; j++) {
                        if (!list.units[j].hasFlag(3)) {
                            list.units[j].setState(2);
                        }
                        world.pickups.createUnit(list.units[j].posX, list.units[j].posY, null,
                                instance.getUnitDriver(200)).depth = 50;
                    }
                }
                return;
            case 2: // 剧情对白
                listener = dialogMenu;
                switch (dialogState) {
                    case 0:
                        // Setup clears the speaker (id -1 with shape 0 gives no name) and rewinds
                        // to the first row.
                        showSpeaker((byte) -1, (byte) 0);
                        lineIndex = 0;
                        tickCount = 0;
                        dialogState = 1;
                        return;
                    case 1:
                        // Step 1 lasts until tickCount passes 5, which takes six calls.
                        if (++tickCount > 5) {
                            dialogState = 2;
                            return;
                        }
                        break;
                    case 2:
                        // Plays the next row. SAY rows set the speaker from fields 1 and 2 and
                        // show the remaining fields as text; EXPLODE and other rows are skipped.
                        // After the last row the text is cleared, and control returns to battle,
                        // or to state 23 while the ending story runs.
                        if (currentLines != null && lineIndex < currentLines.length) {
                            String[] line = currentLines[lineIndex];
                            String action = line[0];
                            if (!action.startsWith("EXPLODE") && action.startsWith("SAY")) {
                                showSpeaker(Byte.parseByte(line[1]), Byte.parseByte(line[2]));
                                String[] text = new String[line.length - 3];
                                System.arraycopy(line, 3, text, 0, text.length);
                                dialogBox.setText(text);
                                GameMIDlet.canvas.clearKeys();
                                dialogState = 3;
                            }
                            lineIndex++;
                            return;
                        }
                        currentLines = null;
                        dialogBox.lines = null;
                        if (hasSpecialDialog) {
                            state = 23;
                            return;
                        }
                        state = 1;
                        return;
                    case 3:
                        // Advances the typewriter every frame. The confirm keys move to the next
                        // row once all text has been shown, turn the page when the box has stopped
                        // at a page end, and otherwise finish the current page at once.
                        dialogBox.advance();
                        if (GameMIDlet.canvas.isPressed(458784)) {
                            GameMIDlet.canvas.clearKeys();
                            if (dialogBox.reachedEnd) {
                                dialogState = 2;
                                return;
                            }
                            if (dialogBox.stopped) {
                                dialogBox.scrollPage();
                                return;
                            }
                            dialogBox.skipPage();
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 3: // 过关结算
                listener = heroUnit;
                updateBattle();
                // Battle keeps updating behind the results panel, so the units keep moving while
                // the panel opens.
                updateResult();
                return;
            case 4: // 失败：购买复活
                // With the pass already owned, the hero is revived at once: hp restored, placed
                // back at x 61440, and re-added to world.heroes.
                if (Difficulty.getInstance().purchasedPass) {
                    refreshPlayer();
                    heroUnit.posX = 61440;
                    world.heroes.addUnit(heroUnit);
                    state = 1;
                    return;
                }
                listener = shopLayer;
                // Polls the SMS result each frame. A result of 1 records and saves the pass,
                // revives the hero, and shows the success screen. A result of 0 restores the coin
                // and count snapshot and leaves for the main menu. Any other value keeps waiting.
                GameMIDlet.commonPay.checkStatus();
                if (GameMIDlet.commonPay.getState() == 1) {
                    Difficulty.getInstance().purchasedPass = true;
                    Difficulty.save();
                    refreshPlayer();
                    heroUnit.posX = 61440;
                    world.heroes.addUnit(heroUnit);
                    state = 21;
                    return;
                }
                if (GameMIDlet.commonPay.getState() == 0) {
                    Difficulty.getInstance().coins = savedCoins;
                    Difficulty.getInstance().radiationCount = savedRadiationCount;
                    Difficulty.getInstance().stormCount = savedStormCount;
                    GameMIDlet.canvas.setScreen(new MainMenuScreen());
                }
                return;
            case 5:
                listener = dialogMenu;
                updateDialog();
                return;
            case 6:
                updateSelectMode();
                return;
            case 7:
                updateBattle();
                // Waits until the partner's skill has finished, then drops the partner. Index 1 is
                // the slot the partner took when it was added right after the hero.
                if (!partnerAI.attacking) {
                    System.out.println("女主角挂了");
                    partnerAI = null;
                    partnerUnit = null;
                    world.heroes.removeUnit(1);
                    state = 1;
                    return;
                }
                break;
            case 8:
                // The first frame builds a fresh partner with plane 5 and re-enables the skill
                // key. The next frame runs one battle update and returns to state 1.
                if (introPhase == 0) {
                    partnerUnit = null;
                    partnerAI = null;
                    partnerUnit = new PlayerUnit();
                    partnerAI = new BossController((byte) 5, (byte) 1, (byte) 10, (byte) 20, loader);
                    partnerUnit.attach(partnerAI);
                    partnerUnit.autoTarget = new UnitController(partnerUnit);
                    world.heroes.addUnit(partnerUnit);
                    partnerUnit.mode = 1;
                    partnerUnit.speed = 8 << 10;
                    partnerUnit.setState(4);
                    partnerUnit.hp = partnerUnit.maxHp = partnerUnit.maxHp;
                    partnerUnit.posX = 196608;
                    partnerUnit.posY = 337680;
                    inputEnabled = true;
                    introPhase = 1;
                    return;
                }
                if (introPhase == 1) {
                    updateBattle();
                    state = 1;
                    return;
                }
                break;
            case 9:
                // fadeValue rises by 5 per frame until it reaches 520, about 104 frames, and paint
                // maps it to a fade in, a hold and a fade out.
                if (fadeValue < 520) {
                    fadeValue += 5;
                    return;
                }
                state = 1;
                return;
            case 19: // 暂停
                listener = dialogMenu;
                // Velocity is zeroed and keys cleared before resuming, so a direction held during
                // pause does not carry over into battle.
                if (GameMIDlet.canvas.isPressed(-1)) {
                    heroUnit.velX = 0;
                    heroUnit.velY = 0;
                    GameMIDlet.canvas.clearKeys();
                    state = 1;
                }
                return;
            case 20: // 商城
                listener = menuLayer;
                updateShop();
                return;
            case 21: // 支付成功
                listener = pauseLayer;
                // The success message stays until the key tested with 131072, the same mask that
                // opens pause in battle, is pressed.
                if (GameMIDlet.canvas.isPressed(131072)) {
                    updateBattle();
                    state = 1;
                    return;
                }
                break;
            case 22:
                // If the power-up is already bought, only a notice is shown until it is dismissed.
                // Otherwise payment is polled: success sets shotLevel 4 and reattaches the
                // controller to the hero, and a result of 0 returns to the shop.
                if (purchased) {
                    listener = pauseLayer;
                    if (GameMIDlet.canvas.isPressed(131072)) {
                        state = 20;
                        return;
                    }
                    break;
                }
                listener = shopLayer;
                GameMIDlet.commonPay.checkStatus();
                if (GameMIDlet.commonPay.getState() == 1) {
                    purchased = true;
                    heroAI.shotLevel = 4;
                    heroUnit.attach(heroAI);
                    state = 21;
                    return;
                }
                if (GameMIDlet.commonPay.getState() == 0) {
                    state = 20;
                    return;
                }
                break;
            case 23:
                listener = shopLayer;
                System.out.println("特殊对话");
                // Entered from the win on the final stage's first clear. The first visit sets
                // hasSpecialDialog and plays story 12 through state 2, whose end comes back here.
                // The second visit resets the fade and moves to results (state 3), which later
                // leads to state 24.
                if (storyPhase == 0) {
                    hasSpecialDialog = true;
                    storyPhase = 1;
                    currentLines = stories[12];
                    dialogState = 0;
                    state = 2;
                    return;
                }
                if (storyPhase == 1) {
                    storyPhase = 0;
                    fadeValue = 0;
                    state = 3;
                }
                return;
            case 24:
                System.out.println("black_i =" + fadeValue);
                if (fadeValue < 520) {
                    fadeValue += 5;
                    return;
                }
                // After the fade, the run restarts at stage 0 with clearCount raised by one, which
                // starts the next cycle.
                goldReward = 0;
                Difficulty.getInstance().stage = 0;
                Difficulty.getInstance().clearCount++;
                GameMIDlet.canvas.setScreen(new GameScreen((byte) 0));
                return;
            case 25:
                listener = shopLayer;
                GameMIDlet.commonPay.checkStatus();
                if (GameMIDlet.commonPay.getState() == 1) {
                    // Coin pack: success adds 200000 coins.
                    Difficulty.getInstance().coins += 200000;
                    state = 21;
                    return;
                }
                if (GameMIDlet.commonPay.getState() == 0) {
                    state = 20;
                    return;
                }
                break;
            case 26:
                // Pass purchase. If the pass is owned, only a notice is shown; a new purchase is
                // saved at once.
                if (Difficulty.getInstance().purchasedPass) {
                    listener = pauseLayer;
                    if (GameMIDlet.canvas.isPressed(131072)) {
                        updateBattle();
                        state = 1;
                        return;
                    }
                    break;
                }
                listener = shopLayer;
                GameMIDlet.commonPay.checkStatus();
                if (GameMIDlet.commonPay.getState() == 1) {
                    Difficulty.getInstance().purchasedPass = true;
                    Difficulty.save();
                    state = 21;
                    return;
                }
                if (GameMIDlet.commonPay.getState() == 0) {
                    state = 20;
                    return;
                }
                break;
            case 27:
                listener = shopLayer;
                GameMIDlet.commonPay.checkStatus();
                if (GameMIDlet.commonPay.getState() == 1) {
                    // Bomb pack: success adds 9 bombs.
                    Difficulty.getInstance().radiationCount += 9;
                    state = 21;
                    return;
                }
                if (GameMIDlet.commonPay.getState() == 0) {
                    state = 20;
                    return;
                }
                break;
            case 28:
                listener = shopLayer;
                GameMIDlet.commonPay.checkStatus();
                if (GameMIDlet.commonPay.getState() == 1) {
                    // Skill pack: success adds 9 partner-skill charges.
                    Difficulty.getInstance().stormCount += 9;
                    state = 21;
                    return;
                }
                if (GameMIDlet.commonPay.getState() == 0) {
                    state = 20;
                    return;
                }
                break;
            case 29: // 设置
                listener = menuLayer;
                updateOptions();
                return;
            case 30: // 确认返回主菜单
                // Either confirm mask restores coins, bombs and skill charges to their values at
                // load and leaves for the main menu. Mask 262144 returns to battle after one
                // battle update.
                if (!GameMIDlet.canvas.isPressed(196640) && !GameMIDlet.canvas.isPressed(65568)) {
                    if (GameMIDlet.canvas.isPressed(262144)) {
                        updateBattle();
                        state = 1;
                        return;
                    }
                    break;
                }
                Difficulty.getInstance().coins = savedCoins;
                Difficulty.getInstance().radiationCount = savedRadiationCount;
                Difficulty.getInstance().stormCount = savedStormCount;
                GameMIDlet.canvas.setScreen(new MainMenuScreen());
                return;
            case 31:
                GameMIDlet.commonPay.checkStatus();
                // Weapon pack: success grants the weapon flag, 20000 coins, 5 bombs and 5 skill
                // charges, and saves. A result of 0 restores the snapshot and quits to the main
                // menu.
                if (GameMIDlet.commonPay.getState() == 1) {
                    Difficulty.getInstance().purchasedWeapon = true;
                    Difficulty.getInstance().coins += 20000;
                    Difficulty.getInstance().radiationCount += 5;
                    Difficulty.getInstance().stormCount += 5;
                    Difficulty.save();
                    state = 1;
                    return;
                }
                if (GameMIDlet.commonPay.getState() == 0) {
                    Difficulty.getInstance().coins = savedCoins;
                    Difficulty.getInstance().radiationCount = savedRadiationCount;
                    Difficulty.getInstance().stormCount = savedStormCount;
                    GameMIDlet.canvas.setScreen(new MainMenuScreen());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads story id from /data/btl.gta into stories[id] as an array of rows. Lines starting with
     * ## are skipped. A SAY line gathers the following lines of the same kind into one row, with
     * %NAME replaced by the player's name. EXPLODE lines become one-element rows, and SCRIPTEND
     * stores the rows and stops. Portraits are loaded as each SAY is read. End of stream or an I/O
     * error ends reading quietly, leaving stories[id] unset if SCRIPTEND was not reached.
     */
    private void loadStory(int id) {
        InputStream is = TextPager2.openByIndex("/data/btl.gta", id);
        ScriptReader r = new ScriptReader(is);
        if (stories == null) {
            // Fourteen slots, for ids 0 to 13.
            stories = new String[14][][];
        }
        if (id >= stories.length) {
            System.out.println("[ScreenBattle.updateInitStory()] story index out of array length");
        }
        if (talkSpeaker == null) {
            talkSpeaker = new ImageFrames(true);
        }
        if (dialogBox == null) {
            dialogBox = new TextPager(220, 78, Fonts.smallFont);
        }
        Vector buff = new Vector();
        try {
            while (true) {
                int type = r.nextKind();
                String str = r.readLine();
                if (!str.startsWith("##")) {
                    if (str.startsWith("SCRIPTEND")) {
                        String[][] story = new String[buff.size()][];
                        for (int j = 0; j < buff.size(); j++) {
                            story[j] = (String[]) buff.elementAt(j);
                        }
                        stories[id] = story;
                        break;
                    }
                    if (str.startsWith("SAY")) {
                        // 同一类型的连续行属于同一句台词
                        Vector nb = new Vector();
                        nb.addElement(str);
                        // The entries of the same kind that follow the SAY line are its fields:
                        // speaker id, face id, then text lines.
                        while (type == r.nextKind()) {
                            nb.addElement(r.readLine());
                        }
                        String[] line = new String[nb.size()];
                        for (int i = 0; i < nb.size(); i++) {
                            line[i] = TextPager.replaceAll((String) nb.elementAt(i), "%NAME",
                                    Difficulty.getInstance().name);
                        }
                        // Field 1 is the speaker id; negative ids have no portrait to load.
                        byte speaker = Byte.parseByte(line[1]);
                        if (speaker >= 0) {
                            talkSpeaker.loadImage(speaker);
                        }
                        buff.addElement(line);
                    } else if (str.startsWith("EXPLODE")) {
                        buff.addElement(new String[]{str});
                    }
                }
                if (type == r.nextKind()) {
                    r.skip(1);
                }
            }
        } catch (EOFException ignored) {
        } catch (IOException ignored) {
        } finally {
            r.close();
        }
    }

    /**
     * Runs one frame of battle. It ticks the shake and global counters, rebuilds a dead partner
     * when the pass is owned, picks an enemy target, and fires the due script rows. Then it checks
     * for victory or defeat, updates the backdrop, world and particles, and refreshes the score
     * string. Many menu states call it once just before returning to battle.
     */
    private void updateBattle() {
        // shakeTimer stops at -1, which drawHud reads as no shake.
        if (shakeTimer >= 0) {
            shakeTimer--;
        }
        if (++BattleScreen.globalTick > 1000) {
            BattleScreen.globalTick = 0;
        }
        // 已购买复活时，阵亡的队友重新出场
        if (Difficulty.getInstance().purchasedPass && partnerUnit != null && partnerUnit.hp <= 0) {
            // Same construction as at load, so a revived partner has full hp at the start
            // position.
            partnerUnit = new PlayerUnit();
            partnerAI = new BossController(partnerPlane, (byte) 1, (byte) 10,
                    heroSupport < 20 ? (byte) 20 : heroSupport, loader);
            partnerUnit.attach(partnerAI);
            partnerUnit.autoTarget = new UnitController(partnerUnit);
            world.heroes.addUnit(partnerUnit);
            partnerUnit.mode = 1;
            partnerUnit.speed = 8 << 10;
            partnerUnit.setState(4);
            partnerUnit.hp = partnerUnit.maxHp = partnerUnit.maxHp;
            partnerUnit.posX = 196608;
            partnerUnit.posY = 337680;
        }
        // Searches from the end of the enemy list for the first unit without flags 1, 2 and 4 and
        // with more than 1 hp. If none qualifies, target stays null.
        if (target == null || target.hasFlag(1) || target.serial != targetSerial) {
            target = null;
            int i = world.enemies.count;
            while (i > 0) {
                i--;
                Actor actor = world.enemies.units[i];
                if (!actor.hasFlag(1) && !actor.hasFlag(2) && !actor.hasFlag(4) && actor.hp > 1) {
                    target = actor;
                    targetSerial = actor.serial;
                    break;
                }
            }
        }
        if (script != null && scriptPos < script.length) {
            if (scriptPos >= script.length) {
                script = null;
            } else {
                // All rows whose cumulative time has been reached fire in the same frame, so a row
                // with delay 0 fires together with the row before it. The script keeps running
                // even if a row switches state.
                while (world.tick >= script[scriptPos][0]) {
                    int[] entry = script[scriptPos];
                    switch (entry[1]) {
                        case 0:
                        case 1:
                        case 5: {
                            // entry[3] and entry[4] are percentages of 245760 and 327680; for
                            // example, 25 gives x 61440 and -5 gives y -16384, just above the top.
                            // A positive entry[5] scales maxHp by that percent, so 200 doubles it.
                            Actor unit = world.enemies.createUnit(245760 * entry[3] / 100,
                                    327680 * entry[4] / 100, null, getUnitDriver(entry[1]));
                            unit.depth = entry[2];
                            if (entry[5] > 0) {
                                unit.hp = unit.maxHp = unit.maxHp * entry[5] / 100;
                            }
                            // Only these three types pass entry[6] to
                            // SpriteLogic.setAngleVelocity.
                            SpriteLogic.setAngleVelocity(unit, 0, entry[6]);
                            break;
                        }
                        case 10:
                        case 11:
                        case 12: {
                            Actor unit = world.enemies.createUnit(245760 * entry[3] / 100,
                                    327680 * entry[4] / 100, null, getUnitDriver(entry[1]));
                            unit.depth = entry[2];
                            if (entry[5] > 0) {
                                unit.hp = unit.maxHp = unit.maxHp * entry[5] / 100;
                            }
                            break;
                        }
                        case 20:
                        case 21:
                        case 22: {
                            Actor unit = world.enemies.createUnit(245760 * entry[3] / 100,
                                    327680 * entry[4] / 100, null, getUnitDriver(entry[1]));
                            unit.depth = entry[2];
                            if (entry[5] > 0) {
                                unit.hp = unit.maxHp = unit.maxHp * entry[5] / 100;
                            }
                            // Taken modulo 360, so 370 becomes 10.
                            unit.targetAngle = entry[6] % 360;
                            break;
                        }
                        case 23: {
                            Actor unit = world.enemies.createUnit(245760 * entry[3] / 100,
                                    327680 * entry[4] / 100, null, getUnitDriver(entry[1]));
                            unit.depth = entry[2];
                            if (entry[5] > 0) {
                                unit.hp = unit.maxHp = unit.maxHp * entry[5] / 100;
                            }
                            // Type 23 sets both a starting angle and a target angle; the stage 2
                            // rows use 10,10 and 170,170.
                            unit.angle = entry[6] % 360;
                            unit.targetAngle = entry[7] % 360;
                            break;
                        }
                        case 30: {
                            Actor unit = world.enemies.createUnit(245760 * entry[3] / 100,
                                    327680 * entry[4] / 100, null, getUnitDriver(entry[1]));
                            unit.depth = entry[2];
                            if (entry[5] > 0) {
                                unit.hp = unit.maxHp = unit.maxHp * entry[5] / 100;
                            }
                            break;
                        }
                        case 40: {
                            Actor unit = world.enemies.createUnit(245760 * entry[3] / 100,
                                    327680 * entry[4] / 100, null, getUnitDriver(entry[1]));
                            unit.depth = entry[2];
                            if (entry[5] > 0) {
                                unit.hp = unit.maxHp = unit.maxHp * entry[5] / 100;
                            }
                            break;
                        }
                        case 50:
                        case 51: {
                            Actor unit = world.enemies.createUnit(245760 * entry[3] / 100,
                                    327680 * entry[4] / 100, null, getUnitDriver(entry[1]));
                            unit.depth = entry[2];
                            if (entry[5] > 0) {
                                unit.hp = unit.maxHp = unit.maxHp * entry[5] / 100;
                            }
                            break;
                        }
                        case 60: {
                            Actor unit = world.enemies.createUnit(245760 * entry[3] / 100,
                                    327680 * entry[4] / 100, null, getUnitDriver(entry[1]));
                            unit.depth = entry[2];
                            if (entry[5] > 0) {
                                unit.hp = unit.maxHp = unit.maxHp * entry[5] / 100;
                            }
                            break;
                        }
                        case 90:
                            // Sets the backdrop scroll speed to entry[2].
                            backdrop.speed = entry[2];
                            break;
                        case 91:
                            // On the first run any story id plays. On replays only the row with id
                            // 0 plays, and story 13 is shown in its place.
                            if (Difficulty.getInstance().clearCount == 0) {
                                currentLines = stories[entry[2]];
                                dialogState = 0;
                                state = 2;
                                break;
                            }
                            if (entry[2] == 0) {
                                System.out.println("===================================");
                                currentLines = stories[13];
                                dialogState = 0;
                                state = 2;
                            }
                            break;
                        case 92:
                            // entry[2] 0 stops the hero's fire, and any other value turns it on.
                            if (entry[2] == 0) {
                                heroUnit.fireOn = false;
                                break;
                            }
                            heroUnit.fireOn = true;
                            break;
                        case 93: { // Boss 登场：清除场上敌人
                            // Every enemy without flag 3 is first put into state 2. Boss ids 0, 2,
                            // 3 and 4 use the object built at load step 15, adding its parts
                            // before the boss itself. Id 1 builds a plain actor with driver 40 and
                            // six times its hp, starting above the screen.
                            UnitList list = world.enemies;
                            int k = list.count;
                            while (k > 0) {
                                k--;
                                if (!list.units[k].hasFlag(3)) {
                                    list.units[k].setState(2);
                                }
                            }
                            switch (entry[2]) {
                                case 0:
                                case 2:
                                case 3:
                                case 4: {
                                    BattleField battle = (BattleField) boss;
                                    for (int i = 0; i < battle.units.length; i++) {
                                        world.enemies.addUnit(battle.units[i]);
                                    }
                                    world.enemies.addUnit(boss);
                                    break;
                                }
                                case 1:
                                    boss = new Actor();
                                    boss.posX = 122880;
                                    boss.posY = -30000;
                                    world.enemies.addUnit(boss);
                                    boss.attach(getUnitDriver(40));
                                    boss.depth = 4;
                                    boss.hp = boss.maxHp = boss.maxHp * 6;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 94:
                            escort = new Actor();
                            escort.attach(new ActorBehavior((byte) 8, loader));
                            world.heroes.addUnit(escort);
                            break;
                        case 95:
                            // Upper particle intensity is clamped to 0..10, so 15 becomes 10.
                            if (upperParticles != null) {
                                int level = entry[2];
                                if (level > 10) {
                                    upperParticles.intensity = 10;
                                    break;
                                }
                                if (level < 0) {
                                    upperParticles.intensity = 0;
                                    break;
                                }
                                upperParticles.intensity = (byte) level;
                            }
                            break;
                        // Tutorial events fire only on the first run (clearCount 0): 101 commander
                        // talk, 102 key prompt, 103 fade text, 104 partner re-entry.
                        case 101:
                            if (Difficulty.getInstance().clearCount == 0) {
                                storyIndex = entry[2];
                                dialogState = 0;
                                state = 5;
                            }
                            break;
                        case 102:
                            if (Difficulty.getInstance().clearCount == 0) {
                                dialogStage = entry[2];
                                state = 6;
                            }
                            break;
                        case 103:
                            if (Difficulty.getInstance().clearCount == 0) {
                                state = 9;
                            }
                            break;
                        case 104:
                            if (Difficulty.getInstance().clearCount == 0) {
                                state = 8;
                            }
                            break;
                        case 105:
                            // Starts the banner slide handled in update state 1.
                            banner = GameData.missionNames[stageId];
                            break;
                        case 106:
                            // The weapon-pack SMS is sent only while purchasedWeapon is false.
                            if (!Difficulty.getInstance().purchasedWeapon) {
                                GameMIDlet.commonPay.sendSms(SmsBilling.billingCodes[0]);
                                state = 31;
                            }
                            break;
                        default:
                            break;
                    }
                    // Once the last row is done, the script is dropped and the rest of this
                    // frame's update is skipped.
                    script[scriptPos++] = null;
                    if (scriptPos >= script.length) {
                        script = null;
                        return;
                    }
                }
            }
        } else if ((boss == null || boss.hasFlag(1)) && state == 1 && ++resultTimer > 70) {
            // 脚本结束且 Boss 被击破：计算奖励
            resultTimer = 0;
            // Example: 30 kills and 10 wrong give 30 * 100 / 40 = 75. On stage 0 with clearCount
            // 1, timeBonus = 4000 * 2 = 8000 and killBonus = 75 * 10000 / 100 * 2 = 15000. A live
            // partner adds 2000 * 2 = 4000, for a total of 27000.
            hitPercent = hitPercent > 0 ? hitPercent * 100 / (hitPercent + wrongCount) : 0;
            timeBonus = timeRewards[stageId] * (Difficulty.getInstance().clearCount + 1);
            killBonus = hitPercent * killRewards[stageId] / 100
                    * (Difficulty.getInstance().clearCount + 1);
            allyBonus = partnerUnit != null && partnerUnit.hp > 0
                    ? allyRewards[stageId] * (Difficulty.getInstance().clearCount + 1) : 0;
            goldReward = timeBonus + killBonus + allyBonus;
            heroUnit.fireOn = false;
            if (partnerUnit != null) {
                partnerUnit.fireOn = false;
            }
            System.out.println("胜利");
            // A first clear of the final stage goes through the ending dialog in state 23; every
            // other win goes straight to results.
            if (stageId == 4 && Difficulty.getInstance().clearCount == 0) {
                System.out.println("胜利1");
                state = 23;
            } else if (stageId == 4) {
                System.out.println("胜利2");
                state = 3;
            } else {
                System.out.println("胜利3");
                state = 3;
            }
        }
        // Hero death, or on stage 1 the escort's flag 3, sends the player to the revive purchase.
        if (heroUnit.hasFlag(1)) {
            enterResult();
        }
        if (stageId == 1 && escort != null && escort.hasFlag(3)) {
            enterResult();
        }
        backdrop.update();
        world.updateAll();
        if (lowerParticles != null) {
            lowerParticles.update();
        }
        if (upperParticles != null) {
            upperParticles.update();
        }
        // Digits are written right to left into an eight-character buffer and zero-padded, so 1234
        // becomes 00001234. Only the lowest eight digits fit.
        if (shownScore != scoreValue) {
            shownScore = scoreValue;
            char[] cbuf = new char[scoreText.length()];
            int i = 0;
            while (i < cbuf.length) {
                cbuf[cbuf.length - 1 - i] = (char) (shownScore % 10 + 48);
                i++;
                shownScore /= 10;
            }
            scoreText = new String(cbuf);
            // The division loop used up shownScore, so it is set again to mark this score as
            // displayed.
            shownScore = scoreValue;
        }
    }

    /**
     * 教学关的指挥官对话
     */
    private void updateDialog() {
        // Same step sequence as the story dialog in state 2, but it shows one row of dialogLines
        // as speaker 0, and dialogDone decides whether step 2 opens the talk or closes it.
        switch (dialogState) {
            case 0:
                dialogDone = false;
                showSpeaker((byte) -1, (byte) 0);
                lineIndex = 0;
                tickCount = 0;
                dialogState = 1;
                return;
            case 1:
                if (++tickCount > 5) {
                    dialogState = 2;
                    return;
                }
                break;
            case 2:
                if (dialogDone) {
                    dialogBox.lines = null;
                    state = 1;
                } else {
                    showSpeaker((byte) 0, (byte) 0);
                    dialogBox.setText(dialogLines[storyIndex]);
                    GameMIDlet.canvas.clearKeys();
                    dialogState = 3;
                }
                lineIndex++;
                return;
            case 3:
                dialogBox.advance();
                if (GameMIDlet.canvas.isPressed(458784)) {
                    GameMIDlet.canvas.clearKeys();
                    if (dialogBox.reachedEnd) {
                        dialogState = 2;
                        dialogDone = true;
                        return;
                    }
                    if (dialogBox.stopped) {
                        dialogBox.scrollPage();
                        return;
                    }
                    dialogBox.skipPage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ends the stage after the results panel. After 130 frames the hero and partner leave manual
     * control and their controllers are asked to finish; after 170 the gold is paid and the next
     * screen chosen. A first clear of the final stage goes to the ending fade, later clears
     * restart at stage 0, and other stages advance Difficulty.stage.
     */
    private void updateResult() {
        resultTimer++;
        if (stageId == 4 && Difficulty.getInstance().clearCount == 0) {
            if (resultTimer > 130) {
                heroUnit.manualControl = false;
                heroAI.checkFinished();
                if (partnerUnit != null && !partnerUnit.hasFlag(2)) {
                    ((BossController) partnerUnit.behavior).checkFinished();
                    partnerUnit.autoTarget = null;
                    partnerUnit.manualControl = false;
                }
            }
            if (resultTimer > 170) {
                Difficulty.getInstance().coins += goldReward;
                goldReward = 0;
                state = 24;
                return;
            }
        } else if (stageId == 4) {
            System.out.println("clearCount = " + resultTimer);
            if (resultTimer > 130) {
                heroUnit.manualControl = false;
                heroAI.checkFinished();
                if (partnerUnit != null && !partnerUnit.hasFlag(2)) {
                    ((BossController) partnerUnit.behavior).checkFinished();
                    partnerUnit.autoTarget = null;
                    partnerUnit.manualControl = false;
                }
            }
            if (resultTimer > 170) {
                Difficulty.getInstance().coins += goldReward;
                goldReward = 0;
                Difficulty.getInstance().stage = 0;
                Difficulty.getInstance().clearCount++;
                GameMIDlet.canvas.setScreen(new GameScreen((byte) 0));
                return;
            }
        } else {
            if (resultTimer > 130) {
                heroUnit.manualControl = false;
                heroAI.checkFinished();
                if (partnerUnit != null && !partnerUnit.hasFlag(2)) {
                    ((BossController) partnerUnit.behavior).checkFinished();
                    partnerUnit.autoTarget = null;
                    partnerUnit.manualControl = false;
                }
            }
            if (resultTimer > 170) {
                Difficulty.getInstance().coins += goldReward;
                Difficulty.getInstance().stage = (byte) (stageId + 1);
                goldReward = 0;
                GameMIDlet.canvas.setScreen(new GameScreen((byte) 0));
            }
        }
    }

    /**
     * Confirm acts on the cursor row: 0 power-up (SMS only if not bought), 1 bombs, 2 skill
     * charges, 3 pass (SMS only if not owned), 4 options, 5 quit confirmation. Mask 262144 closes
     * the shop, and the two remaining masks move the cursor within 0..5.
     */
    private void updateShop() {
        if (GameMIDlet.canvas.isPressed(196640)) {
            switch (shopCursor) {
                case 0:
                    if (!purchased) {
                        GameMIDlet.commonPay.sendSms(SmsBilling.billingCodes[5]);
                    }
                    state = 22;
                    return;
                case 1:
                    GameMIDlet.commonPay.sendSms(SmsBilling.billingCodes[2]);
                    state = 27;
                    return;
                case 2:
                    GameMIDlet.commonPay.sendSms(SmsBilling.billingCodes[3]);
                    state = 28;
                    return;
                case 3:
                    if (!Difficulty.getInstance().purchasedPass) {
                        GameMIDlet.commonPay.sendSms(SmsBilling.billingCodes[4]);
                    }
                    state = 26;
                    return;
                case 4:
                    state = 29;
                    return;
                case 5:
                    state = 30;
                    break;
                default:
                    break;
            }
            return;
        }
        if (GameMIDlet.canvas.isPressed(262144)) {
            state = 1;
            return;
        }
        if (GameMIDlet.canvas.isPressed(4100)) {
            shopCursor--;
            if (shopCursor < 0) {
                shopCursor = 0;
                return;
            }
        } else if (GameMIDlet.canvas.isPressed(8448)) {
            shopCursor++;
            if (shopCursor > 5) {
                shopCursor = 5;
            }
        }
    }

    /**
     * Draws the frame for the current state. Most states first draw the battle scene with drawHud
     * and then overlay their own panel, while most purchase states draw only the SMS banner.
     */
    public final void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (this.state) {
            case 0:
                LightningEffect.fillScreen(g, 0);
                g.setColor(0xffffff);
                g.setFont(Fonts.smallFont);
                // loadStep is printed directly as the loading percentage.
                drawOutlinedText(g, "载入中 " + loadStep + "%", 310, Graphics.BOTTOM | Graphics.HCENTER);
                g.setFont(Fonts.largeFont);
                return;
            case 1:
                drawHud(g);
                // After the first clear, the cycle number (clearCount + 1) is drawn beside the
                // banner and slides with it. Right-entering stages draw the image at 240 - width +
                // slideOffset, so an offset equal to the width puts it just off the right edge.
                // Left-entering stages use slideOffset directly.
                if (banner != null) {
                    if (Difficulty.getInstance().clearCount > 0) {
                        if (stageId == 0) {
                            drawNumber(g, numberStrip, Difficulty.getInstance().clearCount + 1, 145 + slideOffset, 145);
                            g.drawImage(zhoumuIcon, 145 + slideOffset, 145, Graphics.TOP | Graphics.LEFT);
                        } else if (stageId == 1) {
                            drawNumber(g, numberStrip, Difficulty.getInstance().clearCount + 1, 85 + slideOffset, 145);
                            g.drawImage(zhoumuIcon, 85 + slideOffset, 145, Graphics.TOP | Graphics.LEFT);
                        } else if (stageId == 2) {
                            drawNumber(g, numberStrip, Difficulty.getInstance().clearCount + 1, 145 + slideOffset, 145);
                            g.drawImage(zhoumuIcon, 145 + slideOffset, 145, Graphics.TOP | Graphics.LEFT);
                        } else if (stageId == 3) {
                            drawNumber(g, numberStrip, Difficulty.getInstance().clearCount + 1, 160 + slideOffset, 145);
                            g.drawImage(zhoumuIcon, 160 + slideOffset, 145, Graphics.TOP | Graphics.LEFT);
                        } else if (stageId == 4) {
                            drawNumber(g, numberStrip, Difficulty.getInstance().clearCount + 1, 105 + slideOffset, 145);
                            g.drawImage(zhoumuIcon, 105 + slideOffset, 145, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    if (stageId == 0) {
                        g.drawImage(stageBackgrounds[stageId], 240 - stageBackgrounds[stageId].getWidth() + slideOffset, 160, Graphics.TOP | Graphics.LEFT);
                        return;
                    }
                    if (stageId == 1) {
                        g.drawImage(stageBackgrounds[stageId], slideOffset, 160, Graphics.TOP | Graphics.LEFT);
                        return;
                    }
                    if (stageId == 2) {
                        g.drawImage(stageBackgrounds[stageId], 240 - stageBackgrounds[stageId].getWidth() + slideOffset, 160, Graphics.TOP | Graphics.LEFT);
                        return;
                    }
                    if (stageId == 3) {
                        g.drawImage(stageBackgrounds[stageId], 240 - stageBackgrounds[stageId].getWidth() + slideOffset, 160, Graphics.TOP | Graphics.LEFT);
                        return;
                    }
                    if (stageId == 4) {
                        g.drawImage(stageBackgrounds[stageId], slideOffset, 160, Graphics.TOP | Graphics.LEFT);
                    }
                    return;
                }
                break;
            case 2:
                drawHud(g);
                drawDialog(g);
                return;
            case 3: {
                drawHud(g);
                // 结算面板由中心展开
                int step = resultTimer > 4 ? 4 : resultTimer;
                // The panel grows over four frames. At step 4 the half sizes are 100 by 80, giving
                // a 200 by 160 box from (20, 80), centred on (120, 160).
                int halfWidth = step * 200 / 8;
                int halfHeight = step * 160 / 8;
                int left = 120 - halfWidth;
                int top = 160 - halfHeight;
                int width = halfWidth << 1;
                int height = halfHeight << 1;
                TileBackground.fillTiled(g, left, top, width, height);
                LightningEffect.clipToScreen(g);
                LightningEffect.drawFramedRect(g, left, top, width, height);
                g.setFont(Fonts.smallFont);
                // Labels appear after 10 frames, then the values one at a time (after 15, 30, 50
                // and 70), and the total after 90.
                if (resultTimer > 10) {
                    LightningEffect.drawShadowText(g, "周目", left + 10, 88, Graphics.TOP | Graphics.LEFT);
                    LightningEffect.drawShadowText(g, "过关", left + 10, 112, Graphics.TOP | Graphics.LEFT);
                    LightningEffect.drawShadowText(g, "击破率", left + 10, 136, Graphics.TOP | Graphics.LEFT);
                    LightningEffect.drawShadowText(g, "队友存活", left + 10, 160, Graphics.TOP | Graphics.LEFT);
                }
                if (resultTimer > 15) {
                    LightningEffect.drawShadowText(g, (Difficulty.getInstance().clearCount + 1) + "", left + width - 10,
                            88, Graphics.TOP | Graphics.RIGHT);
                }
                if (resultTimer > 30) {
                    LightningEffect.drawShadowText(g, "+" + timeBonus, left + width - 10, 112, Graphics.TOP | Graphics.RIGHT);
                }
                if (resultTimer > 50) {
                    LightningEffect.drawShadowText(g, hitPercent + "%", left + 80, 136, Graphics.TOP | Graphics.LEFT);
                    LightningEffect.drawShadowText(g, "+" + killBonus, left + width - 10, 136, Graphics.TOP | Graphics.RIGHT);
                }
                if (resultTimer > 70) {
                    LightningEffect.drawShadowText(g, "+" + allyBonus, left + width - 10, 160, Graphics.TOP | Graphics.RIGHT);
                }
                if (resultTimer > 90) {
                    LightningEffect.drawShadowText(g, "金钱奖励 " + goldReward + "!", 120, 208, Graphics.TOP | Graphics.HCENTER);
                }
                return;
            }
            case 4:
                drawHud(g);
                if (!Difficulty.getInstance().purchasedPass) {
                    SmsBilling.printBanner();
                    return;
                }
                break;
            case 5:
                drawHud(g);
                drawDialog(g);
                return;
            case 6:
                drawHud(g);
                TileBackground.fillTiled(g, 0, 0, 240, 320);
                g.setColor(255, 0, 0);
                // Prompt text blinks with blinkTick; which prompt is shown depends on dialogStage.
                if (dialogStage == 0) {
                    if (blinkTick % 4 >= 2) {
                        drawOutlinedText(g, "请按下“5”键(确定键)!", 160, Graphics.TOP | Graphics.HCENTER);
                        return;
                    }
                } else if (blinkTick % 4 >= 2) {
                    drawOutlinedText(g, "请按下“0”键！", 120, Graphics.TOP | Graphics.HCENTER);
                    drawOutlinedText(g, "释放自杀式进攻！", 160, Graphics.TOP | Graphics.HCENTER);
                }
                return;
            case 7:
                drawHud(g);
                return;
            case 8:
                drawHud(g);
                return;
            case 9:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240, 320);
                // Brightness: 0..254 fades up with the value, 255..274 stays white, and 275..529
                // fades down as 530 - value, so 400 gives gray 130.
                if (fadeValue >= 0 && fadeValue < 255) {
                    g.setColor(fadeValue, fadeValue, fadeValue);
                } else if (fadeValue >= 275 && fadeValue < 530) {
                    g.setColor(530 - fadeValue, 530 - fadeValue, 530 - fadeValue);
                } else {
                    g.setColor(255, 255, 255);
                }
                g.drawString("此刻我只想为了她！", 120, 130, Graphics.TOP | Graphics.HCENTER);
                g.drawString("战斗下去！", 120, 160, Graphics.TOP | Graphics.HCENTER);
                return;
            case 19:
                drawHud(g);
                TileBackground.fillTiled(g, 0, 0, 240, 320);
                g.setColor(0xFFFFFF);
                g.setFont(Fonts.largeFont);
                drawOutlinedText(g, GameData.pauseMessages[0], 130, Graphics.BOTTOM | Graphics.HCENTER);
                g.setFont(Fonts.smallFont);
                drawOutlinedText(g, GameData.pauseMessages[1], 160, Graphics.TOP | Graphics.HCENTER);
                return;
            case 20:
                drawHud(g);
                TileBackground.fillTiled(g, 0, 0, 240, 320);
                g.setFont(Fonts.largeFont);
                g.setColor(0xffffff);
                drawOutlinedText(g, "秘籍商城", 40, Graphics.BOTTOM | Graphics.HCENTER);
                drawOutlinedText(g, GameData.pauseMenuItems[0], 76, Graphics.BOTTOM | Graphics.HCENTER);
                drawOutlinedText(g, GameData.pauseMenuItems[1], 103, Graphics.BOTTOM | Graphics.HCENTER);
                drawOutlinedText(g, GameData.pauseMenuItems[2], 130, Graphics.BOTTOM | Graphics.HCENTER);
                drawOutlinedText(g, GameData.pauseMenuItems[3], 157, Graphics.BOTTOM | Graphics.HCENTER);
                drawOutlinedText(g, GameData.pauseMenuItems[4], 184, Graphics.BOTTOM | Graphics.HCENTER);
                drawOutlinedText(g, GameData.pauseMenuItems[5], 211, Graphics.BOTTOM | Graphics.HCENTER);
                // The cursor image moves 27 px per row from y 61, the same spacing pointerPressed
                // uses for taps.
                g.drawImage(menuSelectImage, 40, 61 + shopCursor * 27, Graphics.TOP | Graphics.LEFT);
                leftButton.paint(g, 0);
                rightButton.paint(g, 0);
                return;
            case 21:
                drawHud(g);
                TileBackground.fillTiled(g, 0, 0, 240, 320);
                g.setFont(Fonts.largeFont);
                g.setColor(0xFFFFFF);
                drawOutlinedText(g, GameData.smsMessages[0], 160, Graphics.BOTTOM | Graphics.HCENTER);
                drawOutlinedText(g, GameData.smsMessages[1], 190, Graphics.BOTTOM | Graphics.HCENTER);
                return;
            case 22:
                if (purchased) {
                    drawHud(g);
                    TileBackground.fillTiled(g, 0, 0, 240, 320);
                    g.setFont(Fonts.largeFont);
                    g.setColor(0xFFFFFF);
                    drawOutlinedText(g, "已经购买", 160, Graphics.BOTTOM | Graphics.HCENTER);
                    drawOutlinedText(g, "按左软键返回", 190, Graphics.BOTTOM | Graphics.HCENTER);
                    return;
                }
                SmsBilling.printBanner();
                return;
            case 23:
                return;
            case 24:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240, 320);
                if (fadeValue >= 0 && fadeValue < 255) {
                    g.setColor(fadeValue, fadeValue, fadeValue);
                } else if (fadeValue >= 275 && fadeValue < 530) {
                    g.setColor(530 - fadeValue, 530 - fadeValue, 530 - fadeValue);
                } else {
                    g.setColor(255, 255, 255);
                }
                g.drawString("龙与爱丽丝结为夫妻", 120, 100, Graphics.TOP | Graphics.HCENTER);
                g.drawString("恐怖势力又再卷土重来", 120, 130, Graphics.TOP | Graphics.HCENTER);
                g.drawString("使命之钟也再次被敲响…", 120, 160, Graphics.TOP | Graphics.HCENTER);
                g.drawString("继续挑战吧！", 120, 190, Graphics.TOP | Graphics.HCENTER);
                g.drawString("相信你才是最最最棒的！", 120, 220, Graphics.TOP | Graphics.HCENTER);
                return;
            case 25:
                SmsBilling.printBanner();
                return;
            case 26:
                if (Difficulty.getInstance().purchasedPass) {
                    drawHud(g);
                    TileBackground.fillTiled(g, 0, 0, 240, 320);
                    g.setFont(Fonts.largeFont);
                    g.setColor(0xFFFFFF);
                    drawOutlinedText(g, "已经购买", 160, Graphics.BOTTOM | Graphics.HCENTER);
                    drawOutlinedText(g, "按左软键返回", 190, Graphics.BOTTOM | Graphics.HCENTER);
                    return;
                }
                SmsBilling.printBanner();
                return;
            case 27:
                SmsBilling.printBanner();
                return;
            case 28:
                SmsBilling.printBanner();
                return;
            case 29: {
                drawHud(g);
                TileBackground.fillTiled(g, 0, 0, 240, 320);
                TileBackground.fillTiled(g, 30, 60, 180, 200);
                LightningEffect.clipToScreen(g);
                LightningEffect.drawFramedRect(g, 30, 60, 180, 200);
                SoundManager sm = SoundManager.getInstance();
                LightningEffect.drawWhiteText(g, GameData.soundOptions[0], 45, 145, Graphics.BOTTOM | Graphics.LEFT);
                LightningEffect.drawWhiteText(g, GameData.soundOptions[sm.enabled ? 1 : 2], 190, 145, Graphics.BOTTOM | Graphics.RIGHT);
                LightningEffect.drawWhiteText(g, "音量", 45, 171, Graphics.BOTTOM | Graphics.LEFT);
                LightningEffect.drawWhiteText(g, sm.volume + "%", 190, 171, Graphics.BOTTOM | Graphics.RIGHT);
                g.setColor(MathUtil.cursorColor());
                // The highlight rectangle moves 26 px per row from y 123, matching the tap areas
                // in pointerPressed.
                g.drawRect(40, 123 + 26 * optionCursor, 160, 22);
                leftButton.paint(g, 0);
                rightButton.paint(g, 0);
                return;
            }
            case 30:
                drawHud(g);
                TileBackground.fillTiled(g, 0, 0, 240, 320);
                g.setFont(Fonts.largeFont);
                g.setColor(0xFFFFFF);
                drawOutlinedText(g, GameData.quitConfirm[0], 160, Graphics.BOTTOM | Graphics.HCENTER);
                drawOutlinedText(g, GameData.quitConfirm[1], 190, Graphics.BOTTOM | Graphics.HCENTER);
                leftButton.paint(g, 0);
                rightButton.paint(g, 0);
                return;
            case 31:
                SmsBilling.printBanner();
                break;
            default:
                break;
        }
    }

    /**
     * Up and down move between sound on/off (row 0) and volume (row 1). Left and right toggle
     * sound or step the volume by 10. Either exit mask returns to battle after one battle update.
     * While sound is on, the stage music is requested again on every call.
     */
    private void updateOptions() {
        SoundManager sm = SoundManager.getInstance();
        if (optionCursor < 0) {
            optionCursor = 0;
        }
        if (optionCursor > 2) {
            optionCursor = 2;
        }
        if (GameMIDlet.canvas.isPressed(4100)) {
            optionCursor--;
            if (optionCursor < 0) {
                optionCursor = 0;
            }
        } else if (GameMIDlet.canvas.isPressed(8448)) {
            optionCursor++;
            if (optionCursor > 1) {
                optionCursor = 1;
            }
        } else if (GameMIDlet.canvas.isPressed(16400)) {
            switch (optionCursor) {
                case 0:
                    sm.setEnabled(!sm.enabled);
                    break;
                case 1:
                    sm.setVolume(sm.volume - 10);
                    break;
                default:
                    break;
            }
        } else if (GameMIDlet.canvas.isPressed(32832)) {
            switch (optionCursor) {
                case 0:
                    sm.setEnabled(!sm.enabled);
                    break;
                case 1:
                    sm.setVolume(sm.volume + 10);
                    break;
                default:
                    break;
            }
        } else if (GameMIDlet.canvas.isPressed(196640)) {
            updateBattle();
            state = 1;
        } else if (GameMIDlet.canvas.isPressed(262144)) {
            updateBattle();
            state = 1;
        }
        if (sm.enabled) {
            sm.play("/data/s" + midSuffixes[stageId] + ".mid");
        }
    }

    /**
     * Draws the whole battle scene, not just the HUD: a black clear, backdrop, units, effects and
     * particles, then bars, icons and counters. Shake offsets come from ShakeOffsets using
     * shakeTimer % 4, so the shake cycles through four positions.
     */
    private void drawHud(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        int shakeX = 0;
        int shakeY = 0;
        if (shakeTimer >= 0) {
            shakeX = ShakeOffsets.xOffsets[shakeStrength][shakeTimer % 4];
            shakeY = ShakeOffsets.yOffsets[shakeStrength][shakeTimer % 4];
        }
        int baseX = offsetX + shakeX;
        // 卷轴背景
        int rowY = backdrop.scrollY - backdrop.viewTop;
        g.setColor(0);
        int row = 0;
        while (row < backdrop.tiles.length) {
            g.drawImage(backdrop.tiles[row], baseX, rowY + shakeY, Graphics.TOP | Graphics.LEFT);
            row++;
            rowY += 10;
        }
        ActorManager.paintOverlays(g, baseX, shakeY, world.enemies);
        ActorManager.paintOverlays(g, baseX, shakeY, world.heroes);
        if (lowerParticles != null) {
            lowerParticles.render(g, offsetX + shakeX, shakeY);
        }
        // Later groups draw over earlier ones, so heroes end up on top of shots and pickups.
        ActorManager.paintGroupOffset(g, baseX, shakeY, world.enemies);
        ActorManager.paintGroupOffset(g, baseX, shakeY, world.enemyShots);
        ActorManager.paintGroupOffset(g, baseX, shakeY, world.shootableShots);
        ActorManager.paintGroupOffset(g, baseX, shakeY, world.heroShots);
        ActorManager.paintGroupOffset(g, baseX, shakeY, world.pickups);
        ActorManager.paintGroupOffset(g, baseX, shakeY, world.heroes);
        // 帧动画效果，播放完的记录移到末尾回收
        EffectTable table = this.effects;
        int recCount = table.recordCount;
        while (recCount > 0) {
            recCount--;
            int[] record = table.records[recCount];
            // Negative frame numbers count up without drawing, which delays the start. A finished
            // record is swapped with the last active one and the count lowered. Because the loop
            // runs downward, the swapped-in record was already handled this frame.
            if (record[0] >= 0) {
                table.frameSprites[record[1]].drawFrameAt(g, record[0], record[2] + baseX, record[3] + shakeY, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (++record[0] >= table.frameSprites[record[1]].getFrameCount()) {
                table.recordCount--;
                table.records[recCount] = table.records[table.recordCount];
                table.records[table.recordCount] = record;
            }
        }
        if (upperParticles != null) {
            upperParticles.render(g, offsetX + shakeX, shakeY);
        }
        g.drawImage(topBar, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Transform 2 is Sprite.TRANS_MIRROR, so the right half of the top bar is a mirror image
        // drawn at x 120.
        g.drawRegion(topBar, 0, 0, topBar.getWidth(), topBar.getHeight(), 2, 120, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(smallManIcon, 5, 5, Graphics.TOP | Graphics.LEFT);
        if (partnerUnit != null) {
            g.drawImage(smallWomanIcon, 164, 5, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(bottomBarLeft, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(iconAttack, 90, 298, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(iconDefend, 120, 298, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(iconSkill, 150, 298, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(bottomBarRight, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
        // 血条
        if (heroUnit != null && heroUnit.hp > 0) {
            // The bar width is proportional to hp: hp 30 of 120 on an 80 px bar draws 20 px.
            g.drawRegion(healthBarImage, 0, 0, heroUnit.hp * healthBarImage.getWidth() / heroUnit.maxHp,
                    healthBarImage.getHeight(), 0, 3, 15, Graphics.TOP | Graphics.LEFT);
        }
        if (partnerUnit != null && partnerUnit.hp > 0) {
            g.drawRegion(healthBarImage, 0, 0, partnerUnit.hp * healthBarImage.getWidth() / partnerUnit.maxHp,
                    healthBarImage.getHeight(), 0, 163, 15, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(titleIcon, 80, 2, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, goldIcon, Difficulty.getInstance().coins, 160, 4);
        g.drawImage(coinIcon, 20, 305, Graphics.TOP | Graphics.LEFT);
        // Negative counts are shown as 0.
        if (Difficulty.getInstance().radiationCount > 0) {
            drawNumber(g, digitImage, Difficulty.getInstance().radiationCount, 55, 305);
        } else {
            drawNumber(g, digitImage, 0, 55, 305);
        }
        if (partnerUnit != null) {
            g.drawImage(coinIcon, 200, 2, Graphics.TOP | Graphics.LEFT);
            if (Difficulty.getInstance().stormCount > 0) {
                drawNumber(g, digitImage, Difficulty.getInstance().stormCount, 235, 2);
                return;
            }
            drawNumber(g, digitImage, 0, 235, 2);
        }
    }

    /**
     * Draws the talk layer over a tiled background. The portrait goes on the left (x 60) when the
     * speaker frame index is 0 and on the right otherwise. Then come the text base and its mirror,
     * a name plate on the opposite side chosen by speakerName, and finally the text box. Only the
     * background is drawn in dialogState 1.
     */
    private void drawDialog(Graphics g) {
        TileBackground.fillTiled(g, 0, 0, 240, 320);
        switch (dialogState) {
            case 1:
                return;
            case 2:
            case 3:
                System.out.println(" " + talkSpeaker.currentIndex);
                if (talkSpeaker.currentIndex == 0) {
                    talkSpeaker.paint(g, 60, 244);
                } else {
                    talkSpeaker.paint(g, 180, 244);
                }
                g.drawImage(talkBase, -2, 244, Graphics.TOP | Graphics.LEFT);
                g.drawRegion(talkBase, 0, 0, talkBase.getWidth(), talkBase.getHeight(), 2, -2 + talkBase.getWidth(),
                        244, Graphics.TOP | Graphics.LEFT);
                if (speakerName != null) {
                    if (talkSpeaker.currentIndex == 0) {
                        if (speakerName.equals("爱丽丝")) {
                            g.drawImage(ailisiPortrait, 179, 229, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(longPortrait, 179, 229, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (speakerName.equals("爱丽丝")) {
                        g.drawImage(ailisiPortrait, 0, 229, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(longPortrait, 0, 229, Graphics.TOP | Graphics.LEFT);
                    }
                }
                dialogBox.paint(g, 10, 252);
                break;
            default:
                break;
        }
    }

    /**
     * 主角阵亡：进入复活购买
     */
    private void enterResult() {
        // The state guard means the SMS is sent only once, even though updateBattle calls this
        // every frame while the hero is dead. Both units lose manual control, and the partner's
        // autoTarget speed is set to 9999.
        if (this.state != 4) {
            this.resultTimer = 0;
            this.heroUnit.manualControl = false;
            if (this.partnerUnit != null) {
                this.partnerUnit.manualControl = false;
                if (this.partnerUnit.autoTarget != null) {
                    this.partnerUnit.autoTarget.setSpeed(9999);
                }
            }
            GameMIDlet.canvas.clearKeys();
            if (!Difficulty.getInstance().purchasedPass) {
                GameMIDlet.commonPay.sendSms(SmsBilling.billingCodes[4]);
            }
            this.state = 4;
        }
    }

    /**
     * Ids 0 to 5 take names from GameData.characterNames. Any other id has no name with shape 0
     * and "???" otherwise.
     */
    private void showSpeaker(byte characterId, byte shape) {
        if (talkSpeaker == null) {
            talkSpeaker = new ImageFrames(true);
        }
        talkSpeaker.setState(characterId, shape);
        switch (characterId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                speakerName = GameData.characterNames[characterId];
                break;
            default:
                speakerName = shape == 0 ? null : "???";
                break;
        }
    }

    /**
     * 开始震屏
     */
    public final void shake(int frames, int strength) {
        // Keeps the current phase within the four-entry offset cycle. Example: shakeTimer 6 with
        // shake(5, 1) gives 2 + 5 = 7, and an idle -1 gives -1 + 5 = 4.
        shakeTimer = shakeTimer % 4 + frames;
        shakeStrength = strength;
    }

    /**
     * Restores the hero for a new life: keyboard control, speed 8192, state 4, flag 3 removed,
     * back at the start y, and full hp. The shot level becomes 4 if the power-up was bought and
     * the controller's minimum otherwise.
     */
    private void refreshPlayer() {
        heroUnit.mode = 1;
        heroUnit.manualControl = true;
        heroUnit.speed = 8 << 10;
        heroUnit.setState(4);
        heroUnit.removeFlag(3);
        heroUnit.posY = 337680;
        heroUnit.hp = heroUnit.maxHp = heroUnit.maxHp;
        if (purchased) {
            heroAI.shotLevel = 4;
            return;
        }
        heroAI.shotLevel = heroAI.minShotLevel;
    }

    /**
     * Starts the partner's skill through partnerAI unless the partner is already attacking.
     */
    public final void triggerSkill() {
        if (partnerUnit == null || !((BossController) partnerUnit.behavior).attacking) {
            partnerAI.activate();
        }
    }

    /**
     * 教学关的按键提示
     */
    private void updateSelectMode() {
        // blinkTick wraps after 1000 and only drives the blink in paint.
        blinkTick++;
        if (blinkTick > 1000) {
            blinkTick = 0;
        }
        if (dialogStage == 0) {
            listener = rightLayer;
            // Same bomb effect as in battle, but the count is lowered without the purchase check,
            // and the bomb key stays unlocked for the rest of the stage.
            if (GameMIDlet.canvas.isPressed(32) || GameMIDlet.canvas.isPressed(65536)) {
                Difficulty.getInstance().radiationCount--;
                shake(5, 1);
                for (int i = 0; i < 2; i++) {
                    UnitList list = i == 0 ? world.enemyShots : world.shootableShots;
                    for (int j = 0; j < list.count; j++) {
                        if (!list.units[j].hasFlag(3)) {
                            list.units[j].setState(2);
                        }
                        world.pickups.createUnit(list.units[j].posX, list.units[j].posY, null,
                                instance.getUnitDriver(200)).depth = 50;
                    }
                }
                allowSkip = true;
                state = 1;
                return;
            }
        } else {
            listener = leftLayer;
            System.out.println("按数字键0!!!");
            // Fires the partner skill and waits in state 7 for it to finish.
            if (GameMIDlet.canvas.isPressed(1)) {
                System.out.println("按了");
                partnerAI.activate();
                state = 7;
            }
        }
    }

    /**
     * On first request, builds the skin from image (index + 300).png and its skinRects row; later
     * calls return the cached skin.
     */
    public final Renderable getSkin(int index) {
        if (index > skins.length) {
            System.out.println("[GameCore.getSkin()] index out of bound :" + index);
            index %= skins.length;
        }
        if (skins[index] == null) {
            Image image = loader.getImage((index + 300) + ".png");
            skins[index] = new SpriteNode(new FrameImages(image, skinRects[index][0], skinRects[index][1]),
                    skinRects[index][2], skinRects[index][3], skinRects[index][4], skinRects[index][5]);
        }
        return skins[index];
    }

    /**
     * Lazily builds and caches the behaviour for a driver id. When the array is too short it grows
     * to id + 10, so id 200 with length 50 gives 210 slots. Undefined ids log a message and return
     * null, leaving the slot empty so the next call tries again.
     */
    public final ActorBase getUnitDriver(int id) {
        if (unitDrivers.length <= id) {
            ActorBase[] grown = new ActorBase[id + 10];
            System.arraycopy(unitDrivers, 0, grown, 0, unitDrivers.length);
            unitDrivers = grown;
        }
        if (unitDrivers[id] == null) {
            SpriteLogic driver = null;
            switch (id) {
                case 0:
                    driver = new ShooterSpawner((byte) 0, loader);
                    break;
                case 1:
                    driver = new ShooterSpawner((byte) 1, loader);
                    break;
                case 5:
                    driver = new ShooterSpawner((byte) 5, loader);
                    break;
                case 10:
                    driver = new BulletPattern((byte) 0, loader);
                    break;
                case 11:
                    driver = new BulletPattern((byte) 1, loader);
                    break;
                case 12:
                    driver = new BulletPattern((byte) 2, loader);
                    break;
                case 20:
                    driver = new BulletBehavior((byte) 0, loader);
                    break;
                case 21:
                    driver = new BulletBehavior((byte) 1, loader);
                    break;
                case 22:
                    driver = new BulletBehavior((byte) 2, loader);
                    break;
                case 23:
                    driver = new BulletBehavior((byte) 3, loader);
                    break;
                case 30:
                    driver = new RocketBehavior(loader);
                    break;
                case 40:
                    driver = new ShooterEnemy(loader);
                    break;
                case 50:
                    driver = new BossPattern((byte) 0, loader);
                    break;
                case 51:
                    driver = new BossPattern((byte) 1, loader);
                    break;
                case 60:
                    driver = new EnemyBehavior(loader);
                    break;
                case 200:
                    driver = new PlayerItem((byte) 0, loader);
                    break;
                case 201:
                    driver = new PlayerItem((byte) 1, loader);
                    break;
                case 202:
                    driver = new PlayerItem((byte) 2, loader);
                    break;
                case 203:
                    driver = new PlayerItem((byte) 3, loader);
                    break;
                case 204:
                    driver = new PlayerItem((byte) 4, loader);
                    break;
                case 205:
                    driver = new PlayerItem((byte) 5, loader);
                    break;
                case 206:
                    driver = new PlayerItem((byte) 6, loader);
                    break;
                default:
                    break;
            }
            if (driver == null) {
                GameMIDlet.cout("[ScreenBattle.getUnitDriver()] The specified DriverID(" + id + ") is not defined.");
            } else {
                unitDrivers[id] = driver;
            }
        }
        return unitDrivers[id];
    }

    /**
     * Pauses when the screen is hidden mid-battle; other states are left unchanged.
     */
    public final void onHide() {
        if (state == 1) {
            state = 19;
        }
    }

    /**
     * 用数字条图片 (10 个数字横排) 右对齐绘制数字
     */
    public static void drawNumber(Graphics g, Image strip, int n, int x, int y) {
        // Each digit is one tenth of the strip's width, drawn right-aligned with a 1 px gap.
        // Example: n 305 with 8 px digits puts 3, 0 and 5 at x - 27, x - 18 and x - 9. Zero gets
        // its own case because the digit loops produce no digits for it.
        if (n == 0) {
            g.drawRegion(strip, 0, 0, strip.getWidth() / 10, strip.getHeight(), 0,
                    x - (strip.getWidth() / 10 + 1), y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        int len = 0;
        int k = 0;
        for (int c = n; c != 0; c /= 10) {
            len++;
        }
        int[] digits = new int[len];
        for (int c = n; c != 0; c /= 10) {
            digits[len - k - 1] = c % 10;
            k++;
        }
        for (int i = 0; i < digits.length; i++) {
            g.drawRegion(strip, strip.getWidth() / 10 * digits[i], 0, strip.getWidth() / 10, strip.getHeight(), 0,
                    x - (strip.getWidth() / 10 + 1) * (len - i), y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Tap box spans x 60..170 and y top..top + 20, both inclusive.
     */
    private static boolean inRect(int x, int y, int top) {
        if (x >= 60 && x <= 170 && y >= top && y <= top + 20) {
            return true;
        }
        return false;
    }

    /**
     * In the shop, a tap sets the cursor to the row under the finger without confirming. In
     * options, a tap on the selected row acts on it: row 0 simulates a key press, and row 1 lowers
     * the volume by 10, wrapping from below 0 to 100. A tap on another row only selects it.
     * Returns true only when an options row was hit.
     */
    public final boolean pointerPressed(int x, int y) {
        switch (state) {
            case 20:
                if (inRect(x, y, 60)) {
                    shopCursor = 0;
                }
                if (inRect(x, y, 87)) {
                    shopCursor = 1;
                }
                if (inRect(x, y, 114)) {
                    shopCursor = 2;
                }
                if (inRect(x, y, 141)) {
                    shopCursor = 3;
                }
                if (inRect(x, y, 168)) {
                    shopCursor = 4;
                }
                if (inRect(x, y, 195)) {
                    shopCursor = 5;
                }
                if (inRect(x, y, 222)) {
                    shopCursor = 6;
                }
                if (inRect(x, y, 249)) {
                    shopCursor = 7;
                }
                break;
            case 29:
                if (x > 40 && x < 200) {
                    SoundManager sm = SoundManager.getInstance();
                    if (y > 123 && y < 145) {
                        if (optionCursor == 0) {
                            GameMIDlet.canvas.keyPressed(-5);
                        } else {
                            optionCursor = 0;
                        }
                        return true;
                    }
                    if (y > 149 && y < 171) {
                        if (optionCursor == 1) {
                            int v = sm.volume - 10;
                            if (v < 0) {
                                v = 100;
                            }
                            sm.setVolume(v);
                        } else {
                            optionCursor = 1;
                        }
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns false, reporting the release as not handled.
     */
    public final boolean pointerReleased(int x, int y) {
        return false;
    }

    /**
     * Returns false, reporting the move as not handled.
     */
    public final boolean pointerMoved(int x, int y) {
        return false;
    }

    /**
     * Type 0 loads /img/678.png as a single frame, type 2 uses a blank 1-by-1 image, and every
     * other type returns null.
     */
    static FrameImages makeSprite(byte type) {
        switch (type) {
            case 0:
                return new FrameImages(ImageCache.loadImage("/img/678.png"), 1, 1);
            case 1:
                return null;
            case 2:
                return new FrameImages(Image.createImage(1, 1), 1, 1);
            default:
                return null;
        }
    }
}
