/*
 * Runs one scrolling stage on a 240 by 320 screen as a small state machine. State 0 loads assets
 * one batch per tick, 1 is play, 2 closes and reopens black bars between maps, 5 shows the dialog
 * panel, and 3 and 4 are end screens. tick advances actors, effects and state changes, tickState
 * reads keys, and paintState draws; outside state 0 all three do nothing until ready is set.
 * Actors share a fixed 20-slot array that loadSection rebuilds for each section. talkPending links
 * section loading, dialog triggering and wave spawning, while stage, map and unlock numbers live
 * in static MainCanvas fields.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene extends GameScreen {
   private Image goImage = null;
   /**
    * The player actor. tick, paintState and the HUD read it directly, and loadSection also places
    * it in actors so the generic update loop moves it like any other actor.
    */
   public Action hero = null;
   /**
    * Twenty slots, where null marks a free slot. tick nulls a slot once its actor reports done or,
    * for the first two types, has scrolled behind the map minimum; addActor reuses the lowest free
    * slot.
    */
   public Actor[] actors = null;
   /**
    * Indexed by the kind passed to spawnBullet, so that kind must be 0 to 4.
    */
   public SpriteSheet[] bulletDatas = new SpriteSheet[5];
   /**
    * While set, drawIndicator blinks the go image; checkHeroAdvance clears it once the hero passes
    * the end of the map.
    */
   public boolean awaitingAdvance = false;
   /**
    * While set, isInside drops the hero's right scroll limit, and checkHeroAdvance starts the map
    * curtain once the hero passes maxBoundX.
    */
   public boolean exiting = false;
   public boolean loadingStage = false;
   /**
    * Static, so it survives across scenes; checkCheatCode flips it and paintState draws a label
    * while it is on.
    */
   public static boolean testMode = false;
   /**
    * How many entries of cheatKeys have been matched in a row so far.
    */
   public byte cheatIndex = 0;
   // key sequence that toggles test mode
   public static final int[] cheatKeys = {32, 32, 128, 2048, 2048, 8192};
   private Image coinImage = null;
   private Image num2Image = null;
   private Image headImage = null;
   public Image hudImage = null;
   public Image frameImage = null;
   public Image iconImage = null;
   public Image panelImage = null;
   public Image arrowImage = null;
   public Image lockImage = null;
   public Image dotImage = null;
   public Image sideImage = null;
   public Image dustImage = null;
   public Image flameImage = null;
   public Image shadow0Image = null;
   public Image shadow1Image = null;
   public Image bannerImage = null;
   public Image pauseImage = null;
   public SpriteSheet shieldData = null;
   public SpriteSheet bladeData = null;
   public SpriteSheet sparkData = null;
   private Image num3Image = null;
   /**
    * Two strips of ten equal digit cells each; drawCounter uses strip 1 on a frame where the combo
    * value has changed.
    */
   private Image[] digitImages = null;
   /**
    * Bar 0 shows hit points and bar 1 shows rage; each is drawn whole but clipped to the filled
    * width.
    */
   private Image[] barImages = null;
   private Image a0Image = null;
   private Image resultImage = null;
   public SpriteSheet truckData = null;
   public SpriteSheet busData = null;
   public SpriteSheet vanData = null;
   public SpriteSheet carData = null;
   public SpriteSheet bikeData = null;
   public SpriteSheet hammerData = null;
   public SpriteSheet spearData = null;
   public SpriteSheet gunData = null;
   public SpriteSheet chainData = null;
   public SpriteSheet pipeData = null;
   public SpriteSheet bossData = null;
   public SpriteSheet rogueData = null;
   public SpriteSheet heibingData = null;
   public SpriteSheet fatData = null;
   public SpriteSheet bitchData = null;
   public SpriteSheet jokerData = null;
   public SpriteSheet heroData = null;
   public SpriteSheet effectData = null;
   public SpriteSheet stageData = null;
   public SpriteSheet secondaryData = null;
   public SpriteSheet itemData = null;
   public SpriteSheet itemEffectData = null;
   public SpriteSheet fireData = null;
   public SpriteSheet bombExploreData = null;
   public SpriteSheet grenadeData = null;
   /**
    * Every enemy of the current map; loadSection copies into actors only those inside the current
    * section.
    */
   public Enemy[] enemies = null;
   /**
    * Set by loadSection when a kind 4, 1 or 3 enemy is in the section. While it stays set,
    * trySpawnWave may add waves, and tick opens the talk panel when such an enemy comes near.
    */
   public boolean talkPending = false;
   /**
    * A Clock.now stamp for wave timing, where zero means no wave is due; trySpawnWave and
    * updateFade both reset it to zero.
    */
   public long spawnTimer = 0L;
   public Image heroBanImage = null;
   public SpriteSheet qteData = null;
   public Image qteNumberImage = null;
   public ScrollingTileMap stageMap = null;
   public Image backgroundImage = null;
   /**
    * transitionProgress grows by transitionStep until it equals transitionLength, and drawCurtain
    * uses it as the height of each coloured bar.
    */
   public int transitionStart = 0;
   public int transitionProgress = 0;
   public int curtainColor = 0;
   public boolean curtainActive = false;
   public int transitionLength = 0;
   public int transitionStep = 0;
   public int coinCount = 0;
   /**
    * Hero hit points and rage kept across a map change; loading sets them to 1000 and 0 for a
    * fresh stage.
    */
   public int savedHp = 0;
   public int savedRage = 0;
   /**
    * Six effect slots, filled through findFreeEffectSlot and cleared by updateEffects once an
    * animation ends.
    */
   public EffectAnim[] effects = new EffectAnim[6];
   /**
    * Once set, tickState calls resume on the music player every tick.
    */
   public boolean wasPaused = false;
   public boolean enemiesRetreating = false;
   /**
    * Static and shared by all scenes; a permutation of actor slot indices rebuilt by sortDrawOrder
    * each frame.
    */
   public static int[] drawOrder;
   /**
    * Scratch values for sortDrawOrder and swapDrawOrder, kept as fields so the sort allocates
    * nothing.
    */
   public int swapIndexA = 0;
   public int swapIndexB = 0;
   public int keyA;
   public int keyB;
   public int swapTemp;
   /**
    * In state 2, false means the bars are closing toward the middle and true means they are
    * opening again.
    */
   public boolean fadingOut = false;
   /**
    * Height of each black bar drawn by drawFade; drawTalkPanel also uses it for the panel height
    * and portrait position.
    */
   public int curtainHeight = 0;
   public int curtainMaxHeight = 80;
   /**
    * Position in dialogLines for the current stage: the group, the line within it, and the first
    * row of the wrapped line shown.
    */
   public int talkGroup = 0;
   public int talkIndex = 0;
   public int talkOffset = 0;
   /**
    * Rows revealed per key press; drawTalkPanel shows rows talkOffset up to talkOffset + 3.
    */
   public int talkSpeed = 3;
   public boolean talkDone = false;
   /**
    * Holds the current dialog line, wrapped by show at width 220 and split into rowCount rows.
    */
   public TextBox dialogBox = new TextBox();
   /**
    * Lines are indexed as [stageIndex][talkGroup][talkIndex], so stageIndex must be 0, 1 or 2. Each middle
    * group is shown in one talk session. Once talkGroup passes the last group, the scene moves to
    * state 3.
    */
   public static String[][][] dialogLines = new String[][][] {
      {
         {
            "\u8a79\u65af\uff1a\u4f60\u4eec\u8fd9\u4e9b\u53ef\u6076\u7684\u6df7\u86cb\uff0c\u4e0d\u628a\u4f60\u4eec\u5168\u90e8\u94f2\u9664\uff0c\u57ce\u5e02\u91cc\u7684\u4eba\u90fd\u4e0d\u80fd\u5b89\u9759\u7684\u751f\u6d3b\u3002",
            "\u8a79\u65af\uff1a\u5148\u8ba9\u6211\u6d3b\u52a8\u6d3b\u52a8\u624b\u811a\uff0c\u771f\u5e0c\u671b\u6211\u8fd8\u4fdd\u7559\u7740\u8db3\u591f\u591a\u519b\u4e8b\u8bad\u7ec3\u7684\u6210\u679c",
            "\u65b9\u5411\u952e\u63a7\u5236\u79fb\u52a8\uff0c5\u952e\u8d1f\u8d23\u653b\u51fb\uff0c0\u952e\u91ca\u653e\u6280\u80fd\u5fc5\u6740\u6280\u6700\u591a\u53ef\u4ee5\u91ca\u653e\u4e09\u6b21",
            "\u5bf9\u4e86\uff01\u5feb\u901f\u6309\u5de6\u65b9\u5411\u952e\u6216\u53f3\u65b9\u5411\u952e\u4f1a\u6709\u4e0d\u9519\u7684\u6548\u679c"
         },
         {
            "\u8a79\u65af\uff1a\u8d8a\u5f80\u524d\u8d70\u8fd9\u4e9b\u5bb6\u4f19\u5c31\u8d8a\u591a\u554a\uff01"
         },
         {
            "\u8fd9\u4e48\u591a\u6df7\u86cb\uff0c\u96be\u602a\u5e02\u6c11\u4eec\u90fd\u8fd9\u4e48\u5bb3\u6015\uff01"
         },
         {
            "\u51ef\u5bbe\uff1a\u55e8\uff01\u65e0\u540d\u5c0f\u5b50\uff0c\u867d\u8bf4\u6211\u4e0d\u77e5\u9053\u4f60\u7684\u540d\u5b57\uff0c\u4f46\u662f\u4f60\u80fd\u6253\u5230\u8fd9\u6765\uff01",
            "\u6211\u4f1a\u8ba9\u4f60\u89c1\u8bc6\u4e00\u4e0b\u6211\u7684\u5389\u5bb3",
            "\u8a79\u65af\uff1a\u5bf9\u4f60\u8fd9\u79cd\u4eba\u53ea\u80fd\u79f0\u4f5c\u6df7\u86cb\uff0c\u6df7\u86cb\u7684\u4e0b\u573a\u53ea\u6709\u675f\u624b\u5c31\u64d2\uff01",
            "\u51ef\u5bbe\uff1a\u55e8\uff01\u5c0f\u5b50\u6211\u6709\u67aa\uff0c\u4f60\u80fd\u62ff\u6211\u600e\u6837\uff1f\u8ba9\u4f60\u597d\u597d\u89c1\u8bc6\u4e00\u4e0b\u6211\u7684\u67aa\u6cd5\u3002",
            "\u8a79\u65af\uff1a\u5475\u5475\uff01\u522b\u548c\u6211\u8bf4\u73a9\u513f\u67aa\uff0c\u5c31\u7b97\u6ca1\u6709\u67aa\uff0c\u6211\u4e5f\u662f\u4e2a\u804c\u4e1a\u519b\u4eba\uff0c",
            "\u4e0d\u662f\u4f60\u8fd9\u79cd\u8d27\u8272\u53ef\u4ee5\u6bd4\u7684"
         },
         {
            "\u51ef\u5bbe\uff1a\u8001\u5927\uff0c\u5927\u54e5\uff0c\u9976\u4e86\u6211\u5427\uff01\u4ee5\u540e\u6211\u5168\u90fd\u542c\u4f60\u7684\u3002",
            "\u8a79\u65af\uff1a\u6b63\u5f53\u6765\u8def\u7684\u94b1\u4f60\u600e\u4e48\u8d5a\u90fd\u53ef\u4ee5\uff0c\u4f46\u662f\u4ee5\u540e\u8fd8\u5728\u8fd9\u91cc\u6536\u4fdd\u62a4\u8d39\uff01\u5c31",
            "\u522b\u602a\u6211\u7684\u62f3\u5934\u4e0d\u8ba4\u8bc6\u4f60\uff01",
            "\u51ef\u5bbe\uff1a\u662f\uff01\u662f\uff01\u8001\u5927\u3002"
         }
      },
      {
         {
            "\u8a79\u65af\uff1a\u8fd9\u4e9b\u6df7\u6df7\uff01\u6ca1\u6709\u4e86\u51ef\u5bbe\uff0c\u8fd8\u6709\u4e2a\u5927\u96c4\u5e2e\u5728\u8fd9\u91cc\u4f5c\u602a"
         },
         {
            "\u8a79\u65af\uff1a\u73b0\u5728\u771f\u662f\u4e16\u98ce\u65e5\u4e0b\u554a\uff01\u8fde\u5993\u5973\u90fd\u6210\u6df7\u6df7\u4e86\u3002"
         },
         {
            "\u8a79\u65af\uff1a\u5728\u519b\u961f\u7684\u65f6\u5019\u53ef\u6ca1\u53eb\u8fc7\u6211\u600e\u4e48\u8bad\u7ec3\u5973\u6df7\u6df7\uff01\u771f\u662f\u4f24\u8111\u7b4b\u554a\uff01"
         },
         {
            "\u743c\u5c3c\uff1a\u5582!\u4e0d\u7ba1\u600e\u4e48\u8bf4\uff01\u8fd8\u662f\u8981\u8c22\u8c22\u4f60\u66ff\u6211\u9664\u6389\u4e86\u51ef\u5bbe\u90a3\u5c0f\u5b50\uff0c",
            "\u8fd9\u6837\u6211\u53ef\u4ee5\u5927\u6447\u5927",
            "\u6446\u7684\u53bb\u6e2f\u53e3\u6536\u4fdd\u62a4\u8d39\u4e86\u3002",
            "\u8a79\u65af\uff1a\u4f60\u4e0d\u7528\u592a\u5f97\u610f\uff01\u73b0\u5728\u8f6e\u5230\u4f60\u8ddf\u51ef\u5bbe\u4e00\u6837\u7684\u7ed3\u679c\u3002"
         },
         {
            "\u8a79\u65af\uff1a\u628a\u8fd9\u94c1\u7403\u5356\u5230\u5e9f\u54c1\u6536\u8d2d\u7ad9\u5427\uff01\u5356\u4e86\u94b1\u4e70\u5f20\u8f66\u7968\u56de\u5bb6\uff01",
            "\u522b\u62ff\u7740\u8fd9\u4e2a\u5927\u94c1\u5757\u5728\u6211\u773c\u524d\u6643\u60a0\u3002"
         }
      },
      {
         {
            "\u8a79\u65af\uff1a\u9ed1\u9f99\u5e2e\uff0c\u5df4\u5e03\uff0c\u5c31\u8ba9\u6211\u4eec\u6765\u4f1a\u4f1a\u4f60\u4eec\u3002"
         },
         {
            "\u8a79\u65af\uff1a\u96be\u602a\u6211\u8c03\u67e5\u8d77\u6765\u8fd9\u4e48\u8d39\u52b2\uff0c\u8fd9\u4e2a\u5730\u4e0b\u5ba4\u8fd9\u4e48\u9690\u79d8\uff01"
         },
         {
            "\u8a79\u65af\uff1a\u8fd9\u96be\u9053\u662f\u4e2a\u57ce\u5821\u5417\uff0c\u90fd\u8d70\u4e86\u8fd9\u4e48\u4e45\u4e86\uff01\uff01\uff01"
         },
         {
            "\u5df4\u5e03\uff1a\u8a79\u65af\uff0c\u6ca1\u60f3\u5230\u4f60\u8fd9\u4e48\u5389\u5bb3\uff0c\u4e00\u4e2a\u4eba\u5c31\u6a2a\u626b\u4e86\u7ea2\u86c7\u8ddf\u5927\u96c4\u5e2e\uff0c",
            "\u4e0d\u6127\u662f\u6211\u7684\u6218\u53cb\u3002",
            "\u8a79\u65af\uff1a\u56fd\u5bb6\u548c\u519b\u961f\u57f9\u8bad\u4f60\uff0c\u53ef\u4e0d\u662f\u8ba9\u4f60\u505a\u574f\u4e8b\u7684\u3002",
            "\u5df4\u5e03\uff1a\u522b\u548c\u6211\u8bf4\u8fd9\u4e2a\uff0c\u73b0\u5728\u8fd9\u4e2a\u4e16\u9053\u6709\u94b1\u624d\u662f\u6700\u91cd\u8981\u7684\uff0c\u5176\u4ed6\u7684\u90fd\u4e0d\u91cd\u8981\uff0c\u6211\u4e5f",
            "\u6ca1\u53bb\u6536\u4fdd\u62a4\u8d39\uff0c\u53ea\u4e0d\u8fc7\u662f\u5728\u8d4c\u573a\u91cc\u8d5a\u90a3\u4e9b\u6709\u94b1\u4eba\u7684\u94b1\uff0c\u8c01\u8ba9\u4ed6\u4eec\u6709\u94b1\u5462\uff01",
            "\u8a79\u65af\uff1a\u90a3\u4e9b\u94b1\u4e5f\u662f\u522b\u4eba\u8f9b\u8f9b\u82e6\u82e6\u8d5a\u7684\uff0c\u4f60\u8ba9\u4ed6\u4eec\u503e\u5bb6\u8361\u4ea7\uff0c",
            "\u5bb6\u7834\u4eba\u4ea1\uff0c\u7f6a\u6076\u5df2\u7ecf\u591f\u5927\u7684\u4e86\u3002",
            "\u5df4\u5e03\uff1a\u4e0d\u8bf4\u522b\u5f97\u4e86\uff0c\u4ee5\u4f60\u7684\u8eab\u624b\u52a0\u5165\u6211\u4eec\u600e\u4e48\u6837\uff1f\u4ee5\u540e\u54b1\u4fe9\u8fd8\u662f\u5144\u5f1f\u3001",
            "\u6218\u53cb\uff0c\u4f60\u6211\u5e73\u5206\u5730\u76d8\u600e\u4e48\u6837\uff1f",
            "\u8a79\u65af\uff1a\u5bf9\u4e0d\u8d77\uff01\u6211\u6ca1\u5174\u8da3\uff0c\u6211\u8fd8\u6253\u7b97\u627e\u5de5\u4f5c\u751f\u6d3b\u5462\u3002",
            "\u5df4\u5e03\uff1a\u90a3\u70b9\u513f\u94b1\u591f\u5e72\u561b\u7684\u554a\uff01\u5230\u6211\u8fd9\u547c\u98ce\u5524\u96e8\uff01",
            "\u8a79\u65af\uff1a\u4f60\u4e0d\u7528\u8bf4\u4e86\uff0c\u9053\u4e0d\u540c\u4e0d\u76f8\u4e3a\u8c0b\uff0c\u8fc7\u6b63\u5e38\u7684\u751f\u6d3b\uff0c",
            "\u8d5a\u5e72\u51c0\u7684\u94b1\uff0c\u6211\u6d3b\u7684\u8f7b\u677e",
            "\u591a\u4e86\uff0c\u4f60\u4e0d\u61c2\u5f97\u65e0\u6b32\u5219\u521a\u7684\u9053\u7406\u3002",
            "\u5df4\u5e03\uff1a\u90a3\u4f60\u5c31\u522b\u602a\u6211\u5fc3\u72e0\u624b\u8fa3\u4e86\uff01"
         },
         {
            "\u8a79\u65af\uff1a\u5df4\u5e03\uff0c\u4f60\u6c38\u8fdc\u90fd\u662f\u6211\u7684\u6218\u53cb\uff0c\u4f46\u4e0d\u4f1a\u662f\u5144\u5f1f\u4e86\uff01",
            "\u8a79\u65af\uff1a\u4f60\u6240\u505a\u7684\u4e8b\u60c5\u6211\u4e0d\u4f1a\u8ba9\u4f60\u7684\u5bb6\u4eba\u77e5\u9053!",
            "\u8a79\u65af\uff1a\u6211\u4f1a\u544a\u8bc9\u4ed6\u4eec\u4f60\u5728\u8c03\u67e5\u4e00\u4e9b\u4e8b\u60c5\uff0c",
            "\u8fd9\u662f\u4f5c\u4e3a\u6218\u53cb\u4e3a\u4f60\u505a\u7684\u6700\u540e\u4e00\u4ef6\u4e8b\u513f"
         }
      }
   };
   /**
    * Y of the bobbing arrow on the talk panel, moved by drawTalkPanel.
    */
   public int talkArrowY;

   /**
    * Starts the talk arrow at the bottom of the screen, raised by the full height of the arrow
    * image.
    */
   public GameScene(MainCanvas canvas, int startState) {
      super(canvas, startState);
      this.talkArrowY = 320 - MainCanvas.arrowAltImage.getHeight();
   }

   /**
    * A startState other than -1 or 0 jumps straight to that state without reset or loading.
    * Otherwise the transition is reset, a fresh 20-slot actor array is made, and state 0 begins
    * loading with a new Scene that paints its progress.
    */
   public void initScene() {
      try {
         if (this.startState != -1 && this.startState != 0) {
            this.state = this.startState;
         } else {
            this.resetTransition();
            this.initTransition();
            this.actors = new Actor[20];
            this.state = 0;
            Scene.current = new Scene();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Clears input and stops music. wasPaused makes tickState resume the music later, and a hero in
    * state 1 during play is put back to state 0.
    */
   public void onPause() {
      Input.clear();
      MainCanvas.showSplash = true;
      this.wasPaused = true;
      if (MainCanvas.musicPlayer != null) {
         MainCanvas.musicPlayer.stop();
      }

      if (this.state == 1 && this.hero.state == 1) {
         this.hero.setState((byte)0);
      }

   }

   public void onShow() {
   }

   /**
    * Lays out the shared menu before entering menu state 13. The list height is 320 minus one font
    * row, the 10 pixel logo and 6 pixels, so a font height of 16 gives 288 pixels and 18 items per
    * page. The page always holds at least one item. menuOverGame makes tick stop and routes
    * tickState keys to MenuScene.
    */
   private void openPauseMenu() {
      MainCanvas.menuOverGame = true;
      MenuScene.logoHeight = 10;
      MenuScene.barHeight = MenuScene.itemSpacing = MainCanvas.fontHeight;
      MenuScene.listHeight = 320 - MenuScene.itemSpacing - MenuScene.logoHeight - 6;
      MenuScene.itemsPerPage = MenuScene.listHeight / MenuScene.barHeight;
      if (MenuScene.itemsPerPage == 0) {
         MenuScene.itemsPerPage = 1;
      }

      MenuScene.enterState(13);
      if (this.hero.state == 1) {
         this.hero.setState((byte)0);
      }

   }

   public void clearInput() {
      Input.clear();
   }

   /**
    * Paints the map layers, then actors sorted by y, effects, the go indicator and the HUD.
    * Overlays come next: result, curtain, talk panel, arrow, then the menu on top.
    */
   public void paintState(Graphics g) {
      try {
         if (this.state != 0 && !this.ready) {
            return;
         }

         // Fills the whole screen first, so nothing from the last frame shows through.
         ImageDraw.fillRect(g, 0, 0, 0, 240, 320);
         // States 1 to 5 draw the stage world; state 0 only draws the loading progress for the
         // current loadStep.
         if (this.state != 1 && this.state != 3 && this.state != 4 && this.state != 2 && this.state != 5) {
            if (this.state == 0) {
               Scene.current.paintStep(g, this.loadStep);
            }
         } else {
            this.stageMap.paint(g);
            this.stageMap.paintForeground(g);
            this.stageMap.paintBackground(g);
            if (this.hero.isSpecialMove()) {
               // Drawn after the map but before the actors, so it sits between them while the hero
               // does a special move.
               MainCanvas.drawBackground(g);
            }

            // Sorted again every frame, because actors move and slots change between frames.
            this.sortDrawOrder(this.actors);

            for(int n = 0; n < this.actors.length; ++n) {
               if (this.actors[drawOrder[n]] != null) {
                  // Type 1 actors are painted through Effect.draw.
                  if (this.actors[drawOrder[n]].type == 1) {
                     ((Effect)this.actors[drawOrder[n]]).draw(g);
                  } else {
                     this.actors[drawOrder[n]].draw(g);
                  }
               }
            }

            this.drawEffects(g);
            this.drawIndicator(g);
            this.drawHud(g);
            if (testMode) {
               UiUtil.drawTextLines(g, UiUtil.wrapText("\u6d4b\u8bd5\u6a21\u5f0f", MainCanvas.menuFont, MainCanvas.wrapWidth), MainCanvas.menuFont, 120, 0, 17, 16777215);
            }

            // The result image is skipped while the menu covers the game, because the menu paints
            // its own backdrop.
            if ((this.state == 3 || this.state == 4) && !MainCanvas.menuOverGame) {
               MainCanvas.drawBackground(g);
               // Anchor 3 is HCENTER with VCENTER in MIDP, so the result image is centred on the
               // 240 by 320 screen.
               g.drawImage(this.resultImage, 120, 160, 3);
               UiUtil.drawTextLines(g, UiUtil.wrapText("\u6309\u4e2d\u5fc3\u952e\uff08\u62165\u952e\uff09\u7ee7\u7eed", MainCanvas.menuFont, MainCanvas.wrapWidth), MainCanvas.menuFont, 120, 320, 33, 16777215);
            }

            if (this.state == 2) {
               this.drawFade(g);
            }

            if (this.state == 5) {
               this.drawTalkPanel(g);
            }

            if (this.state == 1) {
               MainCanvas.drawArrow(g, 1, 0, 320, 36);
            }

            if (this.curtainActive) {
               this.drawCurtain(g);
            }

            // The menu is painted last, and the return also skips the debug state text.
            if (MainCanvas.menuOverGame) {
               MainCanvas.drawBackground(g);
               MenuScene.paintMenu(g);
               return;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Draws the state number in red (0xFF0000) at the top left, with the clip reset to the full
      // screen first.
      if (MainCanvas.debugMode) {
         g.setClip(0, 0, 240, 320);
         g.setColor(16711680);
         g.drawString("state is " + this.state, 0, 0, 20);
      }

   }

   /**
    * Handles one tick of key input. While the menu is up, keys go to MenuScene; otherwise the
    * current state decides what a press does.
    */
   public void tickState() {
      // Runs on every tick, so the music is resumed again and again once wasPaused has been set.
      if (this.wasPaused && MainCanvas.musicPlayer != null) {
         MainCanvas.musicPlayer.resume();
      }

      if (this.state == 0 || this.ready) {
         if (MainCanvas.menuOverGame) {
            MenuScene.handleSelection();
         } else {
            if (this.state == 1) {
               // The pause key wins over everything else in play, and the return keeps the hero
               // from acting on the same tick.
               if (Input.isKeyPressed(65536)) {
                  this.openPauseMenu();
                  return;
               }

               // Input is ignored while the coloured curtain transition runs.
               if (this.curtainActive) {
                  return;
               }

               // Cheat matching runs before the hero reads keys, so the same press counts for
               // both.
               this.checkCheatCode();
               this.hero.handleInput();
               return;
            }

            if (this.state == 3) {
               if (Input.isKeyPressed(262144)) {
                  Input.clear();
                  // stagesUnlocked rises only when the cleared stage is stagesUnlocked - 1, so replaying an
                  // earlier stage never raises it. From stagesUnlocked 3 onward, stage 2 opens menu state
                  // 26 and other stages go back.
                  if (MainCanvas.stagesUnlocked < 3) {
                     // For example, clearing stage 0 with stagesUnlocked 1 raises it to 2, while
                     // clearing stage 0 again with stagesUnlocked 2 leaves it unchanged.
                     if (MainCanvas.stageIndex == MainCanvas.stagesUnlocked - 1) {
                        ++MainCanvas.stagesUnlocked;
                     }

                     // Progress is saved before the screen changes, whether or not the count rose.
                     Progress.save();
                     MainCanvas.instance.setScreen(2, 5);
                     return;
                  }

                  // Uses the same menu layout sums as openPauseMenu before entering menu state 26.
                  if (MainCanvas.stageIndex == 2) {
                     MainCanvas.menuOverGame = true;
                     MenuScene.logoHeight = 10;
                     MenuScene.barHeight = MenuScene.itemSpacing = MainCanvas.fontHeight;
                     MenuScene.listHeight = 320 - MenuScene.itemSpacing - MenuScene.logoHeight - 6;
                     MenuScene.itemsPerPage = MenuScene.listHeight / MenuScene.barHeight;
                     if (MenuScene.itemsPerPage == 0) {
                        MenuScene.itemsPerPage = 1;
                     }

                     MenuScene.enterState(26);
                  } else {
                     MainCanvas.instance.setScreen(2, 5);
                  }

                  return;
               }
            } else if (this.state == 4) {
               // State 4 leaves to screen 2 with argument 4 on the continue key, with no save and
               // no unlock change.
               if (Input.isKeyPressed(262144)) {
                  MainCanvas.instance.setScreen(2, 4);
                  return;
               }
            } else if (this.state == 5 && Input.isKeyPressed(262144)) {
               System.out.println("talkIndex==" + this.talkIndex);
               // Each key press reveals talkSpeed more rows of the current line while any
               // remain, then shows the next line, or ends the group after its last line. For
               // example, with speed 3 and 10 rows, offsets go 0, 3, 6, 9 and then the line
               // changes.
               if (this.talkOffset + this.talkSpeed < this.dialogBox.rowCount) {
                  this.talkOffset += this.talkSpeed;
               } else if (this.talkIndex < dialogLines[MainCanvas.stageIndex][this.talkGroup].length - 1) {
                  ++this.talkIndex;
                  // The next line is re-wrapped at width 220, so rowCount changes and talkOffset
                  // must start again at 0.
                  this.dialogBox.show(dialogLines[MainCanvas.stageIndex][this.talkGroup][this.talkIndex], 220);
                  this.talkOffset = 0;
               } else {
                  ++this.talkGroup;
                  this.talkIndex = 0;
                  this.talkOffset = 0;
                  // checkTalkEnd, called from tick, reads this flag to choose between play and the
                  // end screen, then clears it.
                  this.talkDone = true;
               }
            }
         }

      }
   }

   /**
    * Looks for an enemy of kind 4, 1 or 3 within 120 pixels of the hero along x. These are the
    * same kinds that set talkPending in loadSection and block isAreaClear. Every entry of enemies
    * must be non-null.
    */
   private boolean isEnemyNearby() {
      boolean near = false;
      for (int n = 0; n < this.enemies.length; ++n) {
         if ((this.enemies[n].kind == 4 || this.enemies[n].kind == 1 || this.enemies[n].kind == 3) && Math.abs(this.enemies[n].posX - this.hero.posX) < 120) {
            near = true;
            break;
         }
      }

      return near;
   }

   /**
    * Advances one frame of the world. It first runs the dialog trigger, then the curtain, map
    * sprites and every actor. The camera, effects, advance check, dialog end and waves follow, and
    * the map fade runs last in state 2.
    */
   public void tick() {
      try {
         if (this.state != 0 && !this.ready) {
            return;
         }

         if (MainCanvas.menuOverGame) {
            return;
         }

         // State 0 only loads the next asset batch; nothing else moves until loading has finished.
         if (this.state != 1 && this.state != 3 && this.state != 4 && this.state != 2 && this.state != 5) {
            if (this.state == 0) {
               this.loadResources();
            }

            return;
         }

         if (this.state == 1) {
            this.isEnemyNearby();
            // The talk panel opens only while talkPending is set and such an enemy is within 120
            // pixels. Clearing talkPending makes it fire once per loadSection, and it also stops wave
            // spawning until loadSection sets the flag again.
            if (this.talkPending && this.isEnemyNearby()) {
               // The hero is put back to state 0 before the panel opens, so it does not carry on
               // with its current action during the dialog.
               this.hero.setState((byte)0);
               this.state = 5;
               this.showTalkLine();
               this.talkPending = false;
            }
         }

         // frameCount drives the blinking of the go indicator and the low hit point bar.
         ++this.frameCount;
         if (this.curtainActive) {
            this.stepTransition();
         }

         this.stageMap.updateSprites();
         // Each slot is dispatched by type: 1 is an Effect, 2 a Charger, 3 a Missile, and anything
         // else goes through Actor. Done actors are dropped from their slot.
         if (this.actors != null) {
            for(int n = 0; n < this.actors.length; ++n) {
               if (this.actors[n] != null) {
                  int type;
                  if ((type = this.actors[n].type) == 1) {
                     Effect bullet = (Effect)this.actors[n];
                     // A bullet that has scrolled behind the map minimum is dropped without a
                     // final update.
                     if (this.stageMap.isBeforeMin(bullet)) {
                        this.actors[n] = null;
                     }
                  } else if (type == 2) {
                     Charger charger = (Charger)this.actors[n];
                     if (this.stageMap.isBeforeMin(charger)) {
                        this.actors[n] = null;
                     }

                     // A charger scrolled out or done loses its slot, but this tick it still gets
                     // one update through the local reference.
                     if (charger.isDone()) {
                        this.actors[n] = null;
                     }

                     if (charger != null) {
                        charger.update();
                     }
                  } else if (type == 3) {
                     if (this.actors[n].isDone()) {
                        this.actors[n] = null;
                     } else {
                        ((Missile)this.actors[n]).update();
                     }
                  } else if (this.actors[n].isDone()) {
                     this.actors[n] = null;
                  } else {
                     this.actors[n].update();
                  }
               }
            }
         }

         // The camera eases toward the hero only after all actors have moved, so the view matches
         // their new positions.
         this.stageMap.easeTo(this.hero);
         this.updateEffects();
         this.checkHeroAdvance();
         this.checkTalkEnd();
         this.trySpawnWave();
         // Only state 2 runs the bar fade; the other states return here.
         if (this.state != 2) {
            return;
         }

         this.updateFade();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * In stage 0, which has five groups, finishing group 4 makes talkGroup 5. That exceeds 4, so
    * the scene ends in state 3, while finishing any earlier group goes back to play in state 1.
    */
   private void checkTalkEnd() {
      if (this.talkDone) {
         if (this.talkGroup > dialogLines[MainCanvas.stageIndex].length - 1) {
            this.state = 3;
         } else {
            this.state = 1;
         }

         this.talkDone = false;
      }

   }

   /**
    * Runs only in play. An exiting hero beyond maxBoundX starts state 2 with the bars fully open
    * and closing. A hero past the map end while awaitingAdvance clears that flag.
    */
   private void checkHeroAdvance() {
      if (this.state == 1) {
         if (this.exiting) {
            if (this.hero.posX > this.stageMap.maxBoundX) {
               this.state = 2;
               this.exiting = false;
               this.curtainHeight = 0;
               this.fadingOut = false;
            }
         } else if (this.awaitingAdvance && this.stageMap.isBeyondEnd(this.hero)) {
            this.awaitingAdvance = false;
         }
      }

   }

   /**
    * Draws the go image on 8 of every 10 frames, skipping frames where frameCount mod 10 is 0 or
    * 1.
    */
   private void drawIndicator(Graphics g) {
      if ((this.awaitingAdvance || this.exiting) && MathUtil.modulo(this.frameCount, 10) != 0) {
         if (MathUtil.modulo(this.frameCount, 10) == 1) {
            return;
         }

         // Anchor 40 is RIGHT with BOTTOM, so the image ends at x 230 and sits four tiles above
         // the bottom edge. A tile height of 16, for example, gives y 256.
         int indicatorY = 320 - (this.stageMap.tileHeight << 2);
         g.drawImage(this.goImage, 230, indicatorY, 40);
      }

   }

   /**
    * Draws the portrait, the clipped hit point and rage bars, the rage level and the coin count.
    * The combo counter follows only when comboCount is positive.
    */
   private void drawHud(Graphics g) {
      try {
         g.drawImage(this.headImage, 0, 0, 20);
         // Shift binds more loosely than minus, so this is (240 - width) / 2; a 100 pixel wide
         // head gives 70.
         int hudX = 240 - this.headImage.getWidth() >> 1;
         int hpBarWidth = this.barImages[0].getWidth();
         int expBarWidth = this.barImages[1].getWidth();
         // the hp bar blinks when health is low
         if (this.hero.hitPoints < this.hero.maxHitPoints / 6 && MathUtil.modulo(this.frameCount, 2) == 0) {
            g.setColor(16777215);
         } else {
            g.setColor(0);
         }

         // The bar is drawn in proportion to hit points: 500 of 1000 on an 80 pixel bar gives 40.
         // Any living hero keeps at least one pixel.
         int hpWidth = this.hero.hitPoints * hpBarWidth / this.hero.maxHitPoints;
         if (this.hero.hitPoints > 0 && hpWidth == 0) {
            hpWidth = 1;
         }

         ImageDraw.setClip(g, 54, 22, hpWidth, this.barImages[0].getHeight());
         g.drawImage(this.barImages[0], 54, 22, 20);
         // Rage is split into levels of 200. A rage of 650, for example, gives level 3 with 50
         // left over, so the bar fills a quarter of its width. Level 9 shows the full bar.
         int level = MathUtil.divide(this.hero.rage, 200);
         int levelExp = MathUtil.modulo(this.hero.rage, 200);
         int expWidth;
         if (level == 9) {
            expWidth = expBarWidth;
         } else {
            expWidth = levelExp * expBarWidth / 200;
         }

         if (levelExp > 0 && expWidth == 0) {
            expWidth = 1;
         }

         ImageDraw.setClip(g, 54, 32, expWidth, this.barImages[1].getHeight());
         g.drawImage(this.barImages[1], 54, 32, 20);
         if (level > 0) {
            // The num3 strip has 11 cells. Cell 10 is drawn first and then one digit, taken from
            // the first character of the level, to its right.
            int digitWidth = this.num3Image.getWidth() / 11;
            int digitHeight = this.num3Image.getHeight();
            // Centres the digit in an 11 pixel row: a 7 pixel digit gets an offset of 2.
            int offsetY = 11 - digitHeight >> 1;
            int digit = Integer.toString(level).charAt(0) - 48;
            int levelX = hudX + expBarWidth + 30;
            int levelY = 6 + offsetY + 22;
            ImageDraw.drawAnchored(g, this.num3Image, 10 * digitWidth, 0, digitWidth, digitHeight, levelX, levelY, 20);
            ImageDraw.drawAnchored(g, this.num3Image, digit * digitWidth, 0, digitWidth, digitHeight, levelX + digitWidth, levelY, 20);
            ImageDraw.resetClip(g);
         }

         int coinX = hudX + this.coinImage.getWidth() + 16;
         int coinY = 17 + (this.coinImage.getHeight() - this.num2Image.getHeight()) / 2 + 24;
         drawNumber(g, this.coinCount, this.num2Image, coinX, coinY, 20);
         // Places the combo counter 20 pixels below the bottom of the portrait.
         int counterY = this.headImage.getHeight() + 20;
         // A zero or negative combo count hides the counter. The clamp to 99 keeps it to two digits.
         if (this.hero.comboCount <= 0) {
            return;
         }

         if (this.hero.comboCount > 99) {
            this.hero.comboCount = 99;
         }

         this.drawCounter(g, 35, counterY);
         // Anchor 6 is LEFT with VCENTER. Because the counter is right-aligned at x 35, this image
         // starts right after the digits.
         g.drawImage(this.a0Image, 35, counterY, 6);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The counter is right-aligned at x and centred on y. The second digit set is used for the one
    * frame in which comboCount differs from the last drawn value, since shownComboCount is updated at the
    * end.
    */
   private void drawCounter(Graphics g, int x, int y) {
      // drawHud clamps the value to 99 before calling, so values of 100 and above draw nothing.
      if (this.hero.comboCount >= 100) {
         return;
      }

      // the second digit set is used while the value is changing
      int digitSet = 0;
      if (this.hero.shownComboCount != this.hero.comboCount) {
         digitSet = 1;
      }

      int[] widths = new int[2];
      int[] heights = new int[2];
      widths[0] = this.digitImages[0].getWidth() / 10;
      heights[0] = this.digitImages[0].getHeight();
      widths[1] = this.digitImages[1].getWidth() / 10;
      heights[1] = this.digitImages[1].getHeight();
      char[] digits = Integer.toString(this.hero.comboCount).toCharArray();
      // A single digit is right-aligned at x, using whichever strip digitSet picked.
      if (this.hero.comboCount < 10) {
         int drawX = x - widths[digitSet];
         int drawY = y - (heights[digitSet] >> 1);
         int digit = digits[0] - 48;
         ImageDraw.drawAnchored(g, this.digitImages[digitSet], digit * widths[digitSet], 0, widths[digitSet], heights[digitSet], drawX, drawY, 20);
      } else if (MathUtil.divide(this.hero.comboCount, 10) == MathUtil.divide(this.hero.shownComboCount, 10)) {
         int tensX = x - (widths[0] << 1);
         int tensY = y - (heights[0] >> 1);
         int tens = digits[0] - 48;
         ImageDraw.drawAnchored(g, this.digitImages[0], tens * widths[0], 0, widths[0], heights[0], tensX, tensY, 20);
         int onesX = x - widths[0] + (widths[0] - widths[1] >> 1);
         int onesY = y - (heights[digitSet] >> 1);
         int ones = digits[1] - 48;
         ImageDraw.drawAnchored(g, this.digitImages[digitSet], ones * widths[digitSet], 0, widths[digitSet], heights[digitSet], onesX, onesY, 20);
      } else {
         int totalWidth = digits.length * widths[digitSet];
         int height = heights[digitSet];
         int startX = x - totalWidth;
         int drawY = y - (height >> 1);

         for(int n = 0; n < digits.length; ++n) {
            int digit = digits[n] - 48;
            ImageDraw.drawAnchored(g, this.digitImages[digitSet], digit * widths[digitSet], 0, widths[digitSet], heights[digitSet], startX + widths[digitSet] * n, drawY, 20);
         }
      }

      // Records the drawn value, so the next frame uses strip 0 again unless comboCount changes
      // once more.
      this.hero.shownComboCount = this.hero.comboCount;
      ImageDraw.resetClip(g);
   }

   /**
    * Draws a non-negative integer from a strip of ten digit cells. It uses the MIDP anchor bits
    * HCENTER 1, RIGHT 8, VCENTER 2 and BOTTOM 32 on the whole number. For example, 125 with 8
    * pixel cells and anchor 8 is 24 wide and starts 24 pixels left of x.
    */
   private static void drawNumber(Graphics g, int value, Image digitStrip, int x, int y, int anchor) {
      if (value < 0) {
         return;
      }

      String text = Integer.toString(value);
      int digitWidth = digitStrip.getWidth() / 10;
      int height = digitStrip.getHeight();
      char[] chars = text.toCharArray();
      int width = chars.length * digitWidth;
      if ((anchor & 1) != 0) {
         x -= width >> 1;
      }

      if ((anchor & 8) != 0) {
         x -= width;
      }

      if ((anchor & 2) != 0) {
         y -= height >> 1;
      }

      if ((anchor & 32) != 0) {
         y -= height;
      }

      for(int n = 0; n < chars.length; ++n) {
         ImageDraw.drawAnchored(g, digitStrip, (chars[n] - 48) * digitWidth, 0, digitWidth, height, x + digitWidth * n, y, 20);
      }

      ImageDraw.resetClip(g);
   }

   /**
    * While in play with talkPending set, spawns one wave once 5000 Clock.now units have passed
    * since spawnTimer. Clearing the timer means it will not repeat until the timer is stamped
    * again.
    */
   private void trySpawnWave() {
      if (this.state == 1 && this.talkPending && this.spawnTimer != 0L && Clock.now() - this.spawnTimer >= 5000L) {
         this.spawnTimer = 0L;
         int count = MathUtil.randomRange(4, 7);

         for(int n = 0; n < count; ++n) {
            int roll = MathUtil.randomBelow(100);
            Enemy enemy;
            int kind;
            // Stage 0 rolls only kind 0 from createEnemy below 70, else kind 1 from fatData. Later
            // stages use kind 0 below 50, kind 1 up to 80, and kind 2 from bitchData above 80.
            if (MainCanvas.stageIndex == 0) {
               if (roll < 70) {
                  enemy = this.createEnemy((byte)-1, (byte)-1);
                  kind = 0;
               } else {
                  kind = 1;
                  enemy = new Enemy(this, this.fatData);
               }
            } else if (roll < 50) {
               enemy = this.createEnemy((byte)-1, (byte)-1);
               kind = 0;
            } else if (roll <= 80) {
               kind = 1;
               enemy = new Enemy(this, this.fatData);
            } else {
               kind = 2;
               enemy = new Enemy(this, this.bitchData);
            }

            // Each spawned enemy lands at a random point inside the scroll range and vertical
            // bounds and is active at once.
            enemy.init();
            enemy.posX = MathUtil.randomRange(this.stageMap.minScrollX, this.stageMap.maxScrollX);
            enemy.posY = MathUtil.randomRange(this.stageMap.minBoundY, this.stageMap.maxBoundY);
            enemy.setup((byte)kind, (byte)0);
            enemy.enemySpawned = true;
            this.addActor(enemy);
         }
      }
   }

   /**
    * Builds a kind 0 enemy from one of two sheets with even odds. A strategy of -1 is replaced by
    * MathUtil.randomRange(0, 3) before setStrategy.
    */
   public Enemy createEnemy(byte strategy, byte variant) {
      Enemy enemy;
      if (MathUtil.chance(50)) {
         enemy = new Enemy(this, this.rogueData);
      } else {
         enemy = new Enemy(this, this.heibingData);
      }

      if (strategy == -1) {
         strategy = (byte)MathUtil.randomRange(0, 3);
      }

      enemy.setup((byte)0, (byte)0);
      enemy.setStrategy(strategy);
      if (variant == -1) {
         MathUtil.randomRange(0, 4);
      }

      return enemy;
   }

   /**
    * Two black bars of curtainHeight, one from the top and one up from the bottom; at 160 each
    * they cover the whole screen.
    */
   private void drawFade(Graphics g) {
      ImageDraw.fillRect(g, 0, 0, 0, 240, this.curtainHeight);
      ImageDraw.fillRect(g, 0, 0, 320 - this.curtainHeight, 240, this.curtainHeight);
   }

   /**
    * Shows the current line. talkGroup and talkIndex must both be in range for the current
    * stageIndex.
    */
   public void showTalkLine() {
      System.out.println("talkGroup ======================== " + this.talkGroup);
      System.out.println("talkIndex ======================== " + this.talkIndex);
      this.dialogBox.show(dialogLines[MainCanvas.stageIndex][this.talkGroup][this.talkIndex], 220);
   }

   /**
    * talkArrowY climbs by one each paint. Past 301 it snaps to 299, so the arrow bobs through
    * 299 to 302.
    */
   private void drawTalkPanel(Graphics g) {
      int arrowHeight = MainCanvas.arrowAltImage.getHeight() / 4;
      if (this.talkArrowY > 301) {
         this.talkArrowY = 299;
      } else {
         ++this.talkArrowY;
      }

      // The panel is sized by curtainHeight at the bottom of the screen, so it matches the bars
      // left by the fade.
      MainCanvas.drawFrame(g, 240, this.curtainHeight, 0, 320 - this.curtainHeight, false);
      g.setClip(0, 0, 240, 320);
      g.setColor(16711680);
      // The text starts 12 pixels below the top of an 80 pixel strip (y 252) and shows at most
      // three rows from talkOffset.
      this.dialogBox.draw(g, 10, 320 - this.curtainMaxHeight + 12, this.talkOffset, this.talkOffset + 3);
      ImageDraw.resetClip(g);
      // The portrait's bottom edge rests on the top of the panel: a 100 pixel portrait with an 80
      // pixel panel is drawn at y 140.
      g.drawImage(this.heroBanImage, 0, 320 - this.heroBanImage.getHeight() - this.curtainHeight, 0);
      MainCanvas.drawArrowAlt(g, 1, 240 - arrowHeight - 13, this.talkArrowY, 3);
   }

   /**
    * Runs in two phases. Closing grows the bars by 10 per tick, then loads the next map and
    * switches to opening. Opening shrinks them by 10 per tick down to curtainMaxHeight, then picks
    * talk or play. From checkHeroAdvance, closing takes 8 ticks from 0 to 80, and since 80 is not
    * above 80 the opening ends on the next tick.
    */
   private void updateFade() {
      try {
         if (this.fadingOut) {
            // After loading, the bars start at 160 and take 8 ticks to shrink to 80 before the
            // scene becomes ready.
            if (this.curtainHeight > this.curtainMaxHeight) {
               this.curtainHeight -= 10;
            } else {
               this.frameCount = 0;
               this.ready = true;
               // After the curtain opens, an even non-zero mapIndex goes straight to play. Map 0 and
               // odd maps open the next talk group first.
               if (MainCanvas.mapIndex != 0 && MathUtil.isEven(MainCanvas.mapIndex)) {
                  this.state = 1;
                  return;
               }

               this.state = 5;
               this.showTalkLine();
               return;
            }
         } else {
            this.curtainHeight += 10;
            System.out.println(this.curtainMaxHeight);
            // With curtainMaxHeight at 80, the closing phase stops at 80. Each bar then reaches
            // 80, a quarter of the 320 pixel screen, so the middle half stays open.
            if (this.curtainHeight < 160 - this.curtainMaxHeight) {
               return;
            }

            // Only mapIndex below mapCount loads another map. The path is "/dm" followed by stageIndex and
            // mapIndex, so stage 1, map 2 reads "/dm12.mdb". Past the last map, play resumes on the
            // current one.
            this.spawnTimer = 0L;
            ++MainCanvas.mapIndex;
            if (MainCanvas.mapIndex < MainCanvas.mapCount) {
               // load the next map of the stage, keeping the hero's stats
               this.savedHp = this.hero.hitPoints;
               this.savedRage = this.hero.rage;
               String mapPath = new StringBuffer().append("/dm").append(MainCanvas.stageIndex).append(MainCanvas.mapIndex).append(".mdb").toString();
               // The map is read from a class path resource; the viewport is set again and the
               // camera snapped so the view starts at the hero on the new map.
               this.stageMap.load(new DataInputStream(this.getClass().getResourceAsStream(mapPath)));
               this.stageMap.setViewport(0, 0, 240, 320);
               this.stageMap.setBuffered(false);
               this.stageMap.snapTo(this.hero);
               this.fadingOut = true;
               return;
            }

            // With no map left, play resumes without reopening the bars.
            this.state = 1;
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Loads the stage over several ticks, one batch per call, so Scene.current can paint progress
    * in between. loadStep moves 0, 10, 35, 50, 60, 70, 90 and 100, and the call after 100 finishes
    * loading. It then sets ready and enters state 2 with the bars fully closed.
    */
   private void loadResources() {
      try {
         if (this.loadStep > 100) {
            return;
         }

         if (this.loadStep < 10) {
            this.goImage = Image.createImage("/go.png");
            this.coinImage = Image.createImage("/coin.png");
            this.num2Image = Image.createImage("/num2.png");
            this.headImage = Image.createImage("/head.png");
            this.digitImages = new Image[2];
            this.digitImages[0] = Image.createImage("/num0.png");
            this.digitImages[1] = Image.createImage("/num1.png");
            this.barImages = new Image[2];

            for(int n = 0; n < 2; ++n) {
               // Builds the paths /ui_0.png and /ui_1.png for the two HUD bars.
               this.barImages[n] = Image.createImage(new StringBuffer().append("/ui_").append(n).append(".png").toString());
            }

            this.a0Image = Image.createImage("/a0.png");
            this.num3Image = Image.createImage("/num3.png");
            this.loadStep = 10;
         } else if (this.loadStep < 35) {
            this.itemData = new SpriteSheet("/item.dat");
            this.itemEffectData = new SpriteSheet("/ie.dat");
            this.shadow0Image = Image.createImage("/shadow0.png");
            this.shadow1Image = Image.createImage("/shadow1.png");
            this.fireData = new SpriteSheet("/fire.dat");
            this.effectData = new SpriteSheet("/e.dat");
            this.bombExploreData = new SpriteSheet("/bombexplore.dat");
            this.grenadeData = new SpriteSheet("/grenade.dat");
            this.loadStep = 35;
         } else if (this.loadStep < 50) {
            switch(MainCanvas.stageIndex) {
            case 0:
               // mapCount must be set before updateFade compares mapIndex with it. Every listed stage
               // has 4 maps.
               MainCanvas.mapCount = 4;
               break;
            case 1:
               MainCanvas.mapCount = 4;
               break;
            case 2:
               MainCanvas.mapCount = 4;
               break;
            default:
               break;
            }

            // The map is created before any map data is read; its tileset is the stage picture,
            // "/im" plus stageIndex, so stage 2 reads "/im2.png".
            this.stageMap = new ScrollingTileMap(this);
            this.backgroundImage = Image.createImage(new StringBuffer().append("/im").append(MainCanvas.stageIndex).append(".png").toString());
            this.stageMap.tileset = this.backgroundImage;
            this.loadStep = 50;
         } else if (this.loadStep < 60) {
            this.savedHp = 1000;
            this.savedRage = 0;
            this.heroData = new SpriteSheet("/hero.dat");
            this.loadStep = 60;
         } else if (this.loadStep < 70) {
            this.rogueData = new SpriteSheet("/rogue.dat");
            this.heibingData = new SpriteSheet("/heibing.dat");
            this.fatData = new SpriteSheet("/fat.dat");
            this.bitchData = new SpriteSheet("/bitch.dat");
            this.bossData = new SpriteSheet("/zhongjiboss.dat");
            this.qteData = new SpriteSheet("/qte.dat");
            this.qteNumberImage = Image.createImage("/qtu_nomber.png");
            this.heroBanImage = Image.createImage("/hero_ban.png");
            // Stage 1 loads no joker sheet, so jokerData keeps its earlier value there.
            if (MainCanvas.stageIndex != 1) {
               this.jokerData = new SpriteSheet("/joker.dat");
            }

            this.loadStep = 70;
         } else if (this.loadStep < 90) {
            MainCanvas.mapIndex = 0;
            // mapIndex is reset to 0 and the path is "/dm", the stage, then "0.mdb", so stage 1
            // reads "/dm10.mdb".
            String mapPath = new StringBuffer().append("/dm").append(MainCanvas.stageIndex).append("0.mdb").toString();
            this.stageMap.load(new DataInputStream(this.getClass().getResourceAsStream(mapPath)));
            this.stageMap.setViewport(0, 0, 240, 320);
            this.stageMap.setBuffered(false);
            this.loadStep = 90;
         } else {
            // The step at 90 only raises loadStep to 100, so the map has loaded one tick before
            // the camera snaps to the hero.
            if (this.loadStep >= 100) {
               this.stageMap.snapTo(this.hero);
               this.frameCount = 0;
               this.ready = true;
               this.fadingOut = true;
               this.loadingStage = false;
               // Two 160 pixel bars cover the full 320 height; with fadingOut set, updateFade
               // opens them from here.
               this.curtainHeight = 160;
               this.state = 2;
               return;
            }

            this.loadStep = 100;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void resetTransition() {
      this.transitionStart = 0;
      this.transitionProgress = 0;
   }

   private void setTransition(int start, int progress) {
      this.transitionStart = start;
      this.transitionProgress = progress;
   }

   /**
    * A length of 80 with a step of 16 means stepTransition reaches the end in five calls: 16, 32,
    * 48, 64 and 80.
    */
   private void initTransition() {
      this.transitionLength = 80;
      this.transitionStep = this.transitionLength / 5;
   }

   /**
    * Returns true only once progress equals the length exactly; the step must divide the length,
    * or the equality is never met.
    */
   private boolean stepTransition() {
      if (this.transitionProgress == this.transitionLength) {
         return true;
      } else {
         this.transitionProgress += this.transitionStep;
         this.setTransition(this.transitionStart, this.transitionProgress);
         return false;
      }
   }

   /**
    * Draws two bars in curtainColor, each transitionProgress high, from the top and from the
    * bottom.
    */
   private void drawCurtain(Graphics g) {
      ImageDraw.fillRect(g, this.curtainColor, 0, 0, 240, this.transitionProgress);
      ImageDraw.fillRect(g, this.curtainColor, 0, 320 - this.transitionProgress, 240, this.transitionProgress);
   }

   /**
    * The hero must stay within the scroll range along x and the vertical bounds. While exiting,
    * the right limit is dropped so it can walk out past maxScrollX. Other actors are only checked
    * against the vertical bounds.
    */
   public boolean isInside(Actor actor, int x, int y) {
      if (actor.equals(this.hero)) {
         if (this.exiting) {
            if (x < this.stageMap.minScrollX || y < this.stageMap.minBoundY || y > this.stageMap.maxBoundY) {
               return false;
            }
         } else if (x < this.stageMap.minScrollX || x > this.stageMap.maxScrollX || y < this.stageMap.minBoundY || y > this.stageMap.maxBoundY) {
            return false;
         }
      } else if (y < this.stageMap.minBoundY || y > this.stageMap.maxBoundY) {
         return false;
      }

      return true;
   }

   /**
    * Rebuilds actors for one section of the map, whose left and right ends come from
    * stopPositions. For stops {400, 900}, section 0 spans 0 to 400, section 1 spans 400 to 900,
    * and section 2 runs from 900 to maxBoundX. Enemies strictly between the ends are added, then
    * the hero, then surviving bullets and chargers.
    */
   public void loadSection(int section) {
      if (section < 0) {
         section = 0;
      }

      int startX = 0;
      if (section > 0) {
         startX = this.stageMap.stopPositions[section - 1];
      }

      int endX = this.stageMap.maxBoundX;
      if (section <= this.stageMap.stopPositions.length - 1) {
         endX = this.stageMap.stopPositions[section];
      }

      int count = this.enemies.length;
      // Bullets and chargers must be collected before the array is replaced, or they would be
      // lost.
      Effect[] bullets = this.getBullets();
      Charger[] chargers = this.getChargers();
      this.actors = new Actor[20];

      for(int n = 0; n < count; ++n) {
         int enemyX;
         // Both ends are exclusive, so an enemy standing exactly on a stop position belongs to
         // neither section.
         if ((enemyX = this.enemies[n].posX) > startX && enemyX < endX) {
            this.addActor(this.enemies[n]);
            if (this.enemies[n].kind == 4 || this.enemies[n].kind == 1 || this.enemies[n].kind == 3) {
               this.talkPending = true;
            }
         }
      }

      this.addActor(this.hero);

      for(int n = 0; n < 2; ++n) {
         if (bullets[n] != null) {
            this.addActor(bullets[n]);
         }
      }

      for(int n = 0; n < 3; ++n) {
         if (chargers[n] != null) {
            this.addActor(chargers[n]);
         }
      }

   }

   /**
    * Fills the lowest free slot. When all 20 are taken, the actor is not added and nothing signals
    * it.
    */
   public void addActor(Actor actor) {
      for(int n = 0; n < 20; ++n) {
         if (this.actors[n] == null) {
            this.actors[n] = actor;
            return;
         }
      }

   }

   /**
    * Up to three chargers may exist: with one present, free is 2 and this returns true; with
    * three, free is 0 and it returns false.
    */
   public boolean isChargerAvailable() {
      int free = this.countChargers();
      return free > 0 && free <= 3;
   }

   private int countChargers() {
      int free = 3;

      for(int n = 0; n < 20; ++n) {
         if (this.actors[n] != null && this.actors[n].type == 2) {
            --free;
         }
      }

      return free;
   }

   public void addCharger(Charger charger) {
      this.addActor(charger);
   }

   /**
    * Collects type 2 actors in slot order into a three-entry array, leaving unused entries null.
    */
   private Charger[] getChargers() {
      Charger[] chargers = new Charger[3];
      int found = 0;

      for(int n = 0; n < 20; ++n) {
         if (this.actors[n] != null && this.actors[n].type == 2) {
            chargers[found] = (Charger)this.actors[n];
            ++found;
         }
      }

      return chargers;
   }

   /**
    * The bullet's position is clamped into the map's scroll and vertical range before it takes a
    * slot.
    */
   public void spawnBullet(int kind, int x, int y) {
      Effect bullet = new Effect(this, this.bulletDatas[kind], kind);
      bullet.posX = this.stageMap.clampScrollX(x);
      bullet.posY = this.stageMap.clampY(y);
      this.addActor(bullet);
   }

   /**
    * Collects type 1 actors in slot order into a two-entry array, leaving unused entries null.
    */
   private Effect[] getBullets() {
      Effect[] bullets = new Effect[2];
      int found = 0;

      for(int n = 0; n < 20; ++n) {
         if (this.actors[n] != null && this.actors[n].type == 1) {
            bullets[found] = (Effect)this.actors[n];
            ++found;
         }
      }

      return bullets;
   }

   /**
    * False while any type 0 actor of kind 4, 1 or 3 remains, or while any other type 0 actor
    * except the hero is not yet done.
    */
   public boolean isAreaClear() {
      int count = this.actors.length;

      for(int n = 0; n < count; ++n) {
         if (this.actors[n] != null && this.actors[n].type == 0) {
            if (this.actors[n].kind == 4 || this.actors[n].kind == 1 || this.actors[n].kind == 3) {
               return false;
            }

            if (!this.actors[n].equals(this.hero) && !this.actors[n].isDone()) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Returns the first empty effect slot, or 0 when all six are full, so a new effect then
    * replaces slot 0.
    */
   public int findFreeEffectSlot() {
      for(int n = 0; n < 6; ++n) {
         if (this.effects[n] == null) {
            return n;
         }
      }

      return 0;
   }

   private void updateEffects() {
      for(int n = 0; n < 6; ++n) {
         if (this.effects[n] != null && this.effects[n].isAnimationDone()) {
            this.effects[n] = null;
         }
      }

   }

   private void drawEffects(Graphics g) {
      try {
         for(int n = 0; n < 6; ++n) {
            if (this.effects[n] != null) {
               this.effects[n].paint(g);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // orders actor indices by y so that lower actors are drawn last
   private void sortDrawOrder(Actor[] list) {
      // The order array is made again only when the actor list changes length; it is reset to
      // 0..n-1 on every call.
      if (drawOrder == null || drawOrder.length != list.length) {
         drawOrder = new int[list.length];
      }

      for(int n = 0; n < drawOrder.length; ++n) {
         drawOrder[n] = n;
      }

      // A bubble sort over slot indices. Empty slots count as y 0, and a pair swaps only when the
      // later entry has a smaller y and a larger slot index, so equal y keeps slot order. With 20
      // slots this makes 20 passes of 19 comparisons.
      for(int pass = 0; pass < drawOrder.length; ++pass) {
         for(int n = drawOrder.length - 1; n > 0; --n) {
            this.swapIndexA = drawOrder[n];
            this.swapIndexB = drawOrder[n - 1];
            this.keyA = list[this.swapIndexA] == null ? 0 : list[this.swapIndexA].posY;
            this.keyB = list[this.swapIndexB] == null ? 0 : list[this.swapIndexB].posY;
            if (this.keyA < this.keyB && this.swapIndexA > this.swapIndexB) {
               this.swapDrawOrder(n, n - 1);
            }
         }
      }

   }

   private void swapDrawOrder(int first, int second) {
      this.swapTemp = drawOrder[first];
      drawOrder[first] = drawOrder[second];
      drawOrder[second] = this.swapTemp;
   }

   /**
    * Only a live actor that is not the hero and not of type 1, 2 or 3 can be targeted.
    */
   public boolean canTargetActor(int index) {
      if (this.actors[index] == null) {
         return false;
      } else if (this.actors[index].equals(this.hero)) {
         return false;
      } else if (this.actors[index].type == 1) {
         return false;
      } else if (this.actors[index].type == 2) {
         return false;
      } else if (this.actors[index].type == 3) {
         return false;
      } else if (this.actors[index].isDone()) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Picks the image that paintState centres on screen in states 3 and 4.
    */
   public void loadResult(boolean won) {
      try {
         if (won) {
            this.resultImage = Image.createImage("/win.png");
         } else {
            this.resultImage = Image.createImage("/fail.png");
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * On any key press, a press of the next expected key advances cheatIndex; any other key resets
    * it to 0. After all six keys in order, test mode flips and matching starts over.
    */
   private void checkCheatCode() {
      if (Input.isKeyPressed()) {
         if (Input.isKeyPressed(cheatKeys[this.cheatIndex])) {
            System.out.println(this.cheatIndex);
            ++this.cheatIndex;
         } else {
            this.cheatIndex = 0;
         }
      }

      if (this.cheatIndex == cheatKeys.length) {
         testMode = !testMode;
         this.cheatIndex = 0;
      }

   }
}
