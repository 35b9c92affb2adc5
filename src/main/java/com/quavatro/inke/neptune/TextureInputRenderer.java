/*
 * Copies an external OES texture into a texture owned by this object by drawing a full-screen quad
 * into an offscreen framebuffer. renderTexture recreates the target texture and framebuffer
 * whenever the size changes, links the shader program on first use, draws, and returns the target
 * texture id. The vertex and texture coordinate buffers are built once and reused on every call.
 */
package com.quavatro.inke.neptune;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureInputRenderer {
    private int width = 0;
    private int height = 0;
    private int spareWidth = 0;
    private int spareHeight = 0;
    private int[] textureIds = null; // 用来存储转换成 2D 后的图像
    private int[] spareTextureIds = null;
    private int[] framebufferIds = null; // 和渲染相关的 framebuffer
    private int[] spareFramebufferIds = null;
    private FloatBuffer vertexBuffer = null;
    private FloatBuffer texCoordBuffer = null;
    private FloatBuffer spareBuffer = null;
    private GlProgram spareProgram = new GlProgram();
    private GlProgram textureInput2TextureProgram2D = new GlProgram(); // 将纹理渲染成 2D 的程序

    public FloatBuffer createVertexBuffer() {
        if (null == vertexBuffer) {
            // Uses a direct buffer in native byte order with 4 bytes per float, so 8 coordinates
            // take 32 bytes. The position is reset to 0 so GL reads from the start.
            vertexBuffer = ByteBuffer.allocateDirect(GlProgram.VERTEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertexBuffer.put(GlProgram.VERTEX_COORDS).position(0);
        }
        return vertexBuffer;
    }

    public FloatBuffer createTexCoordBuffer() {
        if (null == texCoordBuffer) {
            texCoordBuffer = ByteBuffer.allocateDirect(GlProgram.TEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordBuffer.put(GlProgram.TEX_COORDS).position(0);
        }
        return texCoordBuffer;
    }

    public int renderTexture(int texture_id, int width, int height) {
        // The size fields start at 0, so the first call, for example at 720x1280, always allocates
        // the texture and framebuffer.
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;

            TextureHelper.deleteTextures(textureIds);
            textureIds = TextureHelper.createTexture(width, height);

            TextureHelper.deleteFramebuffers(framebufferIds);
            framebufferIds = TextureHelper.createFramebuffer(textureIds[0]);
        }

        // Links on the first call, and again on any later call if a failed link left programId at
        // 0.
        if (!textureInput2TextureProgram2D.isProgramValid()) {
            textureInput2TextureProgram2D.createProgram(GlProgram.getVertexShader(), GlProgram.getOesFragmentShader());
        }

        textureInput2TextureProgram2D.useProgram();
        textureInput2TextureProgram2D.setVertexAttribute("a_position", createVertexBuffer());
        textureInput2TextureProgram2D.setVertexAttribute("a_texCoord", createTexCoordBuffer());
        textureInput2TextureProgram2D.bindExternalTexture(texture_id, "u_texture0");

        // Binding the framebuffer before setting the viewport and drawing sends the output into
        // textureIds[0]. Binding 0 afterwards restores the default framebuffer.
        TextureHelper.bindFramebuffer(framebufferIds[0]);
        GlProgram.setViewport(width, height);
        textureInput2TextureProgram2D.drawQuad();
        textureInput2TextureProgram2D.unbindTexture();
        textureInput2TextureProgram2D.unuseProgram();
        TextureHelper.bindFramebuffer(0);
        GlProgram.checkGlError("textureInput2Texture2D");

        return textureIds[0];
    }

}
