/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * Material: present only as the parameter type of Appearance.setMaterial,
 * which the game calls with null.
 */
package javax.microedition.m3g;

public class Material extends Object3D {
}
