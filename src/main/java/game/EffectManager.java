/*
 * Manages short-lived 3D effects: spawnEffect builds particles and models for a numbered effect
 * type and queues them in static lists, updateEffects advances everything by one step per call and
 * drops what has finished, and renderEffects draws whatever is queued. Each model in effectNodes
 * is paired by index with a float array in effectStates. Slot 0 of that array is the type that
 * updateEffects switches on, slots 1 to 3 hold a position, and the later slots hold counters,
 * angles or velocities. The two lists are always added to and removed from together, so the
 * pairing holds. Lifetimes are counted in updateEffects calls rather than in time, and each type
 * has its own fixed number of steps.
 */
package game;

import java.util.Random;
import java.util.Vector;

import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;

import unnamed.Assets;
import unnamed.ModelRenderer;
import unnamed.Vector3;

/**
 * All state is static, so every caller shares the same queues. spawnEffect only appends, and
 * within this class entries leave the particle, model and state lists only through updateEffects.
 */
public final class EffectManager {
    /**
     * Shared generator for the type 2 spin angle and the type 14 launch angle. nextInt can be
     * negative, so both values fall on either side of zero.
     */
    private static Random random = new Random();
    /**
     * Models stepped by updateEffects. The model at index j belongs to the state array at the same
     * index in effectStates.
     */
    private static Vector effectNodes = new Vector();
    /**
     * Only the type 7 model is added here. It gets no state array, is never stepped or removed in
     * this class, and renderEffects draws it after every other effect.
     */
    public static Vector overlayNodes = new Vector();
    /**
     * Float arrays holding type, x, y, z, then per-type slots. Removing an entry without removing
     * the model at the same index would pair every later model with the wrong state.
     */
    private static Vector effectStates = new Vector();
    /**
     * Particle objects, each updated and drawn on its own and dropped once its alpha reaches zero
     * or below.
     */
    private static Vector particles = new Vector();
    /**
     * Raised by every type 3 spawn; nothing in this class lowers it.
     */
    public static boolean flashActive = false;

