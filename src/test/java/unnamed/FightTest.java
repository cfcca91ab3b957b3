/*
 * Each test plays stage 0 through Emulator frame by frame, with the game's own loop held on the
 * splash. The test sets fields on the hero, an enemy or the scene directly, steps with
 * Emulator.frame or press, and checks states, hit points, rage and counters. All tests share one
 * MainCanvas instance and its statics, such as stagesUnlocked, mapIndex and showSplash. The two
 * tests that end a stage clear showSplash so the real loop runs again and the menu can be awaited.
 * Where an outcome depends on chance, a bounded loop repeats it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The hero, the enemies and the boss on a stage loaded from the shipped data.
 */
public class FightTest {
   @Test
   public void heroWalksWhileHeldTurnsAndDashes() {
      // playing returns once scene.state is 1, after FIRE has pressed through the map's opening
      // talk.
      GameScene scene = Emulator.playing(0);
      Action hero = scene.hero;
      int startX = hero.posX;
      Input.press(Emulator.RIGHT);
      // With RIGHT held, five frames are enough for the hero to be in state 1 and to have moved
      // right.
      Emulator.frames(scene, 5);
      assertEquals(1, hero.state);
      int walkedX = hero.posX;
      assertTrue(walkedX > startX);
      Input.release(Emulator.RIGHT);
      // After the key is let go, three frames bring the hero back to state 0, and posX stays where
      // the walk stopped.
      Emulator.frames(scene, 3);
      assertEquals(0, hero.state);
      assertEquals(walkedX, hero.posX);

      // The sleep puts wall-clock time between the walk and the taps. The first LEFT tap only
      // turns the hero without moving him, and a second tap right after gives state 8.
      Emulator.sleep(500);
      Emulator.press(scene, Emulator.LEFT);
      assertTrue(hero.anim.flipped);
      assertEquals(walkedX, hero.posX);
      Emulator.press(scene, Emulator.LEFT);
      assertEquals(8, hero.state);
   }

   @Test
   public void fourLandedHitsKnockAnEnemyDownAndFillTheRage() {
      GameScene scene = Emulator.playing(0);
      Enemy enemy = Emulator.facingHero(scene);
      Action hero = scene.hero;
      int hp = enemy.hitPoints;
      int hits = 0, dodges = 0;
      boolean knockedDown = false;
      // Up to 100 attacks are tried, and the loop stops as soon as any frame showed the enemy in
      // state 5.
      for (int tries = 0; tries < 100 && !knockedDown; ++tries) {
         // The enemy moves and hits back: once both stand, it is put back in front of the hero.
         while (hero.state != 0 || enemy.state == 3 || enemy.state == 4 || enemy.state == 7) {
            Emulator.frame(scene);
            Emulator.sleep(5);
         }
         // A gap of more than 45 px or a different row means the enemy left reach, so facingHero
         // puts it 30 px in front again.
         if (Math.abs(enemy.posX - hero.posX) > 45 || enemy.posY != hero.posY) {
            Emulator.facingHero(scene);
         }
         Emulator.press(scene, Emulator.FIRE);
         // The frames run while the hero is in state 4, and knockedDown records whether the enemy
         // passed through state 5 during any of them.
         while (hero.state == 4) {
            Emulator.frame(scene);
            knockedDown |= enemy.state == 5;
         }
         // hp keeps the last value seen, so each try that lowered it counts as one hit.
         if (enemy.hitPoints < hp) {
            ++hits;
            hp = enemy.hitPoints;
         }
         if (enemy.state == 12) {
            // dodged: the attack still counts in the combo
            ++dodges;
         }
         // Any dodge is waited out before the next try, so the next press starts from a standing
         // enemy.
         while (enemy.state == 12) {
            Emulator.frame(scene);
         }
      }
      assertTrue(knockedDown);
      assertTrue(hits + dodges >= 4);
      assertTrue(hero.rage > 0);
      assertTrue(scene.coinCount > 0);
      assertTrue(hero.comboCount > 0);
   }

