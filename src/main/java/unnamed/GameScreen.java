/*
 * Holds the state one screen shares with its subclass: state ids, loading progress, a frame count
 * and readiness flags. init, paint, update, pause and resume each forward to a single abstract
 * hook. tick and release do nothing unless a subclass overrides them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the screens MainCanvas shows. MainCanvas calls the fixed entry points, and each screen
 * fills in the hooks they run.
 */
public abstract class GameScreen {
   public MainCanvas canvas = null;
   public int state = 0;
   /**
    * Kept from the constructor for subclasses to read; this class itself never uses it.
    */
   public int startState = 0;
   public int loadStep = 0;
   public int loadProgress = 0;
   public int frameCount = 0;
   public boolean ready = false;
   public boolean musicReady = false;

   public GameScreen(MainCanvas canvas, int startState) {
      this.canvas = canvas;
      this.startState = startState;
   }

   public final void init() {
      this.initScene();
   }

   public final void paint(Graphics g) {
      this.paintState(g);
   }

   public final void update() {
      this.tickState();
   }

   public void tick() {
   }

   /**
    * Empty by default, like tick, so a screen that has nothing to free can skip it.
    */
   public void release() {
   }

   public final void pause() {
      this.onPause();
   }

   public final void resume() {
      this.onShow();
   }

   public abstract void initScene();

   public abstract void paintState(Graphics g);

   public abstract void tickState();

   public abstract void onPause();

   public abstract void onShow();
}
