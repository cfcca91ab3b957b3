/*
 * Plays one action of a SpriteSheet. frame picks the action row, step picks a position within it,
 * and frameTimer counts down the ticks left on that step. setFrame and restartSequence load the
 * timer from actionDurations, and advance or updateAndCheckDone then count it down once per call,
 * moving to the next step or wrapping to step 0. The geometry getters read bounds or hitBoxes at
 * the sprite index actionFrames[frame][step], and mirror the x coordinate when flipped is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimPlayer {
    private SpriteSheet data = null;
    public int frame;
    public int step;
    public short frameTimer;
    public boolean flipped = false;

    public AnimPlayer(SpriteSheet sprite) {
        this.data = sprite;
    }

    public final int getExtent() {
        return data.getExtent(this.frame, this.step);
    }

    public final void draw(Graphics g, int x, int y) {
        try {
            this.data.paint(g, this.frame, step, x, y, flipped);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void restartSequence() {
        this.step = 0;
        // Because the timer is decremented before it is tested, a duration of 1 or less lasts a
        // single tick.
        this.frameTimer = data.actionDurations[frame][step];
    }

    public final void setFrame(int frame) {
        // Returns early on frames that isOutOfRange rejects, and on the frame already playing, so
        // calling this every tick does not keep restarting the sequence.
        if (data.isOutOfRange(frame, 0)) return;
        if (this.frame == frame) return;
        this.frame = frame;
        restartSequence();
    }

    public final void setFrameIndex(int frame, int startIndex) {
        // Unlike setFrame, this leaves frameTimer untouched, so the new step keeps whatever time
        // was left on the old one.
        if (data.isOutOfRange(frame, startIndex)) return;
        this.frame = frame;
        this.step = startIndex;
    }

    public final int getLength() {
        return data.actionFrames[frame].length;
    }

    private int currentFrameSet() {
        return this.data.actionFrames[frame][step];
    }

    /**
     * Loops: after the last step runs out it returns to step 0. With actionDurations {2,3} the step
     * changes on ticks 2 and 5.
     */
    public final int advance() {
        frameTimer--;
        if (frameTimer <= 0) {
            if (step >= this.data.actionFrames[frame].length - 1) {
                restartSequence();
            } else {
                step++;
                frameTimer = data.actionDurations[frame][step];
            }
        }
        return step;
    }

    public final boolean isAtEnd() {
        if (step == this.data.actionFrames[frame].length - 1) {
            return true;
        }
        return false;
    }

    /**
     * Steps the same way as advance, but returns true on the tick the last step runs out and
     * wraps. With durations {2,3} that is tick 5: the timer reaches 0 on tick 2 (step 1, timer 3),
     * then again on tick 5.
     */
    public final boolean updateAndCheckDone() {
        frameTimer--;
        if (frameTimer <= 0) {
            if (step >= this.data.actionFrames[frame].length - 1) {
                restartSequence();
                return true;
            } else {
                step++;
                frameTimer = data.actionDurations[frame][step];
            }
        }
        return false;
    }


    /**
     * When flipped, the box is mirrored about x=0, so the span x..x+w becomes -(x+w)..-x. For
     * example x=4, w=10 gives -14.
     */
    public final int getX() {
        if (flipped) {
            return -this.data.bounds[currentFrameSet()][0] - this.data.bounds[currentFrameSet()][2];
        } else {
            return this.data.bounds[currentFrameSet()][0];
        }
    }

    public final int getY() {
        return this.data.bounds[currentFrameSet()][1];
    }

    public final int getWidth() {
        return this.data.bounds[currentFrameSet()][2];
    }

    public final int getHeight() {
        return this.data.bounds[currentFrameSet()][3];
    }

    /**
     * Mirrors the hit box the same way as getX mirrors the bounds.
     */
    public final int getBoxX() {
        if (flipped)
            return -this.data.hitBoxes[currentFrameSet()][0] - this.data.hitBoxes[currentFrameSet()][2];
        else
            return this.data.hitBoxes[currentFrameSet()][0];
    }

    public final int getBoxY() {
        return this.data.hitBoxes[currentFrameSet()][1];
    }

    public final int getBoxWidth() {
        return this.data.hitBoxes[currentFrameSet()][2];
    }

    public final int getBoxHeight() {
        return this.data.hitBoxes[currentFrameSet()][3];
    }

}
