/*
 * Rotates a view about its vertical axis while moving it along the depth axis, so it appears to
 * turn in 3D around a fixed point. On each frame, applyTransformation blends the angle, moves the
 * camera by part of depth, rotates it about Y and copies the camera matrix into the frame's
 * transformation. The camera is created in initialize, and the animation framework calls that
 * before any frame.
 */
package com.quavatro.cyvozo.business.room.redpacket.send;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;

    private final float depth;
    private final boolean reverse;
    /**
     * Created in initialize, not in the constructor; applyTransformation uses it without a null
     * check.
     */
    private Camera camera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation
            transformation) {
        float fromDegrees = this.fromDegrees;
        //计算旋转角度
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        float centerX = this.centerX;
        float centerY = this.centerY;
        //使用camera矩阵
        final Camera camera = this.camera;
        final Matrix matrix = transformation.getMatrix();

        // save and restore make each frame start from a fresh camera, so translations and
        // rotations do not pile up across frames.
        camera.save();

        // With reverse, the view moves from z 0 out to depth; otherwise it starts at depth and
        // comes back to 0.
        if (reverse) {
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }

        camera.rotateY(degrees);
        //把获得的变换矩阵设置给原来的matrix
        camera.getMatrix(matrix);
        camera.restore();

        // The pivot is moved to the origin before the camera transform and back after it, so the
        // turn happens about (centerX, centerY) rather than the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
