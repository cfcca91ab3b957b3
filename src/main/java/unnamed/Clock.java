package unnamed;

public final class Clock {

   public static long now() {
      return System.currentTimeMillis();
   }

   public static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
      }
   }

   // Called after every load and release to give the freed memory back.
   public static void freeMemory() {
      System.gc();
   }
}
