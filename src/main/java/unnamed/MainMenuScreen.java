/*
 * Runs the title flow as a state machine held in the byte field state: update() applies one frame
 * of logic, paint() draws the same state, and onKey and pointerPressed feed extra input. State 0
 * loads every image, button and group and must run first, because all other states use them. It
 * then goes to the intro animations (1) or straight to the menu (2). The menu opens popups through
 * an opening animation (6) into options (3) or paged text (4, 5), and a closing animation (7)
 * returns to it. States 11–13 are a further set of lists reached from the intro, and 15 shows a
 * two-option page. The fields selection, subSelection and popupStep are shared between update and
 * paint and mean different things in different states.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zh.system.GameMIDlet;

/**
 * Implements PointerListener so the instance can sit in its own ChildGroups and be set as the
 * listener. Implements ImageLoader so it can supply frames while the intro animations load.
 */
public final class MainMenuScreen extends Screen implements PointerListener, ImageLoader 
{
    /**
     * 0 while the first intro animation loads and 1 for the second; loadFrames reads it to pick
     * the image set.
     */
    private int introPart = 0;
    /**
     * Rows of wrapped text shown per page in states 4 and 5. The page count is lines divided by
     * this, rounded up, so 20 lines give 3 pages.
     */
    private int linesPerPage = 9;
    /**
     * Static, so it persists across new menu instances: only the first instance plays the intro,
     * and later ones go straight to state 2.
     */
    private static boolean introShown = false;
    /**
     * When true, holding the two-key combination during the intro has no effect.
     */
    public static boolean introLocked = false;
    private byte state;
    /**
     * In state 1 it picks which intro animation runs (0 or 1). In state 2 it is the menu label
     * frame shown and the item chosen. In state 11 it is the highlighted list row.
     */
    private int selection;
    private Vector2 introAnimation;
    private Vector2 introAnimation2;
    private Image background;
    /**
     * Counts update frames in state 2; paint takes it modulo the cursor frame count to animate the
     * cursor.
     */
    private int tick;
    private FrameImages titleFrames;
    private FrameImages cursorFrames;
    private FrameImages menuLabels;
    /**
     * Title and menu y positions; states 6 and 7 shift them while a popup opens or closes.
     */
    private int titleY;
    private int menuY;
    /**
     * Popup growth from 0 to 4; state 6 counts it up and state 7 counts it down, and paint scales
     * the popup box by it.
     */
    private int popupStep;
    /**
     * The state that state 6 switches to once the opening animation finishes.
     */
    private byte nextState;
    private TouchButton skipButton;
    private TouchButton selectButton;
    private TouchButton backButton;
    private TouchButton leftButton;
    private TouchButton rightButton;
    private TouchButton pageUpButton;
    private TouchButton pageDownButton;
    private TouchButton confirmButton;
    private TouchButton cancelButton;
    private ChildGroup menuGroup;
    private ChildGroup textGroup;
    private ChildGroup optionsGroup;
    private ChildGroup selfGroup;
    private String[][] textPages;
    private TextPager2 textBlock;
    private byte page;
    /**
     * Row in the options list in state 3 (0 sound toggle, 1 volume), and stage index 0–4 in state
     * 12.
     */
    private int subSelection;
    private String[] stageNames = {"\u7b2c\u4e00\u5173", "\u7b2c\u4e8c\u5173", "\u7b2c\u4e09\u5173", "\u7b2c\u56db\u5173",
            "\u7b2c\u4e94\u5173"};
    /**
     * Chapter row 0–3 in state 13, wrapped by onKey.
     */
    private int chapterIndex;
    private String[] chapterNames = {"\u7b2c\u4e00\u7ae0", "\u7b2c\u4e8c\u7ae0", "\u7b2c\u4e09\u7ae0", "\u7b2c\u56db\u7ae0"};
    /**
     * While true, state 2 shows the reset warning and only the confirm and cancel inputs act.
     */
    private boolean confirmReset = false;
    /**
     * Set by pointerPressed in state 15; the following update acts on it.
     */
    private boolean downloadTapped = false;
    private boolean exitTapped = false;
    
