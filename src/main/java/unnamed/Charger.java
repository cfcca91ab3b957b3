package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item dropped by a defeated enemy: kind 0 a medkit, kind 1 a bottle of rage. The hero picks
 * it up once.
 */
public final class Charger extends Actor {
   public long lastFireTime = 0L;
   public boolean locked = false;
   public boolean released = false;
   private boolean charging = false;

   public Charger(GameScene scene, SpriteSheet sheet, int kind, int x, int y) {
      super(scene, sheet);
      this.type = 2;
      this.kind = kind;
      this.posX = x;
      this.posY = y;
      this.anim.setFrame(kind);
      this.anim.restartSequence();
   }

   // A medkit heals a quarter of the hero's hit points; a bottle adds one jar of rage.
   public final void launch() {
      if (this.locked) {
         return;
      }
      Action hero = this.scene.hero;
      if (this.kind == 0) {
         hero.heal(hero.maxHitPoints / 4);
      } else {
         hero.gainRage(200);
      }
      this.locked = true;
      this.remove();
   }

   public final void charge() {
      this.charging = true;
      this.lastFireTime = Clock.now();
   }

   public final boolean isCharging() {
      return this.charging;
   }

   public final void release() {
      this.charging = false;
      this.released = true;
   }

   public final void draw(Graphics g) {
      ScrollingTileMap map = this.scene.stageMap;
      this.anim.draw(g, map.viewX + this.posX - map.scrollX + this.offsetX, map.viewY + this.posY - map.scrollY + this.offsetY);
   }
}
