package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one of the music files for a mode. A phone without sound only prints the failure.
 */
public final class MusicPlayer {
   public boolean enabled = true;
   private String[] files = null;
   private int[][] table = null;
   private boolean[] loop = null;
   private Player player = null;
   private boolean paused = false;

   public MusicPlayer(String[] files, int[][] table, boolean[] loop) {
      this.files = files;
      this.table = table;
      this.loop = loop;
   }

   // Rows of the table are {mode, unused, file index}; loopCount applies to a looping file.
   public final void play(int mode, int loopCount) {
      if (!this.enabled) {
         return;
      }
      for (int row = 0; row < this.table.length; ++row) {
         if (this.table[row][0] == mode) {
            int file = this.table[row][2];
            try {
               if (this.player != null) {
                  this.player.close();
               }
               this.paused = false;
               this.player = Manager.createPlayer(this.getClass().getResourceAsStream(this.files[file]), "audio/midi");
               this.player.realize();
               this.player.setLoopCount(this.loop[file] ? loopCount : 1);
               this.player.start();
            } catch (Exception e) {
               e.printStackTrace();
            }
            return;
         }
      }
   }

   // Stopped music can be taken up again by resume.
   public final void stop() {
      try {
         if (this.player != null && this.player.getState() == Player.STARTED) {
            this.player.stop();
            this.paused = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void resume() {
      try {
         if (this.paused && this.enabled && this.player != null) {
            this.paused = false;
            this.player.start();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