    /**
     * Adds the visuals for one effect type at origin. direction sets each model's facing, which is
     * stored as its negated, normalized direction. Unknown types, and types 2, 10 and 13, add
     * nothing.
     */
    public static void spawnEffect(byte effectType, Vector3 origin, Vector3 direction) {
        // No effect of any type is spawned while GameScreen.soundOn is false.
        if(!GameScreen.soundOn) return;
        // Only origin is null-checked. Every type except 0 calls methods on direction.
        if (origin == null) {
            return;
        }

        int l;
        int color;
        switch (effectType) {
        case 0: // '\0'
            // At bloodMode 0 no particles are spawned for this type. bloodMode 1 gets the first
            // colour and every higher level gets the second.
            if (GameScreen.bloodMode == 0) {
                return;
            }

            if (GameScreen.bloodMode == 1) {
                color = 0xbf0000;
            } else {
                color = 0x33cc00;
            }
            // Seven kind 0 particles start at origin. renderEffects writes the alpha of kind 0
            // into the top colour byte, so these fade as their alpha drops.
            for (l = 0; l < 7; l++) {
                particles.addElement(new Particle(direction, origin, 0.2F + Assets.randomInt(2) / 10F, (byte) 0, Assets.randomInt(3), color, 0.15F));
            }

            return;

        case 1: // '\001'
            // Five yellow and then five black kind 1 particles start 8 units along direction from
            // origin. For example, direction (0, 0, 1) places them at origin plus (0, 0, 8). Kind
            // 1 is drawn fully opaque.
            for (int j = 0; j < 5; j++) {
                particles.addElement(new Particle(direction, origin.add(direction.scale(8F)), 0.1F + Assets.randomInt(1) / 10F, (byte) 1, Assets.randomInt(3), 0xffed55, 0.2F));
            }

            for (int k = 0; k < 5; k++) {
                particles.addElement(new Particle(direction, origin.add(direction.scale(8F)), 0.2F + Assets.randomInt(1) / 10F, (byte) 1, 1, 0, 0.25F));
            }
        // Type 1 has no return above this label, so it falls through and also adds everything type
        // 4 adds. Both add two "yan" models stepped as type 2 and one "hx" model stepped as type
        // 1.
        case 4: // '\004'
            for (int l1 = 0; l1 < 2; l1++) {
                // The yan state holds type 2, x, y, z, spin angle, animation speed and a start
                // delay of -2. The angle is (nextInt % 10) / 10, which lies between -0.9 and 0.9
                // because Java's remainder keeps the sign: nextInt 37 gives 0.7 and -37 gives
                // -0.7. The type 2 update never reads slots 1 to 3.
                effectStates.addElement(new float[] {
                    2.0F, origin.x, origin.y, origin.z, (random.nextInt() % 10) / 10F, 0.5F + Assets.randomInt(10) / 10F, -2F
                });
                ModelRenderer virtualcharacter = new ModelRenderer();
                virtualcharacter.showModel("yan", CompositingMode.ALPHA);
                virtualcharacter.setPosition(origin.x, origin.y, origin.z);
                virtualcharacter.direction = direction.scale(-1F);
                virtualcharacter.moveVertical(-1F);
                virtualcharacter.direction.normalize();
                virtualcharacter.updateTransform();
                effectNodes.addElement(virtualcharacter);
            }

            ModelRenderer effectcharacter = new ModelRenderer();
            effectcharacter.showModel("hx", CompositingMode.ALPHA);
            effectcharacter.setPosition(origin.x, origin.y, origin.z);
            effectcharacter.direction = direction.scale(-1F);
            effectcharacter.moveVertical(-1F);
            effectcharacter.direction.normalize();
            effectcharacter.updateTransform();
            effectNodes.addElement(effectcharacter);
            // Slot 4 is the type 1 step counter, starting at 0. The position is copied after
            // moveVertical, so updateEffects keeps the model at that adjusted spot.
            effectStates.addElement(new float[] {
                1.0F, effectcharacter.position.x, effectcharacter.position.y, effectcharacter.position.z, 0.0F
            });
            return;

        case 3: // '\003'
            // Type 3 places one model, picked by blood level, at origin. Unlike types 1 and 15 it
            // is not moved before its state is stored.
            ModelRenderer bloodeffectcharacter = new ModelRenderer();
            // bloodMode above 1 uses the "bt2" model, while lower levels use "bt".
            if (GameScreen.bloodMode > 1) {
                bloodeffectcharacter.showModel("bt2", CompositingMode.ALPHA);
            } else {
                bloodeffectcharacter.showModel("bt", CompositingMode.ALPHA);
            }
            bloodeffectcharacter.setPosition(origin.x, origin.y, origin.z);
            bloodeffectcharacter.direction = direction.scale(-1F);
            bloodeffectcharacter.direction.normalize();
            bloodeffectcharacter.updateTransform();
            effectNodes.addElement(bloodeffectcharacter);
            // Slot 4 is a step counter starting at 0. updateEffects removes this model on its
            // fourth call, after three scale steps.
            effectStates.addElement(new float[] {
                3.0F, origin.x, origin.y, origin.z, 0.0F
            });
            flashActive = true;
            return;

        case 5: // '\005'
            ModelRenderer bossspawneffectcharacter = new ModelRenderer();
            bossspawneffectcharacter.showModel("zhaohuan", CompositingMode.ALPHA);
            bossspawneffectcharacter.setPosition(origin.x, origin.y, origin.z);
            bossspawneffectcharacter.direction = direction.scale(-1F);
            bossspawneffectcharacter.direction.normalize();
            bossspawneffectcharacter.updateTransform();
            // Sub-states 0 to 4 all start off. The type 5 update turns them on one by one.
            for (int i = 0; i < 5; i++) {
                bossspawneffectcharacter.setState(i, (byte) 0);
            }

            effectNodes.addElement(bossspawneffectcharacter);
            // Slot 4 counts calls. The type 5 update removes this effect on its 21st call.
            effectStates.addElement(new float[] {
                5F, origin.x, origin.y, origin.z, 0.0F
            });
            return;

        case 6: // '\006'
            ModelRenderer bossattack1effectcharacter = new ModelRenderer();
            bossattack1effectcharacter.showModel("fsbd1", CompositingMode.ALPHA);
            bossattack1effectcharacter.setPosition(origin.x, origin.y, origin.z);
            bossattack1effectcharacter.direction = direction.scale(-1F);
            bossattack1effectcharacter.direction.normalize();
            bossattack1effectcharacter.updateTransform();
            effectNodes.addElement(bossattack1effectcharacter);
            effectStates.addElement(new float[] {
		6F, origin.x, origin.y, origin.z, 0.0F
            });
            return;

        case 7: // '\007'
            ModelRenderer segmenteffectcharacter = new ModelRenderer();
            segmenteffectcharacter.showModel("fsbd2", CompositingMode.ALPHA);
            // Placed 15.5 units above origin. The model goes to overlayNodes without a state
            // array, so updateEffects never moves, faces or removes it.
            segmenteffectcharacter.setPosition(origin.x, origin.y + 15.5F, origin.z);
            segmenteffectcharacter.direction = direction.scale(-1F);
            segmenteffectcharacter.direction.normalize();
            segmenteffectcharacter.updateTransform();
            overlayNodes.addElement(segmenteffectcharacter);
            return;

        case 8: // '\b'
            ModelRenderer bossattack2effectcharacter = new ModelRenderer();
            bossattack2effectcharacter.showModel("fsbd3", CompositingMode.ALPHA);
            bossattack2effectcharacter.setPosition(origin.x, origin.y + 15.5F, origin.z);
            bossattack2effectcharacter.direction = direction.scale(-1F);
            bossattack2effectcharacter.direction.normalize();
            bossattack2effectcharacter.updateTransform();
            effectNodes.addElement(bossattack2effectcharacter);
            // The stored y includes the same 15.5 lift, because the type 8 update resets the
            // position from the state on every call.
            effectStates.addElement(new float[] {
                8F, origin.x, origin.y + 15.5F, origin.z, 0.0F
            });
            return;

        case 9: // '\t'
            ModelRenderer eventcharacter = new ModelRenderer();
            eventcharacter.showModel("tuci", CompositingMode.ALPHA);
            eventcharacter.setPosition(origin.x, origin.y, origin.z);
            eventcharacter.direction = direction.scale(-1F);
            eventcharacter.direction.normalize();
            eventcharacter.updateTransform();
            // Sub-states 0 to 3 start off. The type 9 update switches them in a blinking pattern.
            for (int j = 0; j < 4; j++) {
                eventcharacter.setState(j, (byte) 0);
            }

            effectNodes.addElement(eventcharacter);
            effectStates.addElement(new float[] {
                9F, origin.x, origin.y, origin.z, 0.0F
            });
            // Vibrates for 100 only while GameScreen.vibrationOn is true. Cases 11 and 12 do the same.
            if(GameScreen.vibrationOn) MIDlet3D.vibrate(100);
            return;

        case 11: // '\013'
            ModelRenderer groundbombeffectcharacter = new ModelRenderer();
            groundbombeffectcharacter.showModel("bombg", CompositingMode.ALPHA);
            groundbombeffectcharacter.setPosition(origin.x, origin.y, origin.z);
            groundbombeffectcharacter.direction = direction.scale(-1F);
            groundbombeffectcharacter.direction.normalize();
            groundbombeffectcharacter.updateTransform();
            // Types 11 and 12 differ here only in the model they load. Their update branch is
            // shared.
            for (int k = 0; k < 4; k++) {
                groundbombeffectcharacter.setState(k, (byte) 0);
            }

            effectNodes.addElement(groundbombeffectcharacter);
            effectStates.addElement(new float[] {
                11F, origin.x, origin.y, origin.z, 0.0F
            });
            if(GameScreen.vibrationOn) MIDlet3D.vibrate(100);
            return;

        case 12: // '\f'
            ModelRenderer bombeffectcharacter = new ModelRenderer();
            bombeffectcharacter.showModel("bomb", CompositingMode.ALPHA);
            bombeffectcharacter.setPosition(origin.x, origin.y, origin.z);
            bombeffectcharacter.direction = direction.scale(-1F);
            bombeffectcharacter.direction.normalize();
            bombeffectcharacter.updateTransform();
            for (int l1 = 0; l1 < 4; l1++) {
                bombeffectcharacter.setState(l1, (byte) 0);
            }

            effectNodes.addElement(bombeffectcharacter);
            effectStates.addElement(new float[] {
                12F, origin.x, origin.y, origin.z, 0.0F
            });
            if(GameScreen.vibrationOn) MIDlet3D.vibrate(100);
            return;

        case 14: // '\016'
            ModelRenderer helmetcharacter = new ModelRenderer();
            helmetcharacter.showModel("toukui", CompositingMode.ALPHA);
            helmetcharacter.setPosition(origin.x, origin.y, origin.z);
            helmetcharacter.direction = direction.scale(-1F);
            helmetcharacter.direction.normalize();
            helmetcharacter.updateTransform();
            effectNodes.addElement(helmetcharacter);
            // d is (nextInt % 1000) / 1000 times 3.14, so it ranges from about -3.14 to 3.14. A
            // negative nextInt gives a negative angle.
            double d = ((random.nextInt() % 1000) / 1000F) * 3.14F;
            // Slots 4 to 6 are the velocity. x is cos(d) + 0.6, so it ranges from about -0.4 to
            // 1.6. y is 0.1 * (30 + randomInt(10) - 0.98), and z is 0.2 * sin(d). Slot 7 counts
            // frames for the spin. For d = 0 and randomInt 0, the start velocity is (1.6, 2.902,
            // 0).
            effectStates.addElement(new float[] {
		14.0F, origin.x, origin.y, origin.z, (float)(1D * Math.cos(d)) + 0.6F, 0.1F * (30F + Assets.randomInt(10) - 0.98F), (float)(0.2F * Math.sin(d)), 0.0F
            });
            return;

        case 15: // '\017'
            ModelRenderer battleaxecharacter = new ModelRenderer();
            battleaxecharacter.showModel("dun", CompositingMode.ALPHA);
            battleaxecharacter.setPosition(origin.x, origin.y, origin.z);
            battleaxecharacter.direction = direction.scale(-1F);
            battleaxecharacter.direction.normalize();
            battleaxecharacter.moveVertical(-7F);
            battleaxecharacter.setAngle(-3F);
            battleaxecharacter.updateTransform();
            effectNodes.addElement(battleaxecharacter);
            // The state takes the position after the model was lowered by 7 and turned, so the
            // type 15 update keeps the model at that moved spot.
            effectStates.addElement(new float[] {
                15F, battleaxecharacter.position.x, battleaxecharacter.position.y, battleaxecharacter.position.z, 0.0F
            });
            return;

        case 16: // '\020'
            ModelRenderer iceeffectcharacter = new ModelRenderer();
            iceeffectcharacter.showModel("bingdong", CompositingMode.ALPHA);
            iceeffectcharacter.setPosition(origin.x, origin.y, origin.z);
            iceeffectcharacter.direction = direction.scale(-1F);
            iceeffectcharacter.direction.normalize();
            iceeffectcharacter.updateTransform();
            effectNodes.addElement(iceeffectcharacter);
            // Slot 4 is a countdown of ten times a value read from Assets.dataTables. The type 16
            // update decrements it once per call.
            effectStates.addElement(new float[] {
                16F, origin.x, origin.y, origin.z, Assets.dataTables[8][9][3] * 10
            });
            return;

        case 17: // '\021'
            ModelRenderer smalliceeffectcharacter = new ModelRenderer();
            smalliceeffectcharacter.showModel("xiaobing", CompositingMode.ALPHA);
            smalliceeffectcharacter.setPosition(origin.x, origin.y, origin.z);
            smalliceeffectcharacter.direction = direction.scale(-1F);
            smalliceeffectcharacter.direction.normalize();
            smalliceeffectcharacter.updateTransform();
            effectNodes.addElement(smalliceeffectcharacter);
            // Stored with type 16, not 17, so this model is stepped by the type 16 update with the
            // same countdown as the larger ice model.
            effectStates.addElement(new float[] {
                16F, origin.x, origin.y, origin.z, Assets.dataTables[8][9][3] * 10
            });
            return;

        // Types 2, 10 and 13 add nothing when spawned directly. Type 2 appears only as the state
        // type of the yan models.
        case 2: // '\002'
        case 10: // '\n'
        case 13: // '\r'
        default:
            return;
        }
    }

