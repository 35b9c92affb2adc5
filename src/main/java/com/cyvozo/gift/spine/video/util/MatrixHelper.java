package com.cyvozo.gift.spine.video.util;

import android.opengl.Matrix;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Camera (view), projection and model matrices of a filter. pushMatrix saves the model matrix so
 * scale calls between push and pop apply only to one draw.
 */
public class MatrixHelper {
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private float[] modelMatrix = new float[16];
    private final Deque<float[]> stack = new ArrayDeque<>();

    public MatrixHelper() {
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(modelMatrix, 0);
    }

    public void setCamera(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
                          float upX, float upY, float upZ) {
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    /**
     * A perspective frustum; with the camera at z 3 and near 3 the plane z 0 maps to the view box.
     */
    public void setProjection(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    public void pushMatrix() {
        stack.push(modelMatrix.clone());
    }

    public void popMatrix() {
        if (!stack.isEmpty()) {
            modelMatrix = stack.pop();
        }
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(modelMatrix, 0, x, y, z);
    }

    /**
     * projection × view × model.
     */
    public float[] getFinalMatrix() {
        float[] viewModel = new float[16];
        float[] result = new float[16];
        Matrix.multiplyMM(viewModel, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(result, 0, projectionMatrix, 0, viewModel, 0);
        return result;
    }
}
