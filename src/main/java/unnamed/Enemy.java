/*
 * Drives one enemy as a timed state machine: onUpdate runs every update, reads where the hero is
 * relative to the enemy, and then either advances the current state (hit, knocked down, lying,
 * getting up, attacking, retreating) or hands an idle or walking enemy to a decider chosen by kind
 * and, for kind 0, by strategy. The deciders write targetX and targetY and set one of the dashing,
 * followingPath, pendingAttack or circling flags. The state-1 branch of the same decider reads
 * that flag on later updates to walk the enemy and choose what follows its arrival. Timing rests
 * on lastActionTime and flashTime compared with Clock.now(). setState filters repeated states and
 * picks the animation frame. drawSelf draws the shadow, the sprite, a low-health effect and a
 * health bar, and it also runs the touch check for kind 0's attack. Call setup after construction,
 * then init once hitPoints holds the starting health.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Members such as state, kind, hitPoints, posX, posY, anim and lastActionTime are inherited,
 * because this class does not declare them; it only adds the AI flags, targets and timers below.
 */
public final class Enemy extends Fighter {
    /**
     * Stays false until scene state 3 or 4, a retreat, the hero passing the map end, or a setState
     * to 2 or 5 sets it. Until then onUpdate only keeps the enemy apart from the hero and stops
     * its movement, and isActionable returns true.
     */
    public boolean enemySpawned = false;
    /**
     * Written by chooseAttackKind. applyAttack reads it to pick the per-frame effect, and kind 4
     * reads it when a combo ends: type 1 goes on to state 13, every other type goes back to idle.
     */
    public int attackType = 0;
    /**
     * Number of attack animation runs in a kind 4 attack: 1 for most types, or randomRange(2, 5)
     * for type 2. It is reset to 0 together with comboStep when the combo ends.
     */
    public int comboCount = 0;
    /**
     * Counts finished attack animations for kind 4. It is compared with comboCount each time the
     * animation completes.
     */
    public int comboStep = 0;
    /**
     * Only kind 0 uses this, because setStrategy ignores other kinds. It selects one of four
     * deciders and the chance and cooldown values returned by the getters near the end of the
     * class.
     */
    private byte strategy = 0;
    /**
     * Set to true only around the setState(9) call in onHitEvent, then cleared at once. Other
     * paths clear it when the enemy gets up.
     */
    public boolean charging = false;
    /**
     * Set by chooseTarget. When a state-1 walk arrives with this flag set, the decider chooses
     * between attacking (if in range) and idling, then clears the flag. decideAction, decideFlank
     * and state 7 move at double step while dashing.
     */
    private boolean dashing = false;
    /**
     * Set by chooseFallback. While it is set, the state-1 branch of decideAction,
     * decideAggressive, decideDefensive and decideRanged moves only through advanceWaypoint, and
     * it is cleared when the path completes or aborts.
     */
    private boolean followingPath = false;
    /**
     * Set by approachSide. On arrival the enemy only returns to idle and the flag is cleared; it
     * does not start an attack by itself.
     */
    public boolean pendingAttack = false;
    /**
     * Set by startCircling. Most deciders then slide vertically toward the hero's Y; decideFlank
     * instead bounces between the map's Y bounds using moveDirection.
     */
    private boolean circling = false;
    /**
     * Destination X for state 1, 7 and 16 moves. It is written by chooseTarget, chooseFallback,
     * approachSide, evade, dashTo, retreatTo and the circling branches, which set it to posX so
     * that only Y changes.
     */
    private int targetX = 0;
    private int targetY = 0;
    /**
     * Current leg of the L-shaped fallback path, from 0 to 3. It must be 0 when followingPath is
     * set; 3 means the path is complete.
     */
    private int pathLeg = 0;
    /**
     * Y of the intermediate corner of the fallback path, clamped to the map's Y bounds by
     * chooseFallback.
     */
    private int waypointY = 0;
    /**
     * Horizontal spacing in pixels that the enemy keeps from the hero. It is 0 until setup runs,
     * and isInRange, isNear and every target calculation scale with it.
     */
    private int reach = 0;
    /**
     * Vertical offset used when an enemy moves to a row above or below the hero. It is 20 after
     * setup.
     */
    private int attackRange = 0;
    /**
     * This class only ever clears it: on getting up, on a knock into states 9 or 10, and after
     * landing a hit.
     */
    public boolean promptShown;
    /**
     * Built once in the constructor and stepped and drawn only while lowHealth is true and the
     * enemy is idle or walking.
     */
    public EffectAnim lowHealthEffect = null;
    /**
     * Once true, the lying branch of onUpdate removes the enemy after a 5000 ms blink instead of
     * letting it get up again. For kinds 1, 3 and 4 this also ends the stage.
     */
    public boolean finishedOff;
    /**
     * Recomputed on every draw as hitPoints at or below 60 percent of maxHitPoints.
     */
    public boolean lowHealth;
    public int downedTime = -1;
    /**
     * Only the effect animation is created here. Kind, reach, step sizes and the starting state
     * come from setup, which must run before the first update.
     */
    public Enemy(GameScene scene, SpriteSheet data) {
        super(scene, data);
        lowHealthEffect = new EffectAnim(scene, scene.fireData, 0, 0, 10, false);
    }
    // The hit points given in hitPoints become the enemy's maximum.
    public final void init() {
        // Must run after hitPoints holds the starting health. drawSelf divides by maxHitPoints
        // when it draws the health bar, so a maximum of 0 would throw, and the draw's catch block
        // would print the error.
        this.maxHitPoints = this.hitPoints;
    }
    /**
     * Until this runs, reach is 0. isInRange then accepts only dx equal to 0, and isNear accepts
     * only dx of 0 or less, each with dy at most 10.
     */
    public final void setup(byte kind, byte startState) {
        this.kind = kind;
        setState(startState);
        // Reach is one and a half times the current frame's extent, for example 40 + (40 >> 1) = 60.
        // setState must run first so the value comes from the animation of the starting state.
        reach = anim.getExtent() + (anim.getExtent() >> 1);
        // stepX and stepY are the per-update pixel steps passed to approachPoint and reachedPoint.
        // Dashes and state 7 double them to 20 and 6.
        attackRange = 20;
        stepX = 10;
        stepY = 3;
    }
    /**
     * Checks run in priority order, and each one that applies ends the update with a return. The
     * order is: frozen scene, inactive enemy, recovering hero, then the current state. Any
     * exception is printed, and the update ends without rethrowing.
     */
    public final void onUpdate() {
        try {
            Action hero = scene.hero;
            ScrollingTileMap map = this.scene.stageMap;
            int hx = hero.posX;
            int hy = hero.posY;
            // These values are computed once per update and passed to the deciders. heroDist is
            // compared with 100 and 120; heroDistX and heroDistY are checked against the
            // reach-based windows in isInRange and isNear.
            int f = this.getCurrentFrame();
            int heroDist = this.computeFacing(hero);
            int heroDistX = this.distanceX(hx);
            int heroDistY = this.distanceY(hy);
            boolean heroLeft = this.isTargetLeft(hero);
            boolean heroAbove = this.isTargetRight(hero);
            // In scene states 2 and 5 every enemy only separates from the hero and stops. Scene
            // state 5 is also what the finisher path below sets after a boss kind dies, so the
            // remaining enemies freeze as well.
            if (this.scene.state == 2 || this.scene.state == 5) {
                this.bounceOff(hero);
                this.resetMovement();
                return;
            }
            if (this.scene.state == 3 || this.scene.state == 4 || this.scene.enemiesRetreating) {
                this.enemySpawned = true;
            }
            // An inactive enemy wakes only when the hero is beyond the map end and hasPath(map) is
            // true; until then no timers or states advance.
            if (!this.enemySpawned) {
                this.bounceOff(hero);
                this.resetMovement();
                if (map.isBeyondEnd(hero) && this.hasPath(map)) {
                    this.enemySpawned = true;
                }
                return;
            }
            // All timers compare Clock.now() with stored times, so time spent waiting here still
            // counts toward the 800, 1000, 2000 and 5000 ms waits once updates resume.
            if (hero.isRecovering()) {
                return;
            }
            // The guard check runs before the state dispatch, so an aggressive enemy is stopped
            // whenever the hero can cancel or interrupt, whatever state it is in.
            this.onGuardEvent(hero);
            // In state 2, an enemy at zero health either waits for the hero's finisher (kinds 1, 3
            // and 4) or is knocked back into state 5 (kinds 0 and 2).
            if (this.state == 2) {
                if (this.hitPoints <= 0) {
                    if (this.isAggressive()) {
                        this.onFinisherEvent(hero);
                        return;
                    }
                    this.setState((byte) 5);
                    return;
                }
                // shake left and right while being hit
                this.shakePhase ^= 1;
                if (this.shakePhase == 0) {
                    this.offsetX = -1;
                } else if (this.shakePhase == 1) {
                    this.offsetX = 1;
                }
                if (hero.state == 11) {
                    this.bounceOff(hero);
                }
                // Both conditions must hold to leave the hit: 800 ms past lastActionTime and a
                // finished animation. A short animation keeps shaking until 800 ms have passed.
                if (Clock.now() - this.lastActionTime > 800 && this.isStateDone()) {
                    this.setState((byte) 0);
                }
                return;
            }
            // State 10 slides the enemy back in the direction it faces. After 5000 ms it lies in
            // state 8, where the zero-health or get-up rules decide what happens next.
            if (this.state == 10) {
                this.resetMovement();
                this.slideLongKnockBack(f, this.isFacingRight());
                this.setHp(-1);
                if (Clock.now() - this.lastActionTime >= 5000) {
                    this.setState((byte) 8);
                    return;
                }
                return;
            }
            if (this.state == 11) {
                this.resetMovement();
                this.slideLongKnockBack(f, this.isFacingRight());
                this.setHp(-1);
                // The 2000 ms wait applies only at zero health. After death the blink runs 1000 ms
                // past flashTime before the enemy is removed.
                if (Clock.now() - this.lastActionTime >= 2000 && this.hitPoints <= 0) {
                    // Until isDead reports true, triggerHitReaction runs on every update, and the
                    // removal timer below is not reached.
                    if (!this.isDead()) {
                        this.triggerHitReaction();
                        return;
                    }
                    System.out.println("flashTime = " + this.flashTime);
                    if ((Clock.now() - this.flashTime) <= 1000) {
                        return;
                    }
                    this.blinking = false;
                    this.blinkOn = false;
                    this.remove();
                    return;
                }
                return;
            }
            // While the hero is in hit stun, the enemy holds. Otherwise both kinds slide back, against
            // their facing, and settle in state 8.
            if (this.state == 5) {
                if (this.isAggressive()) {
                    if (hero.hitStun > 0) {
                        return;
                    }
                    this.slideAggressiveKnockBack(f, !this.isFacingRight());
                    if (this.isStateDone()) {
                        this.setState((byte) 8);
                    }
                } else {
                    if (hero.hitStun > 0) {
                        return;
                    }
                    this.slideKnockBack(f, this.isFacingRight());
                    if (this.isStateDone()) {
                        this.setState((byte) 8);
                    }
                }
                return;
            }
            // For any kind, state 15, and state 13 when the kind is 4, skip every branch below and
            // reach the in-range attack roll at the end of onUpdate.
            if (this.state != 15) {
                if ((this.state == 13) && this.kind == 4) {
                } else {
                    // State 8 has three outcomes: a non-aggressive kind at zero health dies, an
                    // aggressive kind at zero health waits for a finisher or gets up, and a living
                    // enemy waits for the hero's follow-up through onHitEvent.
                    if (this.state == 8) {
                        if (this.hitPoints <= 0) {
                            // Kinds 0 and 2 need no finisher. They blink for 1000 ms after death,
                            // are removed, drop an item and, if the area is now clear, move the
                            // stage on to the next section.
                            if (!this.isAggressive()) {
                                if (!this.isDead()) {
                                    this.triggerHitReaction();
                                    // Setting enemiesRetreating sends the other active enemies
                                    // into the retreat branch of onUpdate on their next update.
                                    if (this.kind == 4) {
                                        this.scene.enemiesRetreating = true;
                                    }
                                    return;
                                }
                                if ((Clock.now() - this.flashTime) <= 1000) {
                                    return;
                                }
                                this.blinking = false;
                                this.blinkOn = false;
                                this.remove();
                                this.dropItem(this.scene.stageMap);
                                if (this.scene.isAreaClear()) {
                                    this.advanceSection(this.scene.stageMap);
                                }
                                return;
                            }
                            // finishedOff is only set in onFinisherEvent. Without it, an aggressive kind
                            // at zero health lies here for 1000 ms and then gets back up through
                            // state 6. Only the finishedOff path can end the fight.
                            if (!this.finishedOff) {
                                this.setHp(-1);
                                if (Clock.now() - this.lastActionTime >= 1000) {
                                    this.setState((byte) 6);
                                }
                                return;
                            }
                            if (!this.isDead()) {
                                this.triggerHitReaction();
                                if (this.kind == 4) {
                                    this.scene.enemiesRetreating = true;
                                }
                                return;
                            }
                            if ((Clock.now() - this.flashTime) <= 5000) {
                                return;
                            }
                            this.blinking = false;
                            this.blinkOn = false;
                            this.remove();
                            // Kinds 1, 3 and 4 end the stage here instead of advancing a section.
                            // A result is loaded, a talk line is shown, the scene is frozen in
                            // state 5 and the hero is set to state 0.
                            if ((this.kind == 4) || (this.kind == 1) || (this.kind == 3)) {
                                this.scene.loadResult(true);
                                this.scene.showTalkLine();
                                this.scene.state = 5;
                                this.scene.hero.setState((byte) 0);
                                return;
                            }
                            if (this.scene.isAreaClear()) {
                                this.advanceSection(this.scene.stageMap);
                            }
                            return;
                        }
                        // A living enemy lies still while onHitEvent decides between being pushed
                        // into state 9 and getting up through state 6.
                        this.resetMovement();
                        this.onHitEvent(hero);
                        return;
                    }
                    if (this.state == 9) {
                        // Slides against the hero's facing direction, then gets up through state 6.
                        this.slideKnockBack(f, hero.isFacingRight());
                        if (this.isStateDone()) {
                            this.setState((byte) 6);
                        }
                        return;
                    }
                    // State 7 is the jump set by evade and dashTo, at double step: 20 and 6 pixels
                    // per update after setup. The enemy returns to idle once it reaches the target
                    // or approachPoint returns false.
                    if (this.state == 7) {
                        int adjustedStepX = this.stepX * 2;
                        int adjustedStepY = this.stepY * 2;
                        this.resetMovement();
                        if (this.approachPoint(this.targetX, this.targetY, adjustedStepX, adjustedStepY)) {
                            if (!this.reachedPoint(this.targetX, this.targetY, adjustedStepX, adjustedStepY)) {
                                return;
                            }
                        }
                        this.setState((byte) 0);
                        return;
                    }
                    // Kind 4 does not stay idle after getting up: it immediately jumps away with
                    // dashTo, which puts it in state 7.
                    if (this.state == 6) {
                        if (this.isStateDone()) {
                            this.setState((byte) 0);
                            if (this.kind == 4) {
                                this.dashTo(map, hx, hy, heroLeft, heroAbove);
                            }
                        }
                        return;
                    }
                    // States 3, 4, 13 and 14 are attack states and skip this block. They are
                    // handled after it, with separate rules for kind 4 and for the other kinds.
                    if ((this.state != 4) && (this.state != 3) && (this.state != 13) && (this.state != 14)) {
                        // The check runs at most once per 500 ms, and each check restarts that
                        // window. State 4 therefore starts on the first check after the animation
                        // has finished, up to 500 ms later.
                        if (this.state == 17) {
                            if (Clock.now() - this.lastActionTime > 500) {
                                this.lastActionTime = Clock.now();
                                if (this.isStateDone()) {
                                    this.setState((byte) 4);
                                }
                            }
                            return;
                        }
                        // State 12 is the dodge entered through tryDodge. The animation is held on
                        // one frame while onRecoverEvent waits for the hero's next action or for
                        // the timeout.
                        if ((this.state == 12) && this.kind != 2) {
                            this.anim.setFrameIndex(12, 1);
                            this.onRecoverEvent(hero);
                            return;
                        }
                        if ((this.state == 3) && this.kind == 2) {
                            if (this.isStateDone()) {
                                this.setState((byte) 0);
                            }
                            return;
                        }
                        // This branch never changes state. After arriving, the enemy stays in
                        // state 16 until something else sets a new state.
                        if (this.state == 16) {
                            this.resetMovement();
                            if (!this.reachedPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                                this.approachPoint(this.targetX, this.targetY, this.stepX, this.stepY);
                            }
                            return;
                        }
                        // Phase 3 or enemiesRetreating sends the enemy into state 16. Because state
                        // 16 is caught above, retreatTo runs only once per retreat.
                        if ((this.scene.state == 3) || this.scene.enemiesRetreating) {
                            this.retreatTo(hx, hy, heroLeft);
                            return;
                        }
                        // Every decider runs after bounceOff, so overlap with the hero is resolved
                        // before any new target is chosen.
                        this.bounceOff(hero);
                        if (this.kind == 1) {
                            this.decideRanged(map, hx, hy, heroDist, heroDistX, heroDistY, heroLeft, heroAbove);
                            return;
                        }
                        if (this.kind == 0) {
                            // getStrategy returns -1 for other kinds, but this dispatch runs only
                            // for kind 0. The mapping is 0 cautious, 1 defensive, 2 action and 3
                            // aggressive, and any other value leaves the enemy without a decision
                            // this update.
                            if (this.getStrategy() == 0) {
                                this.decideCautious(map, hx, hy, heroDist, heroDistX, heroDistY, heroLeft, heroAbove);
                                return;
                            }
                            if (this.getStrategy() == 1) {
                                this.decideDefensive(map, hx, hy, heroDist, heroDistX, heroDistY, heroLeft, heroAbove);
                                return;
                            }
                            if (this.getStrategy() == 2) {
                                this.decideAction(map, hx, hy, heroDist, heroDistX, heroDistY, heroLeft, heroAbove);
                                return;
                            }
                            if (this.getStrategy() == 3) {
                                this.decideAggressive(map, hx, hy, heroDist, heroDistX, heroDistY, heroLeft, heroAbove);
                                return;
                            }
                            return;
                        }
                        if (this.kind == 4) {
                            this.decideFlank(hero, map, hx, hy, heroDist, heroDistX, heroDistY, heroLeft, heroAbove);
                            return;
                        }
                        if (this.kind == 2) {
                            this.decideSpacing(map, hx, hy, heroDistX, heroDistY, heroLeft, heroAbove);
                            return;
                        }
                        if (this.kind == 3) {
                            this.decideMelee(map, hx, hy, heroDistX, heroDistY, heroLeft, heroAbove);
                        }
                        return;
                    }
                    // A kind 4 attack applies its effect during the first 2000 ms. Each time the
                    // animation finishes, comboStep goes up and playback rewinds to frame 4. With
                    // comboCount 3: step 1, rewind; step 2, rewind; step 3, and the combo ends.
                    if (this.kind == 4) {
                        if ((Clock.now() - this.lastActionTime) < 2000) {
                            this.applyAttack(hero, f, heroLeft, heroDistY);
                        }
                        if (this.isStateDone()) {
                            this.comboStep++;
                            if (this.comboStep >= this.comboCount) {
                                if (this.attackType == 1) {
                                    // Type 1 continues into state 13, which for kind 4 is handled
                                    // only by the in-range roll at the end of onUpdate.
                                    this.setState((byte) 13);
                                } else {
                                    this.setState((byte) 0);
                                }
                                this.comboStep = 0;
                                this.comboCount = 0;
                                return;
                            }
                            this.anim.setFrame(4);
                        }
                        return;
                    }
                    // Every frame of an attack state can land a hit through tryHitHero, except
                    // during a retreat.
                    if ((this.scene.state != 3) && !this.scene.enemiesRetreating && ((this.kind == 0) || (this.kind == 1) || (this.kind == 2) || (this.kind == 3))) {
                        // tryHitHero is called from both this line and applyAttack, and it is
                        // called on every update. Whether a hit lands depends only on the overlap
                        // of the current frame's boxes and the dy limit.
                        this.tryHitHero(this, hero, heroLeft, heroDistY);
                    }
                    // Kind 1 chains state 13 into state 14 and ends any other attack in idle as
                    // soon as the animation finishes.
                    if (this.kind == 1) {
                        if (this.isStateDone()) {
                            if (this.state == 13) {
                                this.setState((byte) 14);
                            } else {
                                this.setState((byte) 0);
                            }
                        }
                        return;
                    }
                    // Kind 0 stays in its attack for at least 700 ms and kind 2 for at least 250
                    // ms, even if the animation finishes sooner.
                    if (this.kind == 0) {
                        if ((Clock.now() - this.lastActionTime) > 700) {
                            if (this.isStateDone()) {
                                this.setState((byte) 0);
                            }
                        }
                        return;
                    }
                    if (this.kind == 2) {
                        if ((Clock.now() - this.lastActionTime) > 250) {
                            if (this.isStateDone()) {
                                this.setState((byte) 0);
                            }
                        }
                        return;
                    }
                    if (this.kind == 3) {
                        // Only kind 3's state 3 moves the enemy during the attack, lunging in the
                        // direction set by anim.flipped.
                        if (this.state == 3) {
                            this.slideLunge(f, this.anim.flipped);
                        }
                        if (this.isStateDone()) {
                            this.setState((byte) 0);
                        }
                        return;
                    }
                    if (this.isStateDone()) {
                        this.setState((byte) 0);
                    }
                    return;
                }
            }
            // Within 6000 ms of the last action and with the hero in range, the enemy tries
            // chooseAttackKind(4) on chance(20), then dashTo on chance(8). Otherwise it idles once
            // the current animation ends.
            if (this.isInRange(heroDistX, heroDistY) && (Clock.now() - this.lastActionTime) < 6000) {
                if (MathUtil.chance(20)) {
                    this.chooseAttackKind(4);
                    return;
                }
                if (MathUtil.chance(8)) {
                    this.dashTo(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
            }
            if (this.isStateDone()) {
                this.setState((byte) 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Kinds 1, 3 and 4 cannot be killed by damage alone: at zero health they need the hero's
     * finisher. They also stop on the hero's cancel or interrupt windows and slide the other way
     * when knocked back.
     */
    private boolean isAggressive() {
        if ((this.kind == 1) || (this.kind == 3) || (this.kind == 4)) {
            return true;
        }
        return false;
    }
    /**
     * Nothing is drawn while hidden. The screen position is world position minus scroll plus the
     * view origin and the shake offset; for example viewX 0, posX 300, scrollX 200 and offsetX 1
     * give x 101.
     */
    public final void drawSelf(Graphics g) {
        try {
            if (this.hidden) {
                return;
            }
            ScrollingTileMap play = this.scene.stageMap;
            int x = (play.viewX + this.posX) - play.scrollX + this.offsetX;
            int y = (play.viewY + this.posY) - play.scrollY + this.offsetY;
            // The low-health threshold is 60 percent of the maximum, rounded down: with
            // maxHitPoints 200 it is 120, so 120 or fewer hit points count as low.
            int low = (this.maxHitPoints * 60) / 100;
            this.lowHealth = (this.hitPoints <= low);
            Action hero = this.scene.hero;
            if (this.lowHealth) {
                // The flame effect appears only while idle or walking, and never for kinds 0 and
                // 2.
                if ((this.state == 0) || (this.state == 1)) {
                    if (this.kind != 2) {
                        if (this.kind != 0) {
                            this.lowHealthEffect.anim.advance();
                            this.lowHealthEffect.anim.draw(g, x + 5, y);
                        }
                    }
                }
            }
            // While blinkOn is set, flipFrame alternates on each draw, so the shadow, sprite and
            // bar are skipped on every other call. When blinking stops, flipFrame returns to 0.
            if (this.blinkOn) {
                this.flipFrame ^= 1;
            } else {
                this.flipFrame = 0;
            }
            if (this.flipFrame != 0) {
                return;
            }
            // the shadow is drawn without the shake offset
            int shadowX = x - this.offsetX;
            int shadowY = y - this.offsetY;
            // Anchor 3 is HCENTER | VCENTER in MIDP Graphics, so the shadow image is centred on
            // the enemy's unshaken position.
            g.drawImage(this.scene.shadow0Image, shadowX, shadowY, 3);
            boolean touching = MainCanvas.collides(hero.getBodyBox(), this.getBodyBox());
            // This gameplay check runs from drawing, so it happens only on draws that pass the
            // blink test. Kind 0 in state 4, while touching the hero within 2000 ms, holds its
            // attack frame and lets onStunEvent decide the next state.
            if (this.kind == 0) {
                if (this.state == 4) {
                    if (touching) {
                        if ((Clock.now() - this.lastActionTime) <= 2000) {
                            this.anim.setFrameIndex(this.state, 1);
                            if (anim.step == 2) {
                                anim.step--;
                            }
                            this.onStunEvent(hero);
                        }
                    }
                }
            }
            anim.draw(g, x, y);
            // The health bar is shown only while the enemy is hit, knocked back or knocked down
            // (states 2, 9, 10 and 11).
            if (this.state != 2) {
                if (this.state != 9) {
                    if (this.state != 10) {
                        if (this.state != 11) {
                            return;
                        }
                    }
                }
            }
            // The bar is a 35 by 5 frame placed 17 pixels left of and 90 pixels above the sprite
            // anchor, with a fill up to 33 pixels wide.
            x -= 17;
            y -= 90;
            g.setColor(5197647);
            g.fillRect(x, y, 35, 5);
            // The fill scales hitPoints to 33 pixels: 50 of 200 gives 8, and 1 of 200 gives 0,
            // which is raised to 1 so a living enemy always shows a sliver.
            int w = (this.hitPoints * 33) / this.maxHitPoints;
            if ((this.hitPoints > 0) && (w == 0)) {
                w = 1;
            }
            g.setColor(16316416);
            g.fillRect(x + 1, y + 1, w, 3);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("Enemy render error :  index == " + this.index + " type == " + this.kind + "   " + ex.toString());
        }
    }
    /**
     * Aims reach pixels to the hero's side given by heroLeft, with ±15 of x jitter and ±10 of y jitter.
     * For example, hx 200 and reach 60 give about 260 when heroLeft is true. If that x falls outside the
     * scroll range, kind 4 mirrors to the other side, and only targetX changes. Other kinds retry
     * through chooseFallback, which in turn retries here when its own point is outside.
     */
    private void chooseTarget(ScrollingTileMap map, int dy, int hx, int hy, boolean heroLeft, boolean heroAbove) {
        if (heroLeft) {
            this.targetX = hx + this.reach;
        } else {
            this.targetX = hx - this.reach;
        }
        this.targetX += MathUtil.randomRange(-15, 15);
        if (map.isOutsideScroll(this.targetX)) {
            if (this.kind == 4) {
                if (heroLeft) {
                    this.targetX = hx - this.reach;
                } else {
                    this.targetX = hx + this.reach;
                }
            } else {
                this.chooseFallback(map, dy, hx, hy, heroLeft, heroAbove);
            }
        } else {
            this.targetY = hy;
            this.targetY += MathUtil.randomRange(-10, 10);
            this.targetX = map.clampX(this.targetX);
            this.targetY = map.clampYBounds(this.targetY);
            // State 1 with dashing set makes the state-1 branch of the deciders treat arrival as a
            // dash end, so the enemy attacks if the hero is in range and otherwise idles.
            this.setState((byte) 1);
            this.dashing = true;
        }
    }
    /**
     * Aims 20 further out on the opposite side and walks an L-shaped path. If dy is already above
     * attackRange, the first leg keeps the current Y. Otherwise the path steps attackRange + 10
     * off the hero's line: with hy 100 and attackRange 20, that is 130 when heroAbove is true and 70
     * when it is false.
     */
    private void chooseFallback(ScrollingTileMap map, int dy, int hx, int hy, boolean heroLeft, boolean heroAbove) {
        if (heroLeft) {
            this.targetX = hx - this.reach - 20;
        } else {
            this.targetX = hx + this.reach + 20;
        }
        this.targetX += MathUtil.randomRange(-15, 15);
        if (map.isOutsideScroll(this.targetX)) {
            this.chooseTarget(map, dy, hx, hy, heroLeft, heroAbove);
            return;
        }
        if (dy > this.attackRange) {
            this.waypointY = this.posY;
        } else if (heroAbove) {
            this.waypointY = this.attackRange + 10 + hy;
        } else {
            this.waypointY = (hy - this.attackRange) - 10;
        }
        // The corner row and the final row are both clamped to the map's Y bounds, while targetX
        // is only checked against the scroll range.
        this.waypointY = map.clampYBounds(this.waypointY);
        this.targetY = hy;
        this.targetY += MathUtil.randomRange(-10, 10);
        this.targetY = map.clampYBounds(this.targetY);
        // pathLeg must restart at 0 before followingPath is set, or advanceWaypoint would resume
        // mid-path or report done at once.
        this.pathLeg = 0;
        this.setState((byte) 1);
        this.followingPath = true;
    }
    /**
     * Targets a point 240 pixels away on the enemy's own side: hx 100 with heroLeft true gives
     * 340. Unlike the other targets it is not clamped, and the sprite is turned away from the
     * hero.
     */
    private void retreatTo(int hx, int hy, boolean heroLeft) {
        if (heroLeft) {
            this.targetX = hx + 240;
        } else {
            this.targetX = hx - 240;
        }
        this.anim.flipped = (!heroLeft);
        this.targetY = hy;
        this.setState((byte) 16);
    }
    /**
     * Moves reach pixels beside the hero, on a row attackRange + 20 above or below: hy 100 with
     * heroAbove gives about 140 ± 10. The isStateDone check runs right after setState(1), and when
     * it is true the enemy attacks at once in state 4 instead of walking.
     */
    private void approachSide(ScrollingTileMap map, int hx, int hy, boolean heroLeft, boolean heroAbove) {
        if (heroLeft) {
            this.targetX = hx + this.reach;
        } else {
            this.targetX = hx - this.reach;
        }
        this.targetX += MathUtil.randomRange(-15, 15);
        if (heroAbove) {
            this.targetY = hy + this.attackRange + 20;
        } else {
            this.targetY = (hy - this.attackRange) - 20;
        }
        this.targetY += MathUtil.randomRange(-10, 10);
        this.targetX = map.clampX(this.targetX);
        this.targetY = map.clampYBounds(this.targetY);
        this.setState((byte) 1);
        this.pendingAttack = true;
        if (this.isStateDone()) {
            this.setState((byte) 4);
        }
    }
    /**
     * Jumps back to reach + 20 from the hero on its own side, for example 280 or 120 for hx 200 and
     * reach 60. The side flips when the enemy is near the map edge behind it. An enemy already in
     * state 7 keeps its current target.
     */
    private void evade(ScrollingTileMap map, int hx, int hy, boolean heroLeft, boolean heroAbove) {
        if (this.state == 7) {
            return;
        }
        if (heroLeft) {
            if (map.isNearEnd(this.posX)) {
                this.targetX = hx - this.reach - 20;
            } else {
                this.targetX = hx + this.reach + 20;
            }
        } else if (map.isNearStart(this.posX)) {
            this.targetX = hx + this.reach + 20;
        } else {
            this.targetX = hx - this.reach - 20;
        }
        if (heroAbove) {
            this.targetY = hy + this.attackRange + 20;
        } else {
            this.targetY = (hy - this.attackRange) - 20;
        }
        this.targetX = map.clampX(this.targetX);
        this.targetY = map.clampYBounds(this.targetY);
        this.setState((byte) 7);
    }
    /**
     * Same computation as evade. It is used after kind 4 gets up and by the in-range roll at
     * the end of onUpdate.
     */
    private void dashTo(ScrollingTileMap map, int hx, int hy, boolean heroLeft, boolean heroAbove) {
        if (this.state == 7) {
            return;
        }
        if (heroLeft) {
            if (map.isNearEnd(this.posX)) {
                this.targetX = hx - this.reach - 20;
            } else {
                this.targetX = hx + this.reach + 20;
            }
        } else if (map.isNearStart(this.posX)) {
            this.targetX = hx + this.reach + 20;
        } else {
            this.targetX = hx - this.reach - 20;
        }
        if (heroAbove) {
            this.targetY = hy + this.attackRange + 20;
        } else {
            this.targetY = (hy - this.attackRange) - 20;
        }
        this.targetX = map.clampX(this.targetX);
        this.targetY = map.clampYBounds(this.targetY);
        this.setState((byte) 7);
    }
    /**
     * heroAbove true starts moving up (moveDirection 0). Only decideFlank reads moveDirection; the other
     * deciders treat circling as lining up with the hero's Y.
     */
    private void startCircling(boolean heroAbove) {
        this.setState((byte) 1);
        this.circling = true;
        if (heroAbove) {
            this.moveDirection = 0;
        } else {
            this.moveDirection = 1;
        }
    }
    /**
     * Strategy 2. A hero in range is attacked on chance(40). An idle enemy first recovers into the
     * scroll range, evades when near on chance(70), closes in when farther than 100, and otherwise
     * rolls for a dash or a path. State 1 then carries out the chosen move.
     */
    private void decideAction(ScrollingTileMap map, int hx, int hy, int d, int dx, int dy, boolean heroLeft, boolean heroAbove) {
        try {
            if (this.isInRange(dx, dy)) {
                if ((this.state == 0) || (this.state == 1)) {
                    if (MathUtil.chance(40)) {
                        this.setState((byte) 4);
                        return;
                    }
                }
            }
            if (this.state == 0) {
                this.resetMovement();
                // An enemy outside the scroll range always walks back beside the hero before
                // anything else is tried.
                if ((this.posX < map.minScrollX) || (this.posX > map.maxScrollX)) {
                    this.approachSide(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
                if (this.isNear(dx, dy)) {
                    if (MathUtil.chance(70)) {
                        this.evade(map, hx, hy, heroLeft, heroAbove);
                        return;
                    }
                    return;
                }
                if (d > 100) {
                    this.approachSide(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
                // Two rolls can run in one update: the first always runs, the second only after
                // the cooldown. A second choice overwrites the targets and flags of the first. A
                // second roll of 71 or more only restarts the cooldown.
                int roll = MathUtil.randomBelow(100);
                if (roll <= 5) {
                    this.chooseTarget(map, dy, hx, hy, heroLeft, heroAbove);
                } else if (roll <= 20) {
                    this.chooseFallback(map, dy, hx, hy, heroLeft, heroAbove);
                }
                // With strategy 2 the cooldown is 5000 ms, so the second roll happens at most once
                // per 5000 ms of not acting.
                if ((Clock.now() - this.lastActionTime) <= this.getCooldownMs()) {
                    return;
                }
                roll = MathUtil.randomBelow(100);
                if (roll <= 15) {
                    this.chooseTarget(map, dy, hx, hy, heroLeft, heroAbove);
                } else if (roll <= 70) {
                    this.chooseFallback(map, dy, hx, hy, heroLeft, heroAbove);
                } else {
                    this.lastActionTime = Clock.now();
                }
            } else if (this.state == 1) {
                this.resetMovement();
                // Path walking takes priority over the dash and approach checks. On completion the
                // enemy attacks if in range, idles otherwise, and clears followingPath.
                if (this.followingPath) {
                    if (!this.advanceWaypoint()) {
                        return;
                    }
                    if (this.isInRange(dx, dy)) {
                        this.setState((byte) 4);
                    } else {
                        this.setState((byte) 0);
                    }
                    this.followingPath = false;
                    return;
                }
                int activeStepX = 0;
                int activeStepY = 0;
                // A dash moves at twice stepX and stepY, for example 20 and 6 after setup.
                if (this.dashing) {
                    activeStepX = this.stepX * 2;
                    activeStepY = this.stepY * 2;
                } else {
                    activeStepX = this.stepX;
                    activeStepY = this.stepY;
                }
                if (this.approachPoint(this.targetX, this.targetY, activeStepX, activeStepY)) {
                    if (!this.reachedPoint(this.targetX, this.targetY, activeStepX, activeStepY)) {
                        return;
                    }
                    if (this.dashing) {
                        if (this.isInRange(dx, dy)) {
                            this.setState((byte) 4);
                        } else {
                            this.setState((byte) 0);
                        }
                        this.dashing = false;
                        return;
                    }
                    // An approachSide walk ends in plain idle, and the next update's decision runs
                    // from state 0.
                    if (this.pendingAttack) {
                        this.setState((byte) 0);
                        this.pendingAttack = false;
                        return;
                    }
                    return;
                }
                // When approachPoint returns false, the move ends at once, and whichever of
                // dashing or pendingAttack was set is cleared.
                this.setState((byte) 0);
                if (this.dashing) {
                    this.dashing = false;
                    return;
                }
                if (this.pendingAttack) {
                    this.pendingAttack = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Strategy 3. It attacks in range through pickFeint on chance(70), rarely evades (chance(10)),
     * and rolls for a new move every 300 ms: 50 or less dashes, 51 to 80 walks a path, anything
     * else restarts the timer. Dashes here use normal step sizes.
     */
    private void decideAggressive(ScrollingTileMap map, int hx, int hy, int d, int dx, int dy, boolean heroLeft, boolean heroAbove) {
        try {
            this.lastActionTime++;
            if (this.isInRange(dx, dy)) {
                if ((this.state == 0) || (this.state == 1)) {
                    if (MathUtil.chance(70)) {
                        this.pickFeint();
                        return;
                    }
                }
            }
            if (this.state == 0) {
                this.resetMovement();
                if ((this.posX < map.minScrollX) || (this.posX > map.maxScrollX)) {
                    this.approachSide(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
                if (this.isNear(dx, dy)) {
                    if (MathUtil.chance(10)) {
                        this.evade(map, hx, hy, heroLeft, heroAbove);
                        return;
                    }
                    return;
                }
                if (d > 100) {
                    this.approachSide(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
                if ((Clock.now() - this.lastActionTime) > 300) {
                    int roll = MathUtil.randomBelow(100);
                    if (roll <= 50) {
                        this.chooseTarget(map, dy, hx, hy, heroLeft, heroAbove);
                    } else if (roll <= 80) {
                        this.chooseFallback(map, dy, hx, hy, heroLeft, heroAbove);
                    } else {
                        this.lastActionTime = Clock.now();
                    }
                }
            } else if (this.state == 1) {
                this.resetMovement();
                if (this.followingPath) {
                    if (!this.advanceWaypoint()) {
                        return;
                    }
                    if (this.isInRange(dx, dy)) {
                        this.setState((byte) 4);
                    } else {
                        this.setState((byte) 0);
                    }
                    this.followingPath = false;
                    return;
                }
                if (this.approachPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                    if (!this.reachedPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                        return;
                    }
                    if (this.dashing) {
                        if (this.isInRange(dx, dy)) {
                            this.setState((byte) 4);
                        } else {
                            this.setState((byte) 0);
                        }
                        this.dashing = false;
                        return;
                    }
                    if (this.pendingAttack) {
                        this.setState((byte) 0);
                        this.pendingAttack = false;
                        return;
                    }
                    return;
                }
                this.setState((byte) 0);
                if (this.dashing) {
                    this.dashing = false;
                    return;
                }
                if (this.pendingAttack) {
                    this.pendingAttack = false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Strategy 1. In range it attacks only on chance(5). When idle and near it evades on
     * chance(20). Beyond 100 it rolls to circle, approach or path. Closer than that it evades on
     * chance(3), and after the 5000 ms cooldown it rolls against the attack and defend chances.
     */
    private void decideDefensive(ScrollingTileMap map, int hx, int hy, int d, int dx, int dy, boolean heroLeft, boolean heroAbove) {
        try {
            if (this.isInRange(dx, dy)) {
                if ((this.state == 0) || (this.state == 1)) {
                    if (MathUtil.chance(5)) {
                        this.setState((byte) 4);
                        return;
                    }
                }
            }
            if ((this.state == 0)) {
                this.resetMovement();
                if (this.isNear(dx, dy)) {
                    if (MathUtil.chance(this.getEvadeChance())) {
                        this.evade(map, hx, hy, heroLeft, heroAbove);
                        return;
                    }
                }
                if ((this.posX < map.minScrollX) || (this.posX > map.maxScrollX)) {
                    this.approachSide(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
                // The roll splits as follows: 5 or less circles, 6 to 20 approaches, 21 to 25
                // walks a path, and anything higher waits.
                if (d > 100) {
                    int roll = MathUtil.randomBelow(100);
                    if (roll <= 5) {
                        this.startCircling(heroAbove);
                        return;
                    }
                    if (roll <= 20) {
                        this.approachSide(map, hx, hy, heroLeft, heroAbove);
                        return;
                    }
                    if (roll <= 25) {
                        this.chooseFallback(map, dy, hx, hy, heroLeft, heroAbove);
                        return;
                    }
                    return;
                }
                if (MathUtil.chance(3)) {
                    this.evade(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
                if ((Clock.now() - this.lastActionTime) > this.getCooldownMs()) {
                    int roll = MathUtil.randomBelow(100);
                    int defend = this.getDefendChance();
                    int attack = this.getAttackChance();
                    // With strategy 1, attack is 40 and defend 30: a roll of 40 or less dashes, 41
                    // to 70 walks a path, and higher only restarts the cooldown.
                    if (roll <= attack) {
                        this.chooseTarget(map, dy, hx, hy, heroLeft, heroAbove);
                        return;
                    }
                    if (roll <= defend + attack) {
                        this.chooseFallback(map, dy, hx, hy, heroLeft, heroAbove);
                        return;
                    }
                    this.lastActionTime = Clock.now();
                    return;
                }
                return;
            }
            if (this.state == 1) {
                this.resetMovement();
                if (this.followingPath) {
                    if (!this.advanceWaypoint()) {
                        return;
                    }
                    if (this.isInRange(dx, dy)) {
                        this.setState((byte) 4);
                    } else {
                        this.setState((byte) 0);
                    }
                    this.followingPath = false;
                    return;
                }
                // Circling keeps targetX at posX, so only Y moves toward the hero's row. The
                // follow-up roll runs on arrival, and the circling flag is cleared on both exits.
                if (this.circling) {
                    this.targetX = this.posX;
                    this.targetY = hy;
                    if (this.approachPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                        if (!this.reachedPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                            return;
                        }
                        // A roll of 3 or less runs both chooseTarget and chooseFallback. Both
                        // flags end up set, and followingPath, checked first in state 1, decides the
                        // move.
                        int roll = MathUtil.randomBelow(100);
                        if (roll <= 3) {
                            this.chooseTarget(map, dy, hx, hy, heroLeft, heroAbove);
                        }
                        if (roll <= 6) {
                            this.chooseFallback(map, dy, hx, hy, heroLeft, heroAbove);
                        } else {
                            this.setState((byte) 0);
                        }
                        this.circling = false;
                        return;
                    }
                    this.setState((byte) 0);
                    if (this.circling) {
                        this.circling = false;
                    }
                    return;
                }
                if (this.approachPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                    if (!this.reachedPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                        return;
                    }
                    if (this.dashing) {
                        if (this.isInRange(dx, dy)) {
                            this.setState((byte) 4);
                        } else {
                            this.setState((byte) 0);
                        }
                        this.dashing = false;
                        return;
                    }
                    if (this.pendingAttack) {
                        this.setState((byte) 0);
                        this.pendingAttack = false;
                        return;
                    }
                    return;
                }
                this.setState((byte) 0);
                if (this.dashing) {
                    this.dashing = false;
                    return;
                }
                if (this.pendingAttack) {
                    this.pendingAttack = false;
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Strategy 0, the most passive. In range it attacks only on chance(2). It evades on chance(10)
     * when near, approaches or circles when farther than 100, and after the 5000 ms cooldown
     * dashes only on a roll of 5 or less.
     */
    private void decideCautious(ScrollingTileMap map, int hx, int hy, int d, int dx, int dy, boolean heroLeft, boolean heroAbove) {
        try {
            if (this.isInRange(dx, dy)) {
                if ((this.state == 0) || (this.state == 1)) {
                    if (MathUtil.chance(2)) {
                        this.setState((byte) 4);
                        return;
                    }
                }
            }
            if ((this.state == 0)) {
                this.resetMovement();
                if (this.isNear(dx, dy)) {
                    if (MathUtil.chance(this.getEvadeChance())) {
                        this.evade(map, hx, hy, heroLeft, heroAbove);
                        return;
                    }
                }
                if ((this.posX < map.minScrollX) || (this.posX > map.maxScrollX)) {
                    this.approachSide(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
                if (d > 100) {
                    int roll = MathUtil.randomBelow(100);
                    if (roll <= 20) {
                        this.approachSide(map, hx, hy, heroLeft, heroAbove);
                        return;
                    }
                    if (roll <= 40) {
                        this.startCircling(heroAbove);
                        return;
                    }
                    return;
                }
                if (MathUtil.chance(3)) {
                    this.evade(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
                if ((Clock.now() - this.lastActionTime) > this.getCooldownMs()) {
                    int roll = MathUtil.randomBelow(100);
                    int attack = this.getAttackChance();
                    if (roll <= attack) {
                        this.chooseTarget(map, dy, hx, hy, heroLeft, heroAbove);
                        return;
                    }
                    this.lastActionTime = Clock.now();
                    return;
                }
                return;
            }
            if (this.state == 1) {
                this.resetMovement();
                // State 1 here has no path branch. It handles circling and then plain target
                // walking.
                if (this.circling) {
                    this.targetX = this.posX;
                    this.targetY = hy;
                    if (this.approachPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                        if (!this.reachedPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                            return;
                        }
                        int roll = MathUtil.randomBelow(100);
                        if (roll <= 3) {
                            this.chooseTarget(map, dy, hx, hy, heroLeft, heroAbove);
                        }
                        this.setState((byte) 0);
                        this.circling = false;
                        return;
                    }
                    this.setState((byte) 0);
                    if (this.circling) {
                        this.circling = false;
                    }
                    return;
                }
                if (this.approachPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                    if (!this.reachedPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                        return;
                    }
                    if (this.dashing) {
                        if (this.isInRange(dx, dy)) {
                            this.setState((byte) 4);
                        } else {
                            this.setState((byte) 0);
                        }
                        this.dashing = false;
                        return;
                    }
                    if (this.pendingAttack) {
                        this.setState((byte) 0);
                        this.pendingAttack = false;
                        return;
                    }
                    return;
                }
                this.setState((byte) 0);
                if (this.dashing) {
                    this.dashing = false;
                    return;
                }
                if (this.pendingAttack) {
                    this.pendingAttack = false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Kind 1 fights at a distance. In the window of d at most 120 and dx at least 50 it starts a
     * combo on chance(30). Closer than 50 it evades on chance(3), and decision-making carries on
     * in the same update.
     */
    private void decideRanged(ScrollingTileMap map, int hx, int hy, int d, int dx, int dy, boolean heroLeft, boolean heroAbove) {
        if (d <= 120) {
            if (dx >= 50) {
                if ((this.state == 0) || (this.state == 1)) {
                    if (MathUtil.chance(30)) {
                        this.pickCombo();
                        return;
                    }
                }
            } else if (MathUtil.chance(3)) {
                this.evade(map, hx, hy, heroLeft, heroAbove);
            }
        }
        if (this.state == 0) {
            this.resetMovement();
            if ((this.posX < map.minScrollX) || (this.posX > map.maxScrollX)) {
                this.approachSide(map, hx, hy, heroLeft, heroAbove);
                return;
            }
            if (this.isNear(dx, dy)) {
                if (MathUtil.chance(3)) {
                    this.evade(map, hx, hy, heroLeft, heroAbove);
                }
            } else {
                // Beyond 120 it closes in. Within 1500 ms of its last action it only sometimes
                // walks a path. After that, a roll of 20 or less starts a combo and any other roll
                // restarts the timer.
                if (d >= 120) {
                    this.approachSide(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
                if ((Clock.now() - this.lastActionTime) < 1500) {
                    if (MathUtil.chance(3)) {
                        this.chooseFallback(map, dy, hx, hy, heroLeft, heroAbove);
                    }
                    return;
                }
                int roll = MathUtil.randomBelow(100);
                if (roll <= 20) {
                    this.pickCombo();
                } else if (roll <= 3) {
                    this.chooseFallback(map, dy, hx, hy, heroLeft, heroAbove);
                } else {
                    this.lastActionTime = Clock.now();
                }
            }
        } else if (this.state == 1) {
            this.resetMovement();
            if (this.isNear(dx, dy)) {
                if (MathUtil.chance(3)) {
                    this.evade(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
            }
            if (this.followingPath) {
                // On finishing a path or a dash, the enemy starts a combo on chance(20) if the
                // hero is in the distance window, and otherwise returns to idle.
                if (this.advanceWaypoint()) {
                    if ((d <= 120) && (dx >= 50) && MathUtil.chance(20)) {
                        this.pickCombo();
                    } else {
                        this.setState((byte) 0);
                    }
                    this.followingPath = false;
                    return;
                }
                return;
            }
            if (this.approachPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                if (!this.reachedPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                    return;
                }
                if (this.dashing) {
                    if ((d <= 120) && (dx >= 50) && MathUtil.chance(20)) {
                        this.pickCombo();
                    } else {
                        this.setState((byte) 0);
                    }
                    this.dashing = false;
                    return;
                }
                if (this.pendingAttack) {
                    this.setState((byte) 0);
                    this.pendingAttack = false;
                    return;
                }
            } else {
                this.setState((byte) 0);
                if (this.dashing) {
                    this.dashing = false;
                    return;
                }
                if (this.pendingAttack) {
                    this.pendingAttack = false;
                }
            }
        }
    }
    /**
     * Runs while a living enemy lies in state 8. The overlap uses the hero's hit box against this
     * enemy's body box.
     */
    public final void onHitEvent(Action hero) {
        boolean overlaps = MainCanvas.collides(hero.getHitbox(), this.getBodyBox());
        if (overlaps) {
            // While the boxes overlap, any hero action other than 20 does nothing this update. The
            // 2000 ms get-up timer is checked only while they do not overlap.
            if (hero.state != 20) {
                return;
            }
            // Hero action 20 on overlap pushes the enemy away in state 9. Without the
            // overlap, it gets up through state 6 after 2000 ms.
            this.charging = true;
            this.setState((byte) 9);
            this.charging = false;
            this.promptShown = false;
        } else if ((Clock.now() - this.lastActionTime) >= 2000) {
            this.promptShown = false;
            this.charging = false;
            this.setState((byte) 6);
        } else {
            return;
        }
    }
    /**
     * Runs each update in state 12 for kinds other than 2, after the animation has been held on
     * one frame. The exit depends on the hero's current action.
     */
    private void onRecoverEvent(Action hero) {
        boolean overlaps = MainCanvas.collides(hero.getHitbox(), this.getBodyBox());
        if (hero.state == 19) {
            if (overlaps) {
                this.setState((byte) 10);
                this.promptShown = false;
                return;
            }
            // Action 19 on overlap knocks the enemy into state 10. Otherwise it stands
            // back up after 4000 ms, or 1500 ms for any other hero action.
            if ((Clock.now() - this.lastActionTime) >= 4000) {
                this.promptShown = false;
                this.setState((byte) 0);
                return;
            }
            return;
        }
        if (Clock.now() - this.lastActionTime >= 1500) {
            this.promptShown = false;
            this.setState((byte) 0);
        }
    }
    /**
     * Runs for an aggressive kind at zero health in state 2. Only the hero's action 27 can set
     * finishedOff and send the enemy on to state 5.
     */
    private void onFinisherEvent(Action hero) {
        boolean overlaps = MainCanvas.collides(hero.getHitbox(), this.getBodyBox());
        if (hero.state == 27) {
            if (overlaps) {
                // Only frame 18 of hero action 27 on overlap counts. This is the single
                // place finishedOff becomes true.
                if (hero.anim.frame != 18) {
                    return;
                }
                this.finishedOff = true;
                this.setState((byte) 5);
            }
            return;
        }
        // With any other hero action the enemy returns to idle once its animation finishes, even
        // at zero health, and later states decide again whether it can fall.
        if (this.isStateDone()) {
            this.setState((byte) 0);
        }
    }
    /**
     * The overlap is computed before the kind check, but only kinds 1, 3 and 4 react to it.
     */
    private void onGuardEvent(Action hero) {
        boolean overlaps = MainCanvas.collides(hero.getHitbox(), this.getBodyBox());
        if (!this.isAggressive()) {
            return;
        }
        // Aggressive kinds stop moving whenever the hero can cancel or interrupt. On overlap they
        // also snap to frame 2.
        if (hero.canCancel || hero.canInterrupt) {
            this.resetMovement();
            if (overlaps) {
                this.anim.setFrame(2);
            }
        }
    }
    /**
     * Called only from drawSelf, for kind 0 in state 4 while its body touches the hero's body
     * within 2000 ms of its last action.
     */
    private void onStunEvent(Action hero) {
        boolean overlaps = MainCanvas.collides(hero.getHitbox(), this.getBodyBox());
        // Action 26 on overlap knocks the enemy into state 10. For any other action it
        // returns to idle 2000 ms after its last action.
        if (hero.state == 26) {
            if (overlaps) {
                this.setState((byte) 10);
                this.promptShown = false;
                return;
            }
            return;
        }
        if (Clock.now() - this.lastActionTime >= 2000) {
            this.promptShown = false;
            this.setState((byte) 0);
        }
    }
    /**
     * Kind 2 keeps a mid-range gap. The two windows overlap: dx 18 with dy 10 is both in range and
     * too close. The in-range check runs first and strikes on chance(10) from any state that
     * reaches this decider.
     */
    private void decideSpacing(ScrollingTileMap map, int hx, int hy, int dx, int dy, boolean heroLeft, boolean heroAbove) {
        boolean inRange = ((dx >= 15) && (dx <= 120) && (dy <= 20));
        boolean tooClose = ((dx <= 20) && (dy <= 15));
        if (inRange) {
            if (MathUtil.chance(10)) {
                this.pickStrike();
                return;
            }
        }
        if (this.state == 0) {
            this.resetMovement();
            if ((this.posX < map.minScrollX) || (this.posX > map.maxScrollX)) {
                this.approachSide(map, hx, hy, heroLeft, heroAbove);
                return;
            }
            if (tooClose) {
                if (MathUtil.chance(5)) {
                    this.evade(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
                return;
            }
            // Distance bands in idle: 160 or more approaches, 120 to 159 circles on chance(12),
            // and under 120 rolls after a 1500 ms pause. A roll of 5 or less attacks in state 4, 6
            // to 15 dashes, and higher only restarts the timer.
            if (dx >= 160) {
                this.approachSide(map, hx, hy, heroLeft, heroAbove);
                return;
            }
            if (dx >= 120) {
                if (MathUtil.chance(12)) {
                    this.startCircling(heroAbove);
                }
                return;
            }
            if ((Clock.now() - this.lastActionTime) < 1500) {
                return;
            }
            int roll = MathUtil.randomBelow(100);
            if (roll <= 5) {
                this.setState((byte) 4);
                return;
            }
            if (roll <= 15) {
                this.chooseTarget(map, dy, hx, hy, heroLeft, heroAbove);
            } else if (roll <= 5) {
                this.evade(map, hx, hy, heroLeft, heroAbove);
            } else {
                this.lastActionTime = Clock.now();
            }
            return;
        }
        if (this.state == 1) {
            this.resetMovement();
            if (tooClose) {
                if (MathUtil.chance(5)) {
                    this.evade(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
            }
            if (this.circling) {
                this.targetX = this.posX;
                this.targetY = hy;
                if (this.approachPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                    if (!this.reachedPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                        return;
                    }
                    int roll = MathUtil.randomBelow(100);
                    if (roll <= 30) {
                        this.chooseTarget(map, dy, hx, hy, heroLeft, heroAbove);
                    } else {
                        this.setState((byte) 0);
                    }
                    this.circling = false;
                    return;
                }
                this.setState((byte) 0);
                if (this.circling) {
                    this.circling = false;
                }
                return;
            }
            if (this.approachPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                if (!this.reachedPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                    return;
                }
                if (this.dashing) {
                    // A dash that ends in range strikes on chance(80). Too close, it evades on
                    // chance(5), and failing that it stays in its current state. Anywhere else it
                    // returns to idle.
                    if (inRange && MathUtil.chance(80)) {
                        this.pickStrike();
                    } else if (tooClose) {
                        if (MathUtil.chance(5)) {
                            this.evade(map, hx, hy, heroLeft, heroAbove);
                            return;
                        }
                    } else {
                        this.setState((byte) 0);
                    }
                    this.dashing = false;
                    return;
                }
                if (this.pendingAttack) {
                    this.setState((byte) 0);
                    this.pendingAttack = false;
                    return;
                }
                return;
            }
            this.setState((byte) 0);
            if (this.dashing) {
                this.dashing = false;
                return;
            }
            if (this.pendingAttack) {
                this.pendingAttack = false;
            }
        }
    }
    /**
     * Kind 4 is the only kind that attacks through chooseAttackKind and circles by bouncing
     * between the map's Y bounds. In range it attacks on chance(20) or evades on chance(8) before
     * any state-specific logic runs.
     */
    private void decideFlank(Action hero, ScrollingTileMap map, int hx, int hy, int d, int dx, int dy, boolean heroLeft, boolean heroAbove) {
        if (this.isInRange(dx, dy)) {
            if (MathUtil.chance(20)) {
                this.chooseAttackKind(0);
                return;
            }
            if (MathUtil.chance(8)) {
                this.evade(map, hx, hy, heroLeft, heroAbove);
                return;
            }
        }
        if ((this.state == 0)) {
            this.resetMovement();
            // Unlike other kinds, kind 4 returns to the scroll range with a dash from
            // chooseTarget, which mirrors to the other side of the hero when the first point is
            // off-scroll.
            if ((this.posX < map.minScrollX) || (this.posX > map.maxScrollX)) {
                this.chooseTarget(map, dy, hx, hy, heroLeft, heroAbove);
                return;
            }
            if (this.isNear(dx, dy)) {
                if (MathUtil.chance(15)) {
                    this.evade(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
                return;
            }
            if (d > 100) {
                if (MathUtil.chance(20)) {
                    this.startCircling(heroAbove);
                    return;
                }
            } else {
                if (MathUtil.chance(10)) {
                    this.startCircling(heroAbove);
                    return;
                }
            }
            // These rolls are not exclusive. A choice made here can be replaced in the same update
            // by the state 14 or 15 roll or the chooseTarget roll that follows.
            if (MathUtil.chance(10)) {
                this.chooseTarget(map, dy, hx, hy, heroLeft, heroAbove);
            } else {
                if (MathUtil.chance(6)) {
                    this.evade(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
                if (MathUtil.chance(10)) {
                    this.chooseAttackKind(2);
                    this.circling = false;
                } else if (MathUtil.chance(10)) {
                    this.chooseAttackKind(1);
                    this.circling = false;
                } else if (MathUtil.chance(6)) {
                    this.chooseAttackKind(4);
                    this.circling = false;
                }
            }
            if (MathUtil.chance(20)) {
                // The state comes from randomRange(14, 15). State 14 is handled as an attack with
                // the current attackType, and state 15 goes to the in-range roll at the end of
                // onUpdate.
                this.setState((byte) MathUtil.randomRange(14, 15));
                return;
            }
            if (MathUtil.chance(20)) {
                this.chooseTarget(map, dy, hx, hy, heroLeft, heroAbove);
                return;
            }
            return;
        }
        if ((this.state == 1)) {
            this.resetMovement();
            if (this.isNear(dx, dy) && MathUtil.chance(4)) {
                this.evade(map, hx, hy, heroLeft, heroAbove);
                return;
            }
            if (this.circling) {
                // move up and down between the vertical bounds of the map
                if (this.moveDirection == 0) {
                    if (this.posY > map.minBoundY) {
                        this.posY -= this.stepY;
                    } else {
                        this.moveDirection = 1;
                    }
                } else if (this.moveDirection == 1) {
                    if (this.posY < map.maxBoundY) {
                        this.posY += this.stepY;
                    } else {
                        this.moveDirection = 0;
                    }
                }
                if (MathUtil.chance(10)) {
                    this.chooseTarget(map, dy, hx, hy, heroLeft, heroAbove);
                    this.circling = false;
                    return;
                }
                // When the hero is almost on the same row (dy under 5), kind 4 picks attack type 3
                // on chance(20), and applyAttack turns that into a Missile.
                if (dy < 5) {
                    if (MathUtil.chance(20)) {
                        this.chooseAttackKind(3);
                        this.circling = false;
                    }
                    return;
                }
                if (MathUtil.chance(10)) {
                    this.chooseAttackKind(2);
                    this.circling = false;
                    return;
                }
                if (MathUtil.chance(10)) {
                    this.chooseAttackKind(4);
                    this.circling = false;
                    return;
                }
                return;
            }
            // The dash moves at double step and, on arrival in range, goes straight into attack
            // type 0, which strikes through tryHitHero.
            if (this.dashing) {
                if (this.approachPoint(this.targetX, this.targetY, this.stepX * 2, this.stepY * 2)) {
                    if (!this.reachedPoint(this.targetX, this.targetY, this.stepX * 2, this.stepY * 2)) {
                        return;
                    }
                    if (this.dashing) {
                        if (this.isInRange(dx, dy)) {
                            this.chooseAttackKind(0);
                        } else {
                            this.setState((byte) 0);
                        }
                        this.dashing = false;
                    }
                } else {
                    this.setState((byte) 0);
                    if (this.dashing) {
                        this.dashing = false;
                    }
                }
            }
        }
    }
    /**
     * While MainCanvas.stageIndex is 0, attack kinds 1 and 2 are refused and the state is left
     * unchanged. Kind 2 sets up a combo of MathUtil.randomRange(2, 5) hits; every other kind does
     * one.
     */
    private void chooseAttackKind(int kind) {
        if ((MainCanvas.stageIndex == 0) && ((kind == 1) || (kind == 2))) {
            return;
        }
        this.attackType = kind;
        if (this.attackType == 2) {
            this.comboCount = MathUtil.randomRange(2, 5);
        } else {
            this.comboCount = 1;
        }
        // Both outcomes are attack states: state 3 on chance(40), otherwise state 4. For kind 4,
        // onUpdate then runs applyAttack and the combo counter.
        if (MathUtil.chance(40)) {
            this.setState((byte) 3);
        } else {
            this.setState((byte) 4);
        }
    }
    /**
     * Kind 3 fights close. inReach is dx 20 to 30 with dy up to 20, and tooClose is dx up to 10
     * with dy up to 15. Within 1000 ms of its last action it may lunge from any state, and this
     * check does not return.
     */
    private void decideMelee(ScrollingTileMap map, int hx, int hy, int dx, int dy, boolean heroLeft, boolean heroAbove) {
        boolean inReach = ((dx >= 20) && (dx <= 30) && (dy <= 20));
        boolean tooClose = ((dx <= 10) && (dy <= 15));
        if ((Clock.now() - this.lastActionTime) < 1000 && inReach && MathUtil.chance(50)) {
            this.pickLunge();
        }
        if (this.state == 0) {
            this.resetMovement();
            // Idle decisions wait 1000 ms after the last action. Then the enemy goes back into
            // scroll range, moves beside the hero when too close on chance(20), approaches at dx
            // 40 or more, circles at 30 to 39 on chance(20), and rolls below 30.
            if ((Clock.now() - this.lastActionTime) >= 1000) {
                if ((this.posX < map.minScrollX) || (this.posX > map.maxScrollX)) {
                    this.approachSide(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
                if (tooClose) {
                    if (MathUtil.chance(20)) {
                        this.approachSide(map, hx, hy, heroLeft, heroAbove);
                        return;
                    }
                } else {
                    if (dx >= 40) {
                        this.approachSide(map, hx, hy, heroLeft, heroAbove);
                        return;
                    }
                    if (dx >= 30) {
                        if (MathUtil.chance(20)) {
                            this.startCircling(heroAbove);
                            return;
                        }
                    } else if ((Clock.now() - this.lastActionTime) >= 1000) {
                        // A roll of 30 or less attacks in state 3 or 13 with equal odds, 31 to 50
                        // dashes, and higher only restarts the timer.
                        int roll = MathUtil.randomBelow(100);
                        if (roll <= 30) {
                            this.setState(MathUtil.chance(50) ? (byte) 3 : (byte) 13);
                            return;
                        }
                        if (roll <= 50) {
                            this.chooseTarget(map, dy, hx, hy, heroLeft, heroAbove);
                            return;
                        }
                        this.lastActionTime = Clock.now();
                        return;
                    }
                }
            }
        } else {
            if (this.state == 1) {
                this.resetMovement();
                if (tooClose && MathUtil.chance(20)) {
                    this.evade(map, hx, hy, heroLeft, heroAbove);
                    return;
                }
                if (this.circling) {
                    this.targetX = this.posX;
                    this.targetY = hy;
                    if (this.approachPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                        if (this.reachedPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                            int roll = MathUtil.randomBelow(100);
                            if (roll <= 50) {
                                this.chooseTarget(map, dy, hx, hy, heroLeft, heroAbove);
                            } else {
                                this.setState((byte) 0);
                            }
                            this.circling = false;
                            return;
                        }
                    } else if ((Clock.now() - this.lastActionTime) >= 1000) {
                        this.setState((byte) 0);
                        this.circling = false;
                    }
                    return;
                }
                if (this.approachPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                    if (this.reachedPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                        if (this.dashing) {
                            if (inReach && MathUtil.chance(50)) {
                                this.pickLunge();
                            } else if (tooClose) {
                                if (MathUtil.chance(20)) {
                                    this.evade(map, hx, hy, heroLeft, heroAbove);
                                    return;
                                }
                                this.setState((byte) 0);
                            } else {
                                this.setState((byte) 0);
                            }
                            this.dashing = false;
                            return;
                        }
                        if (this.pendingAttack) {
                            this.setState((byte) 0);
                            this.pendingAttack = false;
                            return;
                        }
                    }
                } else {
                    this.setState((byte) 0);
                    if (this.dashing) {
                        this.dashing = false;
                        return;
                    }
                    if (this.pendingAttack) {
                        this.pendingAttack = false;
                    }
                }
                return;
            }
            // Any state other than 0 or 1 that reaches this decider only stops moving.
            this.resetMovement();
        }
    }
    /**
     * A roll of 40 or less attacks in state 4, and any higher roll in state 3, so every call
     * starts an attack.
     */
    private void pickStrike() {
        int roll = MathUtil.randomBelow(100);
        if (roll <= 40) {
            this.setState((byte) 4);
            return;
        }
        this.setState((byte) 3);
    }
    /**
     * A roll of 30 or less gives state 4, 31 to 40 gives state 3, and higher rolls leave the state
     * unchanged, so a successful feint check often ends in no attack.
     */
    private void pickFeint() {
        int roll = MathUtil.randomBelow(100);
        if (roll <= 30) {
            this.setState((byte) 4);
            return;
        }
        if (roll <= 40) {
            this.setState((byte) 3);
        }
    }
    /**
     * A roll of 30 or less gives state 4, 31 to 50 state 3, 51 to 60 state 13, and higher rolls
     * keep the current state.
     */
    private void pickCombo() {
        int roll = MathUtil.randomBelow(100);
        if (roll <= 30) {
            this.setState((byte) 4);
            return;
        }
        if (roll <= 50) {
            this.setState((byte) 3);
            return;
        }
        if (roll <= 60) {
            this.setState((byte) 13);
        }
    }
    /**
     * A roll of 20 or less gives state 4, 21 to 40 gives state 3 or 13 from a second roll, and
     * above 40 nothing changes.
     */
    private void pickLunge() {
        int roll = MathUtil.randomBelow(100);
        if (roll <= 20) {
            this.setState((byte) 4);
            return;
        }
        if (roll > 40) {
            return;
        }
        this.setState(MathUtil.randomBelow(100) <= 50 ? (byte) 3 : (byte) 13);
    }
    /**
     * applyAttack is called every frame of the first 2000 ms of the attack. Attack type 3 therefore adds
     * a Missile on each of those frames where f equals 2. Types 1 and 2 do nothing per frame.
     */
    private void applyAttack(Action hero, int f, boolean heroLeft, int dy) {
        switch (this.attackType) {
            case 0:
                this.tryHitHero(this, hero, heroLeft, dy);
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                if (f == 2) {
                    this.scene.addActor(new Missile(this.scene, this.scene.grenadeData, this.posX, this.posY, (byte) 3, heroLeft));
                }
                break;
            default:
                break;
        }
    }
    /**
     * Called from outside this class. It returns true while a dodge starts or continues, and kind
     * 2 always gets false. A dodge begins only from state 0 or 1 on chance(20), and a finished
     * dodge animation leads to state 5.
     */
    public final boolean tryDodge() {
        if (this.kind != 2) {
            if ((this.state == 0) || (this.state == 1)) {
                if (MathUtil.chance(20)) {
                    this.setState((byte) 12);
                    return true;
                }
            } else if (this.state == 12) {
                if (this.isStateDone()) {
                    this.setState((byte) 5);
                }
                return true;
            }
        }
        return false;
    }
    // walks an L-shaped path: vertically to the waypoint, across, then to the target
    private boolean advanceWaypoint() {
        // The update on which a leg's point is reached only advances pathLeg and does not move. A
        // full path therefore reports true on the update after the third leg ends.
        switch (this.pathLeg) {
            case 0:
                if (this.reachedPoint(this.posX, this.waypointY, this.stepX, this.stepY)) {
                    this.pathLeg++;
                } else {
                    this.approachPoint(this.posX, this.waypointY, this.stepX, this.stepY);
                }
                return false;
            case 1:
                if (this.reachedPoint(this.targetX, this.waypointY, this.stepX, this.stepY)) {
                    this.pathLeg++;
                } else {
                    this.approachPoint(this.targetX, this.waypointY, this.stepX, this.stepY);
                }
                return false;
            case 2:
                if (this.reachedPoint(this.targetX, this.targetY, this.stepX, this.stepY)) {
                    this.pathLeg++;
                } else {
                    this.approachPoint(this.targetX, this.targetY, this.stepX, this.stepY);
                }
                return false;
            case 3:
                return true;
            // Any other pathLeg aborts the path and returns to idle.
            default:
                this.setState((byte) 0);
                this.followingPath = false;
                return false;
        }
    }
    public final void setState(byte newState) {
        try {
            // Re-entering the current state is ignored, except for 2 and 12, which restart on
            // every call, so each new hit or dodge starts over through changeState.
            if ((this.state == newState)) {
                if (this.state != 2) {
                    if (this.state != 12) {
                        return;
                    }
                }
            }
            // Entering state 2 or 5 wakes an enemy that has not yet spawned, so a hit before
            // activation brings it into the fight.
            if ((newState == 2) || (newState == 5)) {
                this.enemySpawned = true;
            }
            super.changeState(newState);
            // The frame is chosen from this.state as it stands after changeState. State 16 passes 1
            // and state 17 passes 9; every other state, 6 included, passes the new state number.
            if (this.state == 16) {
                this.anim.setFrame(1);
            } else if (this.state == 17) {
                this.anim.setFrame(9);
            } else if (this.state == 6) {
                this.anim.setFrame(6);
            } else {
                this.anim.setFrame(newState);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Ignored for any kind other than 0, so it has no effect before setup has assigned kind 0.
     */
    public final void setStrategy(byte s) {
        if (this.kind == 0) {
            this.strategy = s;
        }
    }
    private byte getStrategy() {
        if (this.kind == 0) {
            return this.strategy;
        }
        return -1;
    }
    /**
     * The four getters form one table indexed by strategy, with any other value taking the default
     * column. getAttackChance and getEvadeChance are read by decideCautious and decideDefensive,
     * getDefendChance by decideDefensive, and getCooldownMs by those two and decideAction.
     */
    private int getAttackChance() {
        switch (this.strategy) {
            default:
                return 50;
            case 1:
                return 40;
            case 2:
                return 20;
            case 3:
                return 80;
            case 0:
                return 5;
        }
    }
    private int getDefendChance() {
        switch (this.strategy) {
            default:
                return 50;
            case 1:
                return 30;
            case 2:
                return 60;
            case 3:
                return 10;
            case 0:
                return 2;
        }
    }
    private int getCooldownMs() {
        switch (this.strategy) {
            default:
                return 5000;
            case 1:
                return 5000;
            case 2:
                return 5000;
            case 3:
                return 1000;
            case 0:
                return 5000;
        }
    }
    private int getEvadeChance() {
        switch (this.strategy) {
            default:
                return 10;
            case 1:
                return 20;
            case 2:
                return 40;
            case 3:
                return 10;
            case 0:
                return 10;
        }
    }
    /**
     * The window is half of reach to one and a half reaches horizontally, with dy at most 10. With
     * reach 60 that is dx 30 to 90.
     */
    private boolean isInRange(int dx, int dy) {
        int delta = this.reach >> 1;
        if ((dx >= delta) && (dx <= this.reach + delta) && (dy <= 10)) {
            return true;
        }
        return false;
    }
    /**
     * With reach 60 this means dx up to 30 and dy up to 10, so dx 30 counts as both near and in
     * range.
     */
    private boolean isNear(int dx, int dy) {
        if ((dx <= this.reach >> 1) && (dy <= 10)) {
            return true;
        }
        return false;
    }
    /**
     * A hit needs a non-empty hit box, a hittable hero, overlapping boxes and a vertical distance
     * (dy here is heroDistY) below the limit. For example, kind 2 only connects with dy of 5 or less.
     */
    private void tryHitHero(Actor source, Action hero, boolean heroLeft, int dy) {
        if (!hero.isHittable()) {
            return;
        }
        boolean ok = false;
        if (source.anim.getBoxWidth() != 0) {
            if (source.anim.getBoxHeight() != 0) {
                ok = true;
            }
            int limit;
            if (ok) {
                ok = MainCanvas.collides(source.getHitbox(), hero.getBodyBox());
                boolean fromEffect = (source.type == 1);
                Effect effect = null;
                if (fromEffect) {
                    effect = (Effect) source;
                }
                // dy must stay below the limit: 10 for effects and most kinds, 15 for kind 1 and 6
                // for kind 2. For kind 1, a dy of 14 hits and 15 misses.
                limit = 10;
                if (fromEffect) {
                    limit = 10;
                } else if (this.kind == 1) {
                    limit = 15;
                } else if (this.kind == 2) {
                    limit = 6;
                }
                if (!ok) {
                    return;
                }
                if (dy >= limit) {
                    return;
                }
                // The value sent to hero.takeHit comes from getHitDamage, or from the effect's
                // damage when the source is type 1 (an Effect).
                int damage = this.getHitDamage();
                if (fromEffect) {
                    damage = effect.getDamage();
                }
                hero.takeHit(damage);
                boolean knockDown = false;
                if (fromEffect) {
                    knockDown = effect.isKnockDownHit();
                } else {
                    knockDown = this.knocksHeroDown();
                }
                // The hero turns to face the enemy. If knockDown is true the hero goes to state 5;
                // otherwise state 2, sliding back 5.
                hero.setFacing(!heroLeft);
                if (knockDown) {
                    hero.setState((byte) 5);
                } else {
                    hero.setState((byte) 2);
                    hero.slide(-5);
                }
                this.promptShown = false;
            }
        }
    }
    /**
     * Damage per hit: 40 for kinds 1 and 4, 50 for kind 3, and 20 for kinds 0 and 2 or any other
     * kind.
     */
    private int getHitDamage() {
        if (this.kind == 1) {
            return 40;
        }
        if (this.kind == 3) {
            return 50;
        }
        if (this.kind == 4) {
            return 40;
        }
        return 20;
    }
    /**
     * Kinds 1 and 4 always knock the hero down, kind 0 never does, and kind 2 does so only on one
     * frame of state 3.
     */
    private boolean knocksHeroDown() {
        if (this.kind == 1) {
            return true;
        }
        if (this.kind == 2) {
            // Kind 2 counts only when getCurrentFrame() equals anim.getLength() - 2 during state 3.
            if ((this.state == 3) && (this.getCurrentFrame() == (this.anim.getLength() - 2))) {
                return true;
            }
            return false;
        }
        if (this.kind == 4) {
            return true;
        }
        return false;
    }
    /**
     * True before the enemy has spawned, or while it is in state 5 or 8.
     */
    public final boolean isActionable() {
        if (!this.enemySpawned) {
            return true;
        }
        if ((this.state == 5) || (this.state == 8)) {
            return true;
        }
        return false;
    }
    /**
     * True only while lying in state 8 with health left, which is the state where onHitEvent waits
     * for the hero's follow-up.
     */
    public final boolean isLyingDown() {
        if ((this.state == 8) && (this.hitPoints > 0)) {
            return true;
        }
        return false;
    }
    /**
     * Only kinds 1, 3 and 4 can be nearly dead, at 1 hit point or fewer, since the other kinds
     * fall without needing a finisher.
     */
    public final boolean isNearlyDead() {
        if (this.isAggressive()) {
            if (this.hitPoints <= 1) {
                return true;
            }
            return false;
        }
        return false;
    }
    public final boolean isDodging() {
        if ((this.state == 12) && (this.hitPoints > 0)) {
            return true;
        }
        return false;
    }
    public final boolean isAttacking() {
        if ((this.state == 4) && (this.hitPoints > 0)) {
            return true;
        }
        return false;
    }
    /**
     * Called only after a kill leaves the area clear. The next section loads when stop positions
     * remain, and otherwise the scene is marked as exiting.
     */
    private void advanceSection(ScrollingTileMap map) {
        // While scene.talkPending is set, the stage does not advance; only spawnTimer is restarted.
        if (this.scene.talkPending) {
            this.scene.spawnTimer = Clock.now();
            return;
        }
        // With 3 stop positions this loads sections 1, 2 and 3 in turn and then sets exiting.
        if (map.stopCount <= (map.stopPositions.length - 1)) {
            map.stopCount++;
            this.scene.loadSection(map.stopCount);
            // awaitingAdvance is set on every section load and never on the exiting path.
            this.scene.awaitingAdvance = true;
            return;
        }
        this.scene.exiting = true;
    }
}
