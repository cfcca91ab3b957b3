package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The loading bar shown while a screen loads; it fills with progress 0 to 100.
 */
public final class Scene {
   public static Scene current = null;

   public final void paintStep(Graphics g, int progress) {
      ImageDraw.fillRect(g, 0, 0, 0, 240, 320);
      g.setColor(16777215);
      g.drawRect(20, 154, 200, 11);
      ImageDraw.fillRect(g, 16777215, 22, 156, Math.min(progress, 100) * 197 / 100, 8);
   }
}
