/*
 * An Actor drawn on layer 1 whose kind sets the damage and knockdown rules it reports to callers.
 * tick and renderEmpty are empty, so it has no per-frame behaviour of its own.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Effect extends Actor {

    /**
     * Read and reset by isKnockDownHit; nothing in this class increments it.
     */
    public int hitCount = 0;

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
        // Converts world position to screen pixels as view origin plus position minus scroll. For
        // example viewX 0, posX 300 and scrollX 200 give x 100.
        int pixelX = this.scene.stageMap.viewX + this.posX - this.scene.stageMap.scrollX;
        int pixelY = this.scene.stageMap.viewY + this.posY - this.scene.stageMap.scrollY;

        anim.draw(g,pixelX + offsetX, pixelY + offsetY);
    }

    public final boolean isDone() {
        return this.done;
    }

    /**
     * Kinds 0 and 2 knock down on every hit. Kinds 1, 3 and 4 knock down once hitCount reaches 3, 5
     * and 8, and hitCount is reset to 0 when that is reported. Other kinds never knock down.
     */
    public final boolean isKnockDownHit() {
        if (kind == 0 || kind == 2) {
            return true;
        }else if (kind == 4){
            if (hitCount >= 8) {
                hitCount = 0;
                return true;
            }
        }else if (kind == 3){
            if (hitCount >= 5) {
                hitCount = 0;
                return true;
            }
        }else if (kind == 1){
            if (hitCount >= 3) {
                hitCount = 0;
                return true;
            }
        }
        return false;
    }

    public final int getDamage() {
        // Kinds 3 and 4, which need more hits to knock down, deal 30; kinds 0 to 2 deal 50 and any
        // other kind deals 0.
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
