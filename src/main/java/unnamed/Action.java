/*
 * Player-controlled fighter that runs a numbered state machine: handleInput turns key presses into
 * state changes, onUpdate advances each state by time and animation, and setState picks the
 * animation frame and clears per-state counters. Each input pass scans targetable enemies with
 * tryDash, tryHeavy, tryCounter and tryGrab, which set each enemy's promptId and promptShown.
 * drawSelf turns those into promptCell while drawing, and the next handleInput call checks the
 * pressed key against that cell. Attack states call advanceAttack, which spends hitStop ticks and
 * then lets tryHitEnemies deal damage, raise comboCount, add coins and rage, and choose hit-stop
 * and knock-down. Each stage of a three-stage special chain (12→9→15, 13→10→16, 14→11→17) costs
 * 200 rage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Action 
extends Fighter
{
	/**
	 * Played over the fighter in states 12 to 14. onUpdate waits for its animation to end before
	 * moving to attack state 9, 10 or 11, and handleInput rewinds it to frame 0 each time a
	 * special starts.
	 */
	public EffectAnim specialEffect;
	/**
	 * State 18 waits on this animation before turning rageMode on, and setState rewinds it when
	 * state 18 begins.
	 */
	public EffectAnim rageEffect;
	/**
	 * One prompt animation shared by every enemy: drawSelf advances and draws it once for each
	 * enemy whose promptShown is set.
	 */
	public EffectAnim promptEffect;
	/**
	 * Set by chooseKnockDown when a dash lands. While it is set, state 8 stops sliding, and
	 * entering state 8 clears it again.
	 */
	public boolean dashHit;
	/**
	 * Counts landed, undodged hits. onUpdate clears it once 1000 ms pass after lastAttackTime, so
	 * hits must come within a second of each other to keep adding.
	 */
	public int comboCount;
	public long lastAttackTime;
	public int stateTicks;
	/**
	 * Lasts 30000 ms from rageStartTime. While it is on, damage is raised by half, and hit state 2
	 * skips its shake and its 400 ms wait.
	 */
	public boolean rageMode;
	public long rageStartTime;
	// slide distance per animation frame while dashing (state 8)
	private static final byte[] dashSlideByFrame = { 30, 25, 20, 15, 2, 1, 0, 0, 0, 0, 0 };
	/**
	 * These two flags split state 27 into three phases: frame 16 while finisherActive, frame 17
	 * while finisherRecovering, then frame 18 before returning to idle.
	 */
	public boolean finisherActive;
	public boolean finisherRecovering;
	/**
	 * The charging-enemy branch of tryHitEnemies sets both from the current state before it
	 * checks for a hit.
	 */
	public boolean airborne;
	public int airDamage;
	// index of the button prompt drawn over a targeted enemy
	public int promptCell;
	public boolean canCancel;
	public boolean canInterrupt;
	// the combo count drawn by the HUD last frame
	public int shownComboCount;

    public Action(GameScene gameScene, SpriteSheet sheet) {
        super(gameScene, sheet);
        specialEffect = null;
        rageEffect = null;
        promptEffect = null;
        dashHit = false;
        comboCount = 0;
        lastAttackTime = 0L;
        stateTicks = 0;
        rageMode = false;
        rageStartTime = 0L;
        finisherActive = false;
        finisherRecovering = false;
        // Computed from whatever state the superclass constructor left, before setState(0) runs
        // below.
        airborne = this.isAirAction();
        airDamage = this.calcDamage(airborne);
        promptCell = 0;
        specialEffect = new EffectAnim(gameScene, gameScene.effectData, 0, 0, 0, false);
        // created but never stored, so rageEffect stays null
        new EffectAnim(gameScene, gameScene.effectData, 0, 0, 1, false);
        // Prompts use animation 10 of the qteData set, while the special effect uses animation 0
        // of effectData.
        promptEffect = new EffectAnim(gameScene, gameScene.qteData, 0, 0, 10, false);
        new EffectAnim(gameScene, gameScene.effectData, 0, 0, 0, false);
        // Hit points and rage start from the scene's savedHp and savedRage, against caps of 1000
        // and 1800.
        this.maxHitPoints = 1000;
        this.hitPoints = gameScene.savedHp;
        this.maxRage = 1800;
        this.rage = gameScene.savedRage;
        // Idle selects frame 0, or 13 when a target is held, and restarts the sequence.
        this.setState((byte)0);
    }

    /**
     * Scans for nearly dead enemies. The first aligned one that is still alive gets prompt 4 and
     * its promptShown flag, which drawSelf uses to draw the prompt. An aligned enemy that is already
     * dead ends the scan with false. Enemies that are not aligned lose the flag and the scan goes
     * on.
     */
    private boolean tryGrab() {
        for (int i = 0; i < this.scene.actors.length - 1; ++i) {
            Enemy enemy;
            // Only enemies reported as nearly dead are considered, and the scan covers every actor
            // slot except the last.
            if (this.scene.canTargetActor(i) && (enemy = (Enemy)this.scene.actors[i]).isNearlyDead()) {
                if (MainCanvas.collides(this.getBodyBox(), enemy.getBodyBox())) {
                    if (enemy.isDead()) {
                        enemy.promptShown = false;
                        return false;
                    }

                    enemy.promptId = 4;
                    enemy.promptShown = true;
                    return true;
                }

                enemy.promptShown = false;
            }
        }

        return false;
    }

    /**
     * The window for the dash prompt lasts 2000 ms from the enemy's lastActionTime. After it runs
     * out, the enemy is forced into state 6 and no prompt is shown.
     */
    private boolean tryDash() {
        for (int i = 0; i < this.scene.actors.length - 1; ++i) {
            Enemy enemy;
            // Only lying-down enemies take part. One that is aligned but out of hit points just
            // loses its prompt, and the scan continues.
            if (this.scene.canTargetActor(i) && (enemy = (Enemy)this.scene.actors[i]).isLyingDown()) {
                if (MainCanvas.collides(this.getBodyBox(), enemy.getBodyBox()) && enemy.hitPoints > 0) {
                    Clock.now();
                    // Example: with lastActionTime at 5000, a check at 6500 gives 1500, inside the
                    // window, so prompt 0 (cell 11 in drawSelf) shows. At 7001 the gap is 2001,
                    // and the enemy is put into state 6.
                    if (Clock.now() - enemy.lastActionTime <= 2000L) {
                        enemy.promptId = 0;
                        enemy.promptShown = true;
                        return true;
                    }

                    enemy.promptShown = false;
                    enemy.setState((byte)6);
                    return false;
                }

                enemy.promptShown = false;
            }
        }

        return false;
    }

    /**
     * Only the first dodging enemy decides the result. If it does not qualify, the scan stops
     * with false instead of checking the others.
     */
    private boolean tryCounter() {
        for (int i = 0; i < this.scene.actors.length - 1; ++i) {
            Enemy enemy;
            if (this.scene.canTargetActor(i) && (enemy = (Enemy)this.scene.actors[i]).isDodging()) {
                boolean aligned = MainCanvas.collides(this.getBodyBox(), enemy.getBodyBox());
                MathUtil.randomBelow(2);
                // A dodging enemy qualifies only when it is aligned, alive and has recoveryTicks
                // at 0.
                if (aligned && enemy.hitPoints > 0 && enemy.recoveryTicks == 0) {
                    // An existing prompt 1 or 2 is kept, so the random choice is made once and
                    // carried across calls instead of changing every time.
                    if (enemy.promptId != 1 && enemy.promptId != 2) {
                        // Prompt 1 maps to cell 6 and key 2048 in handleInput, and prompt 2 maps
                        // to cell 8 and key 8192.
                        if (MathUtil.randomRange(0, 1) == 0) {
                            enemy.promptId = 1;
                        } else {
                            enemy.promptId = 2;
                        }
                    }

                    enemy.promptShown = true;
                    return true;
                }

                enemy.promptShown = false;
                return false;
            }
        }

        return false;
    }

    /**
     * Only the first attacking enemy decides the result. On failure, its promptId is cleared
     * to -1, which drawSelf does not map to any prompt.
     */
    private boolean tryHeavy() {
        for (int i = 0; i < this.scene.actors.length - 1; ++i) {
            if (this.scene.canTargetActor(i)) {
                Enemy enemy = (Enemy)this.scene.actors[i];
                int range = this.distanceY(enemy.posY);
                if (enemy.isAttacking()) {
                    // distanceY is taken for every targetable enemy, but it only matters for an
                    // attacking one, which must also be below 10, aligned, alive and have
                    // recoveryTicks at 0.
                    if (MainCanvas.collides(this.getBodyBox(), enemy.getBodyBox()) && enemy.hitPoints > 0 && enemy.recoveryTicks == 0 && range < 10) {
                        enemy.promptShown = true;
                        enemy.promptId = 3;
                        return true;
                    }

                    enemy.promptShown = false;
                    enemy.promptId = -1;
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Timers are checked before the state switch, so flags that expire this tick are already off
     * when the state logic runs.
     */
    public final void onUpdate() {
        try {
            int frame = this.getCurrentFrame();
            boolean grounded = this.isGrounded();
            // Example: rage that began at 10000 ends on the first update after 40000.
            if (this.rageMode && Clock.now() - this.rageStartTime > 30000L) {
                this.rageMode = false;
            }

            // While hitRecovery holds, isHittable returns false and drawSelf blinks the sprite. It
            // lasts 1500 ms from hitRecoveryStart.
            if (this.hitRecovery && Clock.now() - this.hitRecoveryStart > 1500L) {
                this.hitRecovery = false;
            }

            // Example: a hit at 10000 followed by no hit until 11001 drops comboCount to 0.
            if (Clock.now() - this.lastAttackTime > 1000L) {
                this.comboCount = 0;
            }

            // Counts hitStun down by one each update, stopping at 0.
            this.tickCooldowns();
            switch(this.state) {
                case 0:
                    this.resetMovement();
                    // Once 800 ms pass since lastActionTime, idle clears attackStep and hitLanded,
                    // so the next ground attack opens again on frame 5.
                    if (Clock.now() - this.lastActionTime > 800L) {
                        this.hitLanded = false;
                        this.attackStep = 0;
                        return;
                    }

                    return;
                case 1:
                    // Walking applies the same 800 ms combo reset as idle.
                    if (Clock.now() - this.lastActionTime > 800L) {
                        this.hitLanded = false;
                        this.attackStep = 0;
                    }

                    this.resetMovement();
                    // handleInput sets walkDirection: 2 and 3 from the facing keys 4 and 8, 0 and
                    // 1 from keys 1 and 2.
                    this.moveDirection(this.walkDirection);
                    return;
                case 2:
                    // A hit that leaves no hit points knocks the hero down.
                    if (this.state == 2 && this.hitPoints <= 0) {
                        this.setState((byte)5);
                        return;
                    }

                    if (this.rageMode) {
                        if (this.isStateDone()) {
                            this.setState((byte)0);
                            return;
                        }

                        return;
                    } else {
                        // Toggling shakePhase makes dx alternate between -1 and 1 on each update.
                        // drawSelf adds dx to the sprite but not to the shadow, so the body shakes
                        // while the shadow stays put.
                        this.shakePhase ^= 1;
                        if (this.shakePhase == 0) {
                            this.dx = -1;
                        } else if (this.shakePhase == 1) {
                            this.dx = 1;
                        }

                        // Without rage, the hit state needs both 400 ms since lastActionTime and a
                        // finished sequence before it returns to idle.
                        if (Clock.now() - this.lastActionTime > 400L && this.isStateDone()) {
                            this.setState((byte)0);
                            return;
                        }

                        return;
                    }
                case 3:
                case 7:
                case 15:
                case 16:
                case 17:
                    // State 3, state 7 and the recovery states 15, 16 and 17 of the special chain
                    // all return to idle when their sequence finishes.
                    if (this.isStateDone()) {
                        this.setState((byte)0);
                        return;
                    }

                    return;
                case 4:
                    this.advanceAttack(frame);
                    // hitStop is the hit-stop. The state can only end after advanceAttack has
                    // counted it down to 0.
                    if (this.hitStop == 0 && this.isStateDone()) {
                        this.setState((byte)0);
                        return;
                    }

                    return;
                case 5:
                    // Knock-down slides first and then moves to state 6, where the fighter lies
                    // until 1000 ms pass.
                    this.slideHeroKnockBack(frame, grounded);
                    if (this.isStateDone()) {
                        this.setState((byte)6);
                        return;
                    }

                    return;
                case 6:
                    if (Clock.now() - this.lastActionTime > 1000L) {
                        // A fighter with no hit points left after lying 1000 ms loses the stage,
                        // and the scene is put in state 4. Otherwise the fighter moves on to state
                        // 7.
                        if (this.hitPoints <= 0) {
                            this.scene.loadResult(false);
                            this.scene.state = 4;
                            return;
                        }

                        this.setState((byte)7);
                    }

                    return;
                case 8:
                    this.advanceAttack(frame);
                    // Movement and the end check wait while hit-stop counts down, so a landed hit
                    // freezes the dash for its hit-stop ticks.
                    if (this.hitStop == 0) {
                        if (!this.dashHit) {
                            // The table covers frames 0 to 10: frame 0 slides 30, frame 3 slides
                            // 15, and frames 6 onward add nothing.
                            this.slide(dashSlideByFrame[frame]);
                        }

                        if (this.isStateDone()) {
                            this.setState((byte)0);
                        }
                    }

                    return;
                case 9:
                    // Special attack 9 hands over to recovery state 15, from which handleInput can
                    // buy the next stage.
                    this.advanceAttack(frame);
                    if (this.isStateDone()) {
                        this.setState((byte)15);
                        return;
                    }

                    return;
                case 10:
                    // Stage two, state 10, hands over to recovery state 16.
                    this.advanceAttack(frame);
                    if (this.isStateDone()) {
                        this.setState((byte)16);
                        return;
                    }

                    return;
                case 11:
                    this.advanceAttack(frame);
                    if (this.hitStop == 0) {
                        // Frames 8 and 19 of the last special close and reopen the curtain through
                        // handleFinisher, but only on ticks not spent in hit-stop.
                        if (frame == 8 || frame == 19) {
                            this.handleFinisher();
                        }

                        if (this.isStateDone()) {
                            this.setState((byte)17);
                        }
                    }

                    return;
                case 12:
                    // States 12 to 14 wait on the effect animation, not on the fighter's own
                    // sequence, before starting the matching attack.
                    if (this.specialEffect.isAnimationDone()) {
                        this.setState((byte)9);
                        return;
                    }

                    return;
                case 13:
                    if (this.specialEffect.isAnimationDone()) {
                        this.setState((byte)10);
                        return;
                    }

                    return;
                case 14:
                    if (this.specialEffect.isAnimationDone()) {
                        this.setState((byte)11);
                        return;
                    }

                    return;
                case 18:
                    // Rage turns on only after the state 18 effect finishes, and its 30 s timer
                    // starts at that moment.
                    if (this.rageEffect.isAnimationDone()) {
                        this.rageMode = true;
                        this.rageStartTime = Clock.now();
                        this.setState((byte)0);
                        return;
                    }

                    return;
                case 19:
                    // Started from the prompt on a dodging enemy, this attack returns to idle when
                    // done.
                    this.advanceAttack(frame);
                    if (this.isStateDone()) {
                        this.setState((byte)0);
                        return;
                    }

                    return;
                case 20:
                    // Started from the prompt on a lying-down enemy.
                    this.advanceAttack(frame);
                    if (this.isStateDone()) {
                        this.setState((byte)0);
                        return;
                    }

                    return;
                case 26:
                    // Started from the prompt on an attacking enemy.
                    this.advanceAttack(frame);
                    if (this.isStateDone()) {
                        this.setState((byte)0);
                        return;
                    }

                    return;
                case 27:
                    // setState gives state 27 no frame of its own, so each phase sets its frame
                    // here on every update.
                    if (this.finisherActive) {
                        this.advanceAttack(frame);
                        this.anim.setFrame(16);
                        if (this.isStateDone()) {
                            this.finisherActive = false;
                            this.finisherRecovering = true;
                            return;
                        }

                        return;
                    }

                    if (this.finisherRecovering) {
                        this.advanceAttack(frame);
                        this.anim.setFrame(17);
                        if (this.isStateDone()) {
                            this.finisherRecovering = false;
                            return;
                        }

                        return;
                    }

                    this.advanceAttack(frame);
                    this.anim.setFrame(18);
                    if (this.isStateDone()) {
                        this.setState((byte)0);
                        return;
                    }

                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive hitStop uses up this tick and skips hit testing. Hits are tested only while the
     * active animation has a non-zero hit box. A targeted ground attack (state 4) uses the
     * target's animation.
     */
    private void advanceAttack(int frame) {
        if (this.hitStop > 0) {
            --this.hitStop;
        } else {
            AnimPlayer activeAnim;
            if (this.hasTarget && this.state == 4) {
                activeAnim = this.target.anim;
            } else {
                activeAnim = this.anim;
            }

            // When the active hit box has zero width or height, tryHitEnemies is skipped and
            // hitLanded keeps its previous value.
            if (activeAnim.getBoxWidth() != 0 && activeAnim.getBoxHeight() != 0) {
                this.hitLanded = this.tryHitEnemies(frame);
            }

            // On landed untargeted hits, attackStep cycles through 0..3: four hits in a row give 1,
            // 2, 3, 0. A miss or a targeted hit sets it back to 0.
            if (!this.hasTarget && this.hitLanded) {
                // The step moves only on a tick where the sequence is done while hitLanded is
                // true.
                if (this.isStateDone()) {
                    if (this.attackStep < 3) {
                        ++this.attackStep;
                    } else {
                        this.attackStep = 0;
                    }
                }
            } else {
                this.attackStep = 0;
            }

        }
    }

    /**
     * Returns true when any enemy's body box was overlapped, dodged hits included. Damage, coins,
     * rage, knock-down and combo bookkeeping all happen inside the loop.
     */
    private boolean tryHitEnemies(int frame) {
        try {
            boolean hitAny = false;

            for (int i = 0; i < this.scene.actors.length - 1; ++i) {
                if (this.scene.canTargetActor(i)) {
                    Enemy enemy = (Enemy)this.scene.actors[i];
                    // Normal branch: the enemy must be neither lying down, dodging nor
                    // actionable, must be aligned, and must have a distanceY value below 10.
                    if (!enemy.isLyingDown() && !enemy.isDodging()) {
                        if (!enemy.isActionable()) {
                            int range = this.distanceY(enemy.posY);
                            // During a targeted ground attack, the held target's hit box is tested
                            // instead of the fighter's own.
                            boolean useTarget = this.hasTarget && this.state == 4;
                            Actor attacker;
                            if (useTarget) {
                                attacker = this.target;
                            } else {
                                attacker = this;
                            }

                            if (MainCanvas.collides(attacker.getHitbox(), enemy.getBodyBox()) && range < 10) {
                                hitAny = true;
                                boolean air = this.isAirAction();
                                boolean dodged = false;
                                // Only ground attacks can be dodged; air attacks skip tryDodge
                                // entirely.
                                if (!air && enemy.tryDodge()) {
                                    dodged = true;
                                }

                                enemy.onHitEvent(this);
                                if (dodged) {
                                    // A dodge gives two ticks of hit-stop and slides the enemy by
                                    // -5, with no damage and no combo count.
                                    this.hitStop = 2;
                                    enemy.slide(-5);
                                } else {
                                    // Example: a fourth ground hit (state 4, step 3) deals 20 + 20
                                    // = 40, or 40 + 20 = 60 in rage. A plain ground hit deals 35,
                                    // or 35 + 17 = 52 in rage, since the half rounds down.
                                    int damage = this.calcDamage(air);
                                    if (this.rageMode) {
                                        damage += damage >> 1;
                                    }

                                    this.applyHit(enemy, damage, air);
                                    boolean knockDown;
                                    if (useTarget) {
                                        // A targeted hit always takes two ticks of hit-stop; the
                                        // target decides the knock-down and counts the hit.
                                        this.hitStop = 2;
                                        knockDown = this.target.isKnockDownHit();
                                        ++this.target.hitCount;
                                    } else {
                                        knockDown = this.chooseKnockDown(frame, air);
                                    }

                                    if (knockDown) {
                                        enemy.setState((byte)5);
                                    } else {
                                        // An enemy already in state 9, 10 or 11 keeps its state.
                                        // The continue also skips the combo increment and the
                                        // lastAttackTime update for that hit.
                                        if (enemy.state == 11 || enemy.state == 9 || enemy.state == 10) {
                                            continue;
                                        }

                                        enemy.setState((byte)2);
                                    }

                                    ++this.comboCount;
                                    this.lastAttackTime = Clock.now();
                                }
                            }
                        }
                    } else if (enemy.charging && (this.state == 20 || this.state == 19 || this.state == 26 || this.state == 27)) {
                        // All four of those states are air actions, so airborne is true here:
                        // dodging is never tried, damage is 30 + 20 = 50 (75 in rage), and no rage
                        // is gained.
                        this.airborne = this.isAirAction();
                        this.airDamage = this.calcDamage(this.airborne);
                        // The state is never 4 in this branch, so useTarget is false and the
                        // fighter's own hit box is used.
                        boolean useTarget = this.hasTarget && this.state == 4;
                        Actor attacker;
                        if (useTarget) {
                            attacker = this.target;
                        } else {
                            attacker = this;
                        }

                        if (MainCanvas.collides(attacker.getHitbox(), enemy.getBodyBox())) {
                            hitAny = true;
                            boolean dodged = false;
                            if (!this.airborne && enemy.tryDodge()) {
                                dodged = true;
                            }

                            enemy.onHitEvent(this);
                            if (dodged) {
                                this.hitStop = 2;
                                enemy.slide(-5);
                            } else {
                                int damage = this.airDamage;
                                if (this.rageMode) {
                                    damage += damage >> 1;
                                }

                                this.applyHit(enemy, damage, this.airborne);
                                // Enemies hit in this branch go to state 9 rather than 2 or 5.
                                enemy.setState((byte)9);
                                ++this.comboCount;
                                this.lastAttackTime = Clock.now();
                            }
                        }
                    }
                }
            }

            return hitAny;
        } catch (Exception e) {
            // On an exception the whole scan reports no hit, even if some enemies were already
            // damaged.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clips to one icon cell and draws the whole sheet shifted left by that cell's offset, so only
     * that cell shows. MIDP Graphics treats anchor 0 as top-left.
     */
    private void drawClippedImage(Graphics graphics, int clipX, int clipY, int clipWidth, int clipHeight, int imageX, int imageY) {
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.drawImage(this.scene.qteNumberImage, imageX, imageY, 0);
        ImageDraw.resetClip(graphics);
    }

    public final void drawSelf(Graphics graphics) {
        try {
            ScrollingTileMap map;
            // Screen position is the view origin plus the world position minus the scroll, plus
            // the shake offsets dx and dy.
            int drawX = (map = this.scene.stageMap).viewX + this.posX - map.scrollX + this.dx;
            int drawY = map.viewY + this.posY - map.scrollY + this.dy;
            int shadowX = drawX - this.dx;
            int shadowY = drawY - this.dy;
            // Prompt effects are drawn 5 px right of and 90 px above the fighter's screen point,
            // with the icon 4 px left of and 18 px above that.
            int effectX = drawX + 5;
            int effectY = drawY - 90;
            // The sheet holds 12 equal cells side by side. With a 120 px sheet, a cell is 10 px
            // wide, and promptCell 6 draws the image 60 px left of the clip.
            int iconWidth = this.scene.qteNumberImage.getWidth() / 12;
            int iconHeight = this.scene.qteNumberImage.getHeight();
            int iconX = effectX - 4;
            int iconY = effectY - 18;

            for (int i = 0; i < this.scene.actors.length - 1; ++i) {
                if (this.scene.canTargetActor(i)) {
                    Enemy enemy = (Enemy)this.scene.actors[i];
                    this.getHitbox();
                    enemy.getBodyBox();
                    // Each targeted enemy maps promptId to a cell: 0→11, 1→6, 2→8, 3→4, 4→9. Any
                    // other value keeps the previous promptCell. handleInput reads the value left
                    // by the last draw.
                    if (enemy.promptShown) {
                        if (enemy.promptId == 0) {
                            this.promptCell = 11;
                        } else if (enemy.promptId == 1) {
                            this.promptCell = 6;
                        } else if (enemy.promptId == 2) {
                            this.promptCell = 8;
                        } else if (enemy.promptId == 3) {
                            this.promptCell = 4;
                        } else if (enemy.promptId == 4) {
                            this.promptCell = 9;
                        }

                        // The shared prompt animation advances once per shown prompt, so two
                        // prompted enemies advance it twice in one draw. Every prompt is drawn at
                        // the same spot over the fighter.
                        this.promptEffect.anim.advance();
                        this.promptEffect.anim.draw(graphics, effectX, effectY);
                        this.drawClippedImage(graphics, iconX, iconY, iconWidth, iconHeight, iconX - iconWidth * this.promptCell, iconY);
                    }
                }
            }

            // While hitRecovery holds, blinkPhase flips on each draw, and the fighter and shadow
            // are drawn only every other draw. Prompts still show.
            if (this.hitRecovery) {
                this.blinkPhase ^= 1;
            } else {
                this.blinkPhase = 0;
            }

            if (this.blinkPhase == 0) {
                // Anchor 3 is HCENTER | VCENTER, which centres the shadow on the position without
                // the shake offset.
                graphics.drawImage(this.scene.shadow0Image, shadowX, shadowY, 3);
                this.anim.draw(graphics, drawX, drawY);
                if (this.state == 12 || this.state == 13 || this.state == 14) {
                    int effectIndex = this.state - 12;
                    // The offsets are subtracted: state 12 draws the effect 45 px up, state 13
                    // draws it 13 px left and 53 px up, and state 14 draws it 11 px right and 35
                    // px up.
                    int[][] offsets = new int[][]{{0, 45}, {13, 53}, {-11, 35}};
                    this.specialEffect.anim.draw(graphics, drawX - offsets[effectIndex][0], drawY - offsets[effectIndex][1]);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first matching key branch acts on each call. In state 1, releasing the walking
     * direction or up/down returns to idle before anything else is checked.
     */
    public final void handleInput() {
        switch(this.state) {
            case 0:
            case 1:
                if (this.state == 1) {
                    if (Input.wasReleased(4)) {
                        if (this.anim.flipped) {
                            this.setState((byte)0);
                            return;
                        }
                    } else if (Input.wasReleased(8)) {
                        if (!this.anim.flipped) {
                            this.setState((byte)0);
                            return;
                        }
                    } else if (Input.wasReleased(1) || Input.wasReleased(2)) {
                        this.setState((byte)0);
                        return;
                    }
                }

                // A double tap in the direction the sprite faces starts the dash, state 8.
                if (Input.wasDoubleTapped(4)) {
                    if (this.anim.flipped) {
                        this.setState((byte)8);
                        return;
                    }
                } else if (Input.wasDoubleTapped(8)) {
                    if (!this.anim.flipped) {
                        this.setState((byte)8);
                        return;
                    }
                } else if (Input.isKeyPressed(32768)) {
                    // Key 32768 does something only in testMode. Past the last map, it shows a win
                    // result and sets scene state 3; otherwise it moves the scene to state 2 and
                    // resets the transition fields.
                    if (GameScene.testMode) {
                        if (MainCanvas.mapIndex >= MainCanvas.mapCount) {
                            this.scene.loadResult(true);
                            this.scene.state = 3;
                            this.scene.hero.setState((byte)0);
                        } else {
                            this.scene.state = 2;
                            this.scene.exiting = false;
                            this.scene.curtainHeight = 0;
                            this.scene.fadingOut = false;
                        }
                    }
                } else if (Input.isKeyPressed(4)) {
                    // Key 4 first turns the sprite to flipped, and only a press while already
                    // flipped walks with direction 2. Key 8 mirrors this for the unflipped side.
                    if (!this.anim.flipped) {
                        this.anim.flipped = true;
                    } else {
                        this.walkDirection = 2;
                        if (this.state == 0) {
                            this.setState((byte)1);
                        }
                    }
                } else if (Input.isKeyPressed(8)) {
                    if (this.anim.flipped) {
                        this.anim.flipped = false;
                    } else {
                        this.walkDirection = 3;
                        if (this.state == 0) {
                            this.setState((byte)1);
                        }
                    }
                } else if (Input.isKeyPressed(1)) {
                    this.walkDirection = 0;
                    if (this.state == 0) {
                        this.setState((byte)1);
                    }
                } else if (Input.isKeyPressed(2)) {
                    this.walkDirection = 1;
                    if (this.state == 0) {
                        this.setState((byte)1);
                    }
                }

                // tryDash runs on every call, refreshing enemy prompts even when no key is
                // pressed. There is no return after setState(20), so later branches in this call
                // may change the state again.
                if (this.tryDash() && Input.isKeyPressed(16384)) {
                    this.setState((byte)20);
                }

                // While an attacking enemy qualifies, key 262144 triggers state 26 only when
                // prompt 4 was drawn. Otherwise the key is ignored and no normal attack starts.
                if (this.tryHeavy()) {
                    if (Input.isKeyPressed(262144) && this.promptCell == 4) {
                        this.setState((byte)26);
                    }
                } else if (Input.isKeyPressed(262144)) {
                    // When a target is found, key 262144 starts state 3 instead of a ground
                    // attack.
                    if (this.findTarget()) {
                        this.setState((byte)3);
                        return;
                    }

                    this.setState((byte)4);
                    return;
                }

                if (this.tryCounter()) {
                    // The key must match the cell drawn last frame: 2048 for cell 6, 8192 for cell
                    // 8.
                    if (Input.isKeyPressed(2048) && this.promptCell == 6) {
                        this.setState((byte)19);
                    } else if (Input.isKeyPressed(8192) && this.promptCell == 8) {
                        this.setState((byte)19);
                    }
                }

                // While a grab qualifies, key 16 starts state 27 instead of the rage special. If
                // key 16 is not pressed, the break skips the special check as well.
                if (this.tryGrab()) {
                    if (Input.isKeyPressed(16)) {
                        System.out.println("??????");
                        this.finisherActive = true;
                        this.setState((byte)27);
                        this.specialEffect.anim.setFrame(0);
                        return;
                    }

                    break;
                }

                if (Input.isKeyPressed(16)) {
                    System.out.println("????????");
                    // Example: with 600 rage the fighter can run states 12, 13 and 14 in turn,
                    // ending at 0. With 150 rage the press only clears prompts.
                    if (this.rage >= 200) {
                        this.spendRage(200);
                        this.setState((byte)12);
                        this.specialEffect.anim.setFrame(0);
                    }

                    // Pressing key 16 clears promptShown on every targetable enemy, whether or not
                    // the special started.
                    for (int i = 0; i < this.scene.actors.length - 1; ++i) {
                        if (this.scene.canTargetActor(i)) {
                            Enemy enemy = (Enemy)this.scene.actors[i];
                            enemy.promptShown = false;
                        }
                    }

                    return;
                }
                break;
            case 2:
                // The special can also be started from hit state 2, for the same 200 rage.
                if (Input.isKeyPressed(16) && this.rage >= 200) {
                    this.spendRage(200);
                    this.setState((byte)12);
                    this.specialEffect.anim.setFrame(0);
                }
                break;
            case 15:
                // During recovery state 15, the same key and cost start stage two (state 13);
                // during state 16 they start stage three (state 14).
                if (Input.isKeyPressed(16) && this.rage >= 200) {
                    this.spendRage(200);
                    this.setState((byte)13);
                    this.specialEffect.anim.setFrame(0);
                    return;
                }
                break;
            case 16:
                if (Input.isKeyPressed(16) && this.rage >= 200) {
                    this.spendRage(200);
                    this.setState((byte)14);
                    this.specialEffect.anim.setFrame(0);
                    return;
                }
                break;
            default:
                break;
        }

    }

    /**
     * changeState runs first, then hitStop is cleared so no hit-stop carries into the new state.
     */
    public final void setState(byte newState) {
        try {
            super.changeState(newState);
            this.hitStop = 0;
            // With a target held, entering states 5 to 7 or 9 to 11 calls fireAtTarget.
            if (this.hasTarget && (newState == 5 || newState == 6 || newState == 7 || newState == 9 || newState == 10 || newState == 11)) {
                this.fireAtTarget();
            }

            // The listed states keep the combo counter and hitLanded; every other state resets
            // them.
            if (newState != 11 && newState != 9 && newState != 10 && newState != 8 && newState != 4 && newState != 0 && newState != 15 && newState != 16 && newState != 17 && newState != 12 && newState != 13 && newState != 14 && newState != 1) {
                this.attackStep = 0;
                this.hitLanded = false;
            }

            // Clearing dashHit lets every new dash slide again.
            if (newState == 8) {
                this.dashHit = false;
            }

            // The combo step picks the frame: attackStep 0..3 gives frames 5..8, and a targeted
            // attack uses frame 4.
            if (newState == 4) {
                if (this.hasTarget) {
                    this.anim.setFrame(4);
                } else if (this.attackStep == 0) {
                    this.anim.setFrame(5);
                } else if (this.attackStep == 1) {
                    this.anim.setFrame(6);
                } else if (this.attackStep == 2) {
                    this.anim.setFrame(7);
                } else if (this.attackStep == 3) {
                    this.anim.setFrame(8);
                }
            } else if (newState == 0) {
                // Held-target variants use frames 13 to 15 for idle, walk and hit.
                if (this.hasTarget) {
                    this.anim.setFrame(13);
                } else {
                    this.anim.setFrame(0);
                }
            } else if (newState == 1) {
                if (this.hasTarget) {
                    this.anim.setFrame(14);
                } else {
                    this.anim.setFrame(1);
                }
            } else if (newState == 2) {
                if (this.hasTarget) {
                    this.anim.setFrame(15);
                } else {
                    this.anim.setFrame(2);
                }
            } else if (newState == 3) {
                this.anim.setFrame(3);
            } else if (newState == 5) {
                this.anim.setFrame(9);
            } else if (newState == 6) {
                this.anim.setFrame(10);
            } else if (newState == 7) {
                this.anim.setFrame(11);
            } else if (newState == 8) {
                this.anim.setFrame(12);
            } else if (newState == 9) {
                this.anim.setFrame(16);
            } else if (newState == 10) {
                this.anim.setFrame(17);
            } else if (newState == 11) {
                this.anim.setFrame(18);
            } else if (newState != 12 && newState != 13 && newState != 14) {
                if (newState == 15) {
                    this.anim.setFrame(22);
                } else if (newState == 16) {
                    this.anim.setFrame(23);
                } else if (newState == 17) {
                    this.anim.setFrame(24);
                } else if (newState == 18) {
                    // State 18 rewinds the rage effect instead of changing the fighter's frame.
                    this.rageEffect.anim.setFrame(0);
                } else if (newState == 20) {
                    this.anim.setFrame(27);
                } else if (newState == 19) {
                    this.anim.setFrame(19);
                } else if (newState == 26) {
                    this.anim.setFrame(26);
                }
            }

            // Restarting after the frame choice makes every state change replay its sequence from
            // the start, even when the same state is entered again.
            this.anim.restartSequence();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Air actions are attacks 9 to 11 of the special chain and the prompt attacks 19, 20, 26 and
     * 27. Being an air action sets the damage base, rules out dodging and gives no rage on hit.
     */
    public final boolean isAirAction() {
        return this.state == 9 || this.state == 10 || this.state == 11 || this.state == 20 || this.state == 19 || this.state == 26 || this.state == 27;
    }

    /**
     * Adds 20 to a base of 30, 20 or 15, giving 50 for air actions, 40 for the fourth ground hit
     * and 35 otherwise.
     */
    private int calcDamage(boolean air) {
        int base = 0;
        if (air) {
            base = 30;
        } else if (this.state == 4 && this.attackStep == 3) {
            base = 20;
        } else {
            base = 15;
        }

        return base + 20;
    }

    /**
     * Coins rise by the full damage dealt; rage grows only from ground hits.
     */
    private void applyHit(Enemy enemy, int damage, boolean air) {
        enemy.takeDamage(damage);
        this.scene.coinCount += damage;
        if (!air) {
            this.gainRage(damage);
        }

    }

    /**
     * Taking damage builds rage at twice the damage, so a 25-point hit gives 50 rage.
     */
    public final void takeHit(int damage) {
        this.takeDamage(damage);
        this.gainRage(damage << 1);
    }

    /**
     * Sets hitStop as well as deciding knock-down: two ticks and a knock-down for state 11 past
     * frame 19 or any dash hit, one tick and a knock-down for the fourth ground hit, one tick and
     * no knock-down otherwise.
     */
    private boolean chooseKnockDown(int frame, boolean air) {
        if (air) {
            if (this.state == 11 && frame > 19) {
                this.hitStop = 2;
                return true;
            } else {
                this.hitStop = 1;
                return false;
            }
        } else if (this.state == 4 && this.attackStep == 3) {
            this.hitStop = 1;
            return true;
        } else if (this.state == 8) {
            this.hitStop = 2;
            this.dashHit = true;
            return true;
        } else {
            this.hitStop = 1;
            return false;
        }
    }

    /**
     * The fighter can be hit only while idle, walking, already hit, attacking on the ground or
     * dashing, and never during hitRecovery.
     */
    public final boolean isHittable() {
        return (this.state == 0 || this.state == 1 || this.state == 2 || this.state == 4 || this.state == 8) && !this.hitRecovery;
    }

    /**
     * Covers the special intro states 12 to 14 and the rage start, state 18.
     */
    public final boolean isSpecialMove() {
        return this.state == 12 || this.state == 18 || this.state == 13 || this.state == 14;
    }

    public final boolean isRecovering() {
        return this.hitRecovery;
    }

    /**
     * Sets hitStun directly; tickCooldowns lowers it by one per update.
     */
    public final void stun(int ticks) {
        this.hitStun = ticks;
    }

    private void tickCooldowns() {
        if (this.hitStun > 0) {
            --this.hitStun;
        }
    }

    /**
     * The last special closes the letterbox curtain on frame 8 and opens it again on frame 19.
     */
    private void handleFinisher() {
        boolean closing = this.getCurrentFrame() == 8;
        // Comparing first means only a change of curtain state restarts the transition, so
        // repeated ticks on the same frame do not.
        if (closing != this.scene.curtainActive) {
            this.scene.curtainActive = closing;
            this.scene.resetTransition();
        }
    }
}
