package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Missile with an upward arc stored in offsetY. Once exploding is set it stops moving and plays the
 * explosion sprite until removal.
 */
public final class Missile extends Actor {
    public AnimPlayer sprite = null;
    public boolean exploding = false;
    public int speed;
    public int heading;
    public int riseTicks = 0;
    public int fallTicks = 0;
    public byte mode = 0;

    public Missile(GameScene gameScene, SpriteSheet spriteSheet, int x, int y, byte missileType, boolean flipped) {
        super(gameScene, spriteSheet);
        this.type = 3;
        this.posX = x;
        this.posY = y;

        // Determine mode from type
        switch (missileType) {
            case 1:
            case 2:
                this.offsetY = -40;
                this.mode = 0;
                break;
            case 3:
                this.offsetY = -40;
                this.mode = 1;
                break;
            case 5:
                this.offsetY = -40;
                this.mode = 3;
                break;
            case 4:
                this.mode = 2;
                break;
        }

        // Calculate heading:
        // mode 1 = fly horizontally in direction of flip
        // mode 2 or 3 = aim at the hero
        // otherwise = random angle between the directions to the map's two left corners
        if (this.mode == 1) {
            this.heading = flipped ? 180 : 0;
        } else if (this.mode == 2 || this.mode == 3) {
            this.heading = MathUtil.angleBetween(x, y, gameScene.hero.posX, gameScene.hero.posY);
        } else {
            int toMaxY = MathUtil.angleBetween(x, y, gameScene.stageMap.minBoundX, gameScene.stageMap.maxBoundY);
            int toMinY = MathUtil.angleBetween(x, y, gameScene.stageMap.minBoundX, gameScene.stageMap.minBoundY);
            this.heading = MathUtil.randomRange(toMaxY, toMinY);
            // Unflipped missiles get the opposite direction, so both sides share one random
            // spread.
            if (!flipped) {
                this.heading += 180;
            }
        }

        // Launch parameters
        this.riseTicks = 0;
        this.fallTicks = 0;
        // Negative speed moves offsetY upward at first, so the missile rises before it falls.
        this.speed = MathUtil.randomRange(-40, -20);

        // Explosion sprite
        this.sprite = new AnimPlayer(gameScene.bombExploreData);

        // Main missile sprite
        this.anim.flipped = flipped;
        this.anim.restartSequence();
        this.sprite.restartSequence();
    }

    public final void update() {
        try {
            Action hero = this.scene.hero;
            if (hero.isHittable()) {
                int dist = this.distanceY(hero.posY);
                int[] missileHitbox = null;

                // While exploding, the explosion's box is used instead of the missile's own.
                if (this.exploding) {
                    // Explosion hitbox
                    missileHitbox = new int[4];
                    missileHitbox[0] = this.posX + this.sprite.getBoxX();
                    missileHitbox[1] = this.posY + this.sprite.getBoxY();
                    missileHitbox[2] = this.sprite.getBoxWidth();
                    missileHitbox[3] = this.sprite.getBoxHeight();
                } else {
                    // Main missile hitbox
                    missileHitbox = this.getHitbox();
                }

                // Apply the actor's draw offsets
                missileHitbox[0] += this.offsetX;
                missileHitbox[1] += this.offsetY;

                // Boxes alone are not enough: the vertical distance must also be under 10.
                if (MainCanvas.collides(missileHitbox, hero.getBodyBox()) && dist < 10) {
                    hero.takeHit(40);
                    hero.stun(80);
                    hero.anim.flipped = hero.isTargetLeft(this);
                    hero.setState((byte) 5);
                    this.exploding = true;
                }
            }

            if (!this.exploding) {
                this.tick();

                // Rise, then fall; on landing start the explosion (mode 2 skips this)
                if (this.mode != 2 && this.rise() && this.hasLanded()) {
                    this.exploding = true;
                    this.sprite.setFrame(0);
                }

                // Ground movement continues every tick, even on the landing tick.
                this.advance(this.heading, 8, 8);
            } else {
                // Exploding: remove once the explosion animation is done
                if (this.sprite.updateAndCheckDone()) {
                    this.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void draw(Graphics g) {
        try {
            int sx = this.scene.stageMap.viewX + this.posX - this.scene.stageMap.scrollX + this.offsetX;
            int sy = this.scene.stageMap.viewY + this.posY - this.scene.stageMap.scrollY + this.offsetY;
            int baseX = sx - this.offsetX;
            int baseY = sy - this.offsetY;
            // Anchor 3 centres the shadow. The shadow stays at ground position without the
            // offsets, while the sprite is drawn raised.
            g.drawImage(this.scene.shadow1Image, baseX, baseY, 3);
            if (this.exploding) {
                this.sprite.draw(g, sx, sy);
            } else {
                this.anim.draw(g, sx, sy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean isFinished() {
        return this.done;
    }

    /**
     * Moves the missile up while its vertical velocity is still negative.
     * Returns true once the top of the arc is reached.
     */
    private boolean rise() {
        if (Fixed.fixedMul(this.speed, 4, this.riseTicks) >= 0) {
            return true;
        }
        int velocity = Fixed.fixedMul(this.speed, 4, this.riseTicks);
        this.offsetY += Fixed.fixedAdd(velocity, 4);
        ++this.riseTicks;
        return false;
    }

    /**
     * Pulls the missile down; returns true once its height offset reaches the ground.
     */
    private boolean hasLanded() {
        int velocity = Fixed.fixedMul(0, 4, this.fallTicks);
        this.offsetY += Fixed.fixedAdd(velocity, 4);
        ++this.fallTicks;
        // Clamped so a landed missile sits exactly at ground height.
        if (this.offsetY > 0) {
            this.offsetY = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the missile along the given angle and removes it once it leaves the map.
     */
    private void advance(int angle, int speedX, int speedY) {
        this.posX += MathUtil.cosScaled(angle, speedX);
        this.posY += MathUtil.sinScaled(angle, speedY);

        // Despawn if outside the map
        if (this.posY < this.scene.stageMap.minBoundY || this.posY > this.scene.stageMap.maxBoundY
                || this.posX < this.scene.stageMap.minBoundX || this.posX > this.scene.stageMap.maxBoundX) {
            this.remove();
        }
    }
}
