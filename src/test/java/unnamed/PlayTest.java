/*
 * Plays a stage frame by frame. Emulator.stage and Emulator.playing return a GameScene,
 * Emulator.frame advances it one frame, and Emulator.press sends it a key, while held keys go
 * straight through Input around frames. The tests set scene and hero fields by hand to reach cases
 * such as a cleared section or the last stage, then check GameScene.state and the static
 * MainCanvas fields.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A stage around the fight: talk, sections and maps, the HUD, the pause menu and test mode.
 */
public class PlayTest {
   /**
    * The timeout bounds the while loops, which would spin forever if state never reached 5 or
    * never left it.
    */
   @Test(timeout = 60000)
   public void theTalkPanelPagesThreeRowsAKeyThenPlayResumes() {
      GameScene scene = Emulator.stage(0);
      while (scene.state != 5) {
         Emulator.frame(scene);
      }
      int presses = 0;
      while (scene.state == 5) {
         int offset = scene.talkOffset;
         int index = scene.talkIndex;
         Emulator.press(scene, Emulator.FIRE);
         // Each FIRE must page talkOffset on by three rows, move to the next line, or finish the
         // group.
         assertTrue(scene.talkOffset == offset + 3 || scene.talkIndex == index + 1 || scene.talkGroup == 1);
         ++presses;
      }
      // At least one press is needed for each line of the first talk.
      assertTrue(presses >= GameScene.dialogLines[0][0].length);
      assertEquals(1, scene.talkGroup);
      assertEquals(1, scene.state);
      // a row narrower than one character still takes one character
      assertEquals(2, UiUtil.wrapText("ab", MainCanvas.menuFont, 1).size());
   }

   // Each enemy of the section falls at no hit points and is gone a second after its blink.
   private static void clearSection(GameScene scene) {
      for (int n = 0; n < scene.actors.length; ++n) {
         if (scene.actors[n] instanceof Enemy) {
            Enemy enemy = (Enemy) scene.actors[n];
            // enemySpawned, zero hitPoints and state 8 force the fall. A frame lets it start
            // before flashTime is moved back 1100, past the one-second wait.
            enemy.enemySpawned = true;
            enemy.hitPoints = 0;
            enemy.setState((byte) 8);
            Emulator.frame(scene);
            enemy.flashTime -= 1100L;
         }
      }
      // A last frame removes the enemies whose time has run out.
      Emulator.frame(scene);
   }

   @Test
   public void clearedSectionsMoveTheCameraStopThenTheHeroWalksToTheNextMap() {
      GameScene scene = Emulator.playing(0);
      ScrollingTileMap map = scene.stageMap;
      // maxScrollX is read before the section is cleared, to show that the stop lifts it.
      int stop = map.maxScrollX;
      clearSection(scene);
      assertEquals(1, map.stopCount);
      assertTrue(scene.awaitingAdvance);
      assertTrue(map.maxScrollX > stop);
      // Putting the hero 20 past the first stop ends awaitingAdvance.
      scene.hero.posX = map.stopPositions[0] + 20;
      Emulator.frame(scene);
      assertFalse(scene.awaitingAdvance);
      while (!scene.exiting) {
         clearSection(scene);
      }
      // From 10 short of the right bound, holding RIGHT for at most ten frames walks the hero off
      // the map into state 2.
      scene.hero.posX = map.maxBoundX - 10;
      Input.press(Emulator.RIGHT);
      for (int n = 0; n < 10 && scene.state == 1; ++n) {
         Emulator.frame(scene);
      }
      Input.release(Emulator.RIGHT);
      assertEquals(2, scene.state);
      while (scene.state == 2) {
         Emulator.frame(scene);
      }
      // Once state 2 ends, mapIndex is 1, the talk state 5 starts and the hero stands before the
      // first stop again.
      assertEquals(1, MainCanvas.mapIndex);
      assertEquals(5, scene.state);
      assertTrue(scene.hero.posX < map.stopPositions[0]);
   }

