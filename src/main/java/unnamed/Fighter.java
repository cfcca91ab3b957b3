package unnamed;

import javax.microedition.lcdui.Graphics;

public class Fighter extends Actor {

    // ── Movement step tables ──────────────────────────────────────────────

    public static final byte[] knockBackSteps  = { 15, 15,  15,  15, 15, 10 };
    public static final byte[] heroKnockBackSteps  = {-15,-15, -15, -15,-15,-10 };
    public static final byte[] lungeSteps  = {  0,  0,   0,  15, 15, 15,  15,  15,  15,   0};
    public static final byte[] longKnockBackSteps  = { 35, 35,  35,  25, 25, 25,  20,  15};
    public static final byte[] aggressiveKnockBackSteps  = { 10, 10,  10,  15, 15};

    // ── Entity state ──────────────────────────────────────────────────────

    public boolean hitLanded  = false;
    public int     attackStep   = 0;

    /** Current health points */
    public int hitPoints;
    /** Max health points */
    public int maxHitPoints;
    /** Current rage, the energy that the specials spend */
    public int rage;
    /** Max rage */
    public int maxRage;
    public byte  shakePhase = 0;
    /** Horizontal step used by moveDirection */
    public int  stepX = 8;
    /** Vertical step used by moveDirection */
    public int  stepY = 4;
    public byte  walkDirection;

    // ── Targeting ─────────────────────────────────────────────────────────

    public int hitStop        = 0;

    public boolean hasTarget = false;
    public int targetId     = 0;
    public Effect target  = null;

    // ── Constructor ───────────────────────────────────────────────────────

    public Fighter(GameScene scene, SpriteSheet anim) {
        super(scene, anim);
        kind = 0;
    }

    // ── Update hook ───────────────────────────────────────────────────────

    public void onUpdate() {}

    // ── Movement step helpers ─────────────────────────────────────────────

      public final void slideKnockBack(int index, boolean reverse) {
          // An index outside the table is ignored instead of throwing an exception.
          if(index < 0 || index > knockBackSteps.length - 1)
          {
              return;
          }
         int dx = knockBackSteps[index];
          if(reverse) { dx = -dx; }
        // The step is applied whole or not at all; if the target is not inside, x stays unchanged.
        if (scene.isInside(this, posX + dx, posY))
         posX += dx;
        
      }

      public final void slideLongKnockBack(int index, boolean reverse) {

          if(index < 0 || index > longKnockBackSteps.length - 1)
          {
              return;
          }
         int dx = longKnockBackSteps[index];
          if(reverse) { dx = -dx; }
          if (scene.isInside(this, posX + dx, posY))
              posX += dx;

      }

      public final void slideHeroKnockBack(int index, boolean reverse) {
          if(index < 0 || index > heroKnockBackSteps.length - 1)
          {
              return;
          }
         int dx = heroKnockBackSteps[index];
          if(reverse) { dx = -dx; }
          if (scene.isInside(this, posX + dx, posY))
              posX += dx;

      }

      public final void slideLunge(int index, boolean reverse) {
          if(index < 0 || index > lungeSteps.length - 1)
          {
              return;
          }
         int dx = lungeSteps[index];
          // Unlike the knock-back tables, this table is negated when reverse is false, so the same index and
          // flag move the other way.
          if(!reverse) { dx = -dx; }
          if (scene.isInside(this, posX + dx, posY))
              posX += dx;

      }

      public final void slideAggressiveKnockBack(int index, boolean reverse) {
          if(index < 0 || index > aggressiveKnockBackSteps.length - 1)
          {
              return;
          }
         int dx = aggressiveKnockBackSteps[index];
          // Like lungeSteps, this table is negated when reverse is false.
          if(!reverse) { dx = -dx; }
          if (scene.isInside(this, posX + dx, posY))
              posX += dx;

      }

    // ── Non-command helpers ───────────────────────────────────────────────

    public void drawSelf(Graphics g) {
    }
    public void draw(Graphics g) { drawSelf(g); }
    public final boolean isOnGround()  { return onGround; }
    public final boolean isDead()      { return dead;   }

    // ── Combat ────────────────────────────────────────────────────────────

    /** Flip the sprite depending on the given actor */
    public final void attack(Fighter target) {
        // The sprite is flipped exactly when this actor does not overlap the target.
        anim.flipped = !canSee(target);
    }

    // ── Movement commands ─────────────────────────────────────────────────

    /** Move one step in discrete direction (N/S/W/E) */
    public final void moveDirection(byte dir) {
        int nx = 0, ny = 0;
        switch (dir) {
        // 0 and 1 move vertically by stepY, with screen y growing downward; 2 and 3 move
        // horizontally by stepX.
        case 0: nx = posX;              ny = posY - stepY;
            break;
        case 1: nx = posX;              ny = posY + stepY;
            break;
        case 2: nx = posX - stepX; ny = posY;
            break;
        case 3: nx = posX + stepX; ny = posY;
            break;
        default:
            break;
        }
        if (scene.isInside(this, nx, ny)) { posX = nx; posY = ny; }

    }



