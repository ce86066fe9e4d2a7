package game;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.World;
import javax.microedition.media.Player;
import unnamed.Actor;
import unnamed.Assets;
import unnamed.Callback;
import unnamed.ImageCache;
import unnamed.ModelRenderer;
import unnamed.Vector3;

public abstract class GameScreen extends Assets implements Callback {
	private static String dialogText="";
	public static World scene=null;
	private static Timer timer;
	private static TimerTask timerTask;
	public static int count=0;
	public static int counter=0;
	public static int helpStage=0;
	private static boolean active;
	protected static Image helpImage;
	private static int[][] buttonPositions={{289,121},{357,179},{213,150}};
	public static boolean visible=true;
	public static byte controlMode=2;
	public static boolean enabled=true;
	public boolean dirty;
	public static Image background;
	private static Image backgroundImage;
	public static int offsetX;
	public static int offsetY;
	public static int backgroundWidth;
	public static int backgroundHeight;
	private int skyColor;
	private int groundColor;
	private ModelRenderer menuLayer;
	private static short[][] oilPositions;
	public static Target[] enemies;
	protected static ShooterScreen player;
	public static EnemyUnit[] enemies2;
	public static EnemyUnit[] oilTanks;
	public static EnemyUnit boss;
	public static EnemyUnit lockTarget;
	private static Vector activeUnits;
	public static int enemyCount=8;
	public static int eventCounter=0;
	protected static int chapter;
	protected static int bonus;
	protected static int phase;
	protected static int ammo;
	protected static boolean customLoaded;
	protected byte flightMode;
	protected int offsetX3;
	protected int offsetY2;
	public static Vector effects=new Vector();
	public static Vector pendingArgs=new Vector();
	protected static ImageCache uiTree;
	boolean animating = true;
	private int fadeCounter = 0, fadeSteps = 20;
	private int fadeColor = 0x88000000;
	private int[] bufferA = null, bufferB = null;
	private int[] gradient = null;
	protected int glowLevel;
	private Player audioPlayer;
	public static boolean bonusUnlocked2,bonusUnlocked;
	private int baseY=18;
	
