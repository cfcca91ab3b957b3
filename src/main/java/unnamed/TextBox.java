package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The talk panel's text: one line wrapped into rows, drawn a few rows at a time.
 */
public final class TextBox {
   public int rowCount = 0;
   private Vector rows = new Vector();

   public final void show(String text, int width) {
      this.rows = UiUtil.wrapText(text, MainCanvas.menuFont, width);
      this.rowCount = this.rows.size();
   }

   // Rows from..to-1 in the colour already set on g.
   public final void draw(Graphics g, int x, int y, int from, int to) {
      MainCanvas.menuFont.apply(g);
      for (int row = from; row < to && row < this.rows.size(); ++row) {
         g.drawString((String) this.rows.elementAt(row), x, y + (row - from) * MainCanvas.menuFont.getLineHeight(), 20);
      }
   }
}
