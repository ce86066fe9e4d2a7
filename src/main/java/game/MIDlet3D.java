package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet. It shows the AppHost canvas, which runs the game, and is ended by AppHost
 * once GameFlow leaves its loop.
 */
public final class MIDlet3D extends MIDlet {
   /**
    * Set by the constructor, so getInstance and vibrate only work once the platform has created
    * the MIDlet.
    */
   private static MIDlet3D instance;

   public MIDlet3D() {
      instance = this;
   }

   public static MIDlet3D getInstance() {
      return instance;
   }

   /**
    * AppHost is a singleton, so a start after a pause shows the same canvas again.
    */
   protected final void startApp() {
      Display.getDisplay(this).setCurrent(AppHost.getInstance(this));
   }

   /**
    * Paused from outside (MicroEmulator does this when its window is minimised), the game pauses
    * as when its canvas is hidden.
    */
   protected final void pauseApp() {
      AppHost.getInstance(this).hideNotify();
   }

   /**
    * Declares no checked exception, because AppHost.run calls it outside any try.
    */
   public final void destroyApp(boolean unconditional) {
      this.notifyDestroyed();
   }

   public static void vibrate(int duration) {
      // duration is in milliseconds, as Display.vibrate takes it.
      Display.getDisplay(instance).vibrate(duration);
   }
}