   @Test
   public void anIdleEnemySometimesDodgesAGroundHitAndTakesNoDamage() {
      GameScene scene = Emulator.playing(0);
      Enemy enemy = Emulator.facingHero(scene);
      int hp = enemy.hitPoints;
      // Every try restores hit points, spacing and state 0 on both, so only the result of one FIRE
      // press differs. Up to 200 tries run until the enemy enters state 12.
      for (int tries = 0; tries < 200 && enemy.state != 12; ++tries) {
         enemy.hitPoints = hp;
         enemy.posX = scene.hero.posX + 30;
         enemy.posY = scene.hero.posY;
         enemy.setState((byte) 0);
         scene.hero.setState((byte) 0);
         Emulator.press(scene, Emulator.FIRE);
         while (scene.hero.state == 4 && enemy.state != 12) {
            Emulator.frame(scene);
         }
      }
      assertEquals(12, enemy.state);
      // Because hitPoints were reset before the final try, equality shows that the dodged attack
      // took nothing.
      assertEquals(hp, enemy.hitPoints);
   }

   @Test
   public void anEnemyHitHurtsTheHeroAndDoublesAsRage() {
      GameScene scene = Emulator.playing(0);
      Enemy enemy = Emulator.facingHero(scene);
      // The enemy is 40 px away and forced into state 4. The loop ends on the first frame the hero
      // drops below his full 1000.
      enemy.posX = scene.hero.posX + 40;
      Action hero = scene.hero;
      hero.rage = 0;
      enemy.setState((byte) 4);
      for (int n = 0; n < 30 && hero.hitPoints == 1000; ++n) {
         Emulator.frame(scene);
      }
      assertTrue(hero.hitPoints < 1000);
      // The rage gained is twice the hit points lost, so losing 1000 to 900 gives rage 200.
      assertEquals(2 * (1000 - hero.hitPoints), hero.rage);
      assertTrue(hero.state == 2 || hero.state == 5);
   }

   @Test
   public void theSpecialCostsAJarAndChainsWithTheZeroKey() {
      GameScene scene = Emulator.playing(0);
      Action hero = scene.hero;
      // 400 is two jars of 200. The first '0' gives state 12 with rage 200, a press in state 15
      // gives 13 with rage 0, and with no rage left a press in state 16 changes nothing.
      hero.rage = 400;
      Emulator.press(scene, '0');
      assertEquals(12, hero.state);
      assertEquals(200, hero.rage);
      while (hero.state != 15) {
         Emulator.frame(scene);
      }
      Emulator.press(scene, '0');
      assertEquals(13, hero.state);
      assertEquals(0, hero.rage);
      while (hero.state != 16) {
         Emulator.frame(scene);
      }
      Emulator.press(scene, '0');
      assertEquals(16, hero.state);
   }

   @Test
   public void aDodgingEnemyShowsACounterPromptAndItsKeyCounters() {
      GameScene scene = Emulator.playing(0);
      Enemy enemy = Emulator.facingHero(scene);
      // The enemy is set 10 px away in state 12, and one frame is enough to show the prompt.
      enemy.posX = scene.hero.posX + 10;
      enemy.setState((byte) 12);
      Emulator.frame(scene);
      assertTrue(enemy.promptShown);
      // promptId 1 pairs with key '7' and promptCell 6, any other id with '9' and cell 8, and the
      // matching key gives state 19.
      int key = enemy.promptId == 1 ? '7' : '9';
      assertEquals(enemy.promptId == 1 ? 6 : 8, scene.hero.promptCell);
      Emulator.press(scene, key);
      assertEquals(19, scene.hero.state);
   }

   @Test
   public void aMedkitUnderTheHeroIsPickedUpOnce() {
      GameScene scene = Emulator.playing(0);
      Action hero = scene.hero;
      hero.hitPoints = 500;
      // A kind-0 Charger is placed at the hero's own position. Pressing '5' gives state 3 and
      // raises hit points from 500 to 750.
      Charger medkit = new Charger(scene, scene.itemData, 0, hero.posX, hero.posY);
      scene.addCharger(medkit);
      Emulator.press(scene, '5');
      assertEquals(3, hero.state);
      assertEquals(750, hero.hitPoints);
      assertTrue(medkit.isDone());
      Emulator.frames(scene, 2);
      // The check is by identity, to show that the used item is gone from actors two frames later.
      for (int n = 0; n < scene.actors.length; ++n) {
         assertNotSame(medkit, scene.actors[n]);
      }
   }