   @Test
   public void theHudShowsHitPointsAndCapsTheComboCounter() {
      GameScene scene = Emulator.playing(0);
      int[] bar = new int[1];
      Emulator.frame(scene);
      // Pixel (149, 24) lies near the right end of the bar and (59, 24) near its left; at 500 hit
      // points only the right one changes colour.
      Emulator.screenImage.getRGB(bar, 0, 1, 54 + 95, 24, 1, 1);
      int full = bar[0];
      scene.hero.hitPoints = 500;
      Emulator.frame(scene);
      Emulator.screenImage.getRGB(bar, 0, 1, 54 + 95, 24, 1, 1);
      assertTrue(bar[0] != full);
      Emulator.screenImage.getRGB(bar, 0, 1, 54 + 5, 24, 1, 1);
      assertEquals(full, bar[0]);
      scene.hero.comboCount = 150;
      // A fresh lastAttackTime keeps the combo alive through the frame, in which 150 is capped to
      // 99.
      scene.hero.lastAttackTime = Clock.now();
      Emulator.frame(scene);
      assertEquals(99, scene.hero.comboCount);
   }

   @Test
   public void thePauseMenuGoesBackToPlayOrToTheMainMenu() {
      GameScene scene = Emulator.playing(0);
      // LEFT_SOFT opens the pause menu over play as state 13, and FIRE on its first item resumes.
      Emulator.press(scene, Emulator.LEFT_SOFT);
      assertTrue(MainCanvas.menuOverGame);
      assertEquals(13, MenuScene.state);
      Emulator.press(scene, Emulator.FIRE);
      assertFalse(MainCanvas.menuOverGame);
      int x = scene.hero.posX;
      // Three frames with RIGHT held and two after release must move the hero right, which proves
      // play resumed.
      Input.press(Emulator.RIGHT);
      Emulator.frames(scene, 3);
      Input.release(Emulator.RIGHT);
      Emulator.frames(scene, 2);
      assertTrue(scene.hero.posX > x);

      Emulator.press(scene, Emulator.LEFT_SOFT);
      // Two DOWNs and FIRE open state 17, and RIGHT_SOFT returns to 13; UP and FIRE give 15, and
      // FIRE there leaves the game.
      Emulator.press(scene, Emulator.DOWN);
      Emulator.press(scene, Emulator.DOWN);
      Emulator.press(scene, Emulator.FIRE);
      assertEquals(17, MenuScene.state);
      Emulator.press(scene, Emulator.RIGHT_SOFT);
      assertEquals(13, MenuScene.state);
      Emulator.press(scene, Emulator.UP);
      Emulator.press(scene, Emulator.FIRE);
      assertEquals(15, MenuScene.state);
      Emulator.press(scene, Emulator.FIRE);
      assertFalse(MainCanvas.menuOverGame);
      // showSplash is cleared before waiting for the main menu, state 4.
      MainCanvas.showSplash = false;
      Emulator.waitForMenu(4);
   }

   @Test
   public void testModeIsToggledByItsKeysAndSkipsMaps() {
      GameScene scene = Emulator.playing(0);
      // This key sequence sets the static testMode, after which '#' starts a map change (state 2)
      // that ends on mapIndex 1.
      int[] keys = {'1', '1', '3', '7', '7', '9'};
      for (int n = 0; n < keys.length; ++n) {
         Emulator.press(scene, keys[n]);
      }
      assertTrue(GameScene.testMode);
      Emulator.press(scene, '#');
      assertEquals(2, scene.state);
      while (scene.state == 2) {
         Emulator.frame(scene);
      }
      assertEquals(1, MainCanvas.mapIndex);
      // With mapIndex forced to 4, '#' gives state 3 instead of another map change.
      MainCanvas.mapIndex = 4;
      scene.state = 1;
      Emulator.press(scene, '#');
      assertEquals(3, scene.state);
   }

   @Test
   public void winningTheLastStageShowsTheEndingThenTheMainMenu() {
      GameScene scene = Emulator.playing(2);
      // Stage 2 with three stages unlocked and state 3 forced; FIRE shows the ending as state 26
      // over the game, and a second FIRE leaves it.
      MainCanvas.stagesUnlocked = 3;
      scene.state = 3;
      Emulator.press(scene, Emulator.FIRE);
      assertTrue(MainCanvas.menuOverGame);
      assertEquals(26, MenuScene.state);
      Emulator.press(scene, Emulator.FIRE);
      assertFalse(MainCanvas.menuOverGame);
      MainCanvas.showSplash = false;
      Emulator.waitForMenu(4);
   }
}
