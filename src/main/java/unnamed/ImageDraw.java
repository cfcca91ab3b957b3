/*
 * Static helpers that draw onto a MIDP Graphics: solid fills, clip changes, and drawing a
 * sub-rectangle of an image. A sub-rectangle is drawn either by clipping to the target area and
 * drawing the whole image shifted, or through drawRegion with a transform. drawFrame is the path
 * used by sprite painting, and it leaves the clip set to the frame area, so callers save and
 * restore the clip around a run of frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageDraw 
{
    /**
     * Clip size last chosen by drawClippedRegion; for the 90 or 270 degree transforms these hold
     * the height and width exchanged.
     */
    public static int clipW;
    public static int clipH;
    public static void fillRect(Graphics g, int color, int x, int y, int width, int height) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    public static void setClip(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    public static void resetClip(Graphics g) {
        // Full 240x320 area, restored after each drawRegion call in drawTransformed.
        setClip(g, 0, 0, 240, 320);
    }

    /**
     * Draws the srcX/srcY rectangle by clipping to the destination and drawing the whole image
     * shifted. The clip stays set afterwards.
     */
    public static void drawAnchored(Graphics g, Image img, int srcX, int srcY, int width, int height, int x, int y, int anchor)
    {
        // Anchor bits move x and y to the top-left corner; e.g. width 32 with HCENTER and x 100
        // gives x 84.
        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            x -= width;
        } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            x -= width >> 1;
        }

        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= height;
        } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= height >> 1;
        }
        setClip(g, x, y, width, height);

        // Offsetting by the source position puts pixel (srcX, srcY) at (x, y), and the clip hides
        // the rest of the image.
        g.drawImage(img, x - srcX, y - srcY, Graphics.TOP|Graphics.LEFT);

    }

    public static void drawTransformed(Graphics g, Image img, int srcX, int srcY, int width, int height, int x, int y, int transform, int anchor)
    {
        // Only the transformed path resets the clip; transform 0 leaves the clip at the drawn
        // rectangle.
        if (transform == 0) {
            drawAnchored(g, img, srcX, srcY, width, height, x, y, anchor);
        } else {
            g.drawRegion(img, srcX, srcY, width, height, transform, x, y, anchor);
            resetClip(g);
        }
    }

    public static void drawFrame(int x, int y, int width,
                                 int height, int srcX, int srcY,
                                 Image image, Graphics g,
                                 int transform) {
        drawClippedRegion(x, y, width, height, srcX, srcY, image, g, transform);
    }

    private static void drawClippedRegion(int x, int y, int width,
                                          int height, int srcX, int srcY,
                                          Image image, Graphics g,
                                          int transform) {
        // Negative sizes draw nothing; a zero size still sets the clip and draws.
        if (width < 0 || height < 0) {
            return;
        } else {
            clipW = width;
            clipH = height;

            // Swaps pairs of Sprite transform codes: getTransform's 1 (flip X) becomes 2,
            // TRANS_MIRROR, and its 2 (flip Y) becomes 1, TRANS_MIRROR_ROT180, a vertical flip; 3
            // stays ROT180. Codes 4 to 7 rotate by 90 or 270 degrees, so the clip exchanges width
            // and height.
            switch (transform) {
            case 0:
            default:
                break;
            case 1:
                transform = 2;
                break;
            case 2:
                transform = 1;
                break;
            case 3:
                transform = 3;
                break;
            case 4:
                clipW = height;
                clipH = width;
                transform = 5;
                break;
            case 5:
                clipW = height;
                clipH = width;
                transform = 4;
                break;
            case 6:
                clipW = height;
                clipH = width;
                transform = 7;
                break;
            case 7:
                clipW = height;
                clipH = width;
                transform = 6;
                break;
            }

            g.setClip(x, y, clipW, clipH);

            if (transform == 0) {
                g.drawImage(image, x - srcX, y - srcY, Graphics.TOP|Graphics.LEFT);
            } else {
                g.drawRegion(image, srcX, srcY, width, height, transform, x, y, Graphics.TOP|Graphics.LEFT);
            }

            return;
        }
    }
}
