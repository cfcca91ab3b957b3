package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of everything placed on the map: a world position (posX, posY at the feet), an animation
 * and the flags the scene and the fight read. Boxes are {x, y, w, h} in world space.
 */
public class Actor {
   public GameScene scene = null;
   public AnimPlayer anim = null;
   public int state = 0;
   // 0 fighter, 1 Effect, 2 Charger, 3 Missile
   public int type = 0;
   public int kind = 0;
   public int layer = 0;
   public int index = 0;
   public int posX = 0;
   public int posY = 0;
   // Draw offsets: hit shake and missile arc.
   public int offsetX = 0;
   public int offsetY = 0;
   public int dx = 0;
   public int dy = 0;
   public long lastActionTime = 0L;
   public boolean done = false;
   public boolean dead = false;
   public boolean hidden = false;
   public boolean onGround = false;
   public boolean blinking = false;
   public boolean blinkOn = false;
   public long flashTime = 0L;
   public int blinkPhase = 0;
   public int flipFrame = 0;
   public int moveDirection = 0;
   public boolean hitRecovery = false;
   public long hitRecoveryStart = 0L;
   public int hitStun = 0;
   public int promptId = 0;
   public int recoveryTicks = 0;

   public Actor(GameScene scene, SpriteSheet sheet) {
      this.scene = scene;
      this.anim = new AnimPlayer(sheet);
   }

   public void update() {
      this.tick();
      this.onUpdate();
   }

   public void tick() {
      this.anim.advance();
   }

   public void onUpdate() {
   }

   public void draw(Graphics g) {
   }

   public final int getCurrentFrame() {
      return this.anim.step;
   }

   // True on the last tick of the current action's animation.
   public final boolean isStateDone() {
      return this.anim.isAtEnd() && this.anim.frameTimer <= 1;
   }

   public final void changeState(int newState) {
      this.state = newState;
      this.lastActionTime = Clock.now();
      this.anim.restartSequence();
   }

   public boolean isDone() {
      return this.done;
   }

   public final void remove() {
      this.done = true;
   }

   // Starts a death: the actor blinks from now until it is removed.
   public final void triggerHitReaction() {
      this.dead = true;
      this.blinking = true;
      this.blinkOn = true;
      this.flashTime = Clock.now();
   }

   public final void resetMovement() {
      this.offsetX = 0;
      this.offsetY = 0;
      this.dx = 0;
      this.dy = 0;
   }

   public final int[] getBodyBox() {
      return new int[]{this.posX + this.anim.getX(), this.posY + this.anim.getY(), this.anim.getWidth(), this.anim.getHeight()};
   }

   public final int[] getHitbox() {
      return new int[]{this.posX + this.anim.getBoxX(), this.posY + this.anim.getBoxY(), this.anim.getBoxWidth(), this.anim.getBoxHeight()};
   }

   public final boolean canSee(Actor other) {
      return MainCanvas.collides(this.getBodyBox(), other.getBodyBox());
   }

   public final int distanceX(int x) {
      return MathUtil.abs(this.posX - x);
   }

   public final int distanceY(int y) {
      return MathUtil.abs(this.posY - y);
   }

   public final boolean isTargetLeft(Actor other) {
      return other.posX < this.posX;
   }

   // The other actor stands above this one.
   public final boolean isTargetRight(Actor other) {
      return other.posY < this.posY;
   }

   public final boolean isFacingRight() {
      return !this.anim.flipped;
   }

   // The side a knock-down slides to.
   public final boolean isGrounded() {
      return this.anim.flipped;
   }

   public final void bounceOff(Actor other) {
      this.anim.flipped = this.isTargetLeft(other);
   }

   public final int computeFacing(Actor other) {
      return MathUtil.approxDistance(this.posX, this.posY, other.posX, other.posY);
   }

   public final void setFacing(boolean flipped) {
      this.anim.flipped = flipped;
   }

   // One step of at most stepX, stepY toward the point; false when the scene does not allow it.
   public final boolean approachPoint(int targetX, int targetY, int stepX, int stepY) {
      int moveX = Math.max(-stepX, Math.min(stepX, targetX - this.posX));
      int moveY = Math.max(-stepY, Math.min(stepY, targetY - this.posY));
      if (!this.scene.isInside(this, this.posX + moveX, this.posY + moveY)) {
         return false;
      }
      this.posX += moveX;
      this.posY += moveY;
      return true;
   }

   public final boolean reachedPoint(int targetX, int targetY, int stepX, int stepY) {
      return this.distanceX(targetX) <= stepX && this.distanceY(targetY) <= stepY;
   }

   // The actor stands inside the part of the map on screen.
   public final boolean hasPath(ScrollingTileMap map) {
      return this.posX >= map.scrollX && this.posX <= map.scrollX + map.viewWidth;
   }
}
