/*
 * Represents a short visual effect at a fixed map position. The constructor chooses a starting
 * frame from the effect type and restarts the animation. Each call to isAnimationDone steps the
 * animation forward and reports whether it has ended. update does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectAnim extends Actor {

    public EffectAnim(GameScene gameScene, SpriteSheet spriteSheet, int x, int y, int effectType, boolean flipped) {
        super(gameScene, spriteSheet);
        this.type = effectType;
        this.posX = x;
        this.posY = y;
        // Frame selection: type 7/8 → frame index (type-7); type 9/10 → frame 0; otherwise frame = effectType
        if (effectType == 7 || effectType == 8) {
            this.anim.setFrame(effectType - 7);
        } else if (effectType == 9 || effectType == 10) {
            this.anim.setFrame(0);
        } else {
            this.anim.setFrame(effectType);
        }
        this.anim.flipped = flipped;
        this.anim.restartSequence();
    }

    public final void update() {}

    public final boolean isAnimationDone() {
        // Advancing and checking happen in one call.
        return this.anim.updateAndCheckDone();
    }

    public final void paint(Graphics g) {
        // Map to screen conversion, for example viewX 0, posX 100, scrollX 40 and offsetX 0 give x
        // = 60.
        int x = this.scene.stageMap.viewX + this.posX - this.scene.stageMap.scrollX + this.offsetX;
        int y = this.scene.stageMap.viewY + this.posY - this.scene.stageMap.scrollY + this.offsetY;
        this.anim.draw(g, x, y);
    }

    public final boolean isFinished() {
        return this.done;
    }
}
