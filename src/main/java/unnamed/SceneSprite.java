/*
 * Scene object drawn either from an animation sheet (kind 0) or from a single image (kind 1),
 * placed at world coordinates and converted to screen coordinates through a ScrollingTileMap.
 * update and render both skip the object when posX lies outside the span from minScrollX minus 100
 * to maxScrollX, and only kind 0 advances its animation. Exceptions in either method are printed
 * and swallowed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneSprite
extends Actor
{
    public ScrollingTileMap viewport = null;
    public byte kind = 0;

    public byte layer = 0;
    public Image image = null;

    public SceneSprite(GameScene scene, SpriteSheet sheet, ScrollingTileMap viewport, byte id, int x, int y, byte kind, byte layer)
    {
        super(scene, sheet);
        this.viewport = viewport;
        posX = x;
        posY = y;
        state = id;
        this.layer = layer;
        this.kind = kind;
        // Only the sheet-based constructor sets a starting frame; the image constructor passes a
        // null sheet.
        anim.setFrame(0);
    }

    public SceneSprite(GameScene scene, Image image, ScrollingTileMap viewport, byte id, int x, int y, byte kind, byte layer)
    {
        super(scene, null);
        this.viewport = viewport;
        posX = x;
        posY = y;
        state = id;
        this.layer = layer;
        this.kind = kind;
        this.image = image;
    }

    public final void update()
    {
        try
        {
            if (posX + 100 < viewport.minScrollX || posX > viewport.maxScrollX)
            {
                return;
            }

            if(kind==0) tick();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void render(Graphics g)
    {
        try
        {
            if (posX + 100 < viewport.minScrollX || posX > viewport.maxScrollX)
            {
                return;
            }


            // World to screen: e.g. viewX 0, posX 300, scrollX 250 and offsetX 0 give screenX 50.
            int screenX = viewport.viewX + posX - viewport.scrollX + offsetX;

            int screenY = viewport.viewY + posY - viewport.scrollY + offsetY;

            if(kind == 0) anim.draw(g, screenX, screenY);

            else if(kind==1)
            {
                // When MainCanvas.stageIndex is 2, the image sits above screenY instead of below it.
                if(MainCanvas.stageIndex==2) g.drawImage(image, screenX, screenY, Graphics.BOTTOM|Graphics.LEFT);
                else g.drawImage(image, screenX, screenY, Graphics.TOP|Graphics.LEFT);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final boolean isRemovable()
    {
        // Always false, so this object is never reported as removable.
        return false;
    }
}
