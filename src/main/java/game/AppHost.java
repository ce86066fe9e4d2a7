/*
 * Hosts the game on a full-screen canvas. A background thread ticks GameFlow about every 100 ms
 * and asks for a repaint. Paint then runs the per-frame work that GameFlow leaves to it and draws
 * the frame. AppHost is a lazily built singleton whose constructor installs GameFlow as the input
 * listener before it starts the thread, so GameFlow is already in state 3 when the loop first
 * checks it. The loop ends once GameFlow's state falls to 1 or below, and the midlet is then
 * destroyed.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Assets;
import unnamed.InputListener;

public final class AppHost extends Canvas implements Runnable {
   private static AppHost instance = null;
   private Thread thread;
   private MIDlet3D midlet;
   private InputListener inputHandler;
   private long tickEnd;
   private long frameTime;
   private long tickStart;
   private short frameDelta;
   private short targetFrameMs;
   private final GameFlow gameFlow;
   /**
    * Written on each paint from the canvas size; GameFlow and the input handlers below read these
    * to spot the portrait layout.
    */
   public static int screenWidth;
   public static int screenHeight;
   private static AppHost currentInstance;

   public static AppHost getInstance(MIDlet3D midlet) {
      if(instance == null) {
         instance = new AppHost(midlet);
      }

      return instance;
   }

   public static AppHost peekInstance() {
      return instance;
   }

   private AppHost(MIDlet3D midlet) {
      currentInstance = this;
      super.setFullScreenMode(true);
      if(GameScreen.helpImage == null) {
         GameScreen.helpImage = Assets.loadImage((byte)5, "help");
      }

      this.midlet = midlet;
      this.targetFrameMs = 100;
      this.gameFlow = GameFlow.getInstance();
      Assets.setScreenSize((short)640, (short)360);
      InputListener listener = this.gameFlow;
      if(this.inputHandler != null) {
         this.inputHandler.setActive(false);
         this.inputHandler = null;
      }

      // Activating the listener calls GameFlow.setActive(true), which sets state 3; without it the
      // loop would see state 0 and end at once.
      if(listener != null) {
         listener.setActive(true);
         this.inputHandler = listener;
      }

      this.thread = new Thread(this);
      this.thread.start();
   }

   public final MIDlet3D getMidlet() {
      return this.midlet;
   }

   public final void run() {
      this.tickEnd = System.currentTimeMillis();

      try {
         while(this.gameFlow.getState() > 1) {
            // frameDelta is how long the previous tick and repaint request took, raised to at
            // least targetFrameMs, so GameFlow is never handed a step under 100 ms.
            this.frameDelta = (short)(this.tickEnd - this.tickStart);
            if(this.frameDelta < this.targetFrameMs) {
               this.frameDelta = this.targetFrameMs;
            }

            this.tickStart = System.currentTimeMillis();
            this.gameFlow.tick(this.frameDelta);
            this.repaint();
            this.tickEnd = System.currentTimeMillis();
            this.frameTime = this.tickEnd - this.tickStart;
            // Capping frameTime at the target keeps the sleep below from going negative: 30 ms of
            // work sleeps 70 ms, and 150 ms of work sleeps 0.
            if(this.tickEnd - this.tickStart > this.targetFrameMs) {
               this.frameTime = this.targetFrameMs;
            }

            try {
               Thread.sleep(this.targetFrameMs - this.frameTime);
            } catch (InterruptedException ignored) {
            }
         }
      } catch (Exception e) {
      }

      // Reached when the state drops to 1 or below, or when anything in the loop throws.
      this.midlet.destroyApp(true);
   }

   protected final synchronized void paint(Graphics graphics) {
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      // tickPaused steps GameFlow states 8 and 10 here, inside the paint call, before the frame is
      // drawn, using the delta of the last loop pass.
      if(this.gameFlow.getState() > 1) {
         this.gameFlow.tickPaused(this.frameDelta);
         this.gameFlow.render(graphics);
      }
   }

   protected final void hideNotify() {
      if(this.gameFlow.getState() != 1) {
         this.gameFlow.pauseGame();
      }
   }

   protected final void keyPressed(int keyCode) {
      // Presses are ignored while the last painted size is 360 wide or 640 high, the same portrait
      // test GameFlow uses.
      if(screenWidth == 360 || screenHeight == 640) {
         return;
      }

      if(inputHandler != null) {
         inputHandler.keyPressed(keyCode);
      }
   }

   /**
    * Releases are forwarded even in portrait, unlike presses.
    */
   protected final void keyReleased(int keyCode) {
      if(inputHandler != null) {
         inputHandler.keyReleased(keyCode);
      }
   }

   protected final void pointerPressed(int x, int y) {
      if(screenWidth == 360 || screenHeight == 640) {
         return;
      }

      if(inputHandler != null) {
         inputHandler.pointerPressed(x, y);
      }
   }

   protected final void pointerReleased(int x, int y) {
      if(inputHandler != null) {
         inputHandler.pointerReleased(x, y);
      }
   }

   protected final void pointerDragged(int x, int y) {
      if(screenWidth == 360 || screenHeight == 640) {
         return;
      }
   }

   public static AppHost getCurrent() {
      return currentInstance;
   }
}
