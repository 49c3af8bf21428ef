/*
 * Shows a modal panel that grows out of its centre, waits for an OK or Cancel choice, then shrinks
 * away before publishing that choice in result. tick moves the state byte through 0 opening, 1
 * open, 2 closing and 3 closed, and paint draws whatever that state calls for. pointerPressed and
 * onKeyEvent act only in state 1, so nothing can be chosen while the panel animates. In OK_CANCEL
 * style, taps go to the superclass, which holds the two buttons added as children; those buttons
 * send soft key codes -6 and -7. result stays 0 until the closing animation ends.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Modal dialog with configurable button styles.
 * Styles: OK_CANCEL, OK_ONLY
 */
public final class Dialog extends ChildGroup {
    private int panelX, panelY;
    private int panelWidth, panelHeight;
    /**
     * Counts 0 to 3 while opening and back down while closing; paint sizes the panel as
     * animFrame/6 of each half-extent, so at 3 the panel is full size.
     */
    private int animFrame;
    /**
     * Starts at 0 (opening), from Java's default field value.
     */
    private byte state;
    private byte style;

    private TouchButton okButton;
    private TouchButton cancelButton;
    private String[] labels;

    /** Result after dialog closes (1=OK, 2=Cancel) */
    public byte result;

    /** Dialog button style constants */
    static final byte OK_CANCEL = 1;
    static final byte OK_ONLY = 2;

    public Dialog(int baseY, int height, byte buttonStyle, String[] messageLines) {
        panelX = 30;
        panelY = baseY;
        panelWidth = 180;
        panelHeight = height;
        style = buttonStyle;
        animFrame = 0;

        // Both buttons share this y, six pixels above the panel's bottom edge.
        int buttonY = panelY + panelHeight - 6;

        okButton = new TouchButton(
            new FrameImages("/img/670.png", 1),
            panelX, buttonY, -6);  // Sends key -6

        // Placed 27 pixels in from the panel's right edge.
        cancelButton = new TouchButton(
            new FrameImages("/img/671.png", 1),
            panelX + panelWidth - 27, buttonY, -7);  // Sends key -7

        switch (buttonStyle) {
            case OK_CANCEL:
                labels = messageLines;
                addChild(okButton);
                addChild(cancelButton);
                break;
            // No children are added here, so the buttons are neither hit-tested nor painted in
            // this style.
            case OK_ONLY:
                labels = messageLines;
                break;
        }
    }

    public final void tick() {
        switch (state) {
            case 0:  // OPENING
                // Opening takes three ticks; state 1 is reached on the third.
                animFrame++;
                if (animFrame >= 3) {
                    state = 1;  // OPEN
                }
                break;
            case 1:  // OPEN
                break;
            case 2:  // CLOSING
                // Closing starts from 3 and counts 2, 1, 0, -1, so the result appears on the
                // fourth tick.
                animFrame--;
                if (animFrame < 0) {
                    state = 3;  // CLOSED
                    result = pendingResult;
                }
                break;
        }
    }

    /**
     * Holds the chosen button while the panel closes, so result is only set once the animation has
     * finished.
     */
    private byte pendingResult;

    public final void paint(Graphics g) {
        int scaleX, scaleY, drawX, drawY, w, h;
        switch (state) {
            case 0:  // OPENING - animate in
                // Example with width 180 at animFrame 1: scaleX is 30, so the panel is drawn 60
                // wide at x = 30 + 90 - 30 = 90, centred on the full panel.
                scaleX = (panelWidth * animFrame) / 6;
                scaleY = (panelHeight * animFrame) / 6;
                drawX = panelX + (panelWidth >> 1) - scaleX;
                drawY = panelY + (panelHeight >> 1) - scaleY;
                w = scaleX << 1;
                h = scaleY << 1;
                TileBackground.fillTiled(g, drawX, drawY, w, h);
                LightningEffect.clipToScreen(g);
                LightningEffect.drawFramedRect(g, drawX, drawY, w, h);
                break;

            case 1:  // OPEN - fully shown
                TileBackground.fillTiled(g, panelX, panelY, panelWidth, panelHeight);
                LightningEffect.clipToScreen(g);
                int centerX = panelX + (panelWidth >> 1);
                // Centres the text block at 20 pixels per line; with height 100 and three lines,
                // the text starts at panelY + 50 - 30 = panelY + 20.
                int textY = panelY + (panelHeight >> 1) - ((labels.length * 20) >> 1);

                switch (style) {
                    case OK_CANCEL:
                        for (int i = 0; i < labels.length; i++) {
                            LightningEffect.drawWhiteText(g, labels[i], centerX, textY, Graphics.TOP | Graphics.HCENTER);
                            textY += 20;
                        }
                        LightningEffect.drawFramedRect(g, panelX, panelY, panelWidth, panelHeight);
                        okButton.paint(g, 0);
                        cancelButton.paint(g, 0);
                        break;
                    case OK_ONLY:
                        for (int i = 0; i < labels.length; i++) {
                            LightningEffect.drawWhiteText(g, labels[i], centerX, textY, Graphics.TOP | Graphics.HCENTER);
                            textY += 20;
                        }
                        LightningEffect.drawFramedRect(g, panelX, panelY, panelWidth, panelHeight);
                        break;
                }
                break;

            case 2:  // CLOSING - animate out
                scaleX = (panelWidth * animFrame) / 6;
                scaleY = (panelHeight * animFrame) / 6;
                drawX = panelX + (panelWidth >> 1) - scaleX;
                drawY = panelY + (panelHeight >> 1) - scaleY;
                w = scaleX << 1;
                h = scaleY << 1;
                TileBackground.fillTiled(g, drawX, drawY, w, h);
                LightningEffect.clipToScreen(g);
                LightningEffect.drawFramedRect(g, drawX, drawY, w, h);
                break;
        }
    }

    public final boolean pointerPressed(int x, int y) {
        if (state == 1) {
            switch (style) {
                case OK_CANCEL:
                    return super.pointerPressed(x, y);
                case OK_ONLY:
                    // With no buttons in this style, a tap anywhere closes the dialog as OK.
                    onKeyEvent(-6);  // Treat a tap as OK
                    return true;
            }
        }
        return false;
    }

    public final void onKeyEvent(int keyCode) {
        // Ignoring input outside state 1 also stops a second key from overwriting pendingResult
        // during closing.
        if (state != 1) return;

        switch (keyCode) {
            // -6, -5 and KEY_NUM5 all choose OK and -7 chooses Cancel; any other key is ignored.
            case -6:  // Left soft key
            case -5:  // Select
            case Canvas.KEY_NUM5:
                state = 2;  // CLOSING
                pendingResult = 1;  // OK
                break;
            case -7:  // Right soft key
                state = 2;  // CLOSING
                pendingResult = 2;  // Cancel
                break;
        }
    }
}
