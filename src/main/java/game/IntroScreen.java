/*
 * Plays the opening story in three phases driven by paintScene, which runs once per frame. First,
 * six frames uncover the first image from the middle outward, and nine more frames hold it. Then
 * the story pages are revealed one line at a time, and the second and third images are added as
 * the pages advance. isReady resets the counters and loads the three shared images if they are not
 * already loaded. The first handleKey call after isReady does the resource loading and clears
 * loadPending, which replaces the loading bar with a skip label. Later handleKey calls move
 * GameFlow to state 7.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ModelRenderer;

/**
 * Plays the opening story: the first image opens from the middle outward, then six pages of text
 * fade in one line at a time, with a loading bar until the first handleKey call.
 */
public final class IntroScreen extends GameScreen {

    
    /**
     * Counts frames in the text phase. It is set to 500 once the last page has been held, and
     * keeps counting after that, so handleKey can test it against 520.
     */
    private int elapsedTicks;
    
    /**
     * The value of elapsedTicks when the current line began. The difference between the two drives
     * both the fade and the 15-tick advance to the next line.
     */
    private int lineStartTick;
    
    /**
     * Values 0 to 5 are wipe frames, 6 to 14 hold the first image with no text, and 15 or more is
     * the text phase.
     */
    private int wipeStep;
    
    /**
     * True from isReady until the first handleKey call. It decides whether the loading bar or the
     * skip label is drawn.
     */
    private boolean loadPending;
    
    /**
     * Static, so the images stay loaded between isReady calls until releaseResources sets the
     * array to null.
     */
    private static Image[] introImages;
    
    private int pageIndex;
    
    private int lineIndex;
    
    /**
     * The left x of every story line. isReady sets it to 300.
     */
    private int textX;
    
    private String[][] storyLines;
    
    /**
     * The top y of the first line for pages 0–1, 2–3 and 4–5, which sit beside the images drawn at
     * y 12, 118 and 224. Each later line on a page is drawn 30 pixels lower.
     */
    private int[] lineYs;

    public IntroScreen() {
        String[] introLines1 = {
                "\u201C\u6218\u4E89\uFF0C\u6218\u4E89\u4ECE\u6765\u5C31\u6CA1\u6709",
                "\u771F\u6B63\u610F\u4E49\u4E0A\u7684\u80DC\u5229\u8005\u3002\u201D"
        };
        String[] introLines2 = {
                "\u516c\u51432085\u5e74\uFF0C\u5F3A\u5927\u7684\u6F58\u591A",
                "\u62C9\u661F\u4EBA\u5165\u4FB5\u5730\u7403\uFF0C\u6218\u4E89\u5DF2",
                "\u7ECF\u6301\u7EED\u4E86\u6574\u6574\u4E24\u5E74\uFF0C\u5730\u7403",
                "\u5F62\u52BF\u5C8C\u5C8C\u53EF\u5371\u3002"
        };
        String[] introLines3 = {
                "\u8054\u90A6\u9632\u536B\u90E8\u7684\u8D44\u6599\u8BB0\u8F7D\uFF0C",
                "\u57C3\u53CA\u91D1\u5B57\u5854\u5185\u66FE\u85CF\u6709\u514B\u5236",
                "\u6F58\u591A\u62C9\u661F\u4EBA\u7684\u795E\u79D8\u529B\u91CF\u3002"
        };
        String[] introLines4 = {
                "\u7136\u800C\uFF0C\u91D1\u5B57\u5854\u65E9\u572850\u5E74\u524D",
                "\u7684\u201C\u7B2C\u4E8C\u6B21\u6C34\u6E90\u6218\u4E89\u201D\u7684",
                "\u6838\u7206\u4E2D\u6D88\u5931\u3002"
        };
        String[] introLines5 = {
                "\u4E3A\u4E86\u62EF\u6551\u5730\u7403\uFF0C\u8054\u90A6\u6307\u6325",
                "\u90E8\u6D3E\u51FA\u7CBE\u82F1\u6218\u58EB\u201C\u82CD\u72FC\u201D",
                "\u4E58\u5750\u65F6\u7A7A\u98DE\u8239\u63A2\u5BFB\u5343\u5E74\u524D",
                "\u7684\u91D1\u5B57\u5854\u3002"
        };
        String[] introLines6 = {
                "\u82CD\u72FC\u8E0F\u4E0A\u5B64\u72EC\u7684\u5F81\u7A0B\uFF0C\u5730",
                "\u7403\uFF0C\u5168\u4EBA\u7C7B\u7684\u547D\u8FD0\u90FD\u5728\u4ED6",
                "\u7684\u624B\u4E2D\uFF01"
        };
        storyLines = new String[6][];
        storyLines[0] = introLines1;
        storyLines[1] = introLines2;
        storyLines[2] = introLines3;
        storyLines[3] = introLines4;
        storyLines[4] = introLines5;
        storyLines[5] = introLines6;
        lineYs = new int[] {15, 120, 227};
    }