    /** Restore health by amount */
    public final void heal(int amount) {
        if (amount == 0) return;
        // Returns early at full health; otherwise any overshoot is clamped to maxHitPoints.
        if(hitPoints == maxHitPoints) return;
        hitPoints += amount;
        if (hitPoints > maxHitPoints) hitPoints = maxHitPoints;
    }

    /** Deal damage — clamps at 0 */
    public final void takeDamage(int amount) {
        hitPoints -= amount;
        if (hitPoints < 0) hitPoints = 0;
    }

    /** Set health directly — clamps to [0, maxHitPoints] */
    public final void setHp(int hp) {
        hitPoints = hp;
        if (hitPoints > maxHitPoints) hitPoints = maxHitPoints;
        if (hitPoints < 0)  hitPoints = 0;
    }

    /** Set health to maxHitPoints */
    public final void fullHeal() {
        hitPoints = maxHitPoints;
    }

    /** Add rage — clamps at maxRage */
    public final void gainRage(int amount) {
        if (amount == 0) return;
        if(rage == maxRage) return;
        rage += amount;
        if (rage > maxRage) rage = maxRage;
    }

    /** Remove rage — clamps at 0 */
    public final void spendRage(int amount) {
        rage -= amount;
        if (rage < 0) rage = 0;
    }

    // ── Target tracking ───────────────────────────────────────────────────

    /**
     * Scan all active actors for one that is visible and close in y.
     * @return true if a valid target was found
     */
    public final boolean findTarget() {
        // Scans the 20 actor slots and skips types 0 and 3, the fighters and the missiles.
        for (int i = 0; i < 20; i++) {
            Actor e;
            int actorKind;
            if ((e = scene.actors[i]) != null && (actorKind = e.type) != 0 && actorKind != 3) {
                int dist=distanceY(e.posY);
                // Only actors within 9 pixels vertically and visible to this actor are considered.
                if (canSee(e) && dist < 10) {
                    // Type 1 counts as found at once; a locked type 2 is skipped and the scan goes
                    // on.
                    switch (actorKind) {
                        case 1:
                           return true;
                        case 2: {
                            Charger charger = (Charger) e;
                            if(!charger.locked) {
                                attack(charger);
                                return true;
                            }
                          break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
        return false;
    }

    public static void attack(Charger e) {
        e.launch();
    }

    /**
     * Tick charger actors: start a charge 5 s after lastActionTime and release
     * 2 s after the last shot. Stops at the first active actor that is not a charger.
     */
    public final void updateEnemies() {
        for (int i = 0; i < 20; i++) {
            Actor e;
            int actorKind;
            if ((e = scene.actors[i]) != null && (actorKind = e.kind) != 0 && actorKind != 3) {
                if (actorKind != 2 || !(e instanceof Charger)) {
                    return;
                }
                Charger alien = (Charger) e;
                boolean charging = alien.isCharging();
                // The 5 s delay is measured from this actor's lastActionTime, while the 2 s delay below
                // uses each charger's own lastFireTime.
                if(!charging && Clock.now() - lastActionTime >= 5000L)
                {
                    alien.charge();
                }
                if(charging && Clock.now() - alien.lastFireTime >= 2000L) {
                    // Both flags are cleared before release so the charger comes back usable.
                    alien.dead = false;
                    alien.released = false;
                    alien.release();
                }
            }
        }
    }

    /**
     * Spawn a charger at this actor's position, clamped to the map.
     * Only fires if the scene has a free slot and a random roll passes.
     */
    public final void dropItem(ScrollingTileMap map) {
        if(scene.isChargerAvailable()) {
            int spawnX = map.clampScrollX(posX);
            int spawnY;
            // Near the bottom edge the spawn point is lifted by 20, e.g. 310 becomes 290.
            if ((spawnY = map.clampY(posY)) > 300) {
                spawnY -= 20;
            }
            int roll;
            int type;
            // roll is 0..99: 0..25 gives type 1 (26%), 26..50 gives type 0 (25%), and above 50
            // nothing is spawned.
            if ((roll = MathUtil.randomBelow(100)) <= 25) {
                type = 1;
            } else {
                if (roll > 50) {
                    return;
                }
                type = 0;
            }
            scene.addCharger(new Charger(scene, scene.itemData, type, spawnX, spawnY));
        }
    }

    /** Clear the current target without firing */
    public final void clearTarget() {
        if (!hasTarget) return;
        hasTarget = false;
        target    = null;
        // -1 marks that there is no target.
        targetId  = -1;
    }

    /**
     * With a 30% chance spawn targetId at this actor's position, then clear the target.
     */
    public final void fireAtTarget() {
        if (MathUtil.chance(30)) {
            // This runs before clearTarget because clearTarget sets targetId to -1.
            scene.spawnBullet(targetId, posX, posY);
        }
        clearTarget();
    }

    /** Shift x by delta in the facing direction — no-op if blocked */
    public final void slide(int delta) {
        int dx = delta;
        // A flipped sprite reverses the slide direction.
        if (anim.flipped) dx = -delta;
        if (scene.isInside(this, posX + dx, posY)) posX += dx;
    }
}
