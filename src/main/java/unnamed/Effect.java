package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Effect extends Actor {

    public int elapsed = 0;

    public Effect(GameScene scene, SpriteSheet sprite, int kind){
        super(scene, sprite);
        this.kind = kind;
        this.layer = 1;
    }

    public final void tick() {

    }

    public final void renderEmpty(Graphics g) {
    }

    public final void draw(Graphics g) {
        // The world position becomes a screen position: view origin plus position minus scroll.
        int pixelX = this.scene.stageMap.viewX + this.posX - this.scene.stageMap.scrollX;
        int pixelY = this.scene.stageMap.viewY + this.posY - this.scene.stageMap.scrollY;

        anim.draw(g,pixelX + offsetX, pixelY + offsetY);
    }

    public final boolean isDone() {
        return this.done;
    }

    /**
     * Kinds 0 and 2 expire at once. Kinds 1, 3 and 4 expire once elapsed reaches 3, 5 and 8, and
     * elapsed is reset to 0 when that is reported. Other kinds never expire.
     */
    public final boolean isExpired() {
        if (kind == 0 || kind == 2) {
            return true;
        }else if (kind == 4){
            if (elapsed >= 8) {
                elapsed = 0;
                return true;
            }
        }else if (kind == 3){
            if (elapsed >= 5) {
                elapsed = 0;
                return true;
            }
        }else if (kind == 1){
            if (elapsed >= 3) {
                elapsed = 0;
                return true;
            }
        }
        return false;
    }

    public final int getLifetime() {
        switch (kind){
            case 0:
                return 50;
            case 1:
                return 50;
            case 2:
                return 50;
            case 3:
                return 30;
            case 4:
                return 30;
            default:
                return 0;
        }
    }

}