    /**
     * Sets counter, the width the loading bar grows toward, to 266. The bar's track is 400 wide.
     */
    public final boolean isReady() {
        counter = 266;
        elapsedTicks = 0;
        lineStartTick = 0;
        wipeStep = 0;
        pageIndex = 0;
        lineIndex = 0;
        textX = 300;
        loadUi();
        // The images are loaded only when the static array is null, which happens on first use or
        // after releaseResources.
        if (introImages == null) {
            introImages = new Image[3];
            for (int i = 0; i < introImages.length; i++) {
                introImages[i] = loadImage((byte) 6, "load_" + i);
            }
        }
        loadPending = true;
        return true;
    }

    public final void releaseResources() {
        if (introImages != null) {
            for (int i = 0; i < introImages.length; i++) {
                introImages[i] = null;
            }
            // Nulling the static array makes the next isReady load the images again.
            introImages = null;
        }
        if (storyLines != null) {
            for (int i = 0; i < storyLines.length; i++) {
                storyLines[i] = null;
            }
            storyLines = null;
        }
        super.releaseResources();
    }

    /**
     * Worked wipe, with q equal to a sixth of the screen width. At step 2 the black rectangles
     * cover 0..4q and 2q..6q, so the whole screen is still black. At step 4 they cover 0..2q and
     * 4q..6q, leaving 2q..4q open. At step 5 only q..5q is open.
     */
    public final void paintScene(Graphics g) {
        if (wipeStep < 6) {
            g.drawImage(introImages[0], 39, 12, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x0);
            g.fillRect(0, 0, getScreenWidth() / 6 * (6 - wipeStep), getScreenHeight());
            g.fillRect(getScreenWidth() / 6 * wipeStep, 0, getScreenWidth() / 6 * (6 - wipeStep), getScreenHeight());
            wipeStep++;
        } else if (wipeStep < 15) {
            g.drawImage(introImages[0], 39, 12, Graphics.TOP | Graphics.LEFT);
            wipeStep++;
        } else {
            // The images build up with the pages: pages 0–1 show one image, pages 2–3 show two,
            // and page 4 onward shows all three.
            if (pageIndex < 2) {  
                g.drawImage(introImages[0], 39, 12, Graphics.TOP | Graphics.LEFT);
            } else if (pageIndex < 4) {
                g.drawImage(introImages[0], 39, 12, Graphics.TOP | Graphics.LEFT);
                g.drawImage(introImages[1], 39, 118, Graphics.TOP | Graphics.LEFT);
            } else if (pageIndex <= 6) {
                g.drawImage(introImages[0], 39, 12, Graphics.TOP | Graphics.LEFT);
                g.drawImage(introImages[1], 39, 118, Graphics.TOP | Graphics.LEFT);
                g.drawImage(introImages[2], 39, 224, Graphics.TOP | Graphics.LEFT);
            }
            // Reached only when pageIndex is 6, after the last page. Every line of the final page
            // is drawn in white at the third anchor.
            if (pageIndex > storyLines.length - 1) {
                for (int i = 0; i < storyLines[pageIndex - 1].length; i++) {
                    g.setColor(0xFFFFFF);
                    if (pageIndex < 2) {
                        g.drawString(storyLines[storyLines.length - 1][i], textX, lineYs[0] + i
                                * 30, Graphics.TOP | Graphics.LEFT);
                    } else if (pageIndex < 4) {
                        g.drawString(storyLines[storyLines.length - 1][i], textX, lineYs[1] + i
                                * 30, Graphics.TOP | Graphics.LEFT);
                    } else if (pageIndex <= 6) {
                        g.drawString(storyLines[storyLines.length - 1][i], textX, lineYs[2] + i
                                * 30, Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else {
                // Lines before lineIndex are drawn in white. The line at lineIndex is drawn in a
                // grey taken from the fade.
                for (int i = 0; i <= lineIndex; i++) {
                    if (i >= lineIndex) {
                        if (i == lineIndex) {
                            // the current line fades in from dark to white
                            int fadeStep = -lineStartTick + elapsedTicks;
                            if(fadeStep==0){
                                g.setColor(0x111111);
                            }else if(fadeStep==1){
                                g.setColor(0x222222);
                            }else if(fadeStep==2){
                                g.setColor(0x444444);
                            }else if(fadeStep==3){
                                g.setColor(0x777777);
                            }else if(fadeStep==4){
                                g.setColor(0x999999);
                            }else if(fadeStep==5){
                                g.setColor(0xbbbbbb);
                            }else{
                                g.setColor(0xFFFFFF);
                            }
                        }
                    } else {
                        g.setColor(0xFFFFFF);
                    }
                    
                    if (pageIndex < 2) {
                        g.drawString(storyLines[pageIndex][i], textX, lineYs[0] + i * 30, Graphics.TOP | Graphics.LEFT);
                    }else if (pageIndex < 4) {
                        g.drawString(storyLines[pageIndex][i], textX, lineYs[1] + i * 30, Graphics.TOP | Graphics.LEFT);
                    } else if (pageIndex <= 6) {
                        g.drawString(storyLines[pageIndex][i], textX, lineYs[2] + i * 30, Graphics.TOP | Graphics.LEFT);
                    }
                }                
            }
            elapsedTicks++;
            // A line lasts 15 frames. For example, a line that starts at tick 30 is advanced on
            // the frame where elapsedTicks reaches 45.
            if (elapsedTicks - lineStartTick >= 15) { 
                if (elapsedTicks < 500){
                    if (pageIndex < storyLines.length) {
                        if (lineIndex < storyLines[pageIndex].length - 1) {
                            lineIndex++;
                        } else {
                            pageIndex++;
                            lineIndex = 0;
                        }
                    } else {
                        pageIndex = storyLines.length;
                        lineIndex = storyLines[pageIndex - 1].length - 1;
                        elapsedTicks = 500;          
                    }
                    lineStartTick = elapsedTicks;
                }
            }
            // The loading bar is drawn only until the first handleKey call clears loadPending.
            if (loadPending) {
                // A grey track 400 wide is drawn at (120, 334). The white fill, count pixels wide,
                // grows by 6 per frame until it reaches counter. This only happens in the text
                // phase.
                g.setColor(0x2B2B2B);
                g.fillRect(120, 334, 400, 3);
                if (count < counter) {
                    count += 6;
                }
                g.setColor(0xFFFFFF);
                g.fillRect(120, 334, count, 3);
            }
        }
        // After the first handleKey call, a skip label is drawn in the bottom-right corner.
        if (!loadPending) {
            g.setColor(0xFFFFFF);
            // The label is right-aligned with a 2-pixel margin from the right and bottom edges.
            g.drawString("跳过", getScreenWidth() - getStringWidth("跳过") -2, getScreenHeight()
                    - getFont().getHeight() -2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The first call, on GameFlow's first tick in state 15, only finishes loading. Later presses
     * of key 0x40000, or a touch in the skip rectangle, leave the intro.
     */
    public final void handleKey(int delta) {
        // Calls are ignored while the screen is not active.
        if (!active) {
            return;
        }
        // The first call raises the bar target and starts a timer. Model resources and gun assets
        // are loaded only when the model cache is empty. An IOException from loadResources is
        // caught, so Gun.loadAssets still runs and finished is still set.
        if (loadPending) {
            count = 0;
            counter = 320;
            startTimer();
            if (ModelRenderer.isCacheEmpty()) {
                try {
                    ModelRenderer.loadResources();
                } catch (IOException e) {
                }
                counter = 400;
                Gun.loadAssets();
                finished = true;
            }
            // count is forced to at least 400 so the bar reads as full before stopSession runs.
            if (count < 400) {
                count = 400;
            }
            stopSession();
            loadPending = false;
            return;
        }
        shiftState();
        // Either the key with mask 0x40000 or a touch inside the given rectangle leaves the intro
        // for state 7.
        if (wasPressed(0x40000) || consumePointerIn(500, 260, 140, 100)) {
            GameFlow.getInstance().setState((byte) 7);
        } else if (elapsedTicks == 520) {
            GameFlow.getInstance().setState((byte) 7);
        }
    }

}
