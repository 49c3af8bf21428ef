/*
 * Runs several pre-battle screens, picked by the screenId given to the constructor. Mode 0 is
 * plane selection, with upgrade, coin and pass purchase, and sound menus. Mode 3 picks the active
 * pilot profile and plane and unlocks planes. Mode 4 is a shop for weapon levels, bombs and
 * support items, and mode 5 only hands off to a new BattleScreen. update() and paint() both switch
 * on screenId, then on subState, and in mode 0 also on menuState. update() moves the state forward
 * one step per tick, and paint() draws whatever those fields hold. Loading is spread over ticks,
 * with a progress counter as the step key, and modes 3 and 4 then grow their panels in before
 * input is accepted.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import zh.system.GameMIDlet;

/**
 * The screen passes itself as the loader to TouchButton.loadLevel, so animation frames come back
 * through loadFrames. Touch input arrives through the PointerListener methods, which switch on
 * menuState alone.
 */
public final class GameScreen extends Screen implements PointerListener, ImageLoader {
    /**
     * Drawing only reads state, except in drawStats, which moves the animated stat bars one step
     * on each call. All coordinates assume a 240x320 canvas.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(Fonts.smallFont);
        switch(this.screenId) {
        case 0:
            switch(this.subState) {
            case 0:
                LightningEffect.fillBlack(graphics);
                graphics.setColor(16777215);
                graphics.setFont(Fonts.smallFont);
                // drawOutlinedText sets its own colours, so this percentage ends up yellow on a
                // black outline whatever colour was set just before.
                drawOutlinedText(graphics, "载入中 " + this.loadProgress + "%", 310);
                break;
            case 1:
                // Sub-state 1 draws the select screen back to front: background, icons, cursor,
                // preview, bars and costs, then any menuState overlay on top.
                graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The five plane icons are 48 pixels apart (x 24 to 216). This matches
                // selectAnim.x = 5 + heroIndex * 48 and the five 44-pixel touch cells in
                // pointerPressed.
                graphics.drawRegion(this.iconSlot1, 0, 0, 21, 31, 0, 24, 97, Graphics.TOP | Graphics.HCENTER);
                graphics.drawRegion(this.iconSlot2, 0, 0, 23, 31, 0, 72, 97, Graphics.TOP | Graphics.HCENTER);
                graphics.drawRegion(this.iconSlot3, 0, 0, 23, 32, 0, 120, 97, Graphics.TOP | Graphics.HCENTER);
                graphics.drawRegion(this.iconSlot4, 0, 0, 23, 32, 0, 168, 97, Graphics.TOP | Graphics.HCENTER);
                graphics.drawRegion(this.iconSlot5, 0, 0, 38, 27, 0, 216, 101, Graphics.TOP | Graphics.HCENTER);
                // These three icons are 80 pixels apart at x 40, 120 and 200, the same step as
                // selectAnim2.x = 6 + level * 80. Level 1, for example, puts that cursor at x 86,
                // beside the middle icon.
                graphics.drawRegion(this.iconSlot6, 0, 0, 32, 38, 0, 40, 180, Graphics.TOP | Graphics.HCENTER);
                graphics.drawRegion(this.iconSlot7, 0, 0, 32, 38, 0, 120, 180, Graphics.TOP | Graphics.HCENTER);
                graphics.drawRegion(this.iconSlot8, 0, 0, 32, 38, 0, 200, 180, Graphics.TOP | Graphics.HCENTER);
                // menuState 0, 1 and 2 are the three focusable rows: plane, upgrade and start.
                // Only the focused row gets its animated cursor, and higher menuState values draw
                // none here.
                if(this.menuState == 0) {
                    this.selectAnim.x = 5 + this.heroIndex * 48;
                    this.selectAnim.y = 135;
                    this.selectAnim.paint(graphics);
                } else if(this.menuState == 1) {
                    this.selectAnim2.x = 6 + Difficulty.getInstance().level * 80;
                    this.selectAnim2.y = 161;
                    this.selectAnim2.paint(graphics);
                } else if(this.menuState == 2) {
                    this.selectAnim3.x = 8;
                    this.selectAnim3.y = 288;
                    this.selectAnim3.paint(graphics);
                }

                // the preview window only shows the selected plane's actors
                graphics.setClip(0, 30, 63, 60);
                // The groups are painted in a fixed order with heroes last, so the previewed plane
                // is drawn over its own shots and the enemies.
                ActorManager actors = this.world;
                ActorManager.paintGroup(graphics, actors.enemies);
                ActorManager.paintGroup(graphics, actors.enemyShots);
                ActorManager.paintGroup(graphics, actors.shootableShots);
                ActorManager.paintGroup(graphics, actors.heroShots);
                ActorManager.paintGroup(graphics, actors.pickups);
                ActorManager.paintGroup(graphics, actors.heroes);
                // The clip is restored to the full screen so the title strip, bars and overlays
                // are not confined to the preview window.
                graphics.setClip(0, 0, 240, 320);
                // wordTitle is a vertical sheet of 11-pixel rows, one per plane. heroIndex 3, for
                // example, crops the 59x11 strip that starts at source y 33.
                graphics.drawRegion(this.wordTitle, 0, 11 * this.heroIndex, 59, 11, 0, 112, 28, Graphics.TOP | Graphics.LEFT);
                // Each bar crops barImage to width * length / 10, so a length of 10 shows the
                // whole image. With a 100-pixel image and a length of 7 the crop is 70 pixels.
                // Multiplying before dividing keeps small lengths from rounding down to zero.
                graphics.drawRegion(this.barImage, 0, 0, this.barImage.getWidth() * this.barLengths[0] / 10, this.barImage.getHeight(), 0, 113, 47, Graphics.TOP | Graphics.LEFT);
                graphics.drawRegion(this.barImage, 0, 0, this.barImage.getWidth() * this.barLengths[1] / 10, this.barImage.getHeight(), 0, 113, 64, Graphics.TOP | Graphics.LEFT);
                graphics.drawRegion(this.barImage, 0, 0, this.barImage.getWidth() * this.barLengths[2] / 10, this.barImage.getHeight(), 0, 113, 81, Graphics.TOP | Graphics.LEFT);
                BattleScreen.drawNumber(graphics, this.coinIcon, Difficulty.getInstance().coins, 130, 310);
                // upgradeCosts has entries only for levels 0 and 1, so the lookup is made only
                // below level 2. At level 2 a cost of 0 is shown instead.
                if(Difficulty.getInstance().level < 2) {
                    BattleScreen.drawNumber(graphics, this.coinIcon, this.upgradeCosts[Difficulty.getInstance().level], 130, 148);
                } else {
                    BattleScreen.drawNumber(graphics, this.coinIcon, 0, 130, 148);
                }

                graphics.drawImage(this.headMan, 175, 27, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.headWoman, 165, 233, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(255, 255, 255);
                // Each focusable row has its own hint image, drawn at the same spot at the lower
                // left.
                if(this.menuState == 0) {
                    graphics.drawImage(this.word1, 5, 235, Graphics.TOP | Graphics.LEFT);
                } else if(this.menuState == 1) {
                    graphics.drawImage(this.word2, 5, 235, Graphics.TOP | Graphics.LEFT);
                } else if(this.menuState == 2) {
                    graphics.drawImage(this.word3, 5, 235, Graphics.TOP | Graphics.LEFT);
                }

                // States 4 and above cover the screen, or the settings box, with a tiled fill and
                // draw their own text and buttons on top.
                switch(this.menuState) {
                case 4:
                    TileBackground.fillTiled(graphics, 0, 0, 240, 320);
                    graphics.setFont(Fonts.smallFont);
                    graphics.setColor(16777215);
                    // The upgrade prompt shows the cost for the current level, the same entry
                    // onKey and pointerPressed compare coins against.
                    drawOutlinedText(graphics, "升级战机需要" + this.upgradeCosts[Difficulty.getInstance().level] + "金币.", 130);
                    drawOutlinedText(graphics, "是否进行升级?", 160);
                    // Buttons in mode 0 are always painted with frame 0, unlike modes 3 and 4,
                    // which pass tick.
                    this.confirmButton.paint(graphics, 0);
                    this.cancelButton.paint(graphics, 0);
                    break;
                case 5:
                    TileBackground.fillTiled(graphics, 0, 0, 240, 320);
                    graphics.setFont(Fonts.smallFont);
                    graphics.setColor(16777215);
                    drawOutlinedText(graphics, "升级成功.", 130);
                    drawOutlinedText(graphics, "按确定键返回.", 160);
                    break;
                case 6:
                    // States 6 and 9 wait on a payment that update() polls. Nothing else is drawn
                    // for them here.
                    SmsBilling.printBanner();
                    break;
                case 7:
                    TileBackground.fillTiled(graphics, 0, 0, 240, 320);
                    graphics.setFont(Fonts.smallFont);
                    graphics.setColor(16777215);
                    drawOutlinedText(graphics, "已经升级到最高级了.", 130);
                    drawOutlinedText(graphics, "按确定键返回.", 160);
                    break;
                case 8:
                    TileBackground.fillTiled(graphics, 0, 0, 240, 320);
                    graphics.setFont(Fonts.largeFont);
                    graphics.setColor(16777215);
                    // The four base menu entries are bottom-anchored 30 pixels apart at y 70, 100,
                    // 130 and 160.
                    drawOutlinedText(graphics, GameData.baseMenuItems[0], 70);
                    drawOutlinedText(graphics, GameData.baseMenuItems[1], 100);
                    drawOutlinedText(graphics, GameData.baseMenuItems[2], 130);
                    drawOutlinedText(graphics, GameData.baseMenuItems[3], 160);
                    // The cursor top sits 15 pixels above its row's baseline. For shopIndex 2 it
                    // is drawn at y 115, beside the row that ends at 130.
                    graphics.drawImage(this.menuSelect, 40, 55 + this.shopIndex * 30, Graphics.TOP | Graphics.LEFT);
                    this.confirmButton.paint(graphics, 0);
                    this.cancelButton.paint(graphics, 0);
                    break;
                case 9:
                    SmsBilling.printBanner();
                    break;
                case 10:
                    // Once the pass is owned this state only shows a message. Otherwise it shows
                    // the payment banner while update() polls.
                    if(Difficulty.getInstance().purchasedPass) {
                        TileBackground.fillTiled(graphics, 0, 0, 240, 320);
                        graphics.setFont(Fonts.largeFont);
                        graphics.setColor(16777215);
                        drawOutlinedText(graphics, "已经购买", 70);
                        drawOutlinedText(graphics, "按确定键返回", 100);
                    } else {
                        SmsBilling.printBanner();
                    }
                    break;
                case 11:
                    TileBackground.fillTiled(graphics, 30, 60, 180, 200);
                    LightningEffect.clipToScreen(graphics);
                    LightningEffect.drawFramedRect(graphics, 30, 60, 180, 200);
                    SoundManager sound = SoundManager.getInstance();
                    LightningEffect.drawWhiteText(graphics, GameData.soundOptions[0], 45, 145, Graphics.BOTTOM | Graphics.LEFT);
                    // soundOptions entry 1 is shown while sound is enabled, and entry 2 when it is
                    // not.
                    LightningEffect.drawWhiteText(graphics, GameData.soundOptions[sound.enabled?1:2], 190, 145, Graphics.BOTTOM | Graphics.RIGHT);
                    LightningEffect.drawWhiteText(graphics, "音量", 45, 171, Graphics.BOTTOM | Graphics.LEFT);
                    LightningEffect.drawWhiteText(graphics, sound.volume + "%", 190, 171, Graphics.BOTTOM | Graphics.RIGHT);
                    // The cursor colour is fetched on every frame. Its box sits at y 123 for row 0
                    // and y 149 for row 1, the rows pointerPressed tests at y 124..144 and
                    // 150..170.
                    graphics.setColor(MathUtil.cursorColor());
                    graphics.drawRect(40, 123 + 26 * this.subSelection, 160, 22);
                    this.confirmButton.paint(graphics, 0);
                    this.cancelButton.paint(graphics, 0);
                    break;
                case 12:
                    TileBackground.fillTiled(graphics, 0, 0, 240, 320);
                    graphics.setFont(Fonts.largeFont);
                    graphics.setColor(16777215);
                    drawOutlinedText(graphics, "购买成功请注意保存", 70);
                    drawOutlinedText(graphics, "按确认键返回", 100);
                }
            }
            break;
        case 1:
        case 2:
        default:
            break;
        case 3:
            switch(this.subState) {
            case 0:
                LightningEffect.fillBlack(graphics);
                graphics.setColor(16777215);
                graphics.setFont(Fonts.smallFont);
                // Modes 3 and 4 draw their loading percentage as plain text, without the outline
                // used in mode 0.
                graphics.drawString("载入中 " + this.loadStep + "%", 120, 310, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case 1:
            case 8:
                // panels grow in one after another while hubTimer runs
                graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Each panel starts at its own offset from hubTimer: the gold box first, the menu
                // and details one tick later, the list and stats two ticks later. A panel is drawn
                // in full once its step passes 3.
                int goldStep = this.hubTimer;
                if(goldStep > 3) {
                    this.drawGold(graphics);
                } else {
                    // While growing, a panel's size scales with step / 3. At hubTimer 2 the gold
                    // box is 2 * 110 / 3 = 73 by 2 * 20 / 3 = 13 pixels.
                    TileBackground.fillTiled(graphics, 120, 30, goldStep * 110 / 3, goldStep * 20 / 3);
                    LightningEffect.clipToScreen(graphics);
                    LightningEffect.drawFramedRect(graphics, 120, 30, goldStep * 110 / 3, goldStep * 20 / 3);
                }

                // The menu and details panels are finished at hubTimer 5, and the list and stats
                // at 6. update() moves to subState 2 when hubTimer reaches 7. In subState 8,
                // hubTimer counts down from 5, so this same code shrinks the panels in reverse
                // order.
                int menuStep = this.hubTimer - 1;
                if(menuStep > 3) {
                    this.drawMenuPanel(graphics, true);
                } else {
                    TileBackground.fillTiled(graphics, 10, 40, menuStep * 100 / 3, menuStep * 44 / 3);
                    LightningEffect.clipToScreen(graphics);
                    LightningEffect.drawFramedRect(graphics, 10, 40, menuStep * 100 / 3, menuStep * 44 / 3);
                }

                int listStep = this.hubTimer - 2;
                if(listStep > 3) {
                    this.drawItemList(graphics, false);
                } else {
                    TileBackground.fillTiled(graphics, 120, 70, listStep * 110 / 3, listStep * 107 / 3);
                    LightningEffect.clipToScreen(graphics);
                    LightningEffect.drawFramedRect(graphics, 120, 70, listStep * 110 / 3, listStep * 107 / 3);
                }

                int statsStep = this.hubTimer - 2;
                if(statsStep > 3) {
                    this.drawStats(graphics);
                } else {
                    TileBackground.fillTiled(graphics, 10, 226, statsStep * 100 / 3, statsStep * 54 / 3);
                    LightningEffect.clipToScreen(graphics);
                    LightningEffect.drawFramedRect(graphics, 10, 226, statsStep * 100 / 3, statsStep * 54 / 3);
                }

                int detailsStep = this.hubTimer - 1;
                if(detailsStep > 3) {
                    this.drawDetails(graphics);
                } else {
                    TileBackground.fillTiled(graphics, 120, 215, detailsStep * 110 / 3, detailsStep * 65 / 3);
                    LightningEffect.clipToScreen(graphics);
                    LightningEffect.drawFramedRect(graphics, 120, 215, detailsStep * 110 / 3, detailsStep * 65 / 3);
                }
                break;
            // In subState 2 the pilot column has focus, so the menu panel gets the solid highlight
            // and the item list does not.
            case 2:
                graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.drawPreview(graphics);
                this.drawGold(graphics);
                this.drawMenuPanel(graphics, true);
                this.drawItemList(graphics, false);
                this.drawDetails(graphics);
                this.drawStats(graphics);
                // Passing tick lets the buttons animate, whereas mode 0 always uses frame 0.
                this.confirmButton.paint(graphics, this.tick);
                this.nextButton.paint(graphics, this.tick);
                break;
            case 3:
            default:
                break;
            // In subState 4 the focus is on the plane list, so the highlight flags are swapped
            // compared with subState 2.
            case 4:
                graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.drawPreview(graphics);
                this.drawGold(graphics);
                this.drawMenuPanel(graphics, false);
                this.drawItemList(graphics, true);
                this.drawDetails(graphics);
                this.drawStats(graphics);
                this.confirmButton.paint(graphics, this.tick);
                this.nextButton.paint(graphics, this.tick);
                break;
            // States 5 and 6 show the unlock or not-enough-money dialog over the panels, with no
            // buttons.
            case 5:
            case 6:
                graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.drawPreview(graphics);
                this.drawGold(graphics);
                this.drawMenuPanel(graphics, false);
                this.drawItemList(graphics, true);
                this.drawDetails(graphics);
                this.drawStats(graphics);
                if(this.dialog != null) {
                    this.dialog.paint(graphics);
                }
                break;
            case 7:
                graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.drawPreview(graphics);
                this.drawGold(graphics);
                this.drawMenuPanel(graphics, false);
                // After a plane is chosen or unlocked, hubTimer counts down from 8. The item
                // highlight is solid on even values (8, 6, 4, 2, 0) and tiled on odd ones, so it
                // flashes.
                this.drawItemList(graphics, this.hubTimer % 2 == 0);
                this.drawDetails(graphics);
                this.drawStats(graphics);
            }
            break;
        case 4:
            switch(this.subState) {
            case 0:
                LightningEffect.fillBlack(graphics);
                graphics.setColor(16777215);
                graphics.setFont(Fonts.smallFont);
                graphics.drawString("载入中 " + this.loadStep2 + "%", 120, 310, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case 1:
            case 7:
                graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The same grow-in scheme runs on loadTimer: gold first, then stats and the list
                // one tick later, then the empty frame and the description box two ticks later. In
                // subState 7, loadTimer counts down from 6 and shrinks them again.
                int goldStep = this.loadTimer;
                if(goldStep > 3) {
                    this.drawGoldBar(graphics);
                } else {
                    TileBackground.fillTiled(graphics, 122, 30, goldStep * 110 / 3, goldStep * 20 / 3);
                    LightningEffect.clipToScreen(graphics);
                    LightningEffect.drawFramedRect(graphics, 122, 30, goldStep * 110 / 3, goldStep * 20 / 3);
                }

                int statsStep = this.loadTimer - 1;
                if(statsStep > 3) {
                    this.drawStatsPanel(graphics);
                } else {
                    TileBackground.fillTiled(graphics, 8, 30, statsStep * 100 / 3, statsStep * 90 / 3);
                    LightningEffect.clipToScreen(graphics);
                    LightningEffect.drawFramedRect(graphics, 8, 30, statsStep * 100 / 3, statsStep * 90 / 3);
                }

                int listStep = this.loadTimer - 1;
                if(listStep > 3) {
                    this.shopList.drawList(graphics);
                } else {
                    // The list panel grows towards shopList.height rather than a fixed height, so
                    // its final size follows the list.
                    TileBackground.fillTiled(graphics, 122, 60, listStep * 110 / 3, this.shopList.height * listStep / 3);
                    LightningEffect.clipToScreen(graphics);
                    LightningEffect.drawFramedRect(graphics, 122, 60, listStep * 110 / 3, this.shopList.height * listStep / 3);
                }

                int frameStep = this.loadTimer - 2;
                if(frameStep > 3) {
                    drawFrame(graphics);
                } else {
                    TileBackground.fillTiled(graphics, 8, 130, frameStep * 100 / 3, frameStep * 80 / 3);
                    LightningEffect.clipToScreen(graphics);
                    LightningEffect.drawFramedRect(graphics, 8, 130, frameStep * 100 / 3, frameStep * 80 / 3);
                }

                int textStep = this.loadTimer - 2;
                if(textStep > 3) {
                    this.drawBottomPanel(graphics);
                } else {
                    TileBackground.fillTiled(graphics, 8, 220, textStep * 224 / 3, textStep * 80 / 3);
                    LightningEffect.clipToScreen(graphics);
                    LightningEffect.drawFramedRect(graphics, 8, 220, textStep * 224 / 3, textStep * 80 / 3);
                }
                break;
            case 2:
                graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.drawGoldBar(graphics);
                this.shopList.drawList(graphics);
                this.drawStatsPanel(graphics);
                drawFrame(graphics);
                this.drawBottomPanel(graphics);
                // prevButton and nextButton replace the confirm and cancel buttons used in mode 3
                // and carry the same key codes, -6 and -7.
                this.prevButton.paint(graphics, this.tick);
                this.nextButton.paint(graphics, this.tick);
                break;
            case 3:
            default:
                break;
            case 4:
            case 6:
                graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.drawGoldBar(graphics);
                this.shopList.drawList(graphics);
                this.drawStatsPanel(graphics);
                drawFrame(graphics);
                this.drawBottomPanel(graphics);
                // States 4 and 6 show the purchase popup, or its result message, over the shop
                // panels.
                if(this.popup != null) {
                    this.popup.paint(graphics);
                }
            }
            break;
        case 5:
            // Mode 5 only fills the screen while update() builds the BattleScreen.
            LightningEffect.fillScreen(graphics, 0);
        }
    }

    /**
     * Any exception thrown during a tick is caught and dropped. A loading step that throws before
     * reaching its counter assignment is therefore run again on the next tick.
     */
    public final void update() {
        try {
            // tick is only counted here. paint() uses it as the animation frame for the mode 3 and
            // 4 buttons.
            this.tick++;
            switch(this.screenId) {
            case 0:
                System.out.println("stat =" + this.subState);
                switch(this.subState) {
                case 0:
                    // loadProgress is both the step key and the percentage paint shows. Each tick
                    // runs one case and returns, spreading loading over several frames: 0, 20, 30,
                    // 50, 70, 90, 100, then sub-state 1.
                    switch(this.loadProgress) {
                    case 0:
                        // The previous battle instance is dropped, and sound is reloaded and
                        // closed before this screen's tune starts.
                        BattleScreen.instance = null;
                        SoundManager.getInstance().reloadCurrent();
                        SoundManager.getInstance().closeAll();
                        SoundManager.getInstance().play("/data/s1.mid");
                        // A ChildGroup holding this screen becomes the input listener for mode 0.
                        this.loadScene = new ChildGroup();
                        this.loadScene.addChild(this);
                        this.listener = this.loadScene;
                        this.loadProgress = 20;
                        break;
                    case 20:
                        this.overlay = new TileBackground(-1157627904);
                        // The buttons sit at (40, 213) and (173, 213), inside the confirm and
                        // cancel touch areas that pointerPressed tests at (35, 206) and (169,
                        // 206).
                        this.confirmButton = new TouchButton(new FrameImages("/img/670.png", 1), 40, 213, -6);
                        this.cancelButton = new TouchButton(new FrameImages("/img/671.png", 1), 173, 213, -7);
                        this.background = ImageCache.loadImage("/img/back.png");
                        this.barImage = ImageCache.loadImage("/img/new1.png");
                        this.coinIcon = ImageCache.loadImage("/img/new7.png");
                        this.iconSlot1 = ImageCache.loadImage("/img/400.png");
                        this.iconSlot2 = ImageCache.loadImage("/img/401.png");
                        this.iconSlot3 = ImageCache.loadImage("/img/402.png");
                        this.iconSlot4 = ImageCache.loadImage("/img/403.png");
                        this.iconSlot5 = ImageCache.loadImage("/img/404.png");
                        this.iconSlot6 = ImageCache.loadImage("/img/new10.png");
                        this.iconSlot7 = ImageCache.loadImage("/img/new11.png");
                        this.iconSlot8 = ImageCache.loadImage("/img/new12.png");
                        this.headWoman = ImageCache.loadImage("/img/headWoman.png");
                        this.headMan = ImageCache.loadImage("/img/headMan.png");
                        this.coinIcon = ImageCache.loadImage("/img/new8.png");
                        this.wordTitle = ImageCache.loadImage("/img/word.png");
                        this.word1 = ImageCache.loadImage("/img/word1.png");
                        this.word2 = ImageCache.loadImage("/img/word2.png");
                        this.word3 = ImageCache.loadImage("/img/word3.png");
                        this.menuSelect = ImageCache.loadImage("/img/menuSelect.png");
                        // Each cursor animation is loaded through this screen's loadFrames, set to
                        // frame 0 and given a loopLimit of 0.
                        this.selectAnim = new Vector2(TouchButton.loadLevel("/img/select.anu", this), 0, 0);
                        this.selectAnim.init();
                        this.selectAnim.setFrame(0);
                        this.selectAnim.loopLimit = 0;
                        this.selectAnim2 = new Vector2(TouchButton.loadLevel("/img/select2.anu", this), 0, 0);
                        this.selectAnim2.init();
                        this.selectAnim2.setFrame(0);
                        this.selectAnim2.loopLimit = 0;
                        this.selectAnim3 = new Vector2(TouchButton.loadLevel("/img/select3.anu", this), 0, 0);
                        this.selectAnim3.init();
                        this.selectAnim3.setFrame(0);
                        this.selectAnim3.loopLimit = 0;
                        new ImageCache();
                        // This builds the preview world. The unit has a BossController attached,
                        // with manualControl off and firing on, so the controller drives it rather
                        // than player input.
                        this.world = new StatTables();
                        this.shotDriver = new ProjectileBehavior();
                        this.unit = new PlayerUnit();
                        this.unitAI = new BossController((byte)0, (byte)4, (byte)0, (byte)1, new ImageCache());
                        this.unit.attach(this.unitAI);
                        // onKey and pointerPressed use this same start position whenever they
                        // rebuild the preview unit.
                        this.unit.posX = 35840;
                        this.unit.posY = 73728;
                        this.unit.manualControl = false;
                        this.unit.fireOn = true;
                        this.world.heroes.addUnit(this.unit);
                        // The bars start at 0 and their targets at plane 0's ratings, so they grow
                        // in once sub-state 1 begins.
                        this.targetBars[0] = UnitTypeRegistry.attackRatings[0];
                        this.targetBars[1] = UnitTypeRegistry.defenseRatings[0];
                        this.targetBars[2] = UnitTypeRegistry.speedRatings[0];
                        this.loadProgress = 30;
                        break;
                    case 30:
                        // Steps 30 to 70 do no work. They only raise the counter, so the
                        // percentage visibly climbs.
                        this.loadProgress = 50;
                        break;
                    case 50:
                        this.loadProgress = 70;
                        break;
                    case 70:
                        this.loadProgress = 90;
                        break;
                    case 90:
                        // The profile is saved once before the menu appears.
                        Difficulty.save();
                        this.loadProgress = 100;
                        break;
                    case 100:
                        this.subState = 1;
                    }
                    break;
                case 1:
                    // The cursor animations and the preview world advance here, not in paint, so
                    // they move one step per tick.
                    this.selectAnim.step();
                    this.selectAnim2.step();
                    this.selectAnim3.step();
                    this.world.updateAll();

                    // bars move one step per tick towards the selected plane's values
                    for(int i = 0; i < 3; ++i) {
                        // Each bar moves by one per tick until it equals its target. A bar at 3
                        // with a target of 7 arrives after four ticks.
                        if(this.barLengths[i] != this.targetBars[i]) {
                            if(this.barLengths[i] < this.targetBars[i]) {
                                ++this.barLengths[i];
                            } else {
                                --this.barLengths[i];
                            }
                        }
                    }

                    // States 6, 9 and 10 are waiting on a payment, so the payment status is polled
                    // on every tick.
                    switch(this.menuState) {
                    case 6:
                        GameMIDlet.commonPay.checkStatus();
                        // A state of 1 counts as success and 0 as failure. Any other value leaves
                        // menuState unchanged, so polling goes on next tick.
                        if(GameMIDlet.commonPay.getState() == 1) {
                            // A successful payment during an upgrade adds coins rather than the
                            // upgrade itself. returnFromPay makes the success screen return to the
                            // upgrade row.
                            Difficulty.getInstance().coins += 200000;
                            Difficulty.save();
                            this.returnFromPay = true;
                            this.menuState = 12;
                        } else if(GameMIDlet.commonPay.getState() == 0) {
                            // A failed payment goes back to the upgrade row.
                            this.menuState = 1;
                        }
                        break;
                    case 9:
                        GameMIDlet.commonPay.checkStatus();
                        if(GameMIDlet.commonPay.getState() == 1) {
                            Difficulty.getInstance().coins += 200000;
                            Difficulty.save();
                            // Without returnFromPay, confirming the success screen goes back to
                            // the base menu (8).
                            this.menuState = 12;
                        } else if(GameMIDlet.commonPay.getState() == 0) {
                            this.menuState = 1;
                        }
                        break;
                    case 10:
                        // Once the pass is owned, nothing is polled and state 10 just waits for a
                        // key.
                        if(!Difficulty.getInstance().purchasedPass) {
                            GameMIDlet.commonPay.checkStatus();
                            if(GameMIDlet.commonPay.getState() == 1) {
                                Difficulty.getInstance().purchasedPass = true;
                                Difficulty.save();
                                this.menuState = 12;
                            } else if(GameMIDlet.commonPay.getState() == 0) {
                                this.menuState = 8;
                            }
                        }
                    }
                }
                break;
            case 1:
            case 2:
            default:
                break;
            case 3:
                this.updateLoading();
                break;
            case 4:
                this.updateShop();
                break;
            case 5:
                // Mode 5 drops the old battle instance and asks for garbage collection before
                // building BattleScreen(0). This repeats on every tick until the canvas has
                // switched screens.
                BattleScreen.instance = null;
                System.gc();
                GameMIDlet.canvas.setScreen(new BattleScreen((byte)0));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each direction is handled as a negative key code together with a numeric keypad key: -1 or 2
     * is up, -2 or 8 is down, -3 or 4 is left, -4 or 6 is right. Mode 3 is handed to
     * handleShopInput.
     */
    public final void onKey(int keyCode) {
        switch(this.screenId) {
        case 0:
            switch(this.subState) {
            case 1:
                switch(this.menuState) {
                case 0:
                    switch(keyCode) {
                    // -7 opens the base menu (state 8) from any of the three focusable rows.
                    case -7:
                        this.menuState = 8;
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // heroIndex wraps through 0..4, so moving right from 4 goes to 0.
                        ++this.heroIndex;
                        if(this.heroIndex > 4) {
                            this.heroIndex = 0;
                        }

                        // Changing plane moves the bar targets and rebuilds the preview unit with
                        // a controller for the new index. The heroes group is cleared first so
                        // only one plane is shown.
                        this.targetBars[0] = UnitTypeRegistry.attackRatings[this.heroIndex];
                        this.targetBars[1] = UnitTypeRegistry.defenseRatings[this.heroIndex];
                        this.targetBars[2] = UnitTypeRegistry.speedRatings[this.heroIndex];
                        this.unit = new PlayerUnit();
                        this.unitAI = new BossController((byte)this.heroIndex, (byte)4, (byte)0, (byte)1, new ImageCache());
                        this.unit.attach(this.unitAI);
                        this.unit.posX = 35840;
                        this.unit.posY = 73728;
                        this.unit.manualControl = false;
                        this.unit.fireOn = true;
                        this.world.heroes.clear();
                        this.world.heroes.addUnit(this.unit);
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        --this.heroIndex;
                        if(this.heroIndex < 0) {
                            this.heroIndex = 4;
                        }

                        this.targetBars[0] = UnitTypeRegistry.attackRatings[this.heroIndex];
                        this.targetBars[1] = UnitTypeRegistry.defenseRatings[this.heroIndex];
                        this.targetBars[2] = UnitTypeRegistry.speedRatings[this.heroIndex];
                        this.unit = new PlayerUnit();
                        this.unitAI = new BossController((byte)this.heroIndex, (byte)4, (byte)0, (byte)1, new ImageCache());
                        this.unit.attach(this.unitAI);
                        this.unit.posX = 35840;
                        this.unit.posY = 73728;
                        this.unit.manualControl = false;
                        this.unit.fireOn = true;
                        this.world.heroes.clear();
                        this.world.heroes.addUnit(this.unit);
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // Up and down cycle the focus through rows 0, 1 and 2 in both directions.
                        ++this.menuState;
                        if(this.menuState > 2) {
                            this.menuState = 0;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        --this.menuState;
                        if(this.menuState < 0) {
                            this.menuState = 2;
                        }
                    }
                    break;
                case 1:
                    switch(keyCode) {
                    case -7:
                        this.menuState = 8;
                        break;
                    case -5:
                    case 8:
                    case Canvas.KEY_NUM5:
                        // Levels 0 and 1 open the upgrade prompt (4). Level 2 shows the
                        // already-at-top message (7).
                        if(Difficulty.getInstance().level == 0) {
                            this.menuState = 4;
                        } else if(Difficulty.getInstance().level == 1) {
                            this.menuState = 4;
                        } else if(Difficulty.getInstance().level == 2) {
                            this.menuState = 7;
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        ++this.menuState;
                        if(this.menuState > 2) {
                            this.menuState = 0;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        --this.menuState;
                        if(this.menuState < 0) {
                            this.menuState = 2;
                        }
                    }
                    break;
                case 2:
                    switch(keyCode) {
                    case -7:
                        this.menuState = 8;
                        break;
                    case -6:
                    case -5:
                    case 8:
                    case Canvas.KEY_NUM5:
                        // Starting the battle stores the chosen plane and sets partnerPlane to 5 +
                        // level (level 2 gives 7). BattleScreen then opens at the saved stage.
                        Difficulty profile = Difficulty.getInstance();
                        profile.selectedIndex = (byte)this.heroIndex;
                        profile.partnerPlane = (byte)(5 + Difficulty.getInstance().level);
                        GameMIDlet.canvas.setScreen(new BattleScreen(profile.stage));
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        ++this.menuState;
                        if(this.menuState > 2) {
                            this.menuState = 0;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        --this.menuState;
                        if(this.menuState < 0) {
                            this.menuState = 2;
                        }
                    }
                    break;
                case 4:
                    switch(keyCode) {
                    case -7:
                        this.menuState = 1;
                        break;
                    case -6:
                        // Coins must be strictly greater than the cost, so equal coins take the
                        // payment path. With a cost of 100000 and 150000 coins, 50000 remain and
                        // the level goes up by one. Otherwise a payment request is sent and state
                        // 6 waits on it.
                        if(Difficulty.getInstance().coins > this.upgradeCosts[Difficulty.getInstance().level]) {
                            Difficulty.getInstance().coins -= this.upgradeCosts[Difficulty.getInstance().level];
                            Difficulty.getInstance().level++;
                            Difficulty.save();
                            this.menuState = 5;
                        } else {
                            GameMIDlet.commonPay.sendSms(SmsBilling.billingCodes[1]);
                            this.menuState = 6;
                        }
                    }
                    break;
                case 5:
                    switch(keyCode) {
                    case 8:
                    case Canvas.KEY_NUM5:
                    case -6:
                    case -5:
                        this.menuState = 1;
                    }
                    break;
                // Keys are ignored while the payment is pending, and update() resolves the state.
                case 6:
                    break;
                case 7:
                    switch(keyCode) {
                    case 8:
                    case Canvas.KEY_NUM5:
                    case -6:
                    case -5:
                        this.menuState = 1;
                    }
                    break;
                case 8:
                    switch(keyCode) {
                    case -7:
                        this.menuState = 0;
                        break;
                    case -6:
                    case -5:
                    case 8:
                    case Canvas.KEY_NUM5:
                        // The four base menu entries are: buy coins, buy the pass, sound settings,
                        // and leave for the main menu.
                        switch(this.shopIndex) {
                        case 0:
                            GameMIDlet.commonPay.sendSms(SmsBilling.billingCodes[1]);
                            this.menuState = 9;
                            return;
                        case 1:
                            if(!Difficulty.getInstance().purchasedPass) {
                                // The pass request is sent only when the pass is not yet owned,
                                // but state 10 is entered either way.
                                GameMIDlet.commonPay.sendSms(SmsBilling.billingCodes[4]);
                            }
                            this.menuState = 10;
                            return;
                        case 2:
                            this.menuState = 11;
                            return;
                        case 3:
                            this.menuState = 0;
                            GameMIDlet.canvas.setScreen(new MainMenuScreen());
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // shopIndex wraps through 0..3.
                        ++this.shopIndex;
                        if(this.shopIndex > 3) {
                            this.shopIndex = 0;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        --this.shopIndex;
                        if(this.shopIndex < 0) {
                            this.shopIndex = 3;
                        }
                    }
                    break;
                case 9:
                    System.out.println("237482734098750927509");
                    break;
                case 10:
                    if(Difficulty.getInstance().purchasedPass) {
                        switch(keyCode) {
                        case -6:
                        case -5:
                        case 8:
                        case Canvas.KEY_NUM5:
                            this.menuState = 8;
                        }
                    } else {
                        // While the pass is not owned, any key in state 10 polls the payment once.
                        // Success sets the pass and saves, and failure returns to the menu.
                        GameMIDlet.commonPay.checkStatus();
                        if(GameMIDlet.commonPay.getState() == 1) {
                            Difficulty.getInstance().purchasedPass = true;
                            Difficulty.save();
                            this.menuState = 12;
                        } else if(GameMIDlet.commonPay.getState() == 0) {
                            this.menuState = 8;
                        }
                    }
                    break;
                case 11:
                    SoundManager sound = SoundManager.getInstance();
                    switch(keyCode) {
                    case -7:
                        this.menuState = 8;
                        break;
                    case -6:
                    case -5:
                    case 8:
                    case Canvas.KEY_NUM5:
                        this.menuState = 8;
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // On row 0, left and right both toggle sound. On row 1, right raises the
                        // volume by 10 and left lowers it by 10.
                        switch(this.subSelection) {
                        case 0:
                            sound.setEnabled(!sound.enabled);
                            break;
                        case 1:
                            sound.setVolume(sound.volume + 10);
                        }
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        switch(this.subSelection) {
                        case 0:
                            sound.setEnabled(!sound.enabled);
                            break;
                        case 1:
                            sound.setVolume(sound.volume - 10);
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // subSelection is clamped to 0..1 rather than wrapped.
                        ++this.subSelection;
                        if(this.subSelection > 1) {
                            this.subSelection = 1;
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        --this.subSelection;
                        if(this.subSelection < 0) {
                            this.subSelection = 0;
                        }
                    }

                    // The tune restarts after every key in this menu while sound is enabled.
                    if(sound.enabled) {
                        sound.play("/data/s1.mid");
                    }
                    break;
                case 12:
                    switch(keyCode) {
                    case -6:
                    case -5:
                    case 8:
                    case Canvas.KEY_NUM5:
                        // returnFromPay decides where the success screen leads: the upgrade row
                        // after an upgrade payment, otherwise the base menu. It is cleared once
                        // used.
                        if(this.returnFromPay) {
                            this.returnFromPay = false;
                            this.menuState = 1;
                        } else {
                            this.menuState = 8;
                        }
                    }
                }
            }
            break;
        case 1:
        case 2:
        default:
            break;
        case 3:
            this.handleShopInput(keyCode);
            break;
        case 4:
            switch(this.subState) {
            case 2:
                // -7 starts the exit: loadTimer is set to 6 and subState 7, so the panels shrink
                // before mode 0 is rebuilt.
                if(keyCode == -7) {
                    this.loadTimer = 6;
                    this.subState = 7;
                } else if(keyCode != Canvas.KEY_POUND) {
                    ScrollableList list = this.shopList;
                    switch(keyCode) {
                    case -4:
                    case Canvas.KEY_NUM6:
                        list.pageDown();
                        return;
                    case -3:
                    case Canvas.KEY_NUM4:
                        list.pageUp();
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // A press moves the list once straight away. Resetting pressMode restarts
                        // the repeat delay, and downPressed lets updateShop repeat the move while
                        // the key is held.
                        list.moveDown();
                        list.pressMode = 0;
                        list.downPressed = true;
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        list.moveUp();
                        list.pressMode = 0;
                        list.upPressed = true;
                        return;
                    case Canvas.KEY_NUM5:
                    case -6:
                    case -5:
                        // Confirm hands over to the list's showSelected.
                        list.showSelected();
                    }
                }
                break;
            case 4:
            case 6:
                if(this.popup != null) {
                    // While a popup is open, every key goes to it.
                    this.popup.onKeyEvent(keyCode);
                }
            }
        }
    }

    /**
     * Releasing up or down in the shop list clears the flag that updateShop uses for key repeat.
     * Releases are ignored everywhere else.
     */
    public final void onRelease(int keyCode) {
        switch(this.screenId) {
        case 4:
            switch(this.subState) {
            case 2:
                if(this.shopList != null) {
                    ScrollableList list = this.shopList;
                    switch(keyCode) {
                    case -2:
                    case Canvas.KEY_NUM8:
                        list.downPressed = false;
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        list.upPressed = false;
                    }
                }
            }
        }
    }

    /**
     * Places the four buttons in the bottom corners, sized from the first button's frame. With a
     * 40x30 frame, buttonY is 290 and rightX is 200. Confirm and prev send -6 from the left, and
     * cancel and next send -7 from the right.
     */
    private void initButtons() {
        FrameImages frames;
        int buttonY = 320 - (frames = new FrameImages("/img/670.png", 1)).getFrameHeight();
        int rightX = 240 - frames.getFrameWidth();
        this.confirmButton = new TouchButton(frames, 0, buttonY, -6);
        this.cancelButton = new TouchButton(new FrameImages("/img/671.png", 1), rightX, buttonY, -7);
        this.prevButton = new TouchButton(new FrameImages("/img/672.png", 1), 0, buttonY, -6);
        this.nextButton = new TouchButton(new FrameImages("/img/673.png", 1), rightX, buttonY, -7);
    }

    /**
     * Draws text horizontally centred at x 120 with its bottom at y. Eight black copies are drawn
     * one pixel off in every direction, then a yellow copy in the middle, so the caller's colour
     * is always replaced.
     */
    private static void drawOutlinedText(Graphics graphics, String text, int y) {
        graphics.setColor(0, 0, 0);
        graphics.drawString(text, 121, y, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(text, 120, y + 1, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(text, 119, y, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(text, 120, y - 1, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(text, 121, y + 1, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(text, 119, y - 1, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(text, 121, y - 1, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString(text, 119, y + 1, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setColor(255, 255, 0);
        graphics.drawString(text, 120, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Runs mode 3: step-by-step loading, panel grow-in, choosing a pilot and a plane, the unlock
     * dialogs, the blink after a choice, and the shrink before mode 0 is rebuilt.
     */
    private void updateLoading() {
        switch(this.subState) {
        case 0:
            // With no listener during loading, input is ignored until subState 2 installs
            // shopScene.
            this.listener = null;
            switch(this.loadStep) {
            case 0:
                SoundManager.getInstance().reloadCurrent();
                SoundManager.getInstance().closeAll();
                this.loadStep = 20;
                return;
            case 20:
                this.background = ImageCache.loadImage("/img/003.png");
                this.initButtons();
                this.loadStep = 25;
                return;
            case 25:
                // statValues starts at zero, so the stat bars in drawStats grow from empty the
                // first time.
                this.statValues = new int[3];
                // A three-frame sheet. drawDetails only ever draws frame 0 of it.
                this.levelIcon = new FrameImages(ImageCache.loadImage("/img/381.png"), 3, 1);
                this.loadStep = 30;
                return;
            case 30:
                // Each label is turned into a glyph index array once, and drawGlyphs draws it on
                // every frame.
                this.levelLabels = FrameImages.toGlyphIndices("等级：");
                this.bombLabels = FrameImages.toGlyphIndices("导弹：");
                this.supportLabels = FrameImages.toGlyphIndices("支援：");
                this.noneText = FrameImages.toGlyphIndices("无");
                this.notOpenText = FrameImages.toGlyphIndices("未开启");
                this.goldLabel = FrameImages.toGlyphIndices("持有金");
                this.attackLabel = FrameImages.toGlyphIndices("攻击");
                this.defenseLabel = FrameImages.toGlyphIndices("防御");
                this.speedLabel = FrameImages.toGlyphIndices("速度");
                this.loadStep = 40;
                return;
            case 40:
                this.overlay = new TileBackground(-1157627904);
                new TileBackground(-1152421618);
                this.loadStep = 50;
                return;
            case 50:
                this.previewImages = new Image[5];

                // The preview paths are built by concatenation, so i = 3 loads /img/603.png.
                for(int i = 0; i < this.previewImages.length; ++i) {
                    this.previewImages[i] = ImageCache.loadImage("/img/60" + i + ".png");
                }

                this.loadStep = 60;
                return;
            case 60:
                // Entry 0 is always the current profile's name. A second entry, for the hero
                // profile, is added only when that name is non-empty. pilotNames.length then
                // decides whether row 1 can be selected and whether it shows noneText.
                if(Difficulty.getHero().name.length() > 0) {
                    this.pilotNames = new int[][]{FrameImages.toGlyphIndices(Difficulty.getInstance().name), FrameImages.toGlyphIndices(Difficulty.getHero().name)};
                } else {
                    this.pilotNames = new int[][]{FrameImages.toGlyphIndices(Difficulty.getInstance().name)};
                }

                this.loadStep = 70;
                return;
            case 70:
                // The mode 3 listener group holds the two buttons and a TouchHandler for this
                // screen.
                this.shopScene = new ChildGroup();
                this.shopScene.addChild(this.confirmButton);
                this.shopScene.addChild(this.nextButton);
                this.shopScene.addChild(new TouchHandler(this));
                this.loadStep = 80;
                return;
            case 80:
                // sideIndex is still 0 here, so the current profile and its selected plane are
                // loaded first.
                this.refreshSelection();
                this.loadStep = 100;
                return;
            case 100:
                this.subState = 1;
            default:
                return;
            }
        case 1:
            // hubTimer counts up from its starting 0. The panels finish growing, and input starts
            // once it reaches 7.
            if(++this.hubTimer > 6) {
                this.subState = 2;
            }
            break;
        case 2:
            // The listener is set again on every tick in states 2 and 4, so input returns to
            // shopScene after a dialog closes.
            this.listener = this.shopScene;
            break;
        case 3:
        default:
            break;
        case 4:
            this.listener = this.shopScene;
            break;
        case 5:
            this.listener = this.dialog;
            if(this.dialog != null) {
                // A result of 1 means confirm and 2 means cancel. Any other value means the dialog
                // is still open and keeps ticking.
                switch(this.dialog.result) {
                case 1:
                    // Here equal coins are enough: a price of 5000 with 5000 coins leaves 0. The
                    // unlocked plane becomes level 1 and the selected one, the profile is saved,
                    // and the blink state starts.
                    if(UnitTypeRegistry.prices[this.itemIndex] <= Difficulty.getInstance().coins) {
                        Difficulty.getInstance().coins -= UnitTypeRegistry.prices[this.itemIndex];
                        this.activeProfile.selectedIndex = (byte)this.itemIndex;
                        this.activeProfile.weaponLevels[this.itemIndex] = 1;
                        Difficulty.save();
                        this.dialog = null;
                        this.hubTimer = 8;
                        this.subState = 7;
                        return;
                    }

                    // If coins fall short, an OK-only message replaces the prompt, and state 6
                    // waits for it to be confirmed.
                    this.dialog = new Dialog(120, 80, Dialog.OK_ONLY, new String[]{"没有足够的金钱"});
                    this.subState = 6;
                    return;
                case 2:
                    this.subState = 4;
                    this.dialog = null;
                    return;
                default:
                    this.dialog.tick();
                }
            }
            break;
        case 6:
            this.listener = this.dialog;
            if(this.dialog != null) {
                // Only a result of 1 closes this dialog and returns focus to the plane list.
                if(this.dialog.result == 1) {
                    this.dialog = null;
                    this.subState = 4;
                } else {
                    this.dialog.tick();
                }
            }
            break;
        case 7:
            this.listener = null;
            // The blink takes nine ticks, from 8 down to -1, before control returns to the pilot
            // column.
            if(--this.hubTimer < 0) {
                this.subState = 2;
                return;
            }
            break;
        case 8:
            this.listener = null;
            // The exit shrink runs from 5 down to -1, then a new mode 0 screen replaces this one.
            if(--this.hubTimer < 0) {
                GameMIDlet.canvas.setScreen(new GameScreen((byte)0));
                return;
            }
        }
    }

    private void drawPreview(Graphics graphics) {
        // itemIndex comes from a profile's selectedIndex and can be negative, so the preview is
        // drawn only for indices 0..4 whose image was loaded.
        if(this.itemIndex >= 0 && this.itemIndex < 5 && this.previewImages[this.itemIndex] != null) {
            graphics.drawImage(this.previewImages[this.itemIndex], this.previewX[this.itemIndex], this.previewY[this.itemIndex], Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the two pilot rows 21 pixels apart. Row 1 is filled at y 63, has its separator at y
     * 83, and its text is centred at y 73. highlighted chooses a solid fill for the focused
     * column, or a tiled one otherwise.
     */
    private void drawMenuPanel(Graphics graphics, boolean highlighted) {
        TileBackground.fillTiled(graphics, 10, 40, 100, 44);

        for(int i = 0; i < 2; ++i) {
            if(this.sideIndex == i) {
                if(highlighted) {
                    graphics.setColor(3368235);
                    graphics.fillRect(12, 42 + i * 21, 97, 20);
                } else {
                    TileBackground.fillTiled(graphics, 12, 42 + i * 21, 97, 20);
                }

                // The outline is one pixel smaller than the 97x20 fill, so it lies inside it.
                graphics.setColor(5424708);
                graphics.drawRect(12, 42 + i * 21, 96, 19);
            }

            LightningEffect.clipToScreen(graphics);
            graphics.setColor(0);
            graphics.drawLine(10, 62 + i * 21, 110, 62 + i * 21);
            graphics.setColor(16777215);
            // When only one pilot name was loaded, row 1 shows the "none" glyphs instead of
            // indexing past the array.
            if(i == 1 && this.pilotNames.length <= 1) {
                FrameImages.drawGlyphs(graphics, this.noneText, 9, 17, 52 + i * 21, Graphics.VCENTER | Graphics.LEFT);
            } else {
                FrameImages.drawGlyphs(graphics, this.pilotNames[i], 9, 17, 52 + i * 21, Graphics.VCENTER | Graphics.LEFT);
            }
        }

        LightningEffect.drawFramedRect(graphics, 10, 40, 100, 44);
    }

    /**
     * Draws one 21-pixel row per registry name, with the selected plane highlighted and locked
     * planes marked.
     */
    private void drawItemList(Graphics graphics, boolean highlighted) {
        TileBackground.fillTiled(graphics, 120, 70, 110, 107);

        for(int i = 0; i < UnitTypeRegistry.names.length; ++i) {
            if(this.itemIndex == i) {
                if(highlighted) {
                    graphics.setColor(3368235);
                    graphics.fillRect(122, 72 + i * 21, 107, 20);
                } else {
                    TileBackground.fillTiled(graphics, 122, 72 + i * 21, 107, 20);
                }

                graphics.setColor(5424708);
                graphics.drawRect(122, 72 + i * 21, 106, 19);
            }

            LightningEffect.clipToScreen(graphics);
            graphics.setColor(0);
            graphics.drawLine(120, 92 + i * 21, 230, 92 + i * 21);
            FrameImages.drawText(graphics, UnitTypeRegistry.names[i], 125, 82 + i * 21, Graphics.VCENTER | Graphics.LEFT);
            // A weapon level of 0 means the plane is still locked, and the "not open" label is
            // right-aligned in its row.
            if(this.activeProfile.weaponLevels[i] == 0) {
                FrameImages.drawGlyphs(graphics, this.notOpenText, 5, 227, 82 + i * 21, Graphics.VCENTER | Graphics.RIGHT);
            }
        }

        LightningEffect.drawFramedRect(graphics, 120, 70, 110, 107);
    }

    /**
     * Shows the selected plane's level, bomb and support slots for the active profile. A negative
     * itemIndex leaves only the empty framed panel.
     */
    private void drawDetails(Graphics graphics) {
        TileBackground.fillTiled(graphics, 120, 215, 110, 65);
        LightningEffect.clipToScreen(graphics);
        if(this.itemIndex >= 0) {
            FrameImages.drawGlyphs(graphics, this.levelLabels, 3, 123, 227, Graphics.VCENTER | Graphics.LEFT);
            byte level = this.activeProfile.weaponLevels[this.itemIndex];
            if(level > 0) {
                // Level icons are drawn right to left 12 pixels apart, so level 3 puts them at x
                // 224, 212 and 200.
                for(int i = 0; i < level; ++i) {
                    this.levelIcon.drawFrameAt(graphics, 0, 224 - i * 12, 227, Graphics.VCENTER | Graphics.RIGHT);
                }
            } else {
                FrameImages.drawGlyphs(graphics, this.notOpenText, 3, 224, 227, Graphics.VCENTER | Graphics.RIGHT);
            }

            FrameImages.drawGlyphs(graphics, this.bombLabels, 3, 123, 247, Graphics.VCENTER | Graphics.LEFT);
            byte weaponId = this.activeProfile.weaponIds[this.itemIndex];
            // The bomb slot shows a name only when its type's category is 2, and the support slot
            // only for category 3. Any other type shows the "none" glyphs.
            if(UnitTypeRegistry.unitTypes[weaponId].category == 2) {
                graphics.setColor(16777215);
                // Plain strings are top-anchored 10 pixels above the glyph rows' vertical centre,
                // at 237 against 247, so both sit on the same line.
                graphics.drawString(UnitTypeRegistry.unitTypes[weaponId].name, 224, 237, Graphics.TOP | Graphics.RIGHT);
            } else {
                FrameImages.drawGlyphs(graphics, this.noneText, 3, 224, 247, Graphics.VCENTER | Graphics.RIGHT);
            }

            FrameImages.drawGlyphs(graphics, this.supportLabels, 3, 123, 267, Graphics.VCENTER | Graphics.LEFT);
            byte supportId = this.activeProfile.supportIds[this.itemIndex];
            if(UnitTypeRegistry.unitTypes[supportId].category == 3) {
                graphics.setColor(16777215);
                graphics.drawString(UnitTypeRegistry.unitTypes[supportId].name, 224, 257, Graphics.TOP | Graphics.RIGHT);
            } else {
                FrameImages.drawGlyphs(graphics, this.noneText, 3, 224, 267, Graphics.VCENTER | Graphics.RIGHT);
            }
        }

        LightningEffect.drawFramedRect(graphics, 120, 215, 110, 65);
    }

    /**
     * Each call moves every stat value one step towards the selected plane's rating, so the bars
     * animate at the paint rate. Bar width is 60 * value / 10, so a rating of 7 gives 42 pixels
     * and a rating of 10 gives the full 60.
     */
    private void drawStats(Graphics graphics) {
        TileBackground.fillTiled(graphics, 10, 226, 100, 54);
        LightningEffect.clipToScreen(graphics);
        if(this.itemIndex >= 0) {
            FrameImages.drawGlyphs(graphics, this.attackLabel, 3, 13, 243, Graphics.BOTTOM | Graphics.LEFT);
            if(this.statValues[0] > UnitTypeRegistry.attackRatings[this.itemIndex]) {
                this.statValues[0]--;
            } else if(this.statValues[0] < UnitTypeRegistry.attackRatings[this.itemIndex]) {
                ++this.statValues[0];
            }

            int width = 60 * this.statValues[0] / 10;
            // The three bars are red for attack, green for defence and blue for speed.
            graphics.setColor(16711680);
            graphics.fillRect(43, 234, width, 6);
            FrameImages.drawGlyphs(graphics, this.defenseLabel, 3, 13, 259, Graphics.BOTTOM | Graphics.LEFT);
            if(this.statValues[1] > UnitTypeRegistry.defenseRatings[this.itemIndex]) {
                this.statValues[1]--;
            } else if(this.statValues[1] < UnitTypeRegistry.defenseRatings[this.itemIndex]) {
                ++this.statValues[1];
            }

            width = 60 * this.statValues[1] / 10;
            graphics.setColor(65280);
            graphics.fillRect(43, 250, width, 6);
            FrameImages.drawGlyphs(graphics, this.speedLabel, 3, 13, 275, Graphics.BOTTOM | Graphics.LEFT);
            if(this.statValues[2] > UnitTypeRegistry.speedRatings[this.itemIndex]) {
                this.statValues[2]--;
            } else if(this.statValues[2] < UnitTypeRegistry.speedRatings[this.itemIndex]) {
                ++this.statValues[2];
            }

            width = 60 * this.statValues[2] / 10;
            graphics.setColor(255);
            graphics.fillRect(43, 266, width, 6);
        }

        LightningEffect.drawFramedRect(graphics, 10, 226, 100, 54);
    }

    /**
     * Draws the gold box for mode 3: a solid background, the label on the left, and the coin count
     * right-aligned at x 225.
     */
    private void drawGold(Graphics graphics) {
        graphics.setColor(3368235);
        graphics.fillRect(120, 30, 110, 20);
        graphics.setColor(16777215);
        FrameImages.drawGlyphs(graphics, this.goldLabel, 3, 125, 40, Graphics.VCENTER | Graphics.LEFT);
        FrameImages.drawNumber(graphics, Difficulty.getInstance().coins, 225, 40);
        LightningEffect.drawFramedRect(graphics, 120, 30, 110, 20);
    }

    /**
     * Switches activeProfile to the player's profile for side 0 or the hero profile for side 1,
     * and moves itemIndex to that profile's selected plane.
     */
    void refreshSelection() {
        this.activeProfile = this.sideIndex == 0?Difficulty.getInstance():Difficulty.getHero();
        this.itemIndex = this.activeProfile.selectedIndex;
    }

    /**
     * Handles keys for mode 3. subState 2 moves between pilots, subState 4 moves through planes,
     * and subStates 5 and 6 pass keys to the open dialog.
     */
    void handleShopInput(int keyCode) {
        switch(this.subState) {
        case 2:
            // -7 starts the exit shrink from hubTimer 5 (subState 8).
            if(keyCode == -7) {
                this.hubTimer = 5;
                this.subState = 8;
            } else {
                switch(keyCode) {
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    // A negative selection is raised to 0 so the plane list has a valid row when
                    // it gains focus.
                    if(this.itemIndex < 0) {
                        this.itemIndex = 0;
                    }

                    this.subState = 4;
                    return;
                case -2:
                case Canvas.KEY_NUM8:
                    // Down reaches the hero profile only when two pilot names exist. Otherwise it
                    // falls through to the default case and does nothing.
                    if(this.pilotNames.length > 1) {
                        this.sideIndex = 1;
                        this.refreshSelection();
                        return;
                    }
                default:
                    return;
                case -1:
                case Canvas.KEY_NUM2:
                    this.sideIndex = 0;
                    this.refreshSelection();
                    return;
                }
            }
            break;
        case 4:
            if(keyCode == -7) {
                // If the key with mask 262144 is held, -7 returns to the pilot column and reloads
                // the profile's selection. Otherwise it starts the exit.
                if(GameMIDlet.canvas.isHeld(262144)) {
                    this.subState = 2;
                    this.refreshSelection();
                    return;
                }

                this.hubTimer = 5;
                this.subState = 8;
            } else {
                switch(keyCode) {
                case -2:
                case Canvas.KEY_NUM8:
                    // Movement is bounded by the length of the profile's weaponLevels, with no
                    // wrap at either end.
                    if(this.itemIndex < this.activeProfile.weaponLevels.length - 1) {
                        ++this.itemIndex;
                        return;
                    }
                    break;
                case -1:
                case Canvas.KEY_NUM2:
                    if(this.itemIndex > 0) {
                        --this.itemIndex;
                        return;
                    }
                    break;
                case Canvas.KEY_NUM5:
                case -6:
                case -5:
                    // An unlocked plane is selected at once and the blink starts. A locked plane
                    // opens an OK/Cancel prompt showing its price.
                    if(this.activeProfile.weaponLevels[this.itemIndex] > 0) {
                        this.activeProfile.selectedIndex = (byte)this.itemIndex;
                        this.hubTimer = 8;
                        this.subState = 7;
                        return;
                    }

                    this.dialog = new Dialog(120, 80, Dialog.OK_CANCEL, GameData.getUnlockPrompt(UnitTypeRegistry.prices[this.itemIndex]));
                    this.subState = 5;
                }
            }
            break;
        case 5:
        case 6:
            // Keys go to the dialog in states 5 and 6, then fall through to the shared break.
            if(this.dialog != null) {
                this.dialog.onKeyEvent(keyCode);
            }
        case 3:
        default:
            break;
        }
    }

    /**
     * Runs mode 4: step-by-step loading, panel grow-in, browsing the list with key repeat,
     * updating the description pager, applying purchases, and the exit shrink.
     */
    private void updateShop() {
        switch(this.subState) {
        case 0:
            this.listener = null;
            switch(this.loadStep2) {
            case 0:
                SoundManager.getInstance().reloadCurrent();
                SoundManager.getInstance().closeAll();
                this.loadStep2 = 30;
                return;
            case 30:
                this.background = ImageCache.loadImage("/img/004.png");
                this.initButtons();
                this.loadStep2 = 45;
                return;
            case 45:
                this.bulletIcon = new FrameImages(ImageCache.loadImage("/img/381.png"), 3, 1);
                this.loadStep2 = 55;
                return;
            case 55:
                this.goldLabel2 = FrameImages.toGlyphIndices("持有金");
                this.bodyLabel = FrameImages.toGlyphIndices("机体：");
                this.levelLabel2 = FrameImages.toGlyphIndices("等级：");
                this.bombLabel2 = FrameImages.toGlyphIndices("导弹：");
                this.supportLabel2 = FrameImages.toGlyphIndices("支援：");
                this.noneText2 = FrameImages.toGlyphIndices("无");
                this.loadStep2 = 65;
                return;
            case 65:
                this.overlay = new TileBackground(-1157627904);
                new TileBackground(-1152421618);
                this.loadStep2 = 75;
                return;
            case 75:
                // Every non-null registry slot gets a list entry, so empty slots in unitTypes do
                // not appear in the shop.
                this.itemList = new LightningEffect(UnitTypeRegistry.unitTypes);
                this.itemList.growable = true;

                for(int i = 0; i < UnitTypeRegistry.unitTypes.length; ++i) {
                    if(UnitTypeRegistry.unitTypes[i] != null) {
                        this.itemList.allocate(i);
                    }
                }

                this.loadStep2 = 85;
                return;
            case 85:
                // The shop list wraps itemList, and the mode 4 listener group holds the two
                // buttons and the list.
                this.shopList = new UpgradeAction(this, this.itemList);
                this.shopRoot = new ChildGroup();
                this.shopRoot.addChild(this.prevButton);
                this.shopRoot.addChild(this.nextButton);
                this.shopRoot.addChild(this.shopList);
                this.loadStep2 = 95;
                return;
            case 95:
                this.descriptionBox = new TextPager(214, 76, Fonts.smallFont);
                // loadTimer is reset so the grow-in starts from 0.
                this.loadTimer = 0;
                this.loadStep2 = 100;
                return;
            case 100:
                this.subState = 1;
            default:
                return;
            }
        case 1:
            if(++this.loadTimer > 6) {
                this.subState = 2;
                // lastIndex is set to a value no selection can match, so the first tick of
                // subState 2 always fills the description box.
                this.lastIndex = -99;
                return;
            }
            break;
        case 2:
            this.listener = this.shopRoot;
            ScrollableList list = this.shopList;
            // The list syncs its rows again whenever its owner's seed differs from the version it
            // last synced.
            if(list.syncedVersion != list.owner.seed) {
                list.syncItems();
            }

            // held up/down keys repeat every second tick after a short delay
            ++list.pressMode;
            // A press sets pressMode to 0, and each tick adds 1. The first repeat comes at 12, the
            // first even count above 10, and then every two ticks while the flag stays set.
            if(list.pressMode > 10 && list.pressMode % 2 == 0) {
                if(list.upPressed) {
                    list.moveUp();
                } else if(list.downPressed) {
                    list.moveDown();
                }
            }

            // The price line and description are rebuilt only when the selection changes, and
            // setText restarts the pager with them.
            if(this.lastIndex != this.shopList.selectedIndex) {
                this.lastIndex = this.shopList.selectedIndex;
                String[] texts = new String[2];
                texts[0] = "价格：" + UnitTypeRegistry.unitTypes[this.shopList.getSelectedData()[0]].price;
                texts[1] = UnitTypeRegistry.unitTypes[this.shopList.getSelectedData()[0]].description;
                this.descriptionBox.setText(texts);
            }

            TextPager pager = this.descriptionBox;
            // One new line appears per tick. The pager stops at the last line, marking reachedEnd,
            // or when a page is full. With firstLine 0 and four lines per page, it stops when
            // lineIndex reaches 4.
            if(!pager.stopped) {
                pager.lineIndex++;
                pager.currentLine = null;
                if(pager.lineIndex >= pager.lines.length) {
                    pager.reachedEnd = true;
                    pager.stopped = true;
                } else if(pager.lineIndex >= pager.firstLine + pager.linesPerPage) {
                    pager.stopped = true;
                }
            }
            break;
        case 3:
        default:
            break;
        case 4:
            this.listener = this.popup;
            if(this.popup != null) {
                // A popup result of 1 buys the selected item and 2 cancels. Any other value keeps
                // the popup ticking.
                switch(this.popup.result) {
                case 1:
                    SpriteData item = UnitTypeRegistry.unitTypes[this.shopList.getSelectedData()[0]];
                    Difficulty profile = Difficulty.getInstance();
                    switch(item.category) {
                    case 1:
                        // Weapon level is capped at 3. Effect 0 adds one level (2 becomes 3) and
                        // effect 1 jumps straight to 3. At the cap, only the max-level message is
                        // shown and no coins are taken.
                        if(profile.weaponLevels[profile.selectedIndex] < 3) {
                            switch(item.effect) {
                            case 0:
                                ++profile.weaponLevels[profile.selectedIndex];
                                break;
                            case 1:
                                profile.weaponLevels[profile.selectedIndex] = 3;
                            }

                            profile.coins -= item.price;
                            Difficulty.save();
                            this.popup = new Dialog(120, 80, Dialog.OK_ONLY, GameData.levelUpMessages);
                        } else {
                            this.popup = new Dialog(120, 80, Dialog.OK_ONLY, GameData.maxLevelMessages);
                        }
                        break;
                    case 2:
                        // Bomb and support purchases overwrite the slot for the selected plane
                        // with the item's type, charge the price, save, and name the item in the
                        // confirmation.
                        profile.weaponIds[profile.selectedIndex] = item.type;
                        profile.coins -= item.price;
                        Difficulty.save();
                        this.popup = new Dialog(120, 80, Dialog.OK_ONLY, new String[]{"装备了" + item.name});
                        break;
                    case 3:
                        profile.supportIds[profile.selectedIndex] = item.type;
                        profile.coins -= item.price;
                        Difficulty.save();
                        this.popup = new Dialog(120, 80, Dialog.OK_ONLY, new String[]{"装备了" + item.name});
                    }

                    // For any other category the popup is left as it was, with result 1, so state
                    // 6 closes it on the next tick.
                    this.subState = 6;
                    return;
                case 2:
                    this.popup = null;
                    this.subState = 2;
                    return;
                default:
                    this.popup.tick();
                }
            }
            break;
        case 6:
            this.listener = this.popup;
            if(this.popup != null) {
                switch(this.popup.result) {
                case 1:
                    this.popup = null;
                    this.subState = 2;
                    return;
                default:
                    this.popup.tick();
                }
            }
            break;
        case 7:
            this.listener = null;
            // The exit shrink counts loadTimer down from 6, then a new mode 0 screen replaces the
            // shop.
            if(--this.loadTimer < 0) {
                GameMIDlet.canvas.setScreen(new GameScreen((byte)0));
            }
        }
    }

    /**
     * The same gold box as drawGold, moved two pixels right to line up with the mode 4 panels.
     */
    private void drawGoldBar(Graphics graphics) {
        graphics.setColor(3368235);
        graphics.fillRect(122, 30, 110, 20);
        graphics.setColor(16777215);
        FrameImages.drawGlyphs(graphics, this.goldLabel2, 3, 127, 40, Graphics.VCENTER | Graphics.LEFT);
        FrameImages.drawNumber(graphics, Difficulty.getInstance().coins, 227, 40);
        LightningEffect.drawFramedRect(graphics, 122, 30, 110, 20);
    }

    /**
     * Shows the current profile's selected plane with its name, level icons, bomb and support,
     * always read from the player's profile rather than activeProfile.
     */
    private void drawStatsPanel(Graphics graphics) {
        TileBackground.fillTiled(graphics, 8, 30, 100, 90);
        LightningEffect.clipToScreen(graphics);
        Difficulty profile = Difficulty.getInstance();
        if(profile.selectedIndex >= 0) {
            FrameImages.drawGlyphs(graphics, this.bodyLabel, 3, 11, 42, Graphics.VCENTER | Graphics.LEFT);
            if(Difficulty.getInstance().selectedIndex >= 0) {
                FrameImages.drawText(graphics, UnitTypeRegistry.names[Difficulty.getInstance().selectedIndex], 102, 42, Graphics.VCENTER | Graphics.RIGHT);
            }

            FrameImages.drawGlyphs(graphics, this.levelLabel2, 3, 11, 62, Graphics.VCENTER | Graphics.LEFT);

            // Level icons run right to left from x 102, 12 pixels apart: 102, 90, 78 at level 3.
            for(int i = 0; i < profile.weaponLevels[profile.selectedIndex]; ++i) {
                this.bulletIcon.drawFrameAt(graphics, 0, 102 - i * 12, 62, Graphics.VCENTER | Graphics.RIGHT);
            }

            FrameImages.drawGlyphs(graphics, this.bombLabel2, 3, 11, 82, Graphics.VCENTER | Graphics.LEFT);
            byte weaponId = profile.weaponIds[profile.selectedIndex];
            if(UnitTypeRegistry.unitTypes[weaponId].category == 2) {
                graphics.setColor(16777215);
                graphics.drawString(UnitTypeRegistry.unitTypes[weaponId].name, 102, 72, Graphics.TOP | Graphics.RIGHT);
            } else {
                FrameImages.drawGlyphs(graphics, this.noneText2, 3, 102, 82, Graphics.VCENTER | Graphics.RIGHT);
            }

            FrameImages.drawGlyphs(graphics, this.supportLabel2, 3, 11, 102, Graphics.VCENTER | Graphics.LEFT);
            byte supportId = profile.supportIds[profile.selectedIndex];
            if(UnitTypeRegistry.unitTypes[supportId].category == 3) {
                graphics.setColor(16777215);
                graphics.drawString(UnitTypeRegistry.unitTypes[supportId].name, 102, 92, Graphics.TOP | Graphics.RIGHT);
            } else {
                FrameImages.drawGlyphs(graphics, this.noneText2, 3, 102, 102, Graphics.VCENTER | Graphics.RIGHT);
            }
        }

        LightningEffect.drawFramedRect(graphics, 8, 30, 100, 90);
    }

    /**
     * The description pager is drawn at (13, 222), inside the 224x80 bottom frame.
     */
    private void drawBottomPanel(Graphics graphics) {
        TileBackground.fillTiled(graphics, 8, 220, 224, 80);
        LightningEffect.clipToScreen(graphics);
        LightningEffect.drawFramedRect(graphics, 8, 220, 224, 80);
        this.descriptionBox.paint(graphics, 13, 222);
    }

    /**
     * An empty framed panel, left blank in the shop layout.
     */
    private static void drawFrame(Graphics graphics) {
        TileBackground.fillTiled(graphics, 8, 130, 100, 80);
        LightningEffect.clipToScreen(graphics);
        LightningEffect.drawFramedRect(graphics, 8, 130, 100, 80);
    }

    /**
     * Any request, whatever the path and count, gets a one-element array holding the same image.
     */
    public final Image[] loadFrames(String path, int count) {
        return new Image[]{ImageCache.loadImage("/img/new13.png")};
    }

    /**
     * Returns the skin for an index, building it on first use and caching it.
     */
    public final Renderable getSkin(int index) {
        // out-of-range indices wrap around the skin table
        if(index >= this.skinCache.length) {
            System.out.println("[GameCore.getSkin()] index out of bound :" + index);
            // An index past the end wraps with %: 20 becomes 20 % 17 = 3.
            index %= this.skinCache.length;
        }

        if(this.skinCache[index] == null) {
            // index + 300 is added as an int before the string is joined, so index 5 asks for
            // "305.png".
            Image image = new ImageCache().getImage(index + 300 + ".png");
            // The first two numbers of each skinRects row go to FrameImages with the image, and
            // the last four go to SpriteNode.
            this.skinCache[index] = new SpriteNode(new FrameImages(image, skinRects[index][0], skinRects[index][1]), skinRects[index][2], skinRects[index][3], skinRects[index][4], skinRects[index][5]);
        }

        return this.skinCache[index];
    }

    /**
     * Both edges are inclusive, so a width of 40 starting at 35 covers x 35 to 75, which is 41
     * pixels.
     */
    private static boolean inRect(int x, int y, int left, int top, int width, int height) {
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    /**
     * Touch input switches on menuState alone, whatever the screenId. Every press is reported as
     * handled.
     */
    public final boolean pointerPressed(int x, int y) {
        switch(this.menuState) {
        case -6:
        case 8:
            // Tapping a menu row only moves shopIndex. The confirm area at (35, 206) then acts on
            // whichever entry is selected, the same way the keys do.
            if(inRect(x, y, 55, 50, 120, 20)) {
                this.shopIndex = 0;
            }

            if(inRect(x, y, 55, 80, 120, 20)) {
                this.shopIndex = 1;
            }

            if(inRect(x, y, 55, 110, 120, 20)) {
                this.shopIndex = 2;
            }

            if(inRect(x, y, 55, 140, 120, 20)) {
                this.shopIndex = 3;
            }

            if(inRect(x, y, 35, 206, 40, 30)) {
                switch(this.shopIndex) {
                case 0:
                    GameMIDlet.commonPay.sendSms(SmsBilling.billingCodes[1]);
                    this.menuState = 9;
                    break;
                case 1:
                    if(!Difficulty.getInstance().purchasedPass) {
                        GameMIDlet.commonPay.sendSms(SmsBilling.billingCodes[4]);
                    }
                    this.menuState = 10;
                    break;
                case 2:
                    this.menuState = 11;
                    break;
                case 3:
                    this.menuState = 0;
                    GameMIDlet.canvas.setScreen(new MainMenuScreen());
                }
            }

            // The cancel area leaves the base menu for the plane row.
            if(inRect(x, y, 169, 206, 40, 30)) {
                this.menuState = 0;
            }
            break;
        case 0:
        case 1:
        case 2:
            // Any tap in the icon strip focuses the plane row. The five 44-pixel cells start 48
            // pixels apart, so x 100 falls in 99..143 and picks plane 2. A tap in a gap between
            // cells keeps the current plane but still rebuilds the preview.
            if(inRect(x, y, 3, 92, 233, 42)) {
                this.menuState = 0;
                if(inRect(x, y, 3, 92, 44, 43)) {
                    this.heroIndex = 0;
                }

                if(inRect(x, y, 51, 92, 44, 43)) {
                    this.heroIndex = 1;
                }

                if(inRect(x, y, 99, 92, 44, 43)) {
                    this.heroIndex = 2;
                }

                if(inRect(x, y, 147, 92, 44, 43)) {
                    this.heroIndex = 3;
                }

                if(inRect(x, y, 195, 92, 44, 43)) {
                    this.heroIndex = 4;
                }

                this.targetBars[0] = UnitTypeRegistry.attackRatings[this.heroIndex];
                this.targetBars[1] = UnitTypeRegistry.defenseRatings[this.heroIndex];
                this.targetBars[2] = UnitTypeRegistry.speedRatings[this.heroIndex];
                this.unit = new PlayerUnit();
                this.unitAI = new BossController((byte)this.heroIndex, (byte)4, (byte)0, (byte)1, new ImageCache());
                this.unit.attach(this.unitAI);
                this.unit.posX = 35840;
                this.unit.posY = 73728;
                this.unit.manualControl = false;
                this.unit.fireOn = true;
                this.world.heroes.clear();
                this.world.heroes.addUnit(this.unit);
            }

            // The first tap in the upgrade area only focuses that row. A second tap, once
            // menuState is already 1, opens the upgrade prompt, or the max-level message at level
            // 2.
            if(inRect(x, y, 0, 142, 240, 80)) {
                if(this.menuState == 1) {
                    if(inRect(x, y, 0, 142, 240, 80)) {
                        if(Difficulty.getInstance().level == 0) {
                            this.menuState = 4;
                        } else if(Difficulty.getInstance().level == 1) {
                            this.menuState = 4;
                        } else if(Difficulty.getInstance().level == 2) {
                            this.menuState = 7;
                        }
                    }
                } else {
                    this.menuState = 1;
                }
            }

            if(inRect(x, y, 0, 232, 240, 70)) {
                // The start bar launches the battle only when the start row already has focus.
                // Otherwise the tap just moves focus to that row.
                if(inRect(x, y, 3, 287, 152, 18) && this.menuState == 2) {
                    Difficulty profile = Difficulty.getInstance();
                    profile.selectedIndex = (byte)this.heroIndex;
                    profile.partnerPlane = (byte)(5 + Difficulty.getInstance().level);
                    GameMIDlet.canvas.setScreen(new BattleScreen(profile.stage));
                }

                this.menuState = 2;
            }

            // This small area near the bottom-right corner opens the base menu.
            if(inRect(x, y, 176, 307, 44, 13)) {
                this.menuState = 8;
            }
            break;
        case 4:
            if(inRect(x, y, 35, 206, 40, 30)) {
                // Same rule as the key path: coins must exceed the cost, or else a payment request
                // is sent and the screen waits in state 6.
                if(Difficulty.getInstance().coins > this.upgradeCosts[Difficulty.getInstance().level]) {
                    Difficulty.getInstance().coins -= this.upgradeCosts[Difficulty.getInstance().level];
                    Difficulty.getInstance().level++;
                    Difficulty.save();
                    this.menuState = 5;
                } else {
                    GameMIDlet.commonPay.sendSms(SmsBilling.billingCodes[1]);
                    this.menuState = 6;
                }
            }

            if(inRect(x, y, 169, 206, 40, 30)) {
                this.menuState = 1;
            }
            break;
        case 5:
            // A tap anywhere leaves the success or max-level message.
            if(inRect(x, y, 0, 0, 240, 320)) {
                this.menuState = 1;
            }
            break;
        case 6:
            // While a payment is pending, only the cancel area responds, going back to the upgrade
            // row. update() keeps polling only while menuState stays 6.
            if(inRect(x, y, 169, 206, 40, 30)) {
                this.menuState = 1;
            }
            break;
        case 7:
            if(inRect(x, y, 0, 0, 240, 320)) {
                this.menuState = 1;
            }
            break;
        case 9:
            if(inRect(x, y, 169, 206, 40, 30)) {
                this.menuState = 8;
            }
            break;
        case 10:
            if(Difficulty.getInstance().purchasedPass) {
                if(inRect(x, y, 0, 0, 240, 320)) {
                    this.menuState = 8;
                }
            } else {
                // Without the pass, the confirm area polls the payment once, as a key does, and
                // the cancel area returns to the base menu.
                if(inRect(x, y, 35, 206, 40, 30)) {
                    GameMIDlet.commonPay.checkStatus();
                    if(GameMIDlet.commonPay.getState() == 1) {
                        Difficulty.getInstance().purchasedPass = true;
                        Difficulty.save();
                        this.menuState = 12;
                    } else if(GameMIDlet.commonPay.getState() == 0) {
                        this.menuState = 8;
                    }
                }

                if(inRect(x, y, 169, 206, 40, 30)) {
                    this.menuState = 8;
                }
            }
            break;
        case 11:
            // The row areas are exclusive: x 41..199, and y 124..144 for sound or 150..170 for
            // volume. The first tap on a row selects it, and a second tap acts on it.
            if(x > 40 && x < 200) {
                SoundManager sound = SoundManager.getInstance();
                if(y > 123 && y < 145) {
                    if(this.subSelection == 0) {
                        sound.setEnabled(!sound.enabled);
                    } else {
                        this.subSelection = 0;
                    }
                }

                if(y > 149 && y < 171) {
                    if(this.subSelection == 1) {
                        // Touch only lowers the volume, wrapping from below 0 to 100: 0 becomes
                        // -10, which becomes 100.
                        int volume = sound.volume - 10;
                        if(volume < 0) {
                            volume = 100;
                        }

                        sound.setVolume(volume);
                    } else {
                        this.subSelection = 1;
                    }
                }
            }

            if(inRect(x, y, 35, 206, 40, 30)) {
                this.menuState = 8;
            }

            if(inRect(x, y, 169, 206, 40, 30)) {
                this.menuState = 8;
            }
            break;
        case 12:
            // A tap anywhere leaves the purchase message, and returnFromPay decides where it goes.
            if(inRect(x, y, 0, 0, 240, 320)) {
                if(this.returnFromPay) {
                    this.returnFromPay = false;
                    this.menuState = 1;
                } else {
                    this.menuState = 8;
                }
            }
            break;
        default:
            break;
        }

        return true;
    }

    public final boolean pointerReleased(int x, int y) {
        return true;
    }

    public final boolean pointerMoved(int x, int y) {
        return false;
    }

    /**
     * Set in the constructor, so it always refers to the most recently constructed GameScreen.
     */
    public static GameScreen instance;
    /**
     * Selects the mode: 0, 3, 4 or 5 have behaviour, and other values do nothing in paint, update
     * or onKey.
     */
    private final byte screenId;
    private StatTables world;
    private PlayerUnit unit;
    private BossController unitAI;
    public ProjectileBehavior shotDriver;
    /**
     * Mode 0 state. 0, 1 and 2 are the focusable rows. 4 is the upgrade prompt, 5 upgrade success,
     * 6 waiting on an upgrade payment, 7 already at max level. 8 is the base menu, 9 waiting on a
     * coin payment, 10 the pass, 11 sound settings, 12 purchase success.
     */
    private int menuState = 0;
    /**
     * The plane shown in mode 0, kept within 0..4.
     */
    private int heroIndex = 0;
    private Vector2 selectAnim;
    private Vector2 selectAnim2;
    private Vector2 selectAnim3;
    private Image background;
    private Image barImage;
    private Image coinIcon;
    private Image iconSlot1;
    private Image iconSlot2;
    private Image iconSlot3;
    private Image iconSlot4;
    private Image iconSlot5;
    private Image iconSlot6;
    private Image iconSlot7;
    private Image iconSlot8;
    private Image wordTitle;
    private Image word1;
    private Image word2;
    private Image word3;
    private Image menuSelect;
    private int shopIndex = 0;
    private Image headWoman;
    private Image headMan;
    private ChildGroup loadScene;
    private TouchButton nextButton;
    private TouchButton prevButton;
    private TouchButton confirmButton;
    private TouchButton cancelButton;
    private TileBackground overlay;
    /**
     * In modes 3 and 4: 0 is loading, 1 growing in, 2 and 4 are interactive, 5 to 7 are dialogs or
     * the blink, and 7 or 8 is the exit shrink.
     */
    public byte subState;
    private int tick;
    /**
     * The sound settings row, clamped to 0 or 1.
     */
    private int subSelection = 0;
    private int loadProgress;
    /**
     * Bar lengths as drawn. update() moves them one step per tick towards targetBars, on the
     * tenths scale paint uses.
     */
    private int[] barLengths = new int[]{0, 0, 0};
    private int[] targetBars = new int[]{0, 0, 0};
    /**
     * Indexed by the current upgrade level, so only levels 0 and 1 have a cost.
     */
    private int[] upgradeCosts = new int[]{100000, 300000};
    /**
     * Set only when an upgrade payment succeeds, and cleared when its success message is
     * confirmed.
     */
    private boolean returnFromPay = false;
    private int loadStep;
    private FrameImages levelIcon;
    private int[] levelLabels;
    private int[] bombLabels;
    private int[] supportLabels;
    private int[] noneText;
    private int[] notOpenText;
    private int[] goldLabel;
    private int[] attackLabel;
    private int[] defenseLabel;
    private int[] speedLabel;
    /**
     * Mode 3 stat bar values that drawStats moves towards the selected plane's ratings.
     */
    private int[] statValues;
    private Image[] previewImages;
    /**
     * Positions for the five preview images. All of them are drawn at (0, 120).
     */
    private int[] previewX = new int[]{0, 0, 0, 0, 0};
    private int[] previewY = new int[]{120, 120, 120, 120, 120};
    /**
     * Drives the mode 3 grow-in (counting up to 7), the blink (8 down to -1) and the exit shrink
     * (5 down to -1).
     */
    private int hubTimer;
    /**
     * 0 means the player's profile and 1 the hero profile. It can become 1 only when pilotNames
     * has two entries.
     */
    int sideIndex;
    private Difficulty activeProfile;
    int[][] pilotNames;
    private ChildGroup shopScene;
    /**
     * The highlighted plane in mode 3. It is copied from the profile's selectedIndex and so may be
     * negative until the plane list gains focus.
     */
    int itemIndex;
    private Dialog dialog;
    private int loadStep2;
    private FrameImages bulletIcon;
    private int[] goldLabel2;
    private int[] bodyLabel;
    private int[] levelLabel2;
    private int[] bombLabel2;
    private int[] supportLabel2;
    private int[] noneText2;
    /**
     * Mode 4's counterpart to hubTimer: it counts up to 7 to grow the panels in, and down from 6
     * to -1 to shrink them on exit.
     */
    private int loadTimer;
    private LightningEffect itemList;
    UpgradeAction shopList;
    private ChildGroup shopRoot;
    /**
     * The shop selection the description was last built for. -99 forces a rebuild.
     */
    private int lastIndex;
    private TextPager descriptionBox;
    Dialog popup;
    /**
     * One row per skin index. The first two values go to FrameImages, and the remaining four go to
     * SpriteNode.
     */
    private static final int[][] skinRects = new int[][]{{4, 1, -5, -5, 5, 5}, {2, 2, -7, -7, 7, 7}, {1, 1, -4, -4, 4, 4}, {4, 1, -7, -7, 7, 7}, {4, 1, -7, -7, 7, 7}, {4, 1, -11, -11, 10, 10}, {4, 1, -11, -11, 10, 10}, {1, 1, -2, -10, 2, 10}, {1, 1, -1, -10, 2, 10}, {1, 1, -2, -10, 2, 10}, {1, 1, -2, -10, 2, 10}, {6, 6, -5, -5, 5, 5}, {1, 1, -1, -10, 2, 10}, {1, 1, -1, -10, 2, 10}, {3, 3, -3, -10, 3, 10}, {3, 3, -2, -6, 2, 6}, {4, 4, -3, -10, 3, 10}};
    /**
     * Skins built lazily by getSkin, one slot per skinRects row.
     */
    private Renderable[] skinCache;

    /**
     * Only records the mode and sizes the skin cache. Everything else is built by the loading
     * steps in update().
     */
    public GameScreen(byte screenId) {
        String[] planeNames = {"金雕SU-47", "猛禽F-22", "幻影2000", "猛龙MIG-35", "狮鹫SU-35"};
        this.skinCache = new Renderable[skinRects.length];
        instance = this;
        this.screenId = screenId;
    }
}