    /**
     * Advances the current state by one frame. Most branches return right after a transition, so
     * at most one state change happens per call.
     */
    public final void update() 
    {
        switch (this.state) 
        {
            case 0: {
                // Dropping the static battle reference before System.gc lets memory from an
                // earlier battle be reclaimed before the menu images load.
                BattleScreen.instance = null;
                SoundManager.getInstance().reloadCurrent();
                SoundManager.getInstance().closeAll();
                System.gc();
                // Confirm and cancel buttons of the reset prompt; pointerPressed tests its own
                // boxes at x 35 and 165, separate from these buttons.
                this.confirmButton = new TouchButton(new FrameImages("/img/670.png", 1), 40, 293, -6);
                this.cancelButton = new TouchButton(new FrameImages("/img/671.png", 1), 173, 293, -7);
                new TileBackground(-1157627904);
                this.background = ImageCache.loadImage("/img/690.png");
                // The menu label strip has 7 frames, and that count sets how far state 2 wraps
                // selection, giving items 0–6.
                this.titleFrames = new FrameImages(ImageCache.loadImage("/img/691.png"), 4, 4);
                this.cursorFrames = new FrameImages(ImageCache.loadImage("/img/695.png"), 3, 1);
                this.menuLabels = new FrameImages(ImageCache.loadImage("/img/696.png"), 7, 1);
                // Starting positions; state 2 reassigns these same values every frame.
                this.titleY = 150;
                this.menuY = 290;
                new TileBackground(-1157627904);
                this.popupStep = 0;
                this.textBlock = new TextPager2(Fonts.menuFont);
                // The menu track is preloaded either way but only played when sound is enabled.
                SoundManager.getInstance().preload("/data/s2.mid");
                if (SoundManager.getInstance().enabled) {
                    SoundManager.getInstance().play("/data/s2.mid");
                }
                // The skip button is created at the origin, and then its first two bounds entries
                // are set to 204 and 308, near the bottom-right corner where paint draws the skip
                // label.
                this.skipButton = new TouchButton(new FrameImages(ImageCache.loadImage("/img/689.png"), 1, 1), 0, 0, -7);
                this.skipButton.bounds[0] = 204;
                this.skipButton.bounds[1] = 308;
                this.backButton = new TouchButton((byte) 1);
                this.leftButton = new TouchButton((byte) 2);
                this.rightButton = new TouchButton((byte) 3);
                this.pageUpButton = new TouchButton((byte) 4);
                this.pageDownButton = new TouchButton((byte) 5);
                // Centres the cursor button on (120, 290) by subtracting half the frame size; a
                // 60×30 frame would give 90, 275. This matches menuY, where paint draws the
                // cursor.
                this.selectButton = new TouchButton(this.cursorFrames, 120 - (this.cursorFrames.getFrameWidth() >> 1), 290 - (this.cursorFrames.getFrameHeight() >> 1), -5);
                this.textGroup = new ChildGroup();
                this.textGroup.addChild(this.pageUpButton);
                this.textGroup.addChild(this.pageDownButton);
                this.textGroup.addChild(this.backButton);
                this.menuGroup = new ChildGroup();
                this.menuGroup.addChild(this.leftButton);
                this.menuGroup.addChild(this.rightButton);
                this.menuGroup.addChild(this.selectButton);
                this.optionsGroup = new ChildGroup();
                // backButton belongs to both textGroup and optionsGroup, and optionsGroup also
                // holds this screen, so touches on the option rows reach pointerPressed.
                this.optionsGroup.addChild(this.backButton);
                this.optionsGroup.addChild(this);
                this.selfGroup = new ChildGroup();
                this.selfGroup.addChild(this);
                new PixelBuffer(-1);
                // First instance only: load both intro animations and enter state 1.
                if (!MainMenuScreen.introShown) {
                    try {
                        // introPart tells loadFrames which image set to hand out
                        this.introPart = 0;
                        // This screen is passed as the ImageLoader, which is why introPart is set
                        // before each load.
                        this.introAnimation = new Vector2(TouchButton.loadLevel("/img/1.anu", this), 8, 8);
                        this.introAnimation.init();
                        this.introAnimation.setFrame(0);
                        this.introAnimation.loopLimit = -1;
                        this.introPart = 1;
                        this.introAnimation2 = new Vector2(TouchButton.loadLevel("/img/2.anu", this), 8, 8);
                        this.introAnimation2.init();
                        this.introAnimation2.setFrame(0);
                        this.introAnimation2.loopLimit = -1;
                    }
                    catch (Exception ex) {}
                    this.selection = 0;
                    this.state = 1;
                    MainMenuScreen.introShown = true;
                }
                else {
                    // Later instances preselect item 1 when any progress exists (non-zero stage or
                    // clearCount); with stage 0 and clearCount 0 the cursor starts on item 0.
                    final Difficulty progress = Difficulty.getInstance();
                    if (progress.stage == 0 && progress.clearCount == 0) {
                        this.selection = 0;
                    }
                    else {
                        this.selection = 1;
                    }
                    this.state = 2;
                }
                // Clears key state so keys held during loading do not register in the first frame
                // of the next state.
                GameMIDlet.canvas.clearKeys();
                return;
            }
            case 1: {
                // During the intro only the skip button receives pointer input.
                this.listener = this.skipButton;
                // Holding masks 1 and 32 together jumps to state 11, presetting the row by
                // progress. With introLocked set, that frame does nothing at all, not even an
                // animation step.
                if (GameMIDlet.canvas.isHeld(1) && GameMIDlet.canvas.isHeld(32)) {
                    if (!MainMenuScreen.introLocked) {
                        final Difficulty progress = Difficulty.getInstance();
                        this.state = 11;
                        if (progress.stage == 0 && progress.clearCount == 0) {
                            this.selection = 0;
                            return;
                        }
                        this.selection = 1;
                        return;
                    }
                }
                else {
                    // Mask 262144 ends the intro early and enters the menu with the same
                    // progress-based preselection.
                    if (GameMIDlet.canvas.isHeld(262144)) {
                        final Difficulty progress = Difficulty.getInstance();
                        if (progress.stage == 0 && progress.clearCount == 0) {
                            this.selection = 0;
                        }
                        else {
                            this.selection = 1;
                        }
                        this.state = 2;
                        return;
                    }
                    // The last-frame test runs before step(), so the final frame is still shown
                    // for one tick before the first animation hands over to the second, or the
                    // second hands over to the menu.
                    switch (this.selection) {
                        case 0: {
                            if (this.introAnimation.frameIndex == this.introAnimation.frameTotal - 1) {
                                this.selection = 1;
                            }
                            this.introAnimation.step();
                            return;
                        }
                        case 1: {
                            if (this.introAnimation2.frameIndex == this.introAnimation2.frameTotal - 1) {
                                this.selection = 0;
                                final Difficulty progress = Difficulty.getInstance();
                                if (progress.stage == 0 && progress.clearCount == 0) {
                                    this.selection = 0;
                                }
                                else {
                                    this.selection = 1;
                                }
                                this.state = 2;
                            }
                            this.introAnimation2.step();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                return;
            }
            case 2: {
                // Menu input goes to the arrow and select buttons; the reset overlay below
                // replaces this listener with the screen itself.
                this.listener = this.menuGroup;
                // Reasserting the resting positions every frame keeps the title and menu in place
                // after a popup animation.
                this.titleY = 150;
                this.menuY = 290;
                this.tick++;
                if (this.confirmReset) {
                    // With the overlay up, touches go to pointerPressed and only masks 196640
                    // (confirm) and 262144 (cancel) are checked.
                    this.listener = this;
                    if (GameMIDlet.canvas.isPressed(196640)) {
                        // Clears and saves progress. If the reset leaves stage 0, the hero is set
                        // to character 2, progress is saved again and the opening story starts;
                        // otherwise the game screen opens.
                        Difficulty.reset();
                        Difficulty.save();
                        final Difficulty progress = Difficulty.getInstance();
                        if (progress.stage == 0) {
                            Difficulty.getHero().name = GameData.characterNames[2];
                            Difficulty.getHero().selectedIndex = 2;
                            Difficulty.save();
                            GameMIDlet.canvas.setScreen(new StoryScene(progress.stage, "START"));
                            return;
                        }
                        GameMIDlet.canvas.setScreen(new GameScreen((byte) 0));
                        return;
                    }
                    if (GameMIDlet.canvas.isPressed(262144)) {
                        this.confirmReset = false;
                        return;
                    }
                }
                else {
                    if (GameMIDlet.canvas.isPressed(20500)) {
                        // Previous item with wrap: with 7 labels, selection 0 becomes (0 + 7 − 1)
                        // % 7 = 6.
                        this.selection = (this.selection + this.menuLabels.getFrameCount() - 1) % this.menuLabels.getFrameCount();
                        return;
                    }
                    if (GameMIDlet.canvas.isPressed(41280)) {
                        // Next item with wrap: selection 6 becomes (6 + 1) % 7 = 0.
                        this.selection = (this.selection + 1) % this.menuLabels.getFrameCount();
                        return;
                    }
                    if (GameMIDlet.canvas.isPressed(196640)) {
                        // 0 asks for reset confirmation, 1 continues, 2–4 open options, help or
                        // contact through the popup animation, 5 requests the configured URL and
                        // quits, and 6 quits.
                        switch (this.selection) {
                            case 0: {
                                this.confirmReset = true;
                                return;
                            }
                            case 1: {
                                final Difficulty progress = Difficulty.getInstance();
                                // Continuing with no progress behaves like a new start: the hero
                                // is fixed to character 2 and the opening story plays.
                                if (progress.stage == 0 && progress.clearCount == 0) {
                                    Difficulty.getHero().name = GameData.characterNames[2];
                                    Difficulty.getHero().selectedIndex = 2;
                                    Difficulty.save();
                                    GameMIDlet.canvas.setScreen(new StoryScene(progress.stage, "START"));
                                    return;
                                }
                                GameMIDlet.canvas.setScreen(new GameScreen((byte) 0));
                                return;
                            }
                            case 2: {
                                // The target is stored first because state 6 reads nextState when
                                // the popup finishes growing.
                                this.nextState = 3;
                                this.state = 6;
                                return;
                            }
                            case 3: {
                                this.textPages = GameData.helpTexts;
                                this.page = 0;
                                // Only the first page array is wrapped; states 4 and 5 then page
                                // through textBlock.lines in steps of linesPerPage.
                                this.textBlock.wrap(this.textPages[0]);
                                this.nextState = 4;
                                this.state = 6;
                                return;
                            }
                            case 4: {
                                this.textPages = GameData.contactInfo;
                                this.page = 0;
                                this.textBlock.wrap(this.textPages[0]);
                                this.nextState = 5;
                                this.state = 6;
                                return;
                            }
                            case 5: {
                                try {
                                    GameMIDlet.instance.platformRequest(AppConfig.find("WAPURL"));
                                }
                                catch (ConnectionNotFoundException ex) {}
                                GameMIDlet.canvas.quit();
                                return;
                            }
                            case 6: {
                                GameMIDlet.canvas.quit();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                }
                return;
            }
            case 3: {
                final SoundManager sound = SoundManager.getInstance();
                this.listener = this.optionsGroup;
                // Brings a value left over from another state into range, since subSelection also
                // holds a stage index up to 4 from state 12.
                if (this.subSelection < 0) {
                    this.subSelection = 0;
                }
                if (this.subSelection > 2) {
                    this.subSelection = 2;
                }
                // Up and down move between the two rows and stop at 0 and 1 instead of wrapping.
                if (GameMIDlet.canvas.isPressed(4100)) {
                    this.subSelection--;
                    if (this.subSelection < 0) {
                        this.subSelection = 0;
                    }
                }
                else if (GameMIDlet.canvas.isPressed(8448)) {
                    this.subSelection++;
                    if (this.subSelection > 1) {
                        this.subSelection = 1;
                    }
                }
                else if (GameMIDlet.canvas.isPressed(16400)) {
                    switch (this.subSelection) {
                        case 0: {
                            sound.setEnabled(!sound.enabled);
                            break;
                        }
                        case 1: {
                            sound.setVolume(sound.volume - 10);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                else if (GameMIDlet.canvas.isPressed(32832)) {
                    switch (this.subSelection) {
                        case 0: {
                            sound.setEnabled(!sound.enabled);
                            break;
                        }
                        case 1: {
                            sound.setVolume(sound.volume + 10);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                else if (GameMIDlet.canvas.isPressed(196640)) {
                    // Confirm and back both save the volume under the record name "acesound" and
                    // start the closing animation from step 4. The listener is cleared so no
                    // touches land during the animation.
                    sound.saveVolume("acesound");
                    this.popupStep = 4;
                    this.listener = null;
                    this.state = 7;
                }
                else if (GameMIDlet.canvas.isPressed(262144)) {
                    sound.saveVolume("acesound");
                    this.popupStep = 4;
                    this.listener = null;
                    this.state = 7;
                }
                // Playback of the menu track is requested on every frame that sound is enabled, so
                // it follows the toggle without a separate start step.
                if (sound.enabled) {
                    sound.play("/data/s2.mid");
                }
                return;
            }
            case 4: 
            case 5: {
                this.listener = this.textGroup;
                if (GameMIDlet.canvas.isPressed(20500)) {
                    // Previous page stops at page 0.
                    this.page--;
                    if (this.page < 0) {
                        this.page = 0;
                        return;
                    }
                    break;
                }
                if (GameMIDlet.canvas.isPressed(41280)) {
                    // Page count rounds up: 20 lines with 9 per page give 2 pages plus 1 for the
                    // remainder, so 3 pages, and page stops at 2.
                    int pages = this.textBlock.lines.length / this.linesPerPage;
                    if (this.textBlock.lines.length % this.linesPerPage != 0) {
                        pages++;
                    }
                    this.page++;
                    if (this.page >= pages) {
                        this.page = (byte) (pages - 1);
                    }
                    return;
                }
                if (GameMIDlet.canvas.isPressed(262144)) {
                    // Back closes the text popup through state 7, starting at full size.
                    this.popupStep = 4;
                    this.state = 7;
                    return;
                }
                break;
            }
            case 6: {
                // popup opens, then switches to the chosen state
                this.titleY -= 40;
                // Each opening tick moves the title up 40 and the menu down 10. After five ticks
                // popupStep reaches 5 and the chosen state takes over, with the title 200 higher
                // and the menu 50 lower.
                this.menuY += 10;
                if (++this.popupStep > 4) {
                    this.state = this.nextState;
                    return;
                }
                break;
            }
            case 7: {
                // popup closes back to the main menu
                this.titleY += 40;
                this.menuY -= 10;
                // Closing from 4 takes five ticks (3, 2, 1, 0, −1), undoing the same 200 and 50
                // offsets before state 2 resumes.
                if (--this.popupStep < 0) {
                    this.state = 2;
                    return;
                }
                break;
            }
            case 11: {
                boolean b = false;
                // Masks 2, 8, 128 and 512 pick rows 0–3 and act at once. Mask 196640 acts on the
                // current row, which onKey can move to any entry of battleMenuItems.
                if (GameMIDlet.canvas.isPressed(2)) {
                    this.selection = 0;
                    b = true;
                }
                else if (GameMIDlet.canvas.isPressed(8)) {
                    this.selection = 1;
                    b = true;
                }
                else if (GameMIDlet.canvas.isPressed(128)) {
                    this.selection = 2;
                    b = true;
                }
                else if (GameMIDlet.canvas.isPressed(512)) {
                    this.selection = 3;
                    b = true;
                }
                else if (GameMIDlet.canvas.isPressed(196640)) {
                    b = true;
                }
                if (b) {
                    switch (this.selection) {
                        case 0: {
                            final Difficulty progress = Difficulty.getInstance();
                            // Row 0 sets slot 3 of the progress arrays and the selected index,
                            // then opens battle screen 4.
                            progress.selectedIndex = 3;
                            progress.weaponLevels[3] = 2;
                            progress.supportIds[3] = 21;
                            GameMIDlet.canvas.setScreen(new BattleScreen((byte) 4));
                            return;
                        }
                        case 1: {
                            final Difficulty progress = Difficulty.getInstance();
                            // Row 1 writes stage 1, level 2, both flags and 20000 coins, then
                            // opens the game screen.
                            progress.stage = 1;
                            progress.level = 2;
                            progress.unlocked = true;
                            progress.cleared = true;
                            progress.coins = 20000;
                            GameMIDlet.canvas.setScreen(new GameScreen((byte) 0));
                            return;
                        }
                        case 2: {
                            // Rows 2 and 3 open the chapter list (13) and the stage list (12); row
                            // 5 returns to the menu.
                            this.state = 13;
                            return;
                        }
                        case 3: {
                            this.state = 12;
                            return;
                        }
                        case 4: {
                            GameMIDlet.canvas.setScreen(new EndingScene());
                            return;
                        }
                        case 5: {
                            this.selection = 0;
                            this.state = 2;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                return;
            }
            case 12: {
                if (GameMIDlet.canvas.isPressed(196640)) {
                    // Starts a battle with the highlighted stage index, which onKey keeps between
                    // 0 and 4.
                    GameMIDlet.canvas.setScreen(new BattleScreen((byte) this.subSelection));
                    return;
                }
                if (GameMIDlet.canvas.isPressed(262144)) {
                    this.state = 11;
                    return;
                }
                break;
            }
            case 13: {
                if (GameMIDlet.canvas.isPressed(196640)) {
                    final byte chapter = (byte) this.chapterIndex;
                    final Difficulty progress = Difficulty.getInstance();
                    // Each chapter adjusts progress before its story starts. Chapter 1 makes
                    // weapon slot 4 at least level 1, and chapter 2 clears the hero name and sets
                    // its index to −1.
                    switch (chapter) {
                        case 0: {
                            progress.level = 0;
                            break;
                        }
                        case 1: {
                            if (progress.weaponLevels[4] <= 0) {
                                progress.weaponLevels[4] = 1;
                            }
                            break;
                        }
                        case 2: {
                            Difficulty.getHero().name = "";
                            Difficulty.getHero().selectedIndex = -1;
                            break;
                        }
                        case 4: {
                            progress.stage = 0;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    GameMIDlet.canvas.setScreen(new StoryScene(chapter, "START"));
                    return;
                }
                if (GameMIDlet.canvas.isPressed(262144)) {
                    this.state = 11;
                    return;
                }
                break;
            }
            case 15: {
                // The screen is its own listener here. Mask 131072 or a tap on the left of the
                // bottom strip requests the platform and quits; mask 262144 or a tap on the right
                // quits.
                this.listener = this.selfGroup;
                if (GameMIDlet.canvas.isPressed(131072)) {
                    try {
                        GameMIDlet.instance.platformRequest(null);
                    }
                    catch (ConnectionNotFoundException ex) {}
                    GameMIDlet.canvas.quit();
                }
                else if (GameMIDlet.canvas.isPressed(262144)) {
                    GameMIDlet.canvas.quit();
                }
                // The tap flags come from pointerPressed and are acted on here, on the next
                // update.
                if (this.downloadTapped) {
                    try {
                        GameMIDlet.instance.platformRequest(null);
                    }
                    catch (ConnectionNotFoundException ex) {}
                    GameMIDlet.canvas.quit();
                }
                if (this.exitTapped) {
                    GameMIDlet.canvas.quit();
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Draws the current state on a 240×320 layout centred on (120, 160), using the fields update
     * left behind.
     */
    public final void paint(final Graphics graphics) 
    {
        graphics.setFont(Fonts.menuFont);
        switch (this.state) {
            case 0: {
                // While state 0 loads, the whole screen is filled with colour 0.
                LightningEffect.fillScreen(graphics, 0);
                return;
            }
            case 1: {
                switch (this.selection) {
                    case 0: {
                        this.introAnimation.paint(graphics);
                        break;
                    }
                    case 1: {
                        this.introAnimation2.paint(graphics);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                graphics.setColor(255, 255, 255);
                graphics.drawString("\u8df3\u8fc7", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
                return;
            }
            case 2: {
                graphics.drawImage(this.background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(this.titleFrames.getImage(), 120, this.titleY, Graphics.TOP | Graphics.HCENTER);
                // The cursor frame cycles with tick (3 frames, tick 7 → frame 1), and the label
                // frame is selection itself, so the shown label always matches the chosen item.
                this.cursorFrames.drawFrameAt(graphics, this.tick % this.cursorFrames.getFrameCount(), 120, this.menuY, Graphics.HCENTER | Graphics.VCENTER);
                this.menuLabels.drawFrameAt(graphics, this.selection, 120, this.menuY, Graphics.HCENTER | Graphics.VCENTER);
                this.leftButton.paint(graphics, 0);
                this.rightButton.paint(graphics, 0);
                if (this.confirmReset) {
                    TileBackground.fillTiled(graphics, 0, 0, 240, 320);
                    graphics.setFont(Fonts.smallFont);
                    graphics.setColor(16777215);
                    drawOutlinedText(graphics, GameData.resetWarning[0], 70);
                    drawOutlinedText(graphics, GameData.resetWarning[1], 100);
                    drawOutlinedText(graphics, GameData.resetWarning[2], 130);
                    drawOutlinedText(graphics, GameData.resetWarning[3], 160);
                    this.confirmButton.paint(graphics, 0);
                    this.cancelButton.paint(graphics, 0);
                    return;
                }
                break;
            }
            case 3: {
                graphics.drawImage(this.background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                TileBackground.fillTiled(graphics, 30, 60, 180, 200);
                LightningEffect.clipToScreen(graphics);
                LightningEffect.drawFramedRect(graphics, 30, 60, 180, 200);
                final SoundManager sound = SoundManager.getInstance();
                // Row text baselines at 145 and 171 match the pointer bands 123–145 and 149–171 in
                // pointerPressed.
                LightningEffect.drawWhiteText(graphics, GameData.soundOptions[0], 45, 145, Graphics.BOTTOM | Graphics.LEFT);
                LightningEffect.drawWhiteText(graphics, GameData.soundOptions[sound.enabled ? 1 : 2], 190, 145, Graphics.BOTTOM | Graphics.RIGHT);
                LightningEffect.drawWhiteText(graphics, "\u97f3\u91cf", 45, 171, Graphics.BOTTOM | Graphics.LEFT);
                LightningEffect.drawWhiteText(graphics, new StringBuffer().append(sound.volume).append("%").toString(), 190, 171, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.setColor(MathUtil.cursorColor());
                // The highlight box for row n is at y 123 + 26n, so 123 for sound and 149 for
                // volume.
                graphics.drawRect(40, 123 + 26 * this.subSelection, 160, 22);
                this.backButton.paint(graphics, 0);
                return;
            }
            case 4: 
            case 5: {
                graphics.drawImage(this.background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                TileBackground.fillTiled(graphics, 30, 60, 180, 200);
                LightningEffect.clipToScreen(graphics);
                LightningEffect.drawFramedRect(graphics, 30, 60, 180, 200);
                graphics.setColor(16777215);
                int row = 0;
                for (int line = this.page * this.linesPerPage; line < (this.page + 1) * this.linesPerPage; ++line) {
                    if (line < this.textBlock.lines.length) {
                        graphics.drawString(this.textBlock.lines[line], 40, 70 + row * 20, Graphics.TOP | Graphics.LEFT);
                    }
                    ++row;
                }
                int pages = this.textBlock.lines.length / this.linesPerPage;
                if (this.textBlock.lines.length % this.linesPerPage != 0) {
                    pages++;
                }
                // The page arrows and the "n/m" indicator appear only when the text spans more
                // than one page.
                if (pages > 1) {
                    this.pageUpButton.paint(graphics, 0);
                    this.pageDownButton.paint(graphics, 0);
                    graphics.setColor(16777215);
                    LightningEffect.drawOutlinedText(graphics, new StringBuffer().append(this.page + 1).append("/").append(pages).toString(), 5424708, 120, 264, Graphics.TOP | Graphics.HCENTER);
                }
                this.backButton.paint(graphics, 0);
                return;
            }
            case 6: 
            case 7: {
                graphics.drawImage(this.background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(this.titleFrames.getImage(), 120, this.titleY, Graphics.TOP | Graphics.HCENTER);
                this.cursorFrames.drawFrameAt(graphics, this.tick % this.cursorFrames.getFrameCount(), 120, this.menuY, Graphics.HCENTER | Graphics.VCENTER);
                this.menuLabels.drawFrameAt(graphics, this.selection, 120, this.menuY, Graphics.HCENTER | Graphics.VCENTER);
                // A negative step is drawn as 0, so the last closing tick shows no box.
                final int step = this.popupStep < 0 ? 0 : this.popupStep;
                if (this.popupStep > 4) {
                    this.popupStep = 4;
                }
                // The popup grows in quarters around (120, 160): step 2 gives 90×100 at (75, 110),
                // and step 4 gives the full 180×200 at (30, 60), the same box states 3–5 draw.
                final int width = step * 180 / 4;
                final int height = step * 200 / 4;
                final int left = 120 - (width >> 1);
                final int top = 160 - (height >> 1);
                TileBackground.fillTiled(graphics, left, top, width, height);
                LightningEffect.drawFramedRect(graphics, left, top, width, height);
                this.backButton.paint(graphics, 0);
                return;
            }
            case 11: {
                LightningEffect.fillScreen(graphics, 0);
                graphics.setColor(16777215);
                for (int i = 0; i < GameData.battleMenuItems.length; ++i) {
                    graphics.drawString(GameData.battleMenuItems[i], 120, 30 + i * 20, Graphics.TOP | Graphics.HCENTER);
                }
                // The highlight rectangle follows the row: y = 30 + 20 × selection.
                graphics.drawRect(50, 30 + this.selection * 20, 140, 20);
                return;
            }
            case 12: {
                LightningEffect.fillScreen(graphics, 0);
                graphics.setColor(16777215);
                for (int k = 0; k < this.stageNames.length; ++k) {
                    graphics.drawString(this.stageNames[k], 120, 30 + k * 20, Graphics.TOP | Graphics.HCENTER);
                }
                graphics.drawRect(50, 30 + this.subSelection * 20, 140, 20);
                return;
            }
            case 13: {
                LightningEffect.fillScreen(graphics, 0);
                graphics.setColor(16777215);
                for (int j = 0; j < this.chapterNames.length; ++j) {
                    graphics.drawString(this.chapterNames[j], 120, 30 + j * 20, Graphics.TOP | Graphics.HCENTER);
                }
                graphics.drawRect(50, 30 + this.chapterIndex * 20, 140, 20);
                return;
            }
            case 15: {
                drawDownloadPage(graphics);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Draws msg centred at x 120 with its bottom at y. It first draws black copies at the eight
     * one-pixel offsets, then a yellow copy on top, giving a one-pixel outline. It sets the menu
     * font itself, overriding any font the caller chose.
     */
    private static void drawOutlinedText(final Graphics graphics, final String msg, final int y) 
    {
        graphics.setFont(Fonts.menuFont);
        graphics.setColor(0, 0, 0);
        graphics.drawString(msg, 121, y, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(msg, 120, y + 1, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(msg, 119, y, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(msg, 120, y - 1, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(msg, 121, y + 1, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(msg, 119, y - 1, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(msg, 121, y - 1, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(msg, 119, y + 1, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setColor(255, 255, 0);
        graphics.drawString(msg, 120, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
    
    /**
     * Handles list movement in states 11–13 by game action. Other states, including 3, poll keys
     * in update and ignore this.
     */
    public final void onKey(final int keyCode) {
        switch (this.state) {
            case 3: {
                return;
            }
            case 11: {
                switch (GameMIDlet.canvas.getGameAction(keyCode)) {
                    case Canvas.UP: {
                        // Up wraps backward over battleMenuItems: with 6 items, row 0 becomes 5.
                        this.selection = (this.selection + GameData.battleMenuItems.length - 1) % GameData.battleMenuItems.length;
                        return;
                    }
                    case Canvas.DOWN: {
                        this.selection = (this.selection + 1) % GameData.battleMenuItems.length;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 12: {
                switch (GameMIDlet.canvas.getGameAction(keyCode)) {
                    case Canvas.UP: {
                        // Adding 4 modulo 5 is one step back over the five stages: 0 becomes 4.
                        this.subSelection = (this.subSelection + 4) % 5;
                        return;
                    }
                    case Canvas.DOWN: {
                        this.subSelection = (this.subSelection + 1) % 5;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 13: {
                switch (GameMIDlet.canvas.getGameAction(keyCode)) {
                    case Canvas.UP: {
                        // Adding 3 modulo 4 is one step back over the four chapters: 0 becomes 3.
                        this.chapterIndex = (this.chapterIndex + 3) % 4;
                        return;
                    }
                    case Canvas.DOWN: {
                        this.chapterIndex = (this.chapterIndex + 1) % 4;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            default: {
                break;
            }
        }
    }
    
    public final void onRelease(final int keyCode) {
    }
    
    /**
     * Returns a new InitThread on every call; it is not started here.
     */
    public static final Thread newWorkerThread() {
        return new InitThread();
    }
    
    /**
     * Supplies frame images while an intro animation loads, chosen by introPart. Part 0 gets a
     * one-element array. Otherwise a five-element array gets only index 0, named from groupIndex +
     * 1, so groupIndex 0 loads "/img/681.png".
     */
    public final Image[] loadFrames(final String name, final int groupIndex) {
        Image[] array;
        if (this.introPart == 0) {
            array = new Image[1];
            array[0] = ImageCache.loadImage("/img/680.png");
        }
        else {
            System.out.println("fsaffasfafafa");
            array = new Image[5];
            array[0] = ImageCache.loadImage(new StringBuffer().append("/img/68").append(groupIndex + 1).append(".png").toString());
        }
        return array;
    }
    
    /**
     * Pointer moves are never consumed.
     */
    public final boolean pointerMoved(final int x, final int y) {
        return false;
    }
    
    /**
     * Hit box 40 pixels wide from left and covering y 290–320, bounds inclusive; left 35 covers x
     * 35–75.
     */
    private static boolean isInButton(final int x, final int y, final int left) 
    {
        if (x >= left && x <= left + 40 && y >= 290 && y <= 320) {
            return true;
        }
        return false;
    }
    
    /**
     * Handles touches by state and reports whether it consumed one. The reset prompt acts but
     * still returns false. In state 3 a tap on an unselected row only selects it, and a tap on the
     * selected row acts on it.
     */
    public final boolean pointerPressed(final int x, final int y) 
    {
        switch (this.state) {
            case 2: {
                if (this.confirmReset) {
                    if (isInButton(x, y, 35)) {
                        Difficulty.reset();
                        Difficulty.save();
                        final Difficulty progress = Difficulty.getInstance();
                        if (progress.stage == 0) {
                            Difficulty.getHero().name = GameData.characterNames[2];
                            Difficulty.getHero().selectedIndex = 2;
                            Difficulty.save();
                            GameMIDlet.canvas.setScreen(new StoryScene(progress.stage, "START"));
                        }
                        else {
                            GameMIDlet.canvas.setScreen(new GameScreen((byte) 0));
                        }
                    }
                    if (isInButton(x, y, 165)) {
                        this.confirmReset = false;
                    }
                }
                break;
            }
            case 3: {
                if (x > 40 && x < 200) {
                    final SoundManager sound = SoundManager.getInstance();
                    if (y > 123 && y < 145) {
                        if (this.subSelection == 0) {
                            sound.setEnabled(!sound.enabled);
                        }
                        else {
                            this.subSelection = 0;
                        }
                        return true;
                    }
                    if (y > 149 && y < 171) {
                        if (this.subSelection == 1) {
                            // Tapping the selected volume row lowers it by 10 and wraps below zero
                            // to 100, so 5 becomes 100.
                            int volume = sound.volume - 10;
                            if (volume < 0) {
                                volume = 100;
                            }
                            sound.setVolume(volume);
                        }
                        else {
                            this.subSelection = 1;
                        }
                        return true;
                    }
                }
                break;
            }
            case 15: {
                // Only the bottom strip below y 296 reacts: the left 50 pixels and the right 50
                // pixels set their flags for update.
                if (y > 296) {
                    if (x < 50) {
                        this.downloadTapped = true;
                        this.onKey(-6);
                        return true;
                    }
                    if (x > 190) {
                        this.exitTapped = true;
                        this.onKey(-7);
                        return true;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return false;
    }
    
    public final boolean pointerReleased(final int x, final int y) {
        return false;
    }
    
    /**
     * Draws the state 15 page over a black 240×320 fill, with its two labels in the bottom-left
     * and bottom-right corners.
     */
    private static void drawDownloadPage(final Graphics graphics) 
    {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(null, 120, 30, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(255, 255, 255);
        for (int i = 0; i < ((TextPager2) null).lines.length; i++) {
            graphics.drawString(((TextPager2) null).lines[i], 10, 150 + i * 25, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(255, 255, 255);
        graphics.drawString("\u4e0b\u8f7d", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("\u9000\u51fa", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
