package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator without a window and drives it as a player does, with
 * keys through MainCanvas and time through the game's own loop. A stage can also be loaded and
 * played frame by frame here, while the game's loop is held on the splash.
 */
final class Emulator {
   interface Condition {
      boolean holds();
   }

   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
   static Image screenImage = null;
   private static Graphics screen = null;

   static synchronized MainCanvas start() {
      if (MainCanvas.instance == null) {
         System.setProperty("java.awt.headless", "true");
         Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "main.ExeMIDlet"});
         waitFor("the title", new Condition() {
            public boolean holds() {
               return MainCanvas.instance != null && MainCanvas.instance.currentScreen instanceof MenuScene && MenuScene.state == 3;
            }
         });
         screenImage = Image.createImage(240, 320);
         screen = screenImage.getGraphics();
      }
      return MainCanvas.instance;
   }

   static void waitFor(String what, Condition condition) {
      long end = System.currentTimeMillis() + 10000L;
      while (!condition.holds()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
         }
         sleep(20);
      }
   }

   static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   // A key held for two frames, then let go.
   static void key(int keyCode) {
      MainCanvas.instance.keyPressed(keyCode);
      sleep(140);
      MainCanvas.instance.keyReleased(keyCode);
      sleep(140);
   }

   // A screen opened the way the game opens it, then the game's loop let go.
   static void open(int screenId, int param) {
      start();
      MainCanvas.showSplash = true;
      sleep(150);
      MainCanvas.menuOverGame = false;
      MainCanvas.instance.setScreen(screenId, param);
      MainCanvas.showSplash = false;
   }

   static void waitForMenu(final int state) {
      waitFor("menu state " + state, new Condition() {
         public boolean holds() {
            return MainCanvas.instance.currentScreen instanceof MenuScene && MenuScene.state == state;
         }
      });
   }

   // Stage loaded by its own GameScene; the game's loop stays on the splash until openMenu.
   static GameScene stage(int stage) {
      start();
      MainCanvas.showSplash = true;
      sleep(150);
      MainCanvas.menuOverGame = false;
      GameScene.testMode = false;
      MainCanvas.stageIndex = stage;
      GameScene scene = new GameScene(MainCanvas.instance, -1);
      scene.init();
      while (scene.state == 0) {
         frame(scene);
      }
      return scene;
   }

   // One pass of MainCanvas' loop, painted.
   static void frame(GameScene scene) {
      Input.update();
      scene.update();
      scene.tick();
      scene.paint(screen);
   }

   static void frames(GameScene scene, int count) {
      for (int n = 0; n < count; ++n) {
         frame(scene);
      }
   }

   static void press(GameScene scene, int keyCode) {
      Input.press(keyCode);
      frame(scene);
      Input.release(keyCode);
      frame(scene);
   }

   // Play from the talk that opens a map, with no enemy awake.
   static GameScene playing(int stage) {
      GameScene scene = stage(stage);
      while (scene.state != 1) {
         press(scene, FIRE);
      }
      return scene;
   }

   static Enemy firstEnemy(GameScene scene) {
      for (int n = 0; n < scene.actors.length; ++n) {
         if (scene.actors[n] instanceof Enemy) {
            return (Enemy) scene.actors[n];
         }
      }
      return null;
   }

   // The enemy stood awake just in front of the hero, facing him.
   static Enemy facingHero(GameScene scene) {
      Enemy enemy = firstEnemy(scene);
      enemy.posX = scene.hero.posX + 30;
      enemy.posY = scene.hero.posY;
      enemy.enemySpawned = true;
      enemy.setFacing(true);
      scene.hero.setFacing(false);
      return enemy;
   }
}
