/*
 * Supplies the frame images for one group of a level file to loadLevel.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface ImageLoader {
    
    public abstract Image[] loadFrames(String mapPath, int groupIndex);
}
