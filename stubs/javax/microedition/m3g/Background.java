/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * Background: only remembers whether colour clearing is enabled; nothing is cleared.
 */
package javax.microedition.m3g;

public class Background extends Object3D {
    private boolean colorClearEnabled = true;

    public Background() {
    }

    public void setColorClearEnable(boolean enable) {
        colorClearEnabled = enable;
    }
}
