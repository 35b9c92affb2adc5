/*
 * Draws video frames from an external OES texture whose left half holds a gray mask and whose
 * right half holds the color picture. The fragment shader combines the two into one RGBA pixel,
 * taking alpha from the mask's red channel. It adds two things to the base quad filter: a
 * texture-coordinate matrix, which setExtraUniforms uploads on every draw, and a projection that
 * scales the quad until it covers the view.
 */
package com.cyvozo.gift.spine.video.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.cyvozo.gift.spine.video.util.MatrixHelper;
import com.cyvozo.gift.spine.video.filter.base.GPUImageFilter;

public class GPUImageGiftFilter extends GPUImageFilter {

  private int textureMatrixHandle;
  /**
   * Supplied through setTextureMatrix and kept by reference, not copied; it is uploaded on each
   * draw, so it should be set before the first frame.
   */
  private float[] textureMatrix;

  public GPUImageGiftFilter(Context context) {
    super(context, "attribute vec4 vPosition;\n" +
        "attribute vec2 vCoordinate;\n" +
        "uniform mat4 vMatrix;\n" +
        "uniform mat4 vTextureMatrix;\n" +
        "\n" +
        "varying vec2 aCoordinate;\n" +
        "\n" +
        "void main(){\n" +
        "    gl_Position = vMatrix * vPosition;\n" +
        "    aCoordinate = vec2((vTextureMatrix * vec4(vCoordinate, 1., 1.)).xy);\n" +
        "}", "#extension GL_OES_EGL_image_external:require\n" +
        "precision lowp float;\n" +
        "\n" +
        "uniform samplerExternalOES vTexture;\n" +
        "varying vec2 aCoordinate;\n" +
        "\n" +
        "void main() {\n" +
        "    vec4 tGray = texture2D(vTexture, vec2(aCoordinate.x/2.0, aCoordinate.y));\n" +
        "    vec4 tColor = texture2D(vTexture, vec2(aCoordinate.x/2.0 + 0.5, aCoordinate.y));\n" +
        "    gl_FragColor = vec4(tColor.rgb, tGray.r);\n" +
        "}");
  }

  @Override protected void onInit() {
    super.onInit();
    // The base lookups run first so the shared handles exist, then the extra uniform used only by
    // this shader is looked up.
    textureMatrixHandle = GLES20.glGetUniformLocation(getProgram(), "vTextureMatrix");
  }

  public void setTextureMatrix(float[] mtx) {
    textureMatrix = mtx;
  }

  @Override protected void applyMatrix(boolean screen) {

    int viewWidth = screen ? getScreenWidth() : getOutputWidth();
    int viewHeight = screen ? getScreenHeight() : getOutputHeight();
    GLES20.glViewport(0, 0, viewWidth, viewHeight);

    MatrixHelper uMatrix = getMatrixHelper();
    uMatrix.setCamera(0, 0, 3, 0, 0, 0, 0, 1, 0);
    // The vertical range of ±r matches the view's height/width ratio, so one unit spans the same
    // number of pixels on both axes.
    float r = (float) viewHeight / viewWidth;
    uMatrix.setProjection(-1, 1, -r, r, 3, 7);

    int videoWidth = getVideoWidth();
    int videoHeight = getVideoHeight();
    // Push and pop around the scaling so the enlargement applies only to this upload and does not
    // build up across frames.
    uMatrix.pushMatrix();

    // Aspect (height/width) of one visible half of the video, compared with the view aspect r so
    // the quad is enlarged until it covers the view.
    float textureR = videoHeight * 1.0f / (videoWidth / 2.0f);
    // Never below 1, so the quad is only enlarged. Example: view 1080x2160 gives r = 2.0; video
    // 1440x720 gives textureR = 1.0; scale = 2.0.
    float scale = Math.max(1.0f, r / textureR);
    // The uniform scale enlarges the quad without changing its proportions.
    uMatrix.scale(scale, scale, 1);
    // Stretching y by textureR gives the picture the height/width ratio of one video half rather
    // than that of the view.
    uMatrix.scale(1, textureR, 1);

    GLES20.glUniformMatrix4fv(matrixHandle, 1, false, uMatrix.getFinalMatrix(), 0);
    uMatrix.popMatrix();
  }

  /**
   * Runs after applyMatrix inside drawTexture, once the program is in use.
   */
  @Override protected void setExtraUniforms(boolean screen) {
    GLES20.glUniformMatrix4fv(textureMatrixHandle, 1, false, textureMatrix, 0);
  }
}
