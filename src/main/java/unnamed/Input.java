/*
 * Collects key events into pending bit masks, and update, called once a frame, turns them into the
 * pressed, released and double-tap masks that the query methods read. Several key codes share one
 * bit, so -1 and 50, for example, count as the same key. A press is reported for only one frame.
 */
package unnamed;

/**
 * Keys arrive on the event thread as bits; update() turns them into this frame's presses and
 * releases once a frame.
 */
public final class Input {
   // Presses closer together than this make a double tap.
   private static final long DOUBLE_TAP_MS = 400L;
   private static int pendingPressed = 0;
   private static int pendingReleased = 0;
   private static int laterReleased = 0;
   private static int pressed = 0;
   private static int released = 0;
   private static int doubleTapped = 0;
   private static int lastPressed = 0;
   private static long lastPressTime = 0L;

   /**
    * Unknown key codes map to 0, so press and release ignore them.
    */
   private static int bitOf(int keyCode) {
      switch (keyCode) {
      case -1: case 50: return 1;
      case -2: case 56: return 2;
      case -3: case 52: return 4;
      case -4: case 54: return 8;
      case 48: return 16;
      case 49: return 32;
      case 51: return 128;
      case 55: return 2048;
      case 57: return 8192;
      case 42: return 16384;
      case 35: return 32768;
      case -6: return 65536;
      case -7: return 131072;
      case -5: case 53: return 262144;
      default: return 0;
      }
   }

   /**
    * Bits gather until the next update, so several presses of one key in a frame count once.
    */
   public static synchronized void press(int keyCode) {
      pendingPressed |= bitOf(keyCode);
   }

   public static synchronized void release(int keyCode) {
      pendingReleased |= bitOf(keyCode);
   }

   public static synchronized void update() {
      long now = Clock.now();
      // A key pressed and released within one frame is released in the next one.
      released = laterReleased | (pendingReleased & ~pendingPressed);
      laterReleased = pendingReleased & pendingPressed;
      pressed = pendingPressed;
      doubleTapped = 0;
      if (pressed != 0) {
         // Example: bit 1 pressed at 1000 ms and again at 1300 ms gives doubleTapped = 1, since
         // 300 < 400. Any press replaces lastPressed with the whole mask, so pressing another key
         // in between breaks the tap.
         if ((pressed & lastPressed) != 0 && now - lastPressTime < DOUBLE_TAP_MS) {
            doubleTapped = pressed & lastPressed;
         }
         lastPressed = pressed;
         lastPressTime = now;
      }
      // Clearing the pending masks makes each event reach only one update; an early release is
      // carried in laterReleased instead.
      pendingPressed = 0;
      pendingReleased = 0;
   }

   /**
    * True only in the frame whose update saw the press; a held key does not stay pressed unless
    * press is called again.
    */
   public static boolean isKeyPressed(int bit) {
      return (pressed & bit) != 0;
   }

   public static boolean isKeyPressed() {
      return pressed != 0;
   }

   public static boolean wasDoubleTapped(int bit) {
      return (doubleTapped & bit) != 0;
   }

   // Released this frame.
   public static boolean wasReleased(int bit) {
      return (released & bit) != 0;
   }

   /**
    * lastPressed and lastPressTime are kept, so a press soon after clear can still count as a
    * double tap.
    */
   public static synchronized void clear() {
      pendingPressed = 0;
      pendingReleased = 0;
      laterReleased = 0;
      pressed = 0;
      released = 0;
      doubleTapped = 0;
   }
}
