/*
 * Runs the game's top-level state machine. A byte state, stepped by tick from the host thread and
 * drawn by render from paint, moves the app through loading, two timed images, a confirm screen, a
 * music choice, the intro and the game and archive screens, plus pause and a two-choice prompt.
 * setState records the previous state and raises a shared flag. releaseScreen consumes that flag
 * to free the old GameScreen before a new one is built, so a screen switch needs setState first
 * and releaseScreen second. States 8 and 10 advance from tickPaused instead of tick. A screen 360
 * wide or 640 high suspends all of it and shows only a message asking to rotate.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Assets;
import unnamed.ResourceLoader;

public final class GameFlow extends Assets {
   private static GameFlow instance = null;
   private static Image overlayImage = null;
   private static Image bannerImage = null;
   private static Image dangleImage = null;
   /**
    * Set by each accepted setState and cleared only by releaseScreen, so a screen is freed at most
    * once per state change.
    */
   private static boolean stateChanged = false;
   private byte state = 0;
   /**
    * Filled by setState; resumeGame restores it, so after a pause the game returns to whatever
    * state pauseGame replaced.
    */
   private byte previousState;
   private GameScreen screen;
   private Object[][] globalData;
   private int stateTimer;

   public static GameFlow getInstance() {
      if(instance == null) {
         instance = new GameFlow();
      }

      return instance;
   }

   private GameFlow() {
   }

   /**
    * Called by AppHost through the InputListener interface: true starts loading in state 3, and
    * false ends the host loop through state 1.
    */
   public final void setActive(boolean enable) {
      if(enable) {
         this.setState((byte)3);
         super.setActive(true);
      } else {
         this.exitApp();
      }
   }

   private void exitApp() {
      this.setState((byte)1);
      super.setActive(false);
   }

   public final void pauseGame() {
      // A second call while already paused does nothing, so previousState keeps the state from
      // before the first pause.
      if(this.state != 2) {
         if(this.screen != null) {
            this.screen.stopMusic();
         }

         this.setState((byte)2);
         this.reset();
      }

   }

   /**
    * Assigns state directly instead of through setState, so stateChanged, stateTimer and
    * previousState stay as they were and the current screen is kept.
    */
   private void resumeGame() {
      if(this.state == 2 && this.screen != null) {
         this.screen.resumeMusic();
      }

      this.state = this.previousState;
      this.reset();
   }

   /**
    * Does nothing unless a setState happened since the last release; then it starts a GameScreen
    * session and frees the current screen, leaving the field null.
    */
   private void releaseScreen() {
      if(stateChanged) {
         GameScreen.startSession();
         if(this.screen != null) {
            this.screen.releaseResources();
            this.screen = null;
         }

         stateChanged = false;
      }

   }

   public final void setState(byte newState) {
      // Values of 17 and above are dropped entirely, leaving state, previousState and the timer
      // untouched.
      if(newState >= 17) {
         return;
      }

      stateChanged = true;
      this.previousState = this.state;
      this.state = newState;
      this.stateTimer = 0;
      // Entering state 9 frees the current screen at once, so case 9 in tick finds screen null and
      // builds an ArchiveScreen when helpStage reaches 2.
      if(this.state == 9) {
         this.releaseScreen();
      }
   }

   public final void setPreviousState(byte value) {
      this.previousState = value;
   }

   public final byte getPreviousState() {
      return this.previousState;
   }

   public final byte getState() {
      return this.state;
   }

   public final void tick(int delta) {
      // States 8 and 10 are stepped by tickPaused during paint, so tick skips them.
      if (!active || state == 8 || state == 10) {
         return;
      }

      // portrait orientation is not supported
      if (AppHost.screenWidth == 360 || AppHost.screenHeight == 640) {
         return;
      }

      shiftState();
      switch(this.state) {
      case 2:
         if(wasPressed(262144) || consumePointerIn(320, 200, 320, 160)) {
            this.resumeGame();
         }
         break;
      case 3:
         // Any failure below ends in exitApp, which stops the loop and closes the app. Only
         // full success moves on to state 12.
         boolean loaded = false;
         ResourceLoader loader = ResourceLoader.getInstance();
         // The records of the file named by modelDir[3] plus "c" feed GameScreen.loadAssets first
         // and loadDataTables second; each must succeed for loading to count.
         if(loader.open(new StringBuffer().append(modelDir[3]).append("c").toString(), "cwa")) {
            this.globalData = loader.readRecords();
            loader.close();
            if(!GameScreen.loadAssets(this.globalData)) {
               System.out.println("initGlobal error!!");
            } else if(!loadDataTables()) {
               System.out.println("initGlobal error!!");
            } else {
               loaded = true;
            }
         } else {
            System.out.println("cannot find c.txt!!");
         }

         if (loaded) {
            setState((byte)12);
            return;
         }

         exitApp();
         return;
      case 4:
         // Code 131072 or the left-edge area exits, matching text 4 drawn at the bottom left by
         // render; code 262144 or the right-edge area resumes, matching text 5 at the bottom
         // right.
         if(wasPressed(131072) || consumePointerIn(0, 200, 150, 160)) {
            this.exitApp();
            return;
         }

         if(wasPressed(262144) || consumePointerIn(490, 200, 150, 160)) {
            this.resumeGame();
         }
         break;
      case 5:
         // Confirming drops the current image before loading the config, so the music choice has
         // no overlay.
         if(wasPressed(1) || consumePointerIn(0, 285, 640, 38)) {
            overlayImage = null;
            GameScreen.loadConfig();
            this.setState((byte)6);
         }
         break;
      case 6:
         // The left choice sets musicStopped 0 and musicVolume 2, and the right one sets
         // musicStopped 1 and musicVolume 0. Both go to state 14, which builds the intro screen.
         if(wasPressed(131072) || consumePointerIn(0, 260, 150, 100)) {
            GameScreen.musicStopped = 0;
            GameScreen.musicVolume = 2;
            this.setState((byte)14);
            return;
         }

         if(wasPressed(262144) || consumePointerIn(490, 260, 150, 100)) {
            GameScreen.musicStopped = 1;
            GameScreen.musicVolume = 0;
            this.setState((byte)14);
         }
         break;
      case 7:
         this.releaseScreen();
         this.screen = new GameCanvas();
         this.screen.isReady();
         this.setListener(this.screen);
         this.setState((byte)8);
         GameScreen.stopSession();
         return;
      case 9:
         if(GameScreen.helpStage >= 2) {
            if(this.screen == null) {
               this.screen = new ArchiveScreen();
               this.screen.isReady();
               this.setListener(this.screen);
               GameScreen.stopSession();
            } else if(this.screen.shouldExit()) {
               this.setState((byte)10);
            }
         }
         break;
      case 12:
         // Counts ticks rather than milliseconds: ten ticks come to about one second at the 100 ms
         // frame target.
         this.stateTimer++;
         if(this.stateTimer >= 10) {
            // render reloads dangleImage on every frame in state 12, so clearing it here only
            // drops the last copy before state 13.
            dangleImage = null;
            overlayImage = loadImage((byte)5, "cwa");
            this.stateTimer = 0;
            this.setState((byte)13);
         }
         break;
      case 13:
         // setState set stateTimer back to 0, so this state also waits ten ticks before loading
         // the image named caution and moving to state 5.
         this.stateTimer++;
         if(this.stateTimer >= 10) {
            overlayImage = null;
            overlayImage = loadImage((byte)5, "caution");
            this.setState((byte)5);
         }
         break;
      case 14:
         // setState(14) raised stateChanged, so this call frees the previous screen before the
         // field is overwritten; setState(15) below raises the flag again for the next switch.
         this.releaseScreen();
         this.screen = new IntroScreen();
         this.screen.isReady();
         this.setListener(this.screen);
         this.setState((byte)15);
         GameScreen.stopSession();
         break;
      case 15:
         // The intro screen is driven from tick with the host's frame delta, unlike the screens in
         // states 8 and 10.
         this.screen.handleKey(delta);
         break;
      case 16:
         // Each tap area sets the mode outright, while code 12548 flips it and ends the tick, so
         // the same tick cannot also confirm.
         if(consumePointerIn(0, 100, 305, 60)) {
            GameScreen.debugMode = false;
         } else if(consumePointerIn(0, 160, 305, 60)) {
            GameScreen.debugMode = true;
         }

         if(wasPressed(12548)) {
            if(GameScreen.debugMode) {
               GameScreen.debugMode = false;
            } else {
               GameScreen.debugMode = true;
            }

            return;
         }

         // Confirming clears both images. With debugMode off, the music choice in state 6 follows;
         // with it on, music is marked stopped and the intro is built directly.
         if(wasPressed(131072) || consumePointerIn(0, 270, 305, 90)) {
            overlayImage = null;
            bannerImage = null;
            if(!GameScreen.debugMode) {
               this.setState((byte)6);
            } else {
               GameScreen.musicStopped = 1;
               this.setState((byte)14);
            }
         }
      case 1:
      case 8:
      case 10:
      case 11:
      }

   }

   /**
    * Runs only for states 8 and 10 and only in landscape, stepping the current screen from the
    * paint call with the delta of the host's last tick.
    */
   public final void tickPaused(int delta) {
      if(active) {
         if(this.state != 8 && this.state != 10) {
            return;
         }

         if(AppHost.screenWidth != 360 && AppHost.screenHeight != 640) {
            shiftState();
            this.screen.handleKey(delta);
         }

      }
   }

   public final void render(Graphics graphics) {
      if(!active) {
         return;
      }

      // Every landscape frame is first cleared to black with white text set, so states without
      // drawing below show a black frame.
      if (AppHost.screenWidth != 360 && AppHost.screenHeight != 640) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, this.getScreenWidth(), this.getScreenHeight());
         graphics.setColor(0xffffff);
         graphics.setFont(this.getFont());
         switch(this.state) {

         case 2:
            graphics.setColor(0xffb400);
            // Subtraction binds before the shift, so a 200-wide string on a 640 by 360 screen
            // starts at x 220, and (360 - 80) >> 1 puts it at y 140.
            graphics.drawString(this.getText(1), this.getScreenWidth() - this.getStringWidth(this.getText(1)) >> 1, this.getScreenHeight() - 80 >> 1, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xfee40b);
            // Text 3 is right-aligned 10 pixels from the right edge, with its bottom 10 pixels
            // above the screen's bottom.
            graphics.drawString(this.getText(3), this.getScreenWidth() - 10 - this.getTextWidth(3), this.getScreenHeight() - 10 - this.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
            break;
         case 4:
            graphics.setColor(0xffb400);
            graphics.drawString(this.getText(6), this.getScreenWidth() - this.getTextWidth(6) >> 1, this.getScreenHeight() - 80 >> 1, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xfee40b);
            graphics.drawString(this.getText(4), 10, this.getScreenHeight() - 10 - this.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
            graphics.drawString(this.getText(5), this.getScreenWidth() - 10 - this.getTextWidth(5), this.getScreenHeight() - 10 - this.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
            break;
         case 12:
            // The image is loaded again on every frame in this state and centred on a white fill.
            dangleImage = loadImage((byte)5, "dangle");
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, this.getScreenWidth(), this.getScreenHeight());
            graphics.drawImage(dangleImage, (this.getScreenWidth() - dangleImage.getWidth()) / 2, (this.getScreenHeight() - dangleImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            break;
         case 5:
            if(overlayImage != null) {
               graphics.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            break;
         case 6:
            graphics.setColor(0xffb400);
            graphics.drawString(this.getText(8), this.getScreenWidth() - this.getTextWidth(8) >> 1, this.getScreenHeight() - 80 >> 1, Graphics.TOP | Graphics.LEFT);
            // Text 9 sits 40 pixels below text 8, since (360 - 80) >> 1 is 140 and 360 >> 1 is
            // 180.
            graphics.drawString(this.getText(9), this.getScreenWidth() - this.getTextWidth(9) >> 1, this.getScreenHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xfee40b);
            graphics.drawString(this.getText(4), 10, this.getScreenHeight() - 10 - this.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
            graphics.drawString(this.getText(5), this.getScreenWidth() - 10 - this.getTextWidth(5), this.getScreenHeight() - 10 - this.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
            break;
         case 16:
            if(overlayImage != null) {
               graphics.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            break;
         case 7:
         case 14:
            GameScreen.drawHelpPanel(graphics);
            break;
         case 9:
            GameScreen.drawMenuOverlay(graphics);
            break;
         case 8:
         case 10:
         case 15:
            if(this.screen != null) {
               this.screen.paintScene(graphics);
            }
            break;
         case 13:
            // Centred by integer division; this case then falls into the return below, which ends
            // render just as break would.
            if(overlayImage != null) {
               graphics.drawImage(overlayImage, (this.getScreenWidth() - overlayImage.getWidth()) / 2, (this.getScreenHeight() - overlayImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
         case 1:
         case 3:
         case 11:
         default:
            return;
         }
      } else {
         // The portrait fallback fills the measured canvas but centres its two lines on a fixed
         // 360-pixel width, telling the player to turn the device to landscape.
         graphics.setColor(0);
         graphics.fillRect(0, 0, AppHost.screenWidth, AppHost.screenHeight);
         graphics.setColor(0xffffff);
         String message = "本游戏只支持横屏，";
         graphics.drawString(message, 360 - this.getFont().stringWidth(message) >> 1, 280, 0);
         message = "请转向横屏后继续。";
         graphics.drawString(message, 360 - this.getFont().stringWidth(message) >> 1, 320, 0);
      }
   }
}
