/*
 * Runs the game as a full-screen 240x320 canvas whose own thread drives a loop that polls Input,
 * updates the current GameScreen and repaints, sleeping 65 ms between frames. Key events go to
 * Input, and paint and update are handed to whichever screen setScreen last built. The constructor
 * loads shared static images, fonts and the music player and opens screen 1 before start()
 * launches the thread. The loop ends once gameLoopActive is false, and quit() then tears
 * everything down. Static helpers used by the screens draw sprite-strip arrows, a tiled background
 * and resizable frames cut from box.png, and test rectangle overlap.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.ExeMIDlet;

public final class MainCanvas extends Canvas implements Runnable {
   public static boolean menuOverGame = false;
   public static boolean showSplash = false;
   public static boolean gameLoopActive = true;
   public static String[] texts = null;
   public static GameFont menuFont = null;
   public static Font textFont = null;
   public static int fontHeight = 0;
   public static int modeIntro = 0;
   public static int modeMenu = 1;
   public static int modeGame = 2;
   /**
    * Parallel arrays handed together to the MusicPlayer built in the constructor, each holding
    * three entries.
    */
   public String[] musicFiles = new String[]{"/logo.mid", "/m.mid", "/lose.mid"};
   public int[][] musicTable = new int[][]{{this.modeIntro, 0, 0}, {this.modeMenu, 0, 0}, {this.modeGame, 0, 1}};
   public boolean[] musicLoop = new boolean[]{false, true, false};
   public static MusicPlayer musicPlayer = null;
   public static Image arrowImage;
   public static Image arrowAltImage;
   public static Image smallArrowImage;
   public static Image boxImage;
   // Source rectangles {x, y, w, h} of the frame pieces inside box.png
   public static int[][] frameRects = new int[][]{{63, 40, 10, 27}, {63, 12, 10, 28}, {44, 79, 43, 9}, {0, 76, 43, 11}, {73, 49, 17, 15}, {73, 34, 17, 15}, {73, 17, 17, 17}, {73, 0, 17, 17}, {0, 12, 63, 52}};
   public static Image backgroundImage = null;
   public static int wrapWidth = 0;
   public static int arrowFrameHeight = 0;
   public static int arrowFrameWidth = 0;
   public static int arrowAltHeight = 0;
   public static int arrowAltFrameWidth = 0;
   /**
    * Softkey placement values are set once in the constructor and are not read anywhere else in
    * this class.
    */
   public int leftSoftkeyX = 0;
   public int softkeyAnchor = 0;
   public int screenWidth = 0;
   public GameScreen currentScreen = null;
   public static int stageIndex = 0;
   public static int mapIndex = 0;
   public static int mapCount = 0;
   public static int stagesUnlocked = 0;
   public static boolean hasSave = false;
   public Scene screenBuffer = null;
   public Thread gameThread = null;
   public static MainCanvas instance = null;
   public ExeMIDlet midlet = null;
   public static boolean debugMode = false;
   public long frameStartTime = 0L;
   public static int leftArrowX = 30;
   public static int rightArrowX = 210;
   public static boolean showBanner = false;
   public static int smallArrowHeight = 0;
   public static int smallArrowFrameWidth = 0;

   /**
    * Spawns the thread that runs run(), so it must be called after construction has set up the
    * first screen.
    */
   public final void start() {

      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   /**
    * Clearing the reference does not interrupt the thread. The loop ends only through
    * gameLoopActive.
    */
   private void stopThread() {
      this.gameThread = null;
      Clock.freeMemory();
   }

   /**
    * Image strips hold four frames side by side, so each frame width is the image width shifted
    * right by two. A 120-pixel strip, for example, gives 30-pixel frames. Any failure while
    * loading resources is printed and swallowed, which can leave later statics null.
    */
   public MainCanvas(ExeMIDlet midlet) {

      try {
         this.midlet = midlet;
         instance = this;
         this.setFullScreenMode(true);
         this.leftSoftkeyX = 0;
         this.screenWidth = 240;
         this.softkeyAnchor = 4;
         // Font.getFont(64, 0, 8) is the proportional face, plain style and small size. The same
         // font also backs menuFont.
         menuFont = new GameFont(Font.getFont(64, 0, 8));
         fontHeight = menuFont.getHeight();
         textFont = Font.getFont(64, 0, 8);
         arrowImage = Image.createImage("/arrow.png");
         arrowAltImage = Image.createImage("/arrow1.png");
         smallArrowImage = Image.createImage("/xiaojian.png");
         boxImage = Image.createImage("/box.png");
         backgroundImage = Image.createImage("/240.png");
         arrowFrameWidth = arrowImage.getWidth() >> 2;
         arrowFrameHeight = arrowImage.getHeight();
         arrowAltFrameWidth = arrowAltImage.getWidth() >> 2;
         arrowAltHeight = arrowAltImage.getHeight();
         smallArrowFrameWidth = smallArrowImage.getWidth() >> 2;
         smallArrowHeight = smallArrowImage.getHeight();
         wrapWidth = 180;
         musicPlayer = new MusicPlayer(this.musicFiles, this.musicTable, this.musicLoop);
         this.switchScreen(1);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * While the splash is up, the canvas is cleared to black and text 24 is drawn in white, wrapped
    * to wrapWidth and centred at x 120 at mid-height. The early return also skips the debug label.
    * An exception thrown by the screen's paint is caught, so the debug label is still drawn.
    */
   public final void paint(Graphics g) {

      try {
         if(showSplash) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            UiUtil.drawTextLines(g, UiUtil.wrapText(getText(24), menuFont, wrapWidth), menuFont, 120, (320 - menuFont.getHeight()) / 2, 33, 16777215);
            return;
         } else if(this.currentScreen != null) {
            this.currentScreen.paint(g);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      if(debugMode) {
         // This colour is pure red, and the text is anchored TOP|LEFT (20) at x 220.
         g.setColor(16711680);
         g.drawString("Debug Mode", 220, 0, 20);
      }

   }

   /**
    * Each pass updates, repaints and then sleeps 65 ms, so a frame takes 65 ms plus the update
    * time. Clearing gameLoopActive leaves the loop and calls quit() on this thread.
    */
   public final void run() {

      try {
         this.frameStartTime = Clock.now();

         while(gameLoopActive) {
            Clock.now();
            this.updateGame();
            this.frameStartTime = Clock.now();
            this.repaint();
            Clock.sleep(65L);
         }

         this.quit();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * While the splash shows, both input polling and the screen update are suspended. Input.update
    * runs before the screen's update and tick, so the screen sees this frame's key state.
    */
   private void updateGame() {

      try {
         if(showSplash) {
            return;
         }

         Input.update();
         if(this.currentScreen != null) {
            this.currentScreen.update();
            this.currentScreen.tick();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * The resource holds a short count followed by that many UTF strings. Several indices are then
    * overwritten with fixed text, so those entries from the file are never used. The overrides
    * reach index 33, so the file needs at least 34 entries.
    */
   public final void loadStrings(String path) {

      try {
         DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
         int index = 0;
         short count;
         texts = new String[count = in.readShort()];

         for(; index < count; ++index) {
            texts[index] = in.readUTF();
         }
         // Some entries of the resource file are replaced by fixed texts
         texts[2]="??";
         texts[25]="更多游戏";
         texts[10]="游戏介绍\n这是一个弘扬正义，惩处罪恶的故事，退伍士兵回到家乡后发现整个城市到处充满黑恶势力经过调查后发现最大的，势力头目竟然是自己昔日的战友，他在铲除罪恶的同时\n与他的战友情还能延续下去吗？\n游戏操作\n2468及方向键：\n控制主角方向。5键和中心键\n攻击。0键：技能键\n操作提示：当敌兵倒地时，有一定几率出现追加攻击提示键。\nboss只有在按下正确提示键后才会真正被打败。释放技能时会消耗主角积攒的怒气，怒气通过打击敌人和积攒怒气药瓶获得。\n敌兵掉落物品\n医药箱：补充一定主角的生命值。怒气瓶：补充一罐主角的怒气值。";
         texts[11]="罪恶惩戒\n版本v1.0\n\n内容提供商：\n示例游戏工作室\n\n客服电话：000-00000000\n客服邮箱：support@mail.example";
         texts[26]="码头激战";
         texts[27]="街头斗殴";
         texts[28]="横扫赌窝";
         texts[29]="退伍士兵詹斯退伍回到自己的家乡，一个美丽的海滨城市，却发现城市的街头已经被几股黑恶势力控制，他们收保护费、敲诈市民，无恶不作，当地的警察被这些黑恶势力贿赂后对他们的行为睁一眼闭一眼。每到夜晚，城市的街头就成为这些势力之间打架斗殴的战场，詹斯也深受其害，经过调查后詹斯竟然发现其中一股恶势力的老大竟然是自己的战友巴布！詹斯决定扫除这些黑恶势力，还城市一个朗朗乾坤！但詹斯要寻找巴布，必须首先清除外围地区的黑恶势力，才能到达巴布的地盘，第一个目标就是霸占海港码头的红蛇帮头目--宾凯！";
         texts[30]="詹斯击败了盘踞在码头的黑恶势力，但是宾凯的残余手下投奔了城市中部的大熊帮，大熊帮的头目叫琼尼，这是一个皮糙肉厚又力大无穷的家伙，每次打架总是使用改造的链式铁球，具有巨大的杀伤力。经过一段时间的休整和调查，大熊帮就成为了詹斯下一个铲除的目标！";
         texts[31]="清除了红蛇帮和大熊帮之后，只剩下最后盘踞在城市北部繁华地区的黑龙帮，黑龙帮的老大就是詹斯的战友巴布！巴布非常有心计，他从不靠收取保护费而是靠地下赌场来赚钱，平时也非常低调，就连黑龙帮的房间也安排在地下室里。詹斯犹豫再三，还是决定将黑龙帮彻底铲除!";
         texts[33]="巴布被送到了警察局，同时被送过去的还有一堆记录着黑龙帮行贿对象的清单……";
         in.close();
         Clock.freeMemory();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Returns the empty string for any index outside the table. The table must already be filled by
    * loadStrings, because paint's splash text is read through this method.
    */
   public static String getText(int index) {

      return index >= 0 && index < texts.length ? texts[index] : "";
   }

   /**
    * A start state of -1 is passed through to the new screen's constructor.
    */
   public final void switchScreen(int screenId) {

      this.setScreen(screenId, -1);
   }

   /**
    * The old screen is released and dropped before the next one is built, so only one screen holds
    * resources at a time. Input is cleared both before and after init, which keeps keys pressed on
    * the old screen or during loading from leaking into the new one. Ids 1, 2 and 3 select the
    * title, menu and game screens. The repaint followed by serviceRepaints draws the new screen at
    * once.
    */
   public final void setScreen(int screenId, int startState) {
      Input.clear();
      if(this.currentScreen != null) {
         this.currentScreen.release();
      }

      this.currentScreen = null;
      Clock.freeMemory();
      switch(screenId) {
      case 1:
         this.currentScreen = new TitleScreen(this, startState);
         break;
      case 2:
         this.currentScreen = new MenuScene(this, startState);
         break;
      case 3:
         this.currentScreen = new GameScene(this, startState);
      }

      this.currentScreen.init();
      Input.clear();
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * Cleanup runs in this order: release the screen, stop and drop the music, drop the thread
    * reference, and finally destroy the MIDlet.
    */
   public final void quit() {

      try {
         this.currentScreen.release();
         Clock.freeMemory();
         if(musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer = null;
         }

         this.stopThread();
         this.midlet.destroyApp(true);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * While the splash is up, the first key press only dismisses it and is not forwarded to Input.
    */
   public final void keyPressed(int keyCode) {
      if(showSplash) {
         showSplash = false;
      } else {
         Input.press(keyCode);
      }
   }

   public final void keyReleased(int keyCode) {

      Input.release(keyCode);
   }

   public final void hideNotify() {

      try {
         this.pauseScreen();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void showNotify() {

      try {
         this.resumeScreen();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Called from hideNotify, this forwards the pause to the current screen, if there is one.
    */
   private void pauseScreen() {

      if(this.currentScreen != null) {
         this.currentScreen.pause();
      }

   }

   /**
    * After resuming the screen it forces an immediate repaint, because the display was hidden.
    */
   private void resumeScreen() {

      if(this.currentScreen != null) {
         this.currentScreen.resume();
      }

      this.repaint();
      this.serviceRepaints();
   }

   // Rectangles are {x, y, w, h}; compares centre distances against half sizes
   public static boolean collides(int[] first, int[] second) {
      // Halves are computed with a shift, so odd sizes round down. Touching edges count as a hit
      // because the test uses <=. For example, {0,0,10,10} and {8,0,10,10} have centres at x 5 and
      // x 13, giving dx 8, which is within 5+5, so they collide.
      int firstHalfW = first[2] >> 1;
      int firstHalfH = first[3] >> 1;
      int secondHalfW = second[2] >> 1;
      int secondHalfH = second[3] >> 1;
      int firstCenterX = first[0] + firstHalfW;
      int firstCenterY = first[1] + firstHalfH;
      int secondCenterX = second[0] + secondHalfW;
      int secondCenterY = second[1] + secondHalfH;
      int dx = MathUtil.abs(secondCenterX - firstCenterX);
      int dy = MathUtil.abs(secondCenterY - firstCenterY);
      return dx <= firstHalfW + secondHalfW && dy <= firstHalfH + secondHalfH;
   }

   public static void drawArrow(Graphics g, int frame, int x, int y, int anchor) {

      ImageDraw.drawAnchored(g, arrowImage, arrowFrameWidth * frame, 0, arrowFrameWidth, arrowFrameHeight, x, y, anchor);
   }

   public static void drawArrowAlt(Graphics g, int frame, int x, int y, int anchor) {

      // Unlike the other two strips, this one steps through frames at the frame width plus one
      // pixel.
      ImageDraw.drawAnchored(g, arrowAltImage, (arrowAltFrameWidth + 1) * frame, 0, arrowAltFrameWidth, arrowAltHeight, x, y, anchor);
   }

   private static void drawSmallArrow(Graphics g, int frame, int x, int y, int anchor) {

      ImageDraw.drawAnchored(g, smallArrowImage, smallArrowFrameWidth * frame, 0, smallArrowFrameWidth, smallArrowHeight, x, y, anchor);
   }

   /**
    * Tile counts round down and then add one, so the last row and column may extend past the
    * screen edge. A 64-pixel tile, for example, gives 240/64+1 = 4 columns covering 256 pixels.
    */
   public static final void drawBackground(Graphics g) {
      int tileWidth = backgroundImage.getWidth();
      int tileHeight = backgroundImage.getHeight();
      int columns = 240 / tileWidth + 1;
      int rows = 320 / tileHeight + 1;

      for(int column = 0; column < columns; ++column) {
         for(int row = 0; row < rows; ++row) {
            ImageDraw.drawAnchored(g, backgroundImage, 0, 0, tileWidth, tileHeight, tileWidth * column, tileHeight * row, 20);
         }
      }

      ImageDraw.resetClip(g);
   }

   /**
    * The inner width and height are grown by the edge-piece sizes (10+10 across, 9+11 down), and
    * the origin shifts left by 10 and up by 9 plus the arrow height. As a result, x and y mark the
    * content area. The frame is drawn in title mode, which draws no background fill.
    */
   public static void drawBanner(Graphics g, int width, int height, int x, int y) {
      ImageDraw.resetClip(g);
      int frameX = x - frameRects[0][2];
      int frameY = y - frameRects[2][3] - arrowFrameHeight;
      drawFrame(g, width + frameRects[0][2] + frameRects[1][2], height + frameRects[2][3] + frameRects[3][3], frameX, frameY, true);
      // leftArrowX cycles 30, 29, 28, 27 and rightArrowX cycles 210 to 213, one step per
      // call, so the two arrows sway in opposite directions. They advance even while showBanner is
      // false.
      if(leftArrowX < 28) {
         leftArrowX = 30;
      } else {
         --leftArrowX;
      }

      if(rightArrowX > 212) {
         rightArrowX = 210;
      } else {
         ++rightArrowX;
      }

      if(showBanner) {
         drawArrowAlt(g, 2, leftArrowX, frameY + 35, 3);
         drawArrowAlt(g, 3, rightArrowX, frameY + 35, 3);
      }

      ImageDraw.resetClip(g);
   }

   /**
    * Uses the same inner-to-outer sizing as drawBanner but adds twice the arrow height to the
    * frame's height and fills the interior. The optional small arrows use fixed offsets of 80
    * pixels above topY and 25 pixels above bottomY.
    */
   public static void drawPanel(Graphics g, int width, int height, int x, int y, boolean showTopArrow, boolean showBottomArrow, int arrowX, int topY, int bottomY) {
      ImageDraw.resetClip(g);
      int frameX = x - frameRects[0][2];
      int frameY = y - frameRects[2][3] - arrowFrameHeight;
      drawFrame(g, width + frameRects[0][2] + frameRects[1][2], height + frameRects[2][3] + frameRects[3][3] + (arrowFrameHeight << 1), frameX, frameY, false);
      ImageDraw.resetClip(g);
      if(showTopArrow) {
         drawSmallArrow(g, 0, arrowX, topY - 80, 33);
      }

      if(showBottomArrow) {
         drawSmallArrow(g, 1, arrowX, bottomY - 25, 17);
      }

      ImageDraw.resetClip(g);
   }

   /**
    * Title mode draws piece 8 twice at x 120 just below the top edge, once plain and once through
    * drawTransformed with transform 2. Plain mode instead fills the area inside the edge pieces.
    * The edges are drawn next and the four corners last, so the corners cover the ends of the
    * edges.
    */
   public static void drawFrame(Graphics g, int width, int height, int x, int y, boolean withTitle) {
      if(withTitle) {
         ImageDraw.drawAnchored(g, boxImage, frameRects[8][0], frameRects[8][1], frameRects[8][2], frameRects[8][3], 120, y + frameRects[2][3], 24);
         ImageDraw.resetClip(g);
         ImageDraw.drawTransformed(g, boxImage, frameRects[8][0], frameRects[8][1], frameRects[8][2], frameRects[8][3], 120, y + frameRects[2][3], 2, 20);
         ImageDraw.resetClip(g);
      } else {
         ImageDraw.fillRect(g, 0, x + frameRects[0][2], y + frameRects[2][3], width - frameRects[0][2] - frameRects[1][2], height - frameRects[2][3] - frameRects[3][3]);
         ImageDraw.resetClip(g);
      }

      // Each edge spans the side minus 10 pixels at both ends and is tiled from whole pieces plus
      // a clipped last piece. For a height of 100, the left edge covers 80 pixels with 3 pieces
      // sized 27, 27 and 26.
      int count = (height - 20) / frameRects[0][3] + 1;

      int index;
      int size;
      for(index = 0; index < count; ++index) {
         size = Math.min(frameRects[0][3], height - 20 - index * frameRects[0][3]);
         ImageDraw.drawAnchored(g, boxImage, frameRects[0][0], frameRects[0][1], frameRects[0][2], size, x, y + 10 + index * frameRects[0][3], 20);
      }

      count = (height - 20) / frameRects[1][3] + 1;

      for(index = 0; index < count; ++index) {
         size = Math.min(frameRects[1][3], height - 20 - index * frameRects[1][3]);
         // The right and bottom edges are anchored at x + width and y + height, using anchors 24
         // and 36, so they sit inside the outer bounds.
         ImageDraw.drawAnchored(g, boxImage, frameRects[1][0], frameRects[1][1], frameRects[1][2], size, x + width, y + 10 + index * frameRects[1][3], 24);
      }

      count = (width - 20) / frameRects[2][2] + 1;

      for(index = 0; index < count; ++index) {
         size = Math.min(frameRects[2][2], width - 20 - index * frameRects[2][2]);
         ImageDraw.drawAnchored(g, boxImage, frameRects[2][0], frameRects[2][1], size, frameRects[2][3], x + 10 + index * frameRects[2][2], y, 20);
      }

      count = (width - 20) / frameRects[3][2] + 1;

      for(index = 0; index < count; ++index) {
         size = Math.min(frameRects[3][2], width - 20 - index * frameRects[3][2]);
         ImageDraw.drawAnchored(g, boxImage, frameRects[3][0], frameRects[3][1], size, frameRects[3][3], x + 10 + index * frameRects[3][2], y + height, 36);
      }

      // Corners use pieces 4 to 7 in the order top-left, top-right, bottom-left, bottom-right,
      // each anchored to its own corner of the frame.
      ImageDraw.drawAnchored(g, boxImage, frameRects[4][0], frameRects[4][1], frameRects[4][2], frameRects[4][3], x, y, 20);
      ImageDraw.drawAnchored(g, boxImage, frameRects[5][0], frameRects[5][1], frameRects[5][2], frameRects[5][3], x + width, y, 24);
      ImageDraw.drawAnchored(g, boxImage, frameRects[6][0], frameRects[6][1], frameRects[6][2], frameRects[6][3], x, y + height, 36);
      ImageDraw.drawAnchored(g, boxImage, frameRects[7][0], frameRects[7][1], frameRects[7][2], frameRects[7][3], x + width, y + height, 40);
   }

}
