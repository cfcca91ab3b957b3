package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The intro splash: loads the texts and the saved progress, plays the intro music, and after a
 * short while or a key opens the menu screen.
 */
public final class TitleScreen extends GameScreen {
   private Image splashImage = null;

   public TitleScreen(MainCanvas canvas, int startState) {
      super(canvas, startState);
   }

   public final void initScene() {
      this.canvas.loadStrings("/text.dat");
      Progress.load();
      try {
         this.splashImage = Image.createImage("/cr.png");
      } catch (Exception e) {
         e.printStackTrace();
      }
      MainCanvas.musicPlayer.play(MainCanvas.modeIntro, 1);
   }

   public final void paintState(Graphics g) {
      ImageDraw.fillRect(g, 0, 0, 0, 240, 320);
      if (this.splashImage != null) {
         g.drawImage(this.splashImage, 120, 160, 3);
      }
   }

   // About two seconds at 65 ms a frame.
   public final void tickState() {
      if (++this.frameCount > 30 || Input.isKeyPressed()) {
         this.canvas.setScreen(2, -1);
      }
   }

   public final void release() {
      this.splashImage = null;
   }

   public final void onPause() {
   }

   public final void onShow() {
   }
}
