package game;

import java.util.TimerTask;

/**
 * Scheduled every 100 ms by GameScreen.startTimer and startSession while a screen loads on the
 * loop thread. Each run repaints the host canvas, and the paint moves the loading bar's count
 * toward counter (drawHelpPanel, drawMenuOverlay, IntroScreen.paintScene).
 */
final class ProgressTask extends TimerTask {
   public final void run() {
      AppHost host = AppHost.getCurrent();
      // With no current host, this tick paints nothing and the next tick tries again.
      if(host != null) {
         host.repaint();
      }
   }
}
