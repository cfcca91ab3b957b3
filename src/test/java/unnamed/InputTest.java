/*
 * Checks Input's once-a-frame key handling without an emulator. press and release only queue a key
 * code, and each update turns the queue into bit masks that isKeyPressed, wasReleased and
 * wasDoubleTapped read until the next update. All calls are static, so each test starts with
 * clear.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Keys come in on the event thread and count once a frame. No emulator is needed.
 */
public class InputTest {
   @Test
   public void aPressCountsForOneFrameAndItsReleaseInTheNext() {
      Input.clear();
      Input.press('5');
      Input.release('5');
      // Press and release both come before this update, yet the press still counts for this one
      // frame; the release shows only after the next update and is gone after the one that
      // follows.
      Input.update();
      assertTrue(Input.isKeyPressed(262144));
      assertFalse(Input.wasReleased(262144));
      Input.update();
      assertFalse(Input.isKeyPressed());
      assertTrue(Input.wasReleased(262144));
      Input.update();
      assertFalse(Input.wasReleased(262144));
   }

   @Test
   public void keysMapToTheirBits() {
      // The two arrays are read side by side, so keys[n] must set bits[n]; -1 and '2' both give 1,
      // and -5 and '5' both give 262144.
      int[] keys = {-1, '2', -2, '8', -3, '4', -4, '6', '0', '1', '3', '7', '9', '*', '#', -6, -7, -5, '5'};
      int[] bits = {1, 1, 2, 2, 4, 4, 8, 8, 16, 32, 128, 2048, 8192, 16384, 32768, 65536, 131072, 262144, 262144};
      for (int n = 0; n < keys.length; ++n) {
         Input.clear();
         Input.press(keys[n]);
         Input.update();
         assertTrue("key " + keys[n], Input.isKeyPressed(bits[n]));
      }
   }

   @Test
   public void aSecondPressSoonAfterIsADoubleTapButNotAfterAnotherKey() {
      Input.clear();
      // An update with nothing pressed comes first, so the press below has no earlier tap to pair
      // with.
      Input.update();
      Input.press(-3);
      Input.update();
      assertFalse(Input.wasDoubleTapped(4));
      Input.release(-3);
      Input.update();
      Input.press(-3);
      Input.update();
      assertTrue(Input.wasDoubleTapped(4));
      // Another key pressed in between breaks the pairing, so the next -3 is not a double tap.
      Input.press(-4);
      Input.update();
      Input.press(-3);
      Input.update();
      assertFalse(Input.wasDoubleTapped(4));
      Input.press(-3);
      // clear throws away a press that no update has read yet.
      Input.clear();
      Input.update();
      assertFalse(Input.isKeyPressed());
   }
}
