package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base class for all game screens/scenes.
 * Provides lifecycle callbacks and input handling.
 */
public abstract class Screen {
    /**
     * Optional hook for subclasses; does nothing by default.
     */
    public void onHide() {
    }

    /**
     * Called each frame to update game state.
     * This is where logic goes, not rendering.
     */
    public abstract void update();

    /**
     * Called each frame to render screen content.
     * @param g Graphics context for drawing
     */
    public abstract void paint(Graphics g);

    /**
     * Called on key press event.
     * @param keyCode Key that was pressed
     */
    public void onKey(int keyCode) {
    }

    /**
     * Called on key release event.
     * @param keyCode Key that was released
     */
    public void onRelease(int keyCode) {
    }

    /** Optional pointer input listener for this screen */
    public PointerListener listener;
}
