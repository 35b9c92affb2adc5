/*
 * Draws one textured quad with a GL program. onInit looks up the attribute and uniform handles,
 * and initBuffers builds the position, index and texture-coordinate buffers from GeometryData.
 * drawTexture makes the program current, binds the attributes and texture, uploads the matrix and
 * any extra uniforms, draws six indices, then unbinds everything. Subclasses change the result
 * through the shaders, applyMatrix, setExtraUniforms and getTextureTarget; by default the shader
 * samples a plain 2D texture.
 */
package com.cyvozo.gift.spine.video.filter.base;

import android.content.Context;
import android.opengl.GLES20;

import com.cyvozo.gift.spine.video.util.BufferUtils;
import com.cyvozo.gift.spine.video.util.GeometryData;
import com.cyvozo.gift.spine.video.util.MatrixHelper;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class GPUImageFilter extends GLProgramFilter {

  /**
   * The four handles are filled by onInit and are valid only for the current program.
   */
  protected int positionHandle;
  protected int coordHandle;
  protected int matrixHandle;
  protected int textureHandle;

  protected FloatBuffer vertexBuffer;
  protected ShortBuffer indexBuffer;
  protected FloatBuffer textureBuffer;

  public GPUImageFilter(Context mContext) {
    this(mContext, "attribute vec4 vPosition;\n"
        + "attribute vec2 vCoordinate;\n"
        + "uniform mat4 vMatrix;\n"
        + "\n"
        + "varying vec2 aCoordinate;\n"
        + "\n"
        + "void main(){\n"
        + "    gl_Position = vMatrix * vPosition;\n"
        + "    aCoordinate = vCoordinate;\n"
        + "}", "precision mediump float;\n"
        + "\n"
        + "uniform sampler2D vTexture;\n"
        + "varying vec2 aCoordinate;\n"
        + "\n"
        + "void main(){\n"
        + "    gl_FragColor = texture2D(vTexture,aCoordinate);\n"
        + "}");
  }

  public GPUImageFilter(Context mContext, String vertex, String fragment) {
    super(mContext, vertex, fragment);
  }

  @Override protected void onInit() {
    positionHandle = GLES20.glGetAttribLocation(getProgram(), "vPosition");
    coordHandle = GLES20.glGetAttribLocation(getProgram(), "vCoordinate");
    matrixHandle = GLES20.glGetUniformLocation(getProgram(), "vMatrix");
    textureHandle = GLES20.glGetUniformLocation(getProgram(), "vTexture");
  }

  @Override protected void initBuffers() {
    vertexBuffer = BufferUtils.toBuffer(GeometryData.VERTICES);
    indexBuffer = BufferUtils.toBuffer(GeometryData.INDICES);
    textureBuffer = BufferUtils.toBuffer(GeometryData.TEXTURE_COORDS);
  }

  protected void enableAttribs() {
    ((Buffer) vertexBuffer).position(0);
    // glVertexAttribPointer reads from the buffer's current position, so the position is reset to
    // 0 first; each vertex is two tightly packed floats (stride 0).
    GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
    GLES20.glEnableVertexAttribArray(positionHandle);

    ((Buffer) textureBuffer).position(0);
    GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
    GLES20.glEnableVertexAttribArray(coordHandle);
  }

  /**
   * Uses texture unit 0 and points the sampler uniform at the same unit, so the two must stay in
   * step.
   */
  protected void bindTexture(int textureId) {
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(getTextureTarget(), textureId);
    GLES20.glUniform1i(textureHandle, 0);
  }

  protected void applyMatrix(boolean screen) {

    // With a zero width or height the viewport and matrix are not updated and the previous ones
    // stay in effect.
    if (!hasValidSize(screen)) {
      return;
    }

    int viewWidth = screen ? getScreenWidth() : getOutputWidth();
    int viewHeight = screen ? getScreenHeight() : getOutputHeight();

    GLES20.glViewport(0, 0, viewWidth, viewHeight);

    MatrixHelper matrixHelper = getMatrixHelper();
    matrixHelper.setCamera(0, 0, 3, 0, 0, 0, 0, 1, 0);
    // A square ±1 projection with the camera at z=3 looking at the origin, plus near 3 and far 7,
    // keeps the z=0 quad inside the clip volume.
    matrixHelper.setProjection(-1, 1, -1, 1, 3, 7);
    // pushMatrix/popMatrix keep this frame's model changes from leaking into the next one.
    matrixHelper.pushMatrix();

    GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrixHelper.getFinalMatrix(), 0);
    matrixHelper.popMatrix();
  }

  /**
   * Checks only the size pair chosen by the screen flag.
   */
  protected boolean hasValidSize(boolean screen) {
    return (screen && getScreenHeight() != 0 && getScreenWidth() != 0) || (!screen
        && getOutputWidth() != 0
        && getOutputHeight() != 0);
  }

  protected final void drawTexture(int textureId, boolean screen) {

    // The program must be current first, because the attribute and uniform calls that follow act
    // on the current program.
    GLES20.glUseProgram(getProgram());

    enableAttribs();
    bindTexture(textureId);

    applyMatrix(screen);
    setExtraUniforms(screen);
    // Six unsigned-short indices form the two triangles of the quad.
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

    disableAttribs();
  }

  /**
   * 子分类可以复写此方法，用来设置自定义的Uniform数据
   */
  protected void setExtraUniforms(boolean screen) {

  }

  protected void disableAttribs() {
    GLES20.glDisableVertexAttribArray(positionHandle);
    GLES20.glDisableVertexAttribArray(coordHandle);
    // Unbinds from the same target used in bindTexture, so an override of getTextureTarget affects
    // both.
    GLES20.glBindTexture(getTextureTarget(), 0);
  }

  protected int getTextureTarget() {
    return GLES20.GL_TEXTURE_2D;
  }

  public void drawFrame(int textureId) {
    // Skips drawing when the program name is not a live GL program, for example before it has been
    // created.
    if (!GLES20.glIsProgram(getProgram())) {
      return;
    }
    // Frames are drawn at output size, not screen size.
    drawTexture(textureId, false);
  }
}
