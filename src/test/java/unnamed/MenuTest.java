/*
 * Drives the menus through an emulator with the real MIDlet. Emulator.open starts it, waitForMenu
 * is given the MenuScene state number to reach, and Emulator.key sends a key; the tests then read
 * static fields of MenuScene and MainCanvas. Save tests call Progress.save or set MainCanvas
 * fields before open, so the menu starts from that progress.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The screens before and around play, driven through MainCanvas' keys.
 */
public class MenuTest {
   @Test
   public void introOpensTheTitleAndTwoKeysOpenTheMainMenu() {
      Emulator.open(1, -1);
      assertTrue(MainCanvas.instance.currentScreen instanceof TitleScreen);
      Emulator.waitForMenu(3);
      // The first FIRE only sets scrolled; the second one leads on to state 4.
      assertFalse(MenuScene.scrolled);
      Emulator.key(Emulator.FIRE);
      assertTrue(MenuScene.scrolled);
      Emulator.key(Emulator.FIRE);
      Emulator.waitForMenu(4);
   }

   @Test
   public void mainMenuChoicesOpenTheirScreensAndComeBack() {
      // With no save, the second item is sound rather than continue, and the steps below depend on
      // that.
      MainCanvas.hasSave = false;
      Emulator.open(2, 4);
      Emulator.waitForMenu(4);
      // new game, sound, help, about, more games, exit
      Emulator.key(Emulator.RIGHT);
      boolean sound = MainCanvas.musicPlayer.enabled;
      Emulator.key(Emulator.FIRE);
      assertEquals(!sound, MainCanvas.musicPlayer.enabled);
      // A second FIRE puts the sound setting back to how it started.
      Emulator.key(Emulator.FIRE);
      assertEquals(sound, MainCanvas.musicPlayer.enabled);
      // The loop presses RIGHT item times on each pass, so after each RIGHT_SOFT it expects the
      // cursor back on the first item.
      Emulator.key(Emulator.LEFT);
      // Indexed by menu item; entries 0 and 1 are never read, and items 2 to 4 must open states 6,
      // 8 and 22.
      int[] screens = {0, 0, 6, 8, 22};
      for (int item = 2; item < screens.length; ++item) {
         for (int step = 0; step < item; ++step) {
            Emulator.key(Emulator.RIGHT);
         }
         Emulator.key(Emulator.FIRE);
         assertEquals(screens[item], MenuScene.state);
         Emulator.key(Emulator.RIGHT_SOFT);
         assertEquals(4, MenuScene.state);
      }
      // LEFT from the first item lands on exit, which gives state 9; a second FIRE gives 28.
      Emulator.key(Emulator.LEFT);
      Emulator.key(Emulator.FIRE);
      assertEquals(9, MenuScene.state);
      Emulator.key(Emulator.FIRE);
      assertEquals(28, MenuScene.state);
   }

   @Test
   public void newGameOverASaveAsksFirstThenWipesIt() {
      // Saving with two stages sets hasSave, so FIRE on the first item asks first (state 21)
      // instead of starting.
      MainCanvas.stagesUnlocked = 2;
      Progress.save();
      Emulator.open(2, 4);
      Emulator.waitForMenu(4);
      Emulator.key(Emulator.FIRE);
      assertEquals(21, MenuScene.state);
      // Confirming resets stagesUnlocked to 1 both in memory and in the store, as the load below
      // shows.
      Emulator.key(Emulator.FIRE);
      assertEquals(5, MenuScene.state);
      assertEquals(1, MainCanvas.stagesUnlocked);
      Progress.load();
      assertFalse(MainCanvas.hasSave);
      assertEquals(1, MainCanvas.stagesUnlocked);
   }

   @Test
   public void stageListShowsTheStoryThenLoadsTheStageBehindTheCurtain() {
      MainCanvas.stagesUnlocked = 2;
      Emulator.open(2, 5);
      Emulator.waitForMenu(5);
      // With two stages unlocked, RIGHT then FIRE picks the second stage (stageIndex 1) and shows
      // its story as state 25.
      Emulator.key(Emulator.RIGHT);
      Emulator.key(Emulator.FIRE);
      assertEquals(25, MenuScene.state);
      assertEquals(1, MainCanvas.stageIndex);
      Emulator.key(Emulator.RIGHT_SOFT);
      assertEquals(5, MenuScene.state);
      Emulator.key(Emulator.RIGHT);
      Emulator.key(Emulator.FIRE);
      Emulator.key(Emulator.FIRE);
      assertTrue(MainCanvas.instance.currentScreen instanceof GameScene);
      final GameScene scene = (GameScene) MainCanvas.instance.currentScreen;
      // scene is final so the anonymous Condition can read it. State 2 comes while mapIndex is 0,
      // and state 5 follows with the curtain no higher than its maximum.
      Emulator.waitFor("the curtain", new Emulator.Condition() {
         public boolean holds() {
            return scene.state == 2;
         }
      });
      assertEquals(0, MainCanvas.mapIndex);
      Emulator.waitFor("the opening talk", new Emulator.Condition() {
         public boolean holds() {
            return scene.state == 5;
         }
      });
      assertTrue(scene.curtainHeight <= scene.curtainMaxHeight);
   }

   @Test
   public void hidingTheAppShowsTheOverlayOrTheSplash() throws Exception {
      Emulator.open(2, 4);
      Emulator.waitForMenu(4);
      // as MicroEmulator pauses and restarts the MIDlet when its window is minimised and restored
      MIDletAccess access = MIDletBridge.getMIDletAccess(MainCanvas.instance.midlet);
      access.pauseApp();
      access.startApp();
      // Paused over the main menu, the restart shows state 24 and FIRE returns to 4. Over the
      // screen opened by open(3, -1) it sets showSplash instead, and one key press clears it.
      assertEquals(24, MenuScene.state);
      Emulator.key(Emulator.FIRE);
      assertEquals(4, MenuScene.state);

      Emulator.open(3, -1);
      access.pauseApp();
      access.startApp();
      assertTrue(MainCanvas.showSplash);
      MainCanvas.instance.keyPressed(Emulator.FIRE);
      assertFalse(MainCanvas.showSplash);
   }

   @Test
   public void savedProgressComesBackAfterARestart() {
      MainCanvas.stagesUnlocked = 3;
      Progress.save();
      // Zeroing the fields first shows that load, not leftover values, brings back 3 and hasSave.
      MainCanvas.stagesUnlocked = 0;
      MainCanvas.hasSave = false;
      Progress.load();
      assertEquals(3, MainCanvas.stagesUnlocked);
      assertTrue(MainCanvas.hasSave);
      Emulator.open(2, 4);
      Emulator.waitForMenu(4);
      // the second item is "continue" now
      Emulator.key(Emulator.RIGHT);
      Emulator.key(Emulator.FIRE);
      assertEquals(5, MenuScene.state);
   }
}