	/**
	 * Fills the screen with image 1 four times, mirrored into each quadrant. This assumes the
	 * image is a quarter of the screen in size.
	 */
	public static void drawBackdrop(Graphics g)
	{
		g.drawImage(uiTree.getImage(1), 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(uiTree.getImage(1), 0, 0, uiTree.getImage(1)
				.getWidth(), uiTree.getImage(1).getHeight(),
				Sprite.TRANS_MIRROR, halfWidth(), 0, Graphics.TOP
						| Graphics.LEFT);
		g.drawRegion(uiTree.getImage(1), 0, 0, uiTree.getImage(1)
				.getWidth(), uiTree.getImage(1).getHeight(),
				Sprite.TRANS_MIRROR_ROT180, 0, halfHeight(), Graphics.TOP
						| Graphics.LEFT);
		g.drawRegion(uiTree.getImage(1), 0, 0, uiTree.getImage(1)
				.getWidth(), uiTree.getImage(1).getHeight(), Sprite.TRANS_ROT180,
				halfWidth(), halfHeight(), Graphics.TOP | Graphics.LEFT);
	}
	/**
	 * For each danger slot with a running timer, draws a warning arrow. Even slots use image 3 and
	 * odd slots use image 2, each with its own transform and a fixed screen position.
	 */
	private static void drawWingmanIcons(Graphics g){
		if (player.dangerTimers[0]>0) {
			g.drawRegion(uiTree.getImage(3), 0, 0, uiTree.getImage(3).getWidth(),uiTree.getImage(3).getHeight(), 0, 251, 73, 0x14);
		}
		if (player.dangerTimers[2]>0) {
			g.drawRegion(uiTree.getImage(3), 0, 0, uiTree.getImage(3).getWidth(),uiTree.getImage(3).getHeight(), 5, 389, 109, 0x14);
		}
		if (player.dangerTimers[4]>0) {
			g.drawRegion(uiTree.getImage(3), 0, 0, uiTree.getImage(3).getWidth(),uiTree.getImage(3).getHeight(), 3, 251, 247, 0x14);
		}
		if (player.dangerTimers[6]>0) {
			g.drawRegion(uiTree.getImage(3), 0, 0, uiTree.getImage(3).getWidth(),uiTree.getImage(3).getHeight(), 6, 216, 109, 0x14);
		}
		if (player.dangerTimers[7]>0) {
			g.drawRegion(uiTree.getImage(2), 0, 0, uiTree.getImage(2).getWidth(),uiTree.getImage(2).getHeight(), 0, 216, 79, 0x14);
		}
		if (player.dangerTimers[1]>0) {
			g.drawRegion(uiTree.getImage(2), 0, 0, uiTree.getImage(2).getWidth(),uiTree.getImage(2).getHeight(), 5, 313, 71, 0x14);
		}
		if (player.dangerTimers[3]>0) {
			g.drawRegion(uiTree.getImage(2), 0, 0, uiTree.getImage(2).getWidth(),uiTree.getImage(2).getHeight(), 3, 321, 172, 0x14);
		}
		if (player.dangerTimers[5]>0) {
			g.drawRegion(uiTree.getImage(2), 0, 0, uiTree.getImage(2).getWidth(),uiTree.getImage(2).getHeight(), 6, 221, 175, 0x14);
		}
	}
	/**
	 * The radar is drawn only while the "st18" node is visible. Units within 300 world units are
	 * projected onto the camera's forward and right axes at a scale of 1/10. For example, a unit
	 * 200 units ahead lands 20 pixels from the radar centre. Regular units use 2x2 dots coloured
	 * by category, and the boss uses a 3x3 dot.
	 */
	public static void drawRadarBlips(Graphics g) {
		if (!uiTree.getNode("world").getNode("st18").isVisible()) {
			return;
		}
		int radarX;
		int radarY;
		Vector3 relPos;
		float dist;
		for (int i = 0; i < enemies2.length; ++i) {
			if (enemies2[i].alive && !enemies2[i].dead) {
				relPos = enemies2[i].model.position.subtract(player.tempVector);
				dist = relPos.length();
				if (dist < 300.0f) {
					// Forward distance maps to the screen row and sideways distance to the column.
					// The node's Y feeds the row and its X the column, with fixed offsets of 46
					// and 45 to reach the radar centre.
					radarX = (int) relPos.dot(player.camera.forward) / 10 + uiTree.getNode("world").getNode("st18").getY() + 46;
					radarY = -(int) relPos.dot(player.camera.right) / 10 + uiTree.getNode("world").getNode("st18").getX() + 45;
					if (enemies2[i].category == 1) {
						g.setColor(16121600);
					} else if (enemies2[i].category >= 2) {
						g.setColor(16751103);
					} else {
						g.setColor(16711680);
					}
					g.fillRect(radarY, radarX, 2, 2);
				}
			}
		}
		if (boss != null) {
			if (boss.alive && !boss.dead) {
				relPos = boss.model.position.subtract(player.tempVector);
				dist = relPos.length();
				if (dist < 300.0f) {
					radarX = (int) relPos.dot(player.camera.forward) / 10 + uiTree.getNode("world").getNode("st18").getY() + 46;
					radarY = -(int) relPos.dot(player.camera.right) / 10 + uiTree.getNode("world").getNode("st18").getX() + 45;
					g.setColor(3407667);
					g.fillRect(radarY, radarX, 3, 3);
				}
			}
		}
	}
	/**
	 * Starts a fade: fadeCounter begins at half the screen width and is lowered by 10 on each
	 * unfinished frame until it reaches 0. The colorCode argument is ignored, and fadeColor is
	 * always reset to 0.
	 */
	public final void beginTransition(int colorCode) {
		this.fadeCounter = halfWidth();
		this.fadeSteps = 20;
		this.fadeColor = 0;
		animating = false;
		this.resetBuffers();
	}
	private void resetBuffers() {
		bufferA = null;
		bufferB = null;
		gradient = null;
	}
	// Draws one step of a radial fade mirrored into the four screen quadrants; returns true once it has finished.
	public final boolean drawBlurTransition(Graphics g){
		short w = screenWidth();
		short h = screenHeight();
		int baseColor = fadeColor & 0x00FFFFFF;
		int steps = fadeSteps;
		int opacityDelta = (255 / steps) / 2;
		int halfW = w / 2;
		int halfH = h / 2;
		// The gradient table is longer than half the width by a factor of 200/120. For example,
		// with halfW 320, gradSize is 533, so the ring can expand past the corner of each
		// quadrant.
		int gradSize = (halfW * 200) / 120 ;
		int sizeRatio = (gradSize * gradSize);
		int gradPos;
		if (this.gradient == null) {
			this.gradient = new int[gradSize];
		}
		// The ring's centre index moves inward by 2 for every unit of fadeCounter. For example,
		// with gradSize 533, steps 20 and fadeCounter 320, gradPos is 553 - 640 = -87.
		int animValue = ((fadeCounter << 1)) ;
		int stepRange =(gradSize + steps);
		gradPos = stepRange - animValue;
		// When the counter reaches exactly 0, the animation is marked finished and the counter is
		// moved one step past zero, so that this frame's ring lands at the fully faded position.
		// If the counter starts at a value that is not a multiple of 10, it skips past 0 and this
		// branch never runs.
		if (this.fadeCounter == 0) {
			animating = true;
			animValue = ((--fadeCounter << 1)) ;
			stepRange =(gradSize + steps);
			gradPos = stepRange - animValue;
		}
		if (bufferA == null || bufferA.length != halfW * halfH) {
			bufferA = new int[halfW * halfH];
		}
		if (bufferB == null || bufferB.length != halfW * halfH) {
			bufferB = new int[halfW * halfH];
		}
		// Pixels more than `steps` entries beyond the ring are opaque, and pixels more than
		// `steps` entries inside it are clear. In between, alpha ramps from about 127 - 20*6 = 7
		// up to 247 when steps is 20, because opacityDelta is (255/20)/2 = 6.
		for (int a = 0; a < this.gradient.length; ++a) {
			int diff = a - gradPos;
			int alpha;
			if (diff > steps) {
				alpha = 255;
			} else {
				if (diff < -steps) {
					alpha = 0;
				} else {
					alpha = 127 + (diff * opacityDelta);
				}
			}
			this.gradient[a] = baseColor | (alpha << 24);
		}
		int lastIdx = gradSize - 1 ;
		int outerBound = gradPos + steps;
		int innerBound = gradPos - steps;
		if (innerBound < 0) {
			innerBound = 0;
		}
		// The band edges are scaled from gradient indices into squared-distance units (index *
		// gradSize^2 / lastIdx). This lets pixels be compared by x*x + y*y without a square root.
		// The products can overflow int on very wide screens.
		int outerSq = ((outerBound * sizeRatio));
		outerSq /= lastIdx;
		int innerSq = ((innerBound * sizeRatio));;
		innerSq /= lastIdx;
		int baseRow ;
		int baseRow2 ;
		for (int y = 0; y < halfH; ++y) {
			baseRow = (y * halfW);
			baseRow2 = (y * y);
			for (int x = 0; x < halfW; ++x) {
				int distSq = baseRow2 + (x * x);
				if (distSq > outerSq) {
					bufferA[baseRow + x] = 0xFF000000;
				}else {
					if(distSq < innerSq){
						bufferA[baseRow + x] = 0;
					}else{
						// The index is lastIdx * distSq / sizeRatio. Because it uses squared
						// distance rather than distance, the ring spreads out nonlinearly toward
						// the edges. It stays below gradSize only because distSq <= outerSq at
						// this point, and that holds as long as outerBound <= lastIdx.
						bufferA[baseRow + x] = this.gradient[(lastIdx * distSq) / sizeRatio];
					}
				}
				
			}
		}
		if (bufferA != null) {
			// The buffer holds the bottom-right quadrant with the origin at the screen centre. The
			// other three quadrants are drawn as rotated copies through transformPixels. Every
			// copy reuses bufferB, so each drawRGB must run before the next transform overwrites
			// it.
			g.drawRGB(bufferA, 0, halfW, halfW, halfH, halfW, halfH, true);
			g.drawRGB(transformPixels(bufferA, bufferB, halfW, halfH, (byte) 2), 0, halfW, 0, halfH, halfW, halfH, true);
			g.drawRGB(transformPixels(bufferA, bufferB, halfW, halfH, (byte) 3), 0, halfW, 0, 0, halfW, halfH, true);
			g.drawRGB(transformPixels(bufferA, bufferB, halfW, halfH, (byte) 1), 0, halfW, halfW, 0, halfW, halfH, true);
		}
		// The buffers are dropped only after the final frame, so the next transition reallocates
		// them at the current screen size.
		if (animating) {
			this.resetBuffers();
			return true;
		} else {
			fadeCounter -= 10;
			return false;
		}
	}
	// Copies src into dst with the given Sprite transform and returns dst; TRANS_NONE and TRANS_MIRROR_ROT90 leave dst unchanged.
	private static int[] transformPixels(int[] src, int[] dst, int srcW, int srcH, byte transform) {
		int width = srcW;
		int height = srcH;
		int effectiveW = srcW;
		int effectiveH = height;
		int i;
		int j;
		int baseRow;
		int rowOffset;
		int colOffset;
		if (transform == Sprite.TRANS_ROT90) {
			for (i = 0; i < effectiveH; ++i) {
				rowOffset = i * width;
				colOffset = -1 - i;
				for (j = 0; j < effectiveW; ++j) {
					dst[(1 + j) * effectiveH + colOffset] = src[rowOffset + j];
				}
			}
		} else if (transform == Sprite.TRANS_ROT180) {
			baseRow = width * effectiveH - 1;
			for (i = 0; i < effectiveH; ++i) {
				rowOffset = i * width;
				colOffset = baseRow - i * width;
				for (j = 0; j < effectiveW; ++j) {
					dst[colOffset - j] = src[rowOffset + j];
				}
			}
		} else if (transform == Sprite.TRANS_ROT270) {
			baseRow = width - 1;
			for (i = 0; i < effectiveH; ++i) {
				colOffset = baseRow * effectiveH + i;
				rowOffset = i * width;
				for (j = 0; j < effectiveW; ++j) {
					dst[colOffset - j * effectiveH] = src[rowOffset + j];
				}
			}
		} else if (transform != Sprite.TRANS_NONE && transform != Sprite.TRANS_MIRROR_ROT90) {
			if (transform == Sprite.TRANS_MIRROR_ROT180) {
				baseRow = effectiveH - 1;
				for (i = 0; i < effectiveH; ++i) {
					rowOffset = i * width;
					colOffset = (baseRow - i) * width;
					for (j = 0; j < effectiveW; ++j) {
						dst[colOffset + j] = src[rowOffset + j];
					}
				}
			} else if (transform != Sprite.TRANS_MIRROR_ROT270 && transform == Sprite.TRANS_MIRROR) {
				baseRow = effectiveW - 1;
				for (i = 0; i < effectiveH; ++i) {
					colOffset = i * width;
					rowOffset = colOffset + baseRow;
					for (j = 0; j < effectiveW; ++j) {
						dst[rowOffset - j] = src[colOffset + j];
					}
				}
			}
		}
		return dst;
	}
	public final void updateStatusVisibility() {
		// The radar node is shown when ammo is spent, bonus is at most baseY (18), and the bonus
		// is not yet unlocked. It is also forced on whenever bonusUnlocked2 is set.
		if ((ammo <=0 && bonus<=this.baseY && !bonusUnlocked)||bonusUnlocked2) {
			uiTree.getNode("world").getNode("st18").setVisible(true);
		} else {
			uiTree.getNode("world").getNode("st18").setVisible(false);
		}
	}
	/**
	 * Draws the lock marker at the screen edge, or skips it when the target is almost directly
	 * behind the camera (cosine below -0.9). Its height is 240 minus the distance to the target,
	 * so farther targets appear higher.
	 */
	public static void drawLockIndicator(Graphics g) {
		if (!lockTarget.alive) {
			return;
		}
		Vector3 targetPos = lockTarget.model.position.subtract(player.tempVector);
		targetPos.normalize();
		if (player.camera.forward.dot(targetPos) < -0.9) {
			return;
		}
		Vector3 diffVec = player.tempVector.subtract(lockTarget.model.position);
		int dotFwd = (int) diffVec.dot(player.camera.forward);
		int dotRight = (int) diffVec.dot(player.camera.right);
		if (dotRight >= 0 && dotFwd >= 0) {
			g.drawRegion(uiTree.getImage(162), 0, 0, uiTree.getImage(162).getWidth(),
					uiTree.getImage(162).getHeight(), 2, 617, 
					(int) (240 - diffVec.length()), 20);
		} else {
			g.drawImage(uiTree.getImage(162), 0, (int) (240 - diffVec.length()),
					20);
		}
	}
	/**
	 * The banner animation is keyed on Gun.tickLimit from 0 to 31: thin bars at the ends, the
	 * banner image in between, an alternating stripe pattern for ticks 3 to 26, and a sliding
	 * header for ticks 2 to 29. Nothing is drawn above 31.
	 */
	public static void drawStageBanner(Graphics g){
		if(Gun.tickLimit>31){
			return;
		}
		else if(Gun.tickLimit==0||Gun.tickLimit==31){
			g.setColor(0x122243);
			g.fillRect(0, 110, 640, 12);
		}
		else if(Gun.tickLimit==1||Gun.tickLimit==30){
			g.setColor(0x122243);
			g.fillRect(0, 100, 640, 30);
		}
		else{
			g.drawImage(uiTree.getImage(151), 0, 68, 20);
		}
		if(Gun.tickLimit>2&&Gun.tickLimit<27){
			if(Gun.tickLimit%2==0){
			g.drawImage(uiTree.getImage(152), -35,75, 20);
			g.drawImage(uiTree.getImage(152), 195,75, 20);
			g.drawImage(uiTree.getImage(152), 420,75, 20);
			}
			else if(Gun.tickLimit%2==1){
			g.drawImage(uiTree.getImage(152), 5,75, 20);
			g.drawImage(uiTree.getImage(152), 235,75, 20);
			g.drawImage(uiTree.getImage(152), 460,75, 20);
			}
			else if(Gun.tickLimit%2==2){
				g.drawImage(uiTree.getImage(152), -35,75, 20);
				g.drawImage(uiTree.getImage(152), 179,75, 20);
				g.drawImage(uiTree.getImage(152), 392,75, 20);
				}
		}
		if(Gun.tickLimit>14&&Gun.tickLimit<27){
			if(Gun.tickLimit==15||Gun.tickLimit==17){
				g.drawImage(uiTree.getImage(156), 151,59, 20);
			}
			else if(Gun.tickLimit==16||Gun.tickLimit==18){
				g.drawImage(uiTree.getImage(157), 161,83, 20);
			}
			else if(0==1){
			g.drawImage(uiTree.getImage(155),154,86, 20);
			}
			else if(0==0){
			g.drawImage(uiTree.getImage(154), 153,83, 20);
			}
		}
		if(Gun.tickLimit==2){
			g.drawImage(uiTree.getImage(153), 640,0, 20);
		}
		else if(Gun.tickLimit==3){
			g.drawImage(uiTree.getImage(153), 624,0, 20);
		}
		else if(Gun.tickLimit==4){
			g.drawImage(uiTree.getImage(153), 375,0, 20);
		}
		else if(Gun.tickLimit==5){
			g.drawImage(uiTree.getImage(153), 221,0, 20);
		}
		else if(Gun.tickLimit==29){
			g.drawImage(uiTree.getImage(153),157,0, 20);
		}
		else if(Gun.tickLimit>5 && Gun.tickLimit<30){
			g.drawImage(uiTree.getImage(153), 94,0, 20);
		}
	}
	/**
	 * Skipped while a trail effect is active. Each background image is drawn twice side by side so
	 * that the horizontal scroll leaves no gap until the offset passes a full image width.
	 */
	public final void drawScrollingClouds(Graphics g) {
		if(EffectManager.trailActive){
			return;
		}
		g.setColor(this.skyColor);
		g.fillRect(0, 0, screenWidth(), halfHeight());
		g.setColor(this.groundColor);
		g.fillRect(0, halfHeight(), screenWidth(), halfHeight());
		if (background != null) {
			if (offsetX < screenWidth() && (offsetX + background.getWidth() >= 0)) {
				g.drawImage(background, offsetX, offsetY, 20);
				g.drawImage(background, offsetX + background.getWidth(),
						offsetY, 20);
			}
			// backgroundImage is dereferenced here whenever background is non-null, so both must
			// be loaded together.
			if (backgroundWidth < screenWidth() && (backgroundWidth + backgroundImage.getWidth()) >= 0) {
				g.drawImage(backgroundImage, backgroundWidth,backgroundHeight, 20);
				g.drawImage(backgroundImage, backgroundWidth + backgroundImage.getWidth(),backgroundHeight, 20);
			}
		}
	}
	protected static void drawHelpPanel(Graphics g) {
		if (active) {
			if (helpImage != null) {
				g.drawImage(helpImage, 0, 0, Graphics.TOP
						| Graphics.LEFT);
			}
			g.setColor(0xFFFFFF);
			g.drawString("操作说明",89,20,Graphics.TOP| Graphics.LEFT);
			g.setColor(0x2b2b2b);
			g.fillRect(120, 334, 400, 3);
			// The progress bar grows by 6 pixels per frame toward counter and may overshoot it by
			// up to 5.
			if(count<counter)count+=6;
			g.setColor(0xffffff);
			g.fillRect(120, 334, count, 3);
		}
	}
	protected static void drawMenuOverlay(Graphics g) {
		if (active) {
			if (helpStage >= 2) {
				if(count<counter)count+=4;
				if(count<=counter){
					g.setColor(0x2b2b2b);
					g.fillRect(131, 334, 400, 3);
					g.setColor(0xffffff);
					g.fillRect(131, 334, count, 3);
				}
			}
		}
		if(!active){
		g.drawImage(uiTree.getImage(111), screenWidth()-
				uiTree.getImage(111).getWidth()-5, screenHeight()-
				uiTree.getImage(111).getHeight()-5, Graphics.TOP
						| Graphics.LEFT);
		}
		// helpStage advances by one each frame and stops at 32. Stages 0 to 2 open the panel, 3 to
		// 8 draw crosshair lines closing in on the chapter's button position, and later stages
		// hold the crosshair with a blinking icon.
		if(helpStage>=2&&helpStage<32){
			g.drawImage(uiTree.getImage(37), (screenWidth() - uiTree
					.getImage(37).getWidth()) >> 1, 33,
					Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(uiTree.getImage(36),
				(screenWidth() - uiTree.getImage(36).getWidth()) >> 1, 15,
				Graphics.TOP | Graphics.LEFT);
		g.drawRegion(uiTree.getImage(36), 0, 0, uiTree
				.getImage(36).getWidth(),uiTree.getImage(36).getHeight(), Sprite.TRANS_MIRROR,
				(screenWidth() - uiTree.getImage(36).getWidth()) >> 1, 
				207, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xcccccc);
		// Dialog text wraps into lines of 13, 12 and the remainder, centred at rows 228, 252 and
		// 276. Text of 13 characters goes to the second branch with an empty second line.
		if(dialogText.length()<=12){
		g.drawString(dialogText, (screenWidth() - textWidth(dialogText)) >> 1, 228, 0x14);
		}
		else if(dialogText.length()<=24){
		g.drawString(dialogText.substring(0,13), (screenWidth() - textWidth(dialogText.substring(0,13))) >> 1, 228, 0x14);
		g.drawString(dialogText.substring(13), (screenWidth() - textWidth(dialogText.substring(13))) >> 1, 252, 0x14);
		}
		else{
		g.drawString(dialogText.substring(0,13), (screenWidth() - textWidth(dialogText.substring(0,13))) >> 1, 228, 0x14);
		g.drawString(dialogText.substring(13,25), (screenWidth() - textWidth(dialogText.substring(13,25))) >> 1, 252, 0x14);
		g.drawString(dialogText.substring(25), (screenWidth() - textWidth(dialogText.substring(25))) >> 1, 276, 0x14);
		}
		if (helpStage == 0 || helpStage == 34) {
			g.setColor(0xFFFFFF);
			g.fillRect(126, 111, 387, 12);
		}
		else if (helpStage == 1 || helpStage == 33) {
			g.setColor(0xe6cbb5);
			g.fillRect(126, 77, 387, 80);
		}
		else if (helpStage >= 3 && helpStage <= 8) {
			g.setColor(0);
			// The lines travel from the screen edges toward buttonPositions[chapter % 3] in six
			// steps. For example, with y 121 at stage 5, the top line is at 121*3/6 = 60.
			g.drawLine(0, (buttonPositions[chapter%3][1] * (helpStage - 2))/6, screenWidth(),
					(buttonPositions[chapter%3][1] * (helpStage - 2))/6);
			g.drawLine(0, buttonPositions[chapter%3][1] + (screenHeight() - buttonPositions[chapter%3][1]) * (8 - helpStage) / 6,
					screenWidth(), buttonPositions[chapter%3][1] + (screenHeight() - buttonPositions[chapter%3][1]) * (8 - helpStage) /6);
			g.drawLine((buttonPositions[chapter%3][0] * (helpStage - 2)) / 6, 0,
					(buttonPositions[chapter%3][0] * (helpStage - 2)) / 6, 225);
			g.drawLine(buttonPositions[chapter%3][0] + (screenWidth() - buttonPositions[chapter%3][0]) * (8 - helpStage) / 6, 0, 
					buttonPositions[chapter%3][0] + (screenWidth() - buttonPositions[chapter%3][0]) * (8 - helpStage) / 6,225);
		}
		else if (helpStage > 6 && helpStage <= 32) {
			g.setColor(0);
			g.drawLine(0, buttonPositions[chapter%3][1], screenWidth(), buttonPositions[chapter%3][1]);
			g.drawLine(buttonPositions[chapter%3][0], 0, buttonPositions[chapter%3][0], 225);
			g.setColor(0xffffff);
			g.fillRect(buttonPositions[chapter%3][0]-2, buttonPositions[chapter%3][1]-2,4,4);
			g.drawImage(uiTree.getImage(110),buttonPositions[chapter%3][0]+5,buttonPositions[chapter%3][1]-5-uiTree.getImage(110).getHeight(), Graphics.TOP| Graphics.LEFT);
			g.drawImage(uiTree.getImage(57-chapter%3),buttonPositions[chapter%3][0]+35,buttonPositions[chapter%3][1]-22-uiTree.getImage(57-chapter%3).getHeight(), Graphics.TOP| Graphics.LEFT);
			if((helpStage%4)<2){
			g.drawImage(uiTree.getImage(109), buttonPositions[chapter%3][0]-uiTree.getImage(109).getWidth()/2,
					buttonPositions[chapter%3][1]-uiTree.getImage(109).getHeight()/2, 
					Graphics.TOP| Graphics.LEFT);
			}
			else{
				g.drawImage(uiTree.getImage(108), buttonPositions[chapter%3][0]-uiTree.getImage(108).getWidth()/2,
						buttonPositions[chapter%3][1]-uiTree.getImage(108).getHeight()/2, 
						Graphics.TOP| Graphics.LEFT);
			}
		}
		if(helpStage!=32){
			helpStage++;
		}
	}
	/**
	 * The node is detached from its current Group first, because an M3G node may have only one
	 * parent and adding it while attached would fail.
	 */
	private static void attachToScene(Actor actor) {
		if (actor.node.getParent() != null) {
			((Group) actor.node.getParent()).removeChild(actor.node);
		}
		scene.addChild(actor.node);	
	}
	
	public void releaseResources() {
		int i;
		if (audioPlayer != null) {
			this.stopMusic();
			audioPlayer = null;
		}
		if (scene.getChildCount() > 0) {
			// Children are removed from last to first so that the indices stay valid while the
			// list shrinks.
			for (i = scene.getChildCount() - 1; i >= 0; --i) {
				scene.removeChild(scene.getChild(i));
			}
		}
		if (menuLayer != null) {
			menuLayer.onRelease();
			menuLayer = null;
		}
		if (background != null) {
			background = null;
		}
		if (backgroundImage != null) {
			backgroundImage = null;
		}
		if (oilTanks != null) {
			for (i = 0; i < oilTanks.length; ++i) {
				oilTanks[i].release();
				oilTanks[i] = null;
			}
			oilTanks = null;
		}
		if (oilPositions != null) {
			oilPositions = null;
		}
		if (lockTarget != null) {
			lockTarget.endTurn();
			lockTarget = null;
		}
		if (enemies != null) {
			for (i = 0; i < enemies.length; ++i) {
				enemies[i].release();
				enemies[i] = null;
			}
			enemies = null;
		}
		// The player and Gun state are kept when custom data is loaded, so they survive into the
		// next screen.
		if (!customLoaded) {
			if (player != null) {
				player.release();
				player = null;
			}
			Gun.reset();
		}
		if (enemies2 != null) {
			// Loops up to enemyCount rather than the array length, so enemies2 must hold at least
			// enemyCount entries.
			for (i = 0; i < enemyCount; ++i) {
				enemies2[i].endTurn();
			}
		}
		if (boss != null) {
			boss.endTurn();
			boss = null;
		}
		if (activeUnits != null) {
			activeUnits.removeAllElements();
		}
		if (effects.size() > 0) {
			effects.removeAllElements();
			pendingArgs.removeAllElements();
		}
		System.gc();
	}
	public static void startTimer() {
		count=0;
		// The timer and task are reused if both exist. Scheduling an already scheduled TimerTask
		// throws IllegalStateException, so a second call without a cancel and reset will fail.
		if (timer == null || timerTask == null) {
			timer = new Timer();
			timerTask = new ProgressTask();
		}
		timer.schedule(timerTask, 10L, 100L);
		System.gc();
	}
}
