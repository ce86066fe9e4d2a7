/*
 * Simulates one 3D sprite particle. The constructor picks a random launch velocity from the
 * particle kind and builds a ModelRenderer showing a model chosen by kind at the start position.
 * It also sets the model's colour at full opacity. Each update call ages the particle and waits
 * out an optional delay. While active, the particle moves by its velocity, loses speed to gravity
 * and fades until it is transparent or reaches height 0. dispose drops every reference the
 * particle and its sprite hold.
 */
package game;

import java.util.Random;

import javax.microedition.m3g.Mesh;

import unnamed.Assets;
import unnamed.ModelRenderer;
import unnamed.Vector3;

public final class Particle {
    private static Random random = new Random();
    protected byte kind;
    protected float alpha = 1.0F;
    private float fadeStep = 0.1F;
    private Vector3 velocity;
    private Vector3 position;
    private Vector3 scale;
    protected int color = 0xffffff;
    private int age = 0;
    private int delay = 0;
    protected ModelRenderer sprite;
    private boolean active;

    public Particle(Vector3 direction, Vector3 start, float size, byte kind, int delay, int color, float fadeStep) {
        this.kind = kind;
        this.alpha = 1.0F;
        this.fadeStep = fadeStep;
        this.velocity = Vector3.ZERO.copy();
        // Kinds other than 0 and 1 keep a zero velocity.
        if (this.kind == 0) {
            // random.nextInt() % 1000 can be negative, so the angle lies between about -3.14 and
            // 3.14, and the horizontal push of 0.6 may point any way around the vertical axis.
            double angle = random.nextInt() % 1000 / 1000.0F * 3.14F;
            this.velocity.x = (float)(0.6000000238418579D * Math.cos(angle));
            // If randomInt(10) returns 0, the upward speed is (0 + 10 - 0.98) * 0.1, about 0.90.
            this.velocity.y = (Assets.randomInt(10) + 10.0F - 0.98F) * 0.1F;
            this.velocity.z = (float)(0.6000000238418579D * Math.sin(angle));
        } else if (this.kind == 1) {
            double angle = random.nextInt() % 1000 / 1000.0F * 3.14F;
            // Kind 1 keeps the random 0.7 magnitude on x and z but takes each sign from direction:
            // positive when that component is above 0, negative otherwise.
            if (direction.x > 0.0F) {
                this.velocity.x = Math.abs((float)(0.699999988079071D * Math.cos(angle)));
            } else {
                this.velocity.x = -Math.abs((float)(0.699999988079071D * Math.cos(angle)));
            }
            // With randomInt(5) at 0, the upward speed is (5 - 1.96) * 0.1, about 0.30, lower than
            // for kind 0.
            this.velocity.y = (Assets.randomInt(5) + 5.0F - 1.96F) * 0.1F;
            if (direction.z > 0.0F) {
                this.velocity.z = Math.abs((float)(0.699999988079071D * Math.sin(angle)));
            } else {
                this.velocity.z = -Math.abs((float)(0.699999988079071D * Math.sin(angle)));
            }
        }
        // position is the caller's start object, not a copy.
        this.position = start;
        this.age = 0;
        this.delay = delay;
        this.sprite = new ModelRenderer();
        if (this.kind == 0) {
            this.sprite.showParticle("prticleblood_a");
        } else if (this.kind == 1) {
            this.sprite.showParticle("prticlefire_a");
        }
        this.sprite.setPosition(this.position.x, this.position.y, this.position.z);
        // direction is the caller's direction object itself, not a copy.
        this.sprite.direction = direction;
        this.sprite.direction.normalize();
        this.scale = new Vector3(size, size, size);
        this.sprite.scale = this.scale;
        // A nonzero delay keeps the particle still until update has been called delay times.
        if (this.delay == 0) {
            this.active = true;
        } else {
            this.active = false;
        }
        // The alpha of 1.0 is packed into the top byte over the RGB colour, so 0xffffff becomes
        // 0xffffffff as the vertex buffer's default colour.
        this.color = color;
        ((Mesh)this.sprite.root.getChild(0)).getVertexBuffer().setDefaultColor(this.color | (int)(255.0F * this.alpha) << 24);
        this.sprite.updateTransform();
    }

    public final void update() {
        // age counts every call, so with delay 3 the particle turns active on the third call and
        // first moves on the fourth. Once it dies, age is past delay and it never restarts.
        this.age++;
        if (this.active) {
            this.alpha -= this.fadeStep;
            this.position = this.position.add(this.velocity);
            this.sprite.position = this.position;
            // Gravity takes 0.98 off the vertical speed after each move, so a kind 0 particle
            // launched at about 0.90 starts falling on its next update.
            this.velocity.y -= 0.98F;
            // With a fadeStep of 0.1 the particle lasts about ten active updates, unless it
            // reaches height 0 first.
            if (this.alpha <= 0.0F || this.sprite.position.y <= 0.0F) {
                this.active = false;
                this.alpha = 0.0F;
            }
            this.sprite.updateTransform();
            return;
        }
        if (this.age == this.delay) {
            this.active = true;
        }
    }

    public final void dispose() {
        this.velocity = null;
        this.position = null;
        this.scale = null;
        if (this.sprite != null) {
            if (this.sprite.root != null) {
                this.sprite.root = null;
            }
            if (this.sprite.position != null) {
                this.sprite.position = null;
            }
            if (this.sprite.direction != null) {
                this.sprite.direction = null;
            }
            if (this.sprite.upVector != null) {
                this.sprite.upVector = null;
            }
            if (this.sprite.axis != null) {
                this.sprite.axis = null;
            }
            if (this.sprite.scale != null) {
                this.sprite.scale = null;
            }
            if (this.sprite.position != null) {
                this.sprite.position = null;
            }
            this.sprite = null;
        }
    }
}