   @Test
   public void aKnockedDownHeroLiesThenGetsUp() {
      GameScene scene = Emulator.playing(0);
      Action hero = scene.hero;
      // In state 2, dx changes sign from one frame to the next.
      hero.setState((byte) 2);
      Emulator.frame(scene);
      int shake = hero.dx;
      Emulator.frame(scene);
      assertEquals(-shake, hero.dx);
      hero.setState((byte) 5);
      while (hero.state == 5) {
         Emulator.frame(scene);
      }
      assertEquals(6, hero.state);
      // Moving lastActionTime 1100 ms back lets one frame pass the wait in state 6 instead of
      // sleeping through it.
      hero.lastActionTime -= 1100L;
      Emulator.frame(scene);
      assertEquals(7, hero.state);
      while (hero.state == 7) {
         Emulator.frame(scene);
      }
      assertEquals(0, hero.state);
   }

   @Test
   public void enemiesWakeWhenTheHeroComesThenApproachAndHurtHim() {
      GameScene scene = Emulator.playing(0);
      Enemy enemy = Emulator.firstEnemy(scene);
      // Under strategy 3 the enemy stays unspawned for the first three frames.
      enemy.setStrategy((byte) 3);
      Emulator.frames(scene, 3);
      assertFalse(enemy.enemySpawned);
      int x = enemy.posX, y = enemy.posY;
      // The hero is put 120 px to the enemy's left. Up to 3000 slowed frames run until the enemy
      // has moved and the hero has lost hit points.
      scene.hero.posX = enemy.posX - 120;
      // the camera follows, and the enemy wakes once it is on screen
      boolean moved = false;
      for (int n = 0; n < 3000 && !(moved && scene.hero.hitPoints < 1000); ++n) {
         Emulator.frame(scene);
         Emulator.sleep(3);
         moved |= enemy.posX != x || enemy.posY != y;
      }
      assertTrue(enemy.enemySpawned);
      assertTrue(moved);
      // it comes within the reach of its blows
      assertTrue(scene.hero.hitPoints < 1000);
   }

   @Test
   public void aDefeatedEnemyBlinksVanishesAndMayDropAnItem() {
      GameScene scene = Emulator.playing(0);
      Enemy enemy = Emulator.facingHero(scene);
      enemy.hitPoints = 0;
      enemy.setState((byte) 8);
      Emulator.frame(scene);
      assertTrue(enemy.dead);
      assertTrue(enemy.blinkOn);
      // Moving flashTime back ends the blinking on the next frame, after which the enemy reports
      // done.
      enemy.flashTime -= 1100L;
      Emulator.frame(scene);
      assertTrue(enemy.isDone());
      int drops = 0;
      // dropItem is called 40 times on the defeated enemy, and each call's change in Charger count
      // is summed.
      for (int n = 0; n < 40; ++n) {
         int before = countItems(scene);
         enemy.dropItem(scene.stageMap);
         drops += countItems(scene) - before;
      }
      assertTrue(drops > 0);
      assertEquals(3, countItems(scene));
   }

   /**
    * Only Charger actors count, so empty or other slots add nothing.
    */
   private static int countItems(GameScene scene) {
      int count = 0;
      for (int n = 0; n < scene.actors.length; ++n) {
         if (scene.actors[n] instanceof Charger) {
            ++count;
         }
      }
      return count;
   }

   @Test
   public void aGrenadeArcsLandsAndExplodesOnTheHero() {
      GameScene scene = Emulator.playing(0);
      Action hero = scene.hero;
      // The grenade starts at the hero's feet. One update already lifts offsetY below 0, and up to
      // 200 frames let it come down and finish exploding.
      Missile grenade = new Missile(scene, scene.grenadeData, hero.posX, hero.posY, (byte) 3, false);
      scene.addActor(grenade);
      grenade.update();
      assertTrue(grenade.offsetY < 0);
      for (int n = 0; n < 200 && !grenade.isDone(); ++n) {
         Emulator.frame(scene);
      }
      assertTrue(grenade.exploding);
      assertTrue(grenade.isDone());
   }