    /**
     * Advances every particle and state-driven effect by one frame and removes those that have
     * finished. viewDirection replaces each effect model's direction on every frame, so models face
     * along -viewDirection rather than their spawn direction.
     */
    public static void updateEffects(Vector3 viewDirection) {
        // Particles are stepped first. Their list is separate from the model lists and needs no
        // pairing.
        if (particles.size() > 0) {
            for (int i = 0; i < particles.size(); i++) {
                Particle particle = (Particle) particles.elementAt(i);
                particle.update();
                if (particle.alpha <= 0.0F) {
                    // After a removal, i is decremented so the element that slid into slot i is
                    // still updated in this pass instead of being skipped.
                    particles.removeElementAt(i);
                    particle.dispose();
                    i--;
                }
            }

        }
        if (effectNodes.size() > 0) {
            // The loop bound is effectNodes.size(), re-read on every pass, so removals inside a
            // branch shorten the loop at once.
            for (int j = 0; j < effectNodes.size(); j++) {
                ModelRenderer model = (ModelRenderer) effectNodes.elementAt(j);
                // The state is read at the same index as the model. This relies on spawnEffect
                // adding exactly one state for each model.
                float state[] = (float[]) effectStates.elementAt(j);
                model.direction = viewDirection.scale(-1F);
                // Slot 0 picks the step sequence. At its last step, each branch removes the state
                // and the model at j together, releases the model, and decrements j for the same
                // reason as in the particle loop.
                switch ((int) state[0]) {
                case 1:
                    model.setPosition(state[1], state[2], state[3]);
                    model.updateTransform();
                    // Three calls in all. Step 0 shows the model as placed, step 1 scales it by 3
                    // after updateTransform, and step 2 removes it.
                    if (state[4] == 0.0F) {
                        state[4] = 1.0F;
                    } else if (state[4] == 1.0F) {
                        model.transform.postScale(3F, 3F, 3F);
                        state[4] = 2.0F;
                    } else if (state[4] == 2.0F) {
                        effectStates.removeElementAt(j);
                        effectNodes.removeElementAt(j);
                        model.onRelease();
                        j--;
                    }
                    break;

                case 2: // '\002'
                case 4: // '\004'
                    // The yan delay starts at -2. The first two calls only keep sub-state 0 off
                    // and count up to 0, so the visible sequence starts on the third call.
                    if (state[6] < 0.0F) {
                        model.setState(0, (byte) 0);
                        state[6] += 1.0F;
                        break;
                    }
                    // Speed is taken from slot 5 on every call after the delay.
                    model.setSpeed(state[5]);
                    // Steps 0 to 7 apply the spin angle and scale the model by 1.4, 1.9, 2.5, 2.7,
                    // 2.0 and then 1.5. Step 8 removes it, which happens on the eleventh call
                    // after spawning.
                    if (state[6] == 0.0F) {
                        model.setAngle(state[4]);
                        model.setState(0, (byte) 1);
                        state[6] = 1.0F;
                    } else if (state[6] == 1.0F) {
                        state[6] = 2.0F;
                    } else if (state[6] == 2.0F) {
                        model.setAngle(state[4]);
                        model.transform.postScale(1.4F, 1.4F, 1.4F);
                        state[6] = 3.0F;
                    } else if (state[6] == 3.0F) {
                        model.setAngle(state[4]);
                        model.transform.postScale(1.9F, 1.9F, 1.9F);
                        state[6] = 4.0F;
                    } else if (state[6] == 4.0F) {
                        model.setAngle(state[4]);
                        model.transform.postScale(2.5F, 2.5F, 2.5F);
                        state[6] = 5.0F;
                    } else if (state[6] == 5.0F) {
                        model.transform.postScale(2.7F, 2.7F, 2.7F);
                        state[6] = 6.0F;
                    } else if (state[6] == 6.0F) {
                        model.transform.postScale(2.0F, 2.0F, 2.0F);
                        state[6] = 7.0F;
                    } else if (state[6] == 7.0F) {
                        model.transform.postScale(1.5F, 1.5F, 1.5F);
                        state[6] = 8.0F;
                    } else if (state[6] == 8.0F) {
                        effectStates.removeElementAt(j);
                        effectNodes.removeElementAt(j);
                        model.onRelease();
                        j--;
                    }
                    break;

                case 3: // '\003'
                    model.setPosition(state[1], state[2], state[3]);
                    model.updateTransform();
                    // Four calls: half scale with sub-state 1 off, unit scale with it on, 1.5
                    // scale with sub-state 0 off, and then removal.
                    if (state[4] == 0.0F) {
                        model.setState(1, (byte) 0);
                        model.transform.postScale(0.5F, 0.5F, 0.5F);
                        state[4] = 1.0F;
                    } else if (state[4] == 1.0F) {
                        model.setState(1, (byte) 1);
                        model.transform.postScale(1.0F, 1.0F, 1.0F);
                        state[4] = 2.0F;
                    } else if (state[4] == 2.0F) {
                        model.setState(0, (byte) 0);
                        model.transform.postScale(1.5F, 1.5F, 1.5F);
                        state[4] = 3.0F;
                    } else if (state[4] == 3.0F) {
                        effectStates.removeElementAt(j);
                        effectNodes.removeElementAt(j);
                        model.onRelease();
                        j--;
                    }
                    break;

                case 5: // '\005'
                    model.setPosition(state[1], state[2], state[3]);
                    model.updateTransform();
                    // Incremented before the checks, so the first call sees 1. find looks up a
                    // node in the model by its M3G user ID.
                    state[4]++;
                    if (state[4] == 1.0F) {
                        model.setState(0, (byte) 1);
                    } else if (state[4] == 2.0F) {
                        model.setState(1, (byte) 1);
                        ((Node) model.root.find(55)).setTranslation(0.0F, 28F, 0.0F);
                    } else if (state[4] == 3.0F) {
                        model.setState(2, (byte) 1);
                        model.setState(4, (byte) 1);
                        ((Node) model.root.find(56)).setTranslation(0.0F, -10F, 0.0F);
                        ((Node) model.root.find(58)).setTranslation(0.0F, -5F, 0.0F);
                    } else if (state[4] == 6.0F) {
                        model.setState(3, (byte) 1);
                        ((Node) model.root.find(57)).setTranslation(0.0F, -10F, 0.0F);
                    } else if (state[4] == 19.0F) {
                        model.setState(2, (byte) 0);
                        model.setState(4, (byte) 0);
                    } else if (state[4] == 21.0F) {
                        // The model is set to null here. Each block below is bounded below step
                        // 21, so none of them reaches the null reference.
                        effectStates.removeElementAt(j);
                        effectNodes.removeElementAt(j);
                        model.onRelease();
                        model = null;
                        j--;
                    }
                    if (state[4] < 21F) {
                        // Node 55 pulses on a four-step cycle counted from step 2: steps 2, 6, 10
                        // and so on use scale 1.0, steps 3, 7 and 11 use 0.9, then 0.8 and 0.7. At
                        // step 1 the float remainder is -1, so no branch matches and the scale is
                        // left as it was.
                        if ((state[4] - 2.0F) % 4F == 0.0F) {
                            ((Node) model.root.find(55)).setScale(1.0F, 1.0F, 1.0F);
                        } else if ((state[4] - 2.0F) % 4F == 1.0F) {
                            ((Node) model.root.find(55)).setScale(0.9F, 0.9F, 0.9F);
                        } else if ((state[4] - 2.0F) % 4F == 2.0F) {
                            ((Node) model.root.find(55)).setScale(0.8F, 0.8F, 0.8F);
                        } else if ((state[4] - 2.0F) % 4F == 3.0F) {
                            ((Node) model.root.find(55)).setScale(0.7F, 0.7F, 0.7F);
                        }
                    }
                    // Node 58 rises one unit per step, from -4 at step 4 to 10 at step 18.
                    if (state[4] >= 4F && state[4] <= 18F) {
                        ((Node) model.root.find(58)).setTranslation(0.0F, -5F + (state[4] - 3F), 0.0F);
                    }
                    // Node 56 rises two units and turns 36 degrees per step: -8 and 36 degrees at
                    // step 4, and 24 and 612 degrees at step 20.
                    if (state[4] >= 4F && state[4] <= 20F) {
                        ((Node) model.root.find(56)).setTranslation(0.0F, -10F + (state[4] - 3F) * 2.0F, 0.0F);
                        ((Node) model.root.find(56)).setOrientation((state[4] - 3F) * 36F, 0.0F, 1.0F, 0.0F);
                    }
                    // Node 57 follows three steps later: -8 and 36 degrees at step 7, and 16 and
                    // 468 degrees at step 19.
                    if (state[4] >= 7F && state[4] <= 19F) {
                        ((Node) model.root.find(57)).setTranslation(0.0F, -10F + (state[4] - 6F) * 2.0F, 0.0F);
                        ((Node) model.root.find(57)).setOrientation((state[4] - 6F) * 36F, 0.0F, 1.0F, 0.0F);
                    }
                    break;

                case 6: // '\006'
                    model.setPosition(state[1], state[2], state[3]);
                    model.updateTransform();
                    // Counts from 1 on the first call. The 16th call removes the effect.
                    state[4]++;
                    // Step 1 moves nodes 28 and 29 up to 15.5 and just behind the origin.
                    if (state[4] == 1.0F) {
                        ((Node) model.root.find(28)).setTranslation(0.0F, 15.5F, -6F);
                        ((Node) model.root.find(29)).setTranslation(0.0F, 15.5F, -7F);
                    } else if (state[4] == 12F) {
                        model.setState(0, (byte) 0);
                    } else if (state[4] == 13F) {
                        ((Node) model.root.find(29)).setScale(1.0F, 1.0F, 1.0F);
                    } else if (state[4] == 14F) {
                        ((Node) model.root.find(29)).setScale(3F, 3F, 3F);
                        // At step 14 a texture is swapped while node 29 is tripled in size.
                        model.setTexture(1, 0, "fsbd_4_a");
                    } else if (state[4] == 15F) {
                        ((Node) model.root.find(29)).setScale(2.0F, 2.0F, 2.0F);
                    } else if (state[4] == 16F) {
                        effectStates.removeElementAt(j);
                        effectNodes.removeElementAt(j);
                        model.onRelease();
                        // Set to null here. The range check below stops before step 13, so it
                        // never reads the model at step 16.
                        model = null;
                        j--;
                    }
                    // From step 3 to step 12, node 28 shrinks by 0.1 per step from 1.0 to 0.1
                    // while turning 30 degrees per step about Z. Over the same steps node 29 grows
                    // from 1.3 to 2.2.
                    if (state[4] >= 3F && state[4] < 13F) {
                        ((Node) model.root.find(28)).setScale(1.0F - (state[4] - 3F) * 0.1F, 1.0F - (state[4] - 3F) * 0.1F, 1.0F - (state[4] - 3F) * 0.1F);
                        ((Node) model.root.find(28)).setOrientation(30F * state[4], 0.0F, 0.0F, 1.0F);
                        ((Node) model.root.find(29)).setScale(1.0F + state[4] * 0.1F, 1.0F + state[4] * 0.1F, 1.0F + state[4] * 0.1F);
                    }
                    break;

                case 8: // '\b'
                    model.setPosition(state[1], state[2], state[3]);
                    model.updateTransform();
                    // Two texture swaps, one per call, and then removal on the third call.
                    state[4]++;
                    if (state[4] == 1.0F) {
                        model.setTexture(0, 0, "fsbd_6_a");
                    } else if (state[4] == 2.0F) {
                        model.setTexture(0, 0, "fsbd_7_a");
                    } else if (state[4] == 3.0F) {
                        effectStates.removeElementAt(j);
                        effectNodes.removeElementAt(j);
                        model.onRelease();
                        j--;
                    }
                    break;

                case 9: // '\t'
                    model.setPosition(state[1], state[2], state[3]);
                    model.updateTransform();
                    // Counts from 1. Steps 2 to 12 switch sub-states 1 to 3 in a fixed blink
                    // pattern, and step 13 removes the model.
                    state[4]++;
                    if (state[4] == 1.0F) {
                        model.setState(0, (byte) 1);
                        ((Node) model.root.find(40)).setTranslation(0.0F, 0.0F, 0.0F);
                        ((Node) model.root.find(41)).setTranslation(1.8F, 9.3F, -19.6F);
                        ((Node) model.root.find(42)).setTranslation(1.8F, 9.2F, -18F);
                    } else if (state[4] == 2.0F) {
                        model.setState(1, (byte) 1);
                        model.setState(2, (byte) 1);
                        model.setState(3, (byte) 1);
                    } else if (state[4] == 3.0F || state[4] == 12F) {
                        model.setState(1, (byte) 0);
                    } else if (state[4] == 5.0F) {
                        model.setState(1, (byte) 1);
                        model.setState(2, (byte) 0);
                        model.setState(3, (byte) 0);
                    } else if (state[4] == 6.0F) {
                        model.setState(1, (byte) 0);
                        model.setState(2, (byte) 1);
                        model.setState(3, (byte) 1);
                    } else if (state[4] == 8.0F || state[4] == 11F) {
                        model.setState(1, (byte) 1);
                    } else if (state[4] == 9.0F) {
                        model.setState(1, (byte) 0);
                        model.setState(2, (byte) 0);
                        model.setState(3, (byte) 0);
                    } else if (state[4] == 10.0F) {
                        model.setState(2, (byte) 1);
                        model.setState(3, (byte) 1);
                    } else if (state[4] == 11F) {
                        model.setState(1, (byte) 0);
                    } else if (state[4] == 13F) {
                        effectStates.removeElementAt(j);
                        effectNodes.removeElementAt(j);
                        model.onRelease();
                        // Set to null. Each check below excludes step 13, so none of them
                        // dereferences the model after removal.
                        model = null;
                        j--;
                    }
                    // Nodes 41 and 42 trade sizes on a four-step beat. Steps 3, 7 and 11 double
                    // 41, steps 4, 8 and 12 halve both, and the other steps before 13 double 42.
                    if (state[4] == 3F || state[4] == 7F || state[4] == 11F) {
                        ((Node) model.root.find(41)).setScale(2.0F, 2.0F, 2.0F);
                        ((Node) model.root.find(42)).setScale(1.0F, 1.0F, 1.0F);
                    } else if (state[4] == 12F || state[4] == 8F || state[4] == 4F) {
                        ((Node) model.root.find(41)).setScale(0.5F, 0.5F, 0.5F);
                        ((Node) model.root.find(42)).setScale(0.5F, 0.5F, 0.5F);
                    } else if (state[4] < 13F) {
                        ((Node) model.root.find(41)).setScale(1.0F, 1.0F, 1.0F);
                        ((Node) model.root.find(42)).setScale(2.0F, 2.0F, 2.0F);
                    }
                    // Node 39 turns 30 degrees per step about Y and node 41 turns 45 degrees per
                    // step about Z; at step 3 these are 90 and 135 degrees.
                    if (state[4] < 13F) {
                        ((Node) model.root.find(39)).setOrientation(30F * state[4], 0.0F, 1.0F, 0.0F);
                        ((Node) model.root.find(41)).setOrientation(45F * state[4], 0.0F, 0.0F, 1.0F);
                    }
                    break;

                case 11: // '\013'
                case 12: // '\f'
                    model.setPosition(state[1], state[2], state[3]);
                    model.updateTransform();
                    // Types 11 and 12 share one twelve-call sequence. Slot 0 selects the texture
                    // names and whether sub-state 3 is used.
                    state[4]++;
                    if (state[4] == 1.0F) {
                        model.setState(2, (byte) 1);
                        if (state[0] == 11F) {
                            model.setTexture(2, 0, "hq_00_a");
                        } else {
                            model.setTexture(2, 0, "bz_00_a");
                        }
                    } else if (state[4] == 2.0F) {
                        if (state[0] == 11F) {
                            model.setState(3, (byte) 1);
                        }
                        model.setState(0, (byte) 1);
                        model.setState(1, (byte) 1);
                        ((Node) model.root.find(45)).setTranslation(0.0F, 0.0F, 0.0F);
                        ((Node) model.root.find(46)).setTranslation(0.0F, 0.0F, 0.2F);
                        ((Node) model.root.find(43)).setTranslation(4F, 14F, 6F);
                        ((Node) model.root.find(44)).setTranslation(-10F, 13F, 4F);
                    } else if (state[4] == 3.0F) {
                        if (state[0] == 11F) {
                            model.setTexture(2, 0, "hq_01_a");
                        } else {
                            model.setTexture(2, 0, "bz_01_a");
                        }
                        ((Node) model.root.find(45)).setTranslation(0.0F, 0.0F, 0.0F);
                        ((Node) model.root.find(46)).setTranslation(0.0F, 0.0F, 0.2F);
                        ((Node) model.root.find(43)).setTranslation(4F, 15F, 6F);
                        ((Node) model.root.find(44)).setTranslation(-10F, 14F, 4F);
                        ((Node) model.root.find(45)).setScale(1.3F, 1.3F, 1.3F);
                        ((Node) model.root.find(46)).setScale(1.2F, 1.2F, 1.2F);
                        ((Node) model.root.find(43)).setScale(1.1F, 1.1F, 1.1F);
                        ((Node) model.root.find(44)).setScale(1.1F, 1.1F, 1.1F);
                        ((Node) model.root.find(43)).setOrientation(30F, 0.0F, 0.0F, 1.0F);
                        ((Node) model.root.find(44)).setOrientation(30F, 0.0F, 0.0F, 1.0F);
                    } else if (state[4] == 4.0F) {
                        if (state[0] == 11F) {
                            model.setTexture(2, 0, "hq_02_a");
                        } else {
                            model.setTexture(2, 0, "bz_02_a");
                        }
                        ((Node) model.root.find(45)).setTranslation(0.0F, 0.0F, 0.0F);
                        ((Node) model.root.find(46)).setTranslation(0.0F, 0.0F, 0.2F);
                        ((Node) model.root.find(43)).setTranslation(4F, 16F, 6F);
                        ((Node) model.root.find(44)).setTranslation(-10F, 20F, 4F);
                        ((Node) model.root.find(45)).setScale(1.0F, 1.0F, 1.0F);
                        ((Node) model.root.find(46)).setScale(1.2F, 1.2F, 1.2F);
                        ((Node) model.root.find(43)).setScale(1.2F, 1.2F, 1.2F);
                        ((Node) model.root.find(44)).setScale(1.2F, 1.2F, 1.2F);
                        ((Node) model.root.find(43)).setOrientation(60F, 0.0F, 0.0F, 1.0F);
                        ((Node) model.root.find(44)).setOrientation(60F, 0.0F, 0.0F, 1.0F);
                    } else if (state[4] == 5.0F) {
                        ((Node) model.root.find(45)).setTranslation(0.0F, 0.0F, 0.0F);
                        ((Node) model.root.find(46)).setTranslation(0.0F, 0.0F, 0.2F);
                        ((Node) model.root.find(43)).setTranslation(4F, 18F, 6F);
                        ((Node) model.root.find(44)).setTranslation(-10F, 22F, 4F);
                        ((Node) model.root.find(45)).setScale(0.8F, 0.8F, 0.8F);
                        ((Node) model.root.find(46)).setScale(1.2F, 1.2F, 1.2F);
                        ((Node) model.root.find(43)).setScale(1.3F, 1.3F, 1.3F);
                        ((Node) model.root.find(44)).setScale(1.3F, 1.3F, 1.3F);
                        ((Node) model.root.find(43)).setOrientation(90F, 0.0F, 0.0F, 1.0F);
                        ((Node) model.root.find(44)).setOrientation(90F, 0.0F, 0.0F, 1.0F);
                    } else if (state[4] == 6.0F) {
                        // Sub-state 2, on since step 1, is turned off at step 6.
                        model.setState(2, (byte) 0);
                        ((Node) model.root.find(46)).setTranslation(0.0F, 0.0F, 0.2F);
                        ((Node) model.root.find(43)).setTranslation(4F, 18F, 10F);
                        ((Node) model.root.find(44)).setTranslation(-12F, 24F, 4F);
                        ((Node) model.root.find(46)).setScale(1.2F, 1.2F, 1.2F);
                        ((Node) model.root.find(43)).setScale(1.4F, 1.4F, 1.4F);
                        ((Node) model.root.find(44)).setScale(1.4F, 1.4F, 1.4F);
                        ((Node) model.root.find(43)).setOrientation(120F, 0.0F, 0.0F, 1.0F);
                        ((Node) model.root.find(44)).setOrientation(120F, 0.0F, 0.0F, 1.0F);
                    } else if (state[4] == 7.0F) {
                        ((Node) model.root.find(46)).setTranslation(0.0F, 0.0F, 0.2F);
                        ((Node) model.root.find(43)).setTranslation(4F, 24F, 12F);
                        ((Node) model.root.find(44)).setTranslation(-14F, 26F, 5F);
                        ((Node) model.root.find(46)).setScale(1.2F, 1.2F, 1.2F);
                        ((Node) model.root.find(43)).setScale(1.5F, 1.5F, 1.5F);
                        ((Node) model.root.find(44)).setScale(1.5F, 1.5F, 1.5F);
                        ((Node) model.root.find(43)).setOrientation(150F, 0.0F, 0.0F, 1.0F);
                        ((Node) model.root.find(44)).setOrientation(150F, 0.0F, 0.0F, 1.0F);
                    } else if (state[4] == 8.0F) {
                        ((Node) model.root.find(46)).setTranslation(0.0F, 0.0F, 0.2F);
                        ((Node) model.root.find(43)).setTranslation(4F, 26F, 12F);
                        ((Node) model.root.find(44)).setTranslation(-16F, 27F, 6F);
                        ((Node) model.root.find(46)).setScale(1.2F, 1.2F, 1.2F);
                        ((Node) model.root.find(43)).setScale(1.6F, 1.6F, 1.6F);
                        ((Node) model.root.find(44)).setScale(1.6F, 1.6F, 1.6F);
                        ((Node) model.root.find(43)).setOrientation(180F, 0.0F, 0.0F, 1.0F);
                        ((Node) model.root.find(44)).setOrientation(180F, 0.0F, 0.0F, 1.0F);
                    } else if (state[4] == 9.0F) {
                        ((Node) model.root.find(46)).setTranslation(0.0F, 0.0F, 0.2F);
                        ((Node) model.root.find(43)).setTranslation(0.0F, 24F, 12F);
                        ((Node) model.root.find(44)).setTranslation(-18F, 26F, 8F);
                        ((Node) model.root.find(46)).setScale(1.2F, 1.2F, 1.2F);
                        ((Node) model.root.find(43)).setScale(1.7F, 1.7F, 1.7F);
                        ((Node) model.root.find(44)).setScale(1.7F, 1.7F, 1.7F);
                        ((Node) model.root.find(43)).setOrientation(210F, 0.0F, 0.0F, 1.0F);
                        ((Node) model.root.find(44)).setOrientation(210F, 0.0F, 0.0F, 1.0F);
                    } else if (state[4] == 10F) {
                        ((Node) model.root.find(46)).setTranslation(0.0F, 0.0F, 0.2F);
                        ((Node) model.root.find(43)).setTranslation(0.0F, 26F, 12F);
                        ((Node) model.root.find(44)).setTranslation(-18F, 26F, 8F);
                        ((Node) model.root.find(46)).setScale(1.2F, 1.2F, 1.2F);
                        ((Node) model.root.find(43)).setScale(1.8F, 1.8F, 1.8F);
                        ((Node) model.root.find(44)).setScale(1.8F, 1.8F, 1.8F);
                        ((Node) model.root.find(43)).setOrientation(240F, 0.0F, 0.0F, 1.0F);
                        ((Node) model.root.find(44)).setOrientation(240F, 0.0F, 0.0F, 1.0F);
                    } else if (state[4] == 11F) {
                        // Step 11 turns off the remaining sub-states, and the next call removes
                        // the model.
                        model.setState(0, (byte) 0);
                        model.setState(1, (byte) 0);
                        model.setState(3, (byte) 0);
                    } else if (state[4] == 12F) {
                        effectStates.removeElementAt(j);
                        effectNodes.removeElementAt(j);
                        model.onRelease();
                        j--;
                    }
                    break;

                case 14: // '\016'
                    model.setPosition(state[1], state[2], state[3]);
                    model.updateTransform();
                    // The position is set before the velocity is added, so the first call draws
                    // the spawn point and each later call draws the result of the previous step.
                    state[1] += state[4];
                    state[2] += state[5];
                    state[3] += state[6];
                    // Constant downward pull: with a start of 2.902 the y velocity becomes 0.922
                    // and then -1.058, so the model rises and then falls.
                    state[5] -= 1.98F;
                    ((Node) model.root.find(17)).setOrientation(state[7] * 90F, 1.0F, 0.0F, 0.0F);
                    // Slot 7 is checked before it is incremented, so removal comes on the seventh
                    // call, after node 17 has turned from 0 to 540 degrees. The increment after
                    // removal only changes the dropped array.
                    if (state[7] >= 6F) {
                        effectStates.removeElementAt(j);
                        effectNodes.removeElementAt(j);
                        model.onRelease();
                        j--;
                    }
                    state[7]++;
                    break;
                case 15: // '\017'
                    model.setPosition(state[1], state[2], state[3]);
                    model.updateTransform();
                    // Each call sets one orientation about the (1, 1, 0) axis: -20, -55 and then
                    // -80 degrees. The fourth call removes the model.
                    if (state[4] == 0.0F) {
                        ((Node) model.root.find(17)).setOrientation(-20F, 1.0F, 1.0F, 0.0F);
                        state[4] += 1.0F;
                    } else if (state[4] == 1.0F) {
                        ((Node) model.root.find(17)).setOrientation(-55F, 1.0F, 1.0F, 0.0F);
                        state[4] += 1.0F;
                    } else if (state[4] == 2.0F) {
                        ((Node) model.root.find(17)).setOrientation(-80F, 1.0F, 1.0F, 0.0F);
                        state[4] += 1.0F;
                    } else if (state[4] >= 3.0F) {
                        effectStates.removeElementAt(j);
                        effectNodes.removeElementAt(j);
                        model.onRelease();
                        j--;
                    }
                    break;
                case 16:
		    // Decremented before the checks. With a countdown of 10, the calls at 9, 8 and 7
		    // change nothing; then sub-state 0 turns off at 6, 4 and 2 and on at 5, 3 and 1, and
		    // the call that reaches 0 removes the model. Only the last six steps blink.
		    state[4]--;
		    if(state[4] == 2 || state[4] == 4 || state[4] == 6){
			model.setState(0, (byte)0);
		    }else if(state[4] == 1 || state[4] == 3 || state[4] == 5){
			model.setState(0, (byte)1);
		    }else if(state[4] <= 0){
			effectStates.removeElementAt(j);
			effectNodes.removeElementAt(j);
			model.onRelease();
			j--;
		    }
		    break;
		// Same steps as type 16. spawnEffect stores type 16 for both ice models.
		case 17:
		    state[4]--;
		    if(state[4] == 2 || state[4] == 4 || state[4] == 6){
			model.setState(0, (byte)0);
		    }else if(state[4] == 1 || state[4] == 3 || state[4] == 5){
			model.setState(0, (byte)1);
		    }else if(state[4] <= 0){
			effectStates.removeElementAt(j);
			effectNodes.removeElementAt(j);
			model.onRelease();
			j--;
		    }
		    break;
                }
            }

        }
    }

