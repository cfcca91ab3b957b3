/*
 * Wraps one LCDUI Font, forwards width and height queries to it, and apply makes it the current
 * font of a Graphics before text is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameFont {
   private Font font = null;

   /**
    * The font is stored as given, so a null font makes every later call throw a
    * NullPointerException.
    */
   public GameFont(Font font) {
      this.font = font;
   }

   public final int charWidth(char c) {
      return this.font.charWidth(c);
   }

   public final int stringWidth(String text) {
      return this.font.stringWidth(text);
   }

   public final int getHeight() {
      return this.font.getHeight();
   }

   // Two pixels of spacing between lines of text.
   public final int getLineHeight() {
      return this.font.getHeight() + 2;
   }

   public final void apply(Graphics g) {
      g.setFont(this.font);
   }
}