   @Test
   public void theBossIsMetThenTheGrabFinisherWinsTheStage() {
      GameScene scene = Emulator.playing(0);
      MainCanvas.stagesUnlocked = 1;
      // as if maps 1 and 2 were played: their talk is behind
      MainCanvas.mapIndex = 2;
      // Scene state 2 with no curtain and no fade lets the next map load. It is reached once the
      // scene turns to state 5, and mapIndex has become 3.
      scene.talkGroup = 2;
      scene.state = 2;
      scene.curtainHeight = 0;
      scene.fadingOut = false;
      while (scene.state != 5) {
         Emulator.frame(scene);
      }
      assertEquals(3, MainCanvas.mapIndex);
      while (scene.state != 1) {
         Emulator.press(scene, Emulator.FIRE);
      }
      Enemy boss = null;
      for (int n = 0; n < scene.enemies.length; ++n) {
         // The loop keeps the last enemy of kind 4.
         if (scene.enemies[n].kind == 4) {
            boss = scene.enemies[n];
         }
      }
      // The last stop is marked as reached and its section loaded. The hero is then put 100 px
      // short of the boss, which starts the boss talk in state 5.
      scene.stageMap.stopCount = scene.stageMap.stopPositions.length;
      scene.loadSection(scene.stageMap.stopCount);
      scene.hero.posX = boss.posX - 100;
      scene.hero.posY = boss.posY;
      Emulator.frame(scene);
      assertEquals(5, scene.state);
      int level = scene.talkGroup;
      while (scene.state == 5) {
         Emulator.press(scene, Emulator.FIRE);
      }
      assertEquals(level + 1, scene.talkGroup);

      // At 1 hit point and 25 px in front, the boss shows promptCell 9, and '0' starts hero state
      // 27. The boss is pinned in front each frame until finishedOff is set.
      boss.hitPoints = 1;
      boss.setState((byte) 0);
      boss.posX = scene.hero.posX + 25;
      boss.posY = scene.hero.posY;
      scene.hero.setFacing(false);
      Emulator.frame(scene);
      assertEquals(9, scene.hero.promptCell);
      Emulator.press(scene, '0');
      assertEquals(27, scene.hero.state);
      for (int n = 0; n < 300 && !boss.finishedOff; ++n) {
         boss.posX = scene.hero.posX + 25;
         boss.posY = scene.hero.posY;
         Emulator.frame(scene);
      }
      assertTrue(boss.finishedOff);
      for (int n = 0; n < 300 && !boss.dead; ++n) {
         Emulator.frame(scene);
      }
      // Moving flashTime 5100 ms back skips the boss's blink. The final talk leads to state 3, and
      // FIRE there raises stagesUnlocked from 1 to 2.
      boss.flashTime -= 5100L;
      Emulator.frame(scene);
      assertEquals(5, scene.state);
      while (scene.state == 5) {
         Emulator.press(scene, Emulator.FIRE);
      }
      assertEquals(3, scene.state);
      Emulator.press(scene, Emulator.FIRE);
      assertEquals(2, MainCanvas.stagesUnlocked);
      MainCanvas.stagesUnlocked = 0;
      // Zeroing stagesUnlocked and loading it back shows that the 2 was saved.
      Progress.load();
      assertEquals(2, MainCanvas.stagesUnlocked);
      MainCanvas.showSplash = false;
      Emulator.waitForMenu(5);
   }

   @Test
   public void theHeroDownAtNoHitPointsLosesToTheMainMenu() {
      GameScene scene = Emulator.playing(0);
      // the last hit leaves no hit points
      scene.hero.hitPoints = 0;
      // With 0 hit points, state 2 leads to state 5 rather than the shake, and after the lying
      // time the scene turns to state 4.
      scene.hero.setState((byte) 2);
      Emulator.frame(scene);
      assertEquals(5, scene.hero.state);
      while (scene.hero.state == 5) {
         Emulator.frame(scene);
      }
      scene.hero.lastActionTime -= 1100L;
      Emulator.frame(scene);
      assertEquals(4, scene.state);
      Emulator.press(scene, Emulator.FIRE);
      MainCanvas.showSplash = false;
      Emulator.waitForMenu(4);
   }
}
