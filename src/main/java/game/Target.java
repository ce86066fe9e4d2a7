/*
 * Holds one placed object with a value from 0 to 100, shown through four model parts. setup places
 * the model from a short array and derives two points ahead of it along its facing. adjust and
 * reset change the value, and advance regains it step by step while advancing is set; each of them
 * redraws the parts through updateFrames. release drops the model and the points, so the value
 * methods may only run between setup and release.
 */
package game;

import unnamed.ModelRenderer;
import unnamed.Vector3;

public final class Target {
    /**
     * 目标的精灵模型
     */
    protected ModelRenderer sprite;

    /** 目标的当前数值 */
    protected int value;

    protected boolean occupied = false;

    /** 为真时 advance() 逐步恢复数值 */
    protected boolean advancing = false;

    /** 目标的朝向 */
    private int facing;

    /** 沿朝向偏移 5.5 的位置 */
    protected Vector3 startPos = new Vector3();

    /** 目标的位置 */
    protected Vector3 anchor = new Vector3();

    /** 沿朝向偏移 10 的位置 */
    protected Vector3 endPos = new Vector3();

    /**
     * 释放目标的所有资源
     */
    public final void release() {
        if (sprite != null) {
            sprite.onRelease();
            sprite = null;
        }
        if (startPos != null)
            startPos = null;
        if (anchor != null)
            anchor = null;
        if (endPos != null)
            endPos = null;
    }

    /**
     * 初始化目标并设置数据
     *
     * @param data 包含目标数据的短整型数组
     */
    public final boolean setup(short[] data) {
        sprite = new ModelRenderer();
        // data holds x, y and z at indexes 0 to 2, the facing at 3, and at 4 a number appended to
        // the model name.
        sprite.showModel(new StringBuffer().append("win_").append(data[4]).toString(), 68);
        sprite.setPosition(data[0], data[1], data[2]);

        this.anchor.x = data[0];
        this.anchor.y = data[1];
        this.anchor.z = data[2];

        this.endPos = this.anchor.copy();
        this.startPos = this.anchor.copy();

        this.facing = data[3];

        // Facing 0 keeps the model unrotated and offsets along +z, 1 along +x, 2 along -x and 3
        // along -z; any other value leaves startPos and endPos equal to anchor.
        if (this.facing == 0) {
            startPos.z += 5.5f;
            endPos.z += 10f;
        } else if (this.facing == 1) {
            sprite.setRotation(0f, 90f, 0f);
            startPos.x += 5.5f;
            endPos.x += 10f;
        } else if (this.facing == 2) {
            sprite.setRotation(0f, -90f, 0f);
            startPos.x -= 5.5f;
            endPos.x -= 10f;
        } else if (this.facing == 3) {
            sprite.setRotation(0f, 180f, 0f);
            startPos.z -= 5.5f;
            endPos.z -= 10f;
        }

        value = 100;

        updateFrames();

        return true;
    }

    /**
     * 根据参数调整目标的数值
     *
     * @param delta 调整的数值
     */
    public final void adjust(int delta) {
        // The result is clamped to 0 to 100: value 30 with delta -40 gives 0, and value 90 with
        // delta 25 gives 100.
        value += delta;
        if (value > 100) {
            value = 100;
        }
        else if (value < 0) {
            value = 0;
        }
        updateFrames();
    }

    /**
     * 重置目标的数值
     *
     * @param amount 未使用
     */
    public final void reset(int amount) {
        // The argument is ignored; the value always returns to 100.
        value = 100;
        updateFrames();
    }

    /**
     * 更新目标动画帧
     */
    protected final void updateFrames() {
        // One part switches off for each 25 points lost, from part 0 upward. A value of 100 shows
        // all four parts, 60 hides part 0, 30 hides parts 0 and 1, 10 shows only part 3, and 0
        // hides all four.
        if(value > 75) {
            sprite.setState(0, (byte)1);
            sprite.setState(1, (byte)1);
            sprite.setState(2, (byte)1);
            sprite.setState(3, (byte)1);

        } else if(value > 50) {
            sprite.setState(0, (byte)0);
            sprite.setState(1, (byte)1);
            sprite.setState(2, (byte)1);
            sprite.setState(3, (byte)1);

        } else if(value > 25) {
            sprite.setState(0, (byte)0);
            sprite.setState(1, (byte)0);
            sprite.setState(2, (byte)1);
            sprite.setState(3, (byte)1);

        } else if(value > 0) {
            sprite.setState(0, (byte)0);
            sprite.setState(1, (byte)0);
            sprite.setState(2, (byte)0);
            sprite.setState(3, (byte)1);

        } else if(value <= 0) {
            sprite.setState(0, (byte)0);
            sprite.setState(1, (byte)0);
            sprite.setState(2, (byte)0);
            sprite.setState(3, (byte)0);
        }
    }

    /**
     * 逐步将数值恢复到100
     */
    public final void advance() {
        if (advancing) {
            // When GameScreen.attackMode is 0 the step is 8 instead of 2, so a value of 20 needs
            // ten calls to recover instead of forty.
            if (GameScreen.attackMode == 0) {
                value += 6;
            }

            value += 2;
            updateFrames();

            // The clamp comes after updateFrames, but any value above 75 draws the same frames as
            // 100; reaching 100 also clears advancing.
            if (value >= 100) {
                value = 100;
                advancing = false;
            }
        }
    }
}
