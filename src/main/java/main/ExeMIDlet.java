package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class ExeMIDlet extends MIDlet {
   private MainCanvas canvas = null;

   protected void startApp() {
      if (this.canvas == null) {
         this.canvas = new MainCanvas(this);
         Display.getDisplay(this).setCurrent(this.canvas);
         this.canvas.start();
      } else {
         this.canvas.showNotify();
      }
   }

   // An interruption hides the game until the MIDlet is started again.
   protected void pauseApp() {
      this.canvas.hideNotify();
   }

   public void destroyApp(boolean unconditional) {
      this.notifyDestroyed();
   }

   // Opens the "more games" address set by the More-Games-URL attribute of the JAD or manifest.
   public void WebRequest() {
      try {
         this.platformRequest(this.getAppProperty("More-Games-URL"));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
