/*
 * Keeps a cache of up to six images, filled on demand and keyed by a byte index. It tracks a
 * current and a pending index and paints the current image anchored at its bottom centre.
 * loadFrames serves ImageLoader requests by using a digit in the requested name to choose a row of
 * frameTable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFrames implements ImageLoader {
   /**
    * Slot n is filled by loadImage from file n + 111; for example, index 2 loads /img/113.png.
    */
   private Image[] images = new Image[6];
   private boolean useAlt;
   private static final int[][] frameTable = new int[][]{
      {501, 502, 503, 500, 515, 516, 517},
      {504, 505, 507, 508, 522, 523, 524, 525},
      {509, 510, 511, 500, 518, 519, 520, 521},
      {502, 500},
      {504, 505, 508},
      {510, 500}
   };
   public byte currentIndex;
   private byte pendingIndex;

   public ImageFrames(boolean useAlt) {
      this.useAlt = useAlt;
   }

   public final void loadImage(byte index) {
      if (this.images[index] == null) {
         this.images[index] = ImageCache.loadImage(new StringBuffer().append("/img/").append(index + 111).append(".png").toString());
      }
   }

   /**
    * A new index replaces both fields. A repeated index changes only the pending value, and only
    * when the current index is 0 to 2 and pending is not negative.
    */
   public final void setState(byte index, int pending) {
      if (index != this.currentIndex) {
         this.currentIndex = index;
         this.pendingIndex = (byte)pending;
      } else if (this.currentIndex >= 0) {
         if (this.currentIndex < 3 && pending >= 0 && this.pendingIndex != pending) {
            this.pendingIndex = (byte)pending;
         }

      }
   }

   public final void paint(Graphics g, int x, int y) {
      // A negative index hides the image. Otherwise loadImage must already have filled the slot
      // for currentIndex.
      if (this.currentIndex >= 0) {
         g.drawImage(this.images[this.currentIndex], x, y, Graphics.BOTTOM | Graphics.HCENTER);
      }
   }

   public final Image[] loadFrames(String name, int frame) {
      // Only element 0 is filled; the other two stay null.
      Image[] frames = new Image[3];
      // Table row is the digit just before the file extension
      int row = Integer.parseInt(name.substring(name.length() - 5, name.length() - 4));
      if (this.useAlt) {
         frames[0] = ImageCache.loadImage(new StringBuffer().append("/img/").append(frameTable[row][frame]).append(".png").toString());
      } else {
         frames[0] = ImageCache.loadImage(new StringBuffer().append("/img/").append(frameTable[row][frame]).append(".png").toString());
      }

      return frames;
   }
}
