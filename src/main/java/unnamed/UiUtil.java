/*
 * Static helpers for menu text and images. They wrap text to a width, map label strings to rows of
 * image strips, and draw labels, buttons, the selection frame, and plain or outlined text. Images
 * are loaded on first use and kept in static fields. Strip row heights are the image height
 * divided by the label count, so menuLabels and buttonLabels must match their images' rows in
 * count and order. Text drawing takes Graphics-style anchors and converts them to a top-left
 * position itself.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiUtil {
    /**
     * These are the rows of the font strip, in image order. Four labels appear twice, and
     * indexOfMenuLabel picks between the copies.
     */
    public static final String[] menuLabels = {
            "\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa",
            "\u58f0\u97f3:\u5f00\u542f", "\u58f0\u97f3:\u5173\u95ed",
            "\u7801\u5934\u6fc0\u6218", "\u8857\u5934\u6597\u6bb4", "\u6a2a\u626b\u8d4c\u7a9d", "\u56de\u5230\u6e38\u620f",
            "\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355", "\u9000\u51fa", "\u58f0\u97f3:\u5f00\u542f", "\u58f0\u97f3:\u5173\u95ed"
    };

    /**
     * Softkey labels; each index is a row of the button strip image.
     */
    public static final String[] buttonLabels = {"\u9009\u62e9", "\u8fd4\u56de"};

    public static Image frameImage = null;
    public static Image fontImage = null;
    public static Image confirmImage = null;
    public static int labelRowHeight = 0;
    public static int buttonRowHeight = 0;

    /**
     * Returns null without a font. A '\n' ends a line and is dropped, and the end of the text acts
     * as a final '\n'. So "" gives one empty line, and a trailing newline gives an empty last
     * line. With maxWidth 230 and 12-pixel characters, a line holds 19 characters (228), because a
     * 20th would reach 240.
     */
    public static Vector wrapText(String text, GameFont font, int maxWidth) {
        if (null == font) return null;
        Vector lines = new Vector();
        int start = 0, end = 0, width = 0, len = text.length();
        int i = 0;
        while (i <= len) {
            boolean breakLine = false;
            char c = i < len ? text.charAt(i) : '\n';
            // A line breaks when the next character would bring its width to maxWidth or more, so
            // each line stays narrower than maxWidth, unless its first character alone is as wide.
            if (c == '\n') breakLine = true;
            else if (width + font.charWidth(c) >= maxWidth && i > start) breakLine = true;
            else width += font.charWidth(c);
            if (breakLine) {
                end = i;
                if (c == '\n') i++;
                lines.addElement(text.substring(start, end));
                width = 0;
                start = i;
                // a character that did not fit is measured again on the next line
                continue;
            }
            i++;
        }
        return lines;
    }

    /**
     * Four labels have two rows in the strip. State 13 picks the second copy (rows 12, 14, 15 and
     * 16); other states pick the first. Any other label returns its first match, or -1.
     */
    public static final int indexOfMenuLabel(String label, int state) {
        if (label.equals("\u5e2e\u52a9")) {
            return state == 13 ? 12 : 3;
        } else if (label.equals("\u9000\u51fa")) {
            return state == 13 ? 14 : 5;
        } else if (label.equals("\u58f0\u97f3:\u5f00\u542f")) {
            return state == 13 ? 15 : 6;
        } else if (label.equals("\u58f0\u97f3:\u5173\u95ed")) {
            return state == 13 ? 16 : 7;
        }

        for (int i = 0; i < menuLabels.length; i++)
            if (label.equals(menuLabels[i])) return i;

        return -1;
    }

    public static final int indexOfButton(String label) {
        for (int j = 0; j < buttonLabels.length; j++)
            if (label.equals(buttonLabels[j])) return j;
        return -1;
    }

    public static Image getFrameImage() {
        if (frameImage == null) {
            try {
                // If loading fails the field stays null, and the next call tries again.
                frameImage = Image.createImage("/ui_kuang.png");
            } catch (IOException ioe) {
            }
        }
        return frameImage;
    }

    public static final void drawFrame(Graphics g, int x, int y) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(getFrameImage(), x, y, 0);
    }

    public static final void drawMenuLabel(Graphics g, int index, int cx, int cy) {
        if (fontImage == null) {
            try {
                fontImage = Image.createImage("/ziti.png");
                // The row height is the strip height divided by 17 labels; for example, a
                // 340-pixel strip gives 20-pixel rows. The chosen row is centred on (cx, cy).
                labelRowHeight = fontImage.getHeight() / menuLabels.length;
            } catch (IOException ioe) {
            }
        }
        ImageDraw.drawAnchored(g, fontImage, 0, index * labelRowHeight,
                fontImage.getWidth(), labelRowHeight,
                cx - (fontImage.getWidth() / 2), cy - (labelRowHeight / 2), 20);
    }

    public static final void drawConfirmButton(Graphics g, int index, int cx, int cy) {
        if (confirmImage == null) {
            try {
                confirmImage = Image.createImage("/queding.png");
                buttonRowHeight = confirmImage.getHeight() / buttonLabels.length;
            } catch (IOException ioe) {
            }
        }
        // The button is drawn with its right edge at cx, not centred, and centred vertically on
        // cy.
        ImageDraw.drawAnchored(g, confirmImage, 0, index * buttonRowHeight,
                confirmImage.getWidth(), buttonRowHeight,
                cx - confirmImage.getWidth(), cy - (buttonRowHeight / 2), 20);
    }

    public static final void drawText(Graphics g, String text, GameFont font,
                                      int x, int y, int anchor, int color) {
        if (font == null) return;
        int w = font.stringWidth(text), h = font.getHeight();
        // The anchor bits move x and y so that drawString can always use top-left (20). For
        // example, anchor 3 with width 40 and height 16 moves the origin 20 left and 8 up.
        if ((anchor & Graphics.HCENTER) != 0) x -= w >> 1;
        if ((anchor & Graphics.RIGHT) != 0) x -= w;
        if ((anchor & Graphics.VCENTER) != 0) y -= h >> 1;
        if ((anchor & Graphics.BOTTOM) != 0) y -= h;
        font.apply(g);
        g.setColor(color);
        g.drawString(text, x, y, 20);
    }

    public static final void drawOutlinedText(Graphics g, String text, GameFont font,
                                              int x, int y, int anchor, int fillColor, int outlineColor) {
        if (font == null) return;
        int w = font.stringWidth(text), h = font.getHeight();
        if ((anchor & Graphics.HCENTER) != 0) x -= w >> 1;
        if ((anchor & Graphics.RIGHT) != 0) x -= w;
        if ((anchor & Graphics.VCENTER) != 0) y -= h >> 1;
        if ((anchor & Graphics.BOTTOM) != 0) y -= h;
        font.apply(g);
        // Four copies offset by one pixel left, right, up and down in outlineColor, then the fill
        // drawn on top, make a one-pixel outline.
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(fillColor);
        g.drawString(text, x, y, 20);
    }

    public static final void drawTextLines(Graphics g, Vector lines, GameFont font,
                                            int x, int y, int anchor, int color) {
        if (font == null) return;
        // Vertical anchors apply to the whole block, and each line is then drawn with the same
        // anchor. For example, 3 lines of height 20 with VCENTER start at y - 20, giving lines
        // centred at y - 20, y and y + 20.
        int totalH = font.getLineHeight() * lines.size();
        if ((anchor & Graphics.VCENTER) != 0)
            y = y - totalH / 2 + font.getLineHeight() / 2;
        if ((anchor & Graphics.BOTTOM) != 0)
            y = y - totalH + font.getLineHeight();
        for (int i = 0; i < lines.size(); i++)
            drawText(g, (String) lines.elementAt(i), font, x, y + (i * font.getLineHeight()), anchor, color);
    }
}