    /**
     * Draws particles first, then effectNodes, then overlayNodes. It only reads the lists and
     * changes no counters or states.
     */
    public static void renderEffects(Graphics3D g3d) {
        if (particles.size() > 0) {
            for (int i = 0; i < particles.size(); i++) {
                Particle part = (Particle) particles.elementAt(i);
                // Kind 0 writes its alpha into the top byte of the default vertex colour. Because
                // << binds tighter than |, alpha 0.5 gives (int) 127.5 = 127, and with colour
                // 0xbf0000 the result is 0x7fbf0000.
                if (part.kind == 0) {
                    ((Mesh) part.sprite.root.getChild(0)).getVertexBuffer().setDefaultColor(part.color | (int) (255F * part.alpha) << 24);
                } else if (part.kind == 1) {
                    ((Mesh) part.sprite.root.getChild(0)).getVertexBuffer().setDefaultColor(part.color | 0xff000000);
                }
                // showParticle enables the one quad and sets no mesh states, so none are applied.
                part.sprite.render(g3d, false);
            }

        }
        if (effectNodes.size() > 0) {
            for (int j = 0; j < effectNodes.size(); j++) {
                ModelRenderer model = (ModelRenderer) effectNodes.elementAt(j);
                model.render(g3d, true);
            }

        }
        // Type 7 overlays are drawn after everything else. Nothing in this class removes them, so
        // they stay in the list between frames.
        if (overlayNodes.size() > 0) {
            for (int k = 0; k < overlayNodes.size(); k++) {
                ModelRenderer overlay = (ModelRenderer) overlayNodes.elementAt(k);
                overlay.render(g3d, true);
            }

        }
    }
}
