/*
 * Wraps one OpenGL ES 2.0 shader program and supplies the fixed shader sources and quad
 * coordinates used to copy an external OES texture. A caller links the program with createProgram.
 * For each draw it then calls useProgram, setVertexAttribute for a_position and a_texCoord,
 * bindExternalTexture and drawQuad, followed by unbindTexture and unuseProgram. programId stays 0
 * until a link succeeds and is reset to 0 if linking fails, and isProgramValid reports this. Every
 * GL call here needs a GL context current on the calling thread.
 */
package com.quavatro.inke.neptune;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

public class GlProgram {
    /**
     * Lists clip-space corners in the order bottom-right, top-right, bottom-left, top-left.
     * drawQuad's 4-vertex triangle strip turns them into two triangles covering the whole
     * viewport.
     */
    public static final float VERTEX_COORDS[] = {
            1.00f, -1.00f,
            1.00f, 1.00f,
            -1.00f, -1.00f,
            -1.00f, 1.00f,
    };

    /**
     * Gives each vertex of VERTEX_COORDS its matching texture corner, so the texture maps onto the
     * quad with the same orientation.
     */
    public static final float TEX_COORDS[] = {
            1.00f, 0.00f,
            1.00f, 1.00f,
            0.00f, 0.00f,
            0.00f, 1.00f,
    };

    /**
     * For the same vertices, texture s equals 1 minus screen y and t equals 1 minus screen x. For
     * example, the top-right vertex samples (0,0) and the bottom-left samples (1,1).
     */
    public static final float TEX_COORDS_ROTATED[] = {
            1.00f, 0.00f,
            0.00f, 0.00f,
            1.00f, 1.00f,
            0.00f, 1.00f,
    };

    /**
     * For the same vertices, texture s equals screen y and t equals 1 minus screen x. For example,
     * the bottom-right vertex samples (0,0) and the top-left samples (1,1).
     */
    public static final float TEX_COORDS_MIRRORED[] = {
            0.00f, 0.00f,
            1.00f, 0.00f,
            0.00f, 1.00f,
            1.00f, 1.00f,
    };

    private int programId = 0; // 程序 ID

    /**
     * 指定纹理类型，生成着色器
     *
     * @param textureType 纹理
     * @return 着色器程序
     */
    private static final String buildFragmentShader(String textureType) {
        // Builds a pass-through shader that writes the texel at v_texCoord. The sampler type is
        // passed in so the same body can serve other sampler types.
        return "precision highp float;" +
                "varying vec2 v_texCoord;" +
                "uniform " + textureType + " u_texture0;" +
                "void main() {" +
                "gl_FragColor = texture2D(u_texture0, v_texCoord);}";
    }

    /**
     * @return OES 片段着色器
     */
    public static final String getOesFragmentShader() {
        // A preprocessor directive must sit on a line of its own, hence the newline. The rest of
        // the source has none, and the directive has to come before samplerExternalOES is used.
        return "#extension GL_OES_EGL_image_external : require\n" // 拓展外部着色器
                + buildFragmentShader("samplerExternalOES");
    }

    /**
     * OpenGL 错误日志
     *
     * @param tag 日志标签
     */
    public static void checkGlError(String tag) {
        int error;
        String errorString;
        // glGetError returns one recorded error per call, so the loop drains and logs every
        // pending one.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            // 转换为字符串提示
            switch (error) {
                case GLES20.GL_INVALID_ENUM:
                    errorString = "INVALID_ENUM";
                    break;
                case GLES20.GL_INVALID_VALUE:
                    errorString = "INVALID_VALUE";
                    break;
                case GLES20.GL_INVALID_OPERATION:
                    errorString = "INVALID_OPERATION";
                    break;
                case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION:
                    errorString = "INVALID_FRAMEBUFFER_OPERATION";
                    break;
                case GLES20.GL_OUT_OF_MEMORY:
                    errorString = "OUT_OF_MEMORY";
                    break;
                default:
                    // Any other code is logged in hex, for example 1234 becomes "0x4d2".
                    errorString = "0x" + Integer.toHexString(error);
                    break;
            }

            Log.e("NE", tag + " Error " + errorString);
        }
    }

    /**
     * 设置 viewport
     *
     * @param width  viewport 宽
     * @param height viewport 高
     */
    public static void setViewport(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * 判断程序是否有效
     *
     * @return 有效为 true，无效为 false
     */
    public boolean isProgramValid() {
        return 0 != programId;
    }

    /**
     * 创建 GL 程序
     *
     * @param vertexShader   顶点着色器
     * @param fragmentShader 片段着色器
     */
    public void createProgram(String vertexShader, String fragmentShader) {
        // A failed compile gives 0, and linkProgram is still called with it, so the link status
        // check decides whether programId stays valid.
        int vertexShaderId = this.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader); // 顶点着色器
        int fragmentShaderId = this.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader); // 片段着色器

        this.linkProgram(vertexShaderId, fragmentShaderId);
    }

    /**
     * 使用当前程序
     */
    public void useProgram() {
        GLES20.glUseProgram(programId);
    }

    /**
     * 不再使用当前程序
     */
    public void unuseProgram() {
        GLES20.glUseProgram(0);
    }

    /**
     * 绑定纹理
     *
     * @param texture      纹理 ID
     * @param textureParam 纹理参数
     */
    public void bindExternalTexture(int texture, String textureParam) {
        this.bindTexture(GLES20.GL_TEXTURE0, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture, textureParam);
    }

    /**
     * 去除绑定纹理
     */
    public void unbindTexture() {
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    /**
     * 绘制图元
     */
    public void drawQuad() {
        // Draws the 4 vertices from the attributes last set as a triangle strip, which makes two
        // triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * 设置顶点着色器属性
     *
     * @param textureParam  绑定属性
     * @param buffer        数据源
     */
    public void setVertexAttribute(String textureParam, FloatBuffer buffer) {
        int textureParamId = GLES20.glGetAttribLocation(programId, textureParam);
        // Each vertex takes 2 tightly packed floats from the client-side buffer. A name the
        // program lacks gives location -1.
        GLES20.glVertexAttribPointer(textureParamId, 2, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(textureParamId);
    }

    /**
     * 获取着色器 uniform 参数的位置
     *
     * @param name 参数名字
     * @return 该名称 UNIFORM 位置，失败时为 -1
     */
    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    /**
     * 编译顶点着色器和片段着色器
     *
     * @param shaderType 着色器类型，顶点或片段
     * @param shader     着色器脚本
     * @return 着色器 ID，失败时为 0
     */
    private int compileShader(int shaderType, String shader) {
        int shaderId = 0;
        // Null or empty source returns 0 without creating a GL shader object.
        if (null == shader || shader.isEmpty()) {
            return shaderId;
        }

        // 着色器编译过程
        shaderId = GLES20.glCreateShader(shaderType); // 创建着色器
        GLES20.glShaderSource(shaderId, shader); // 给着色器提供要编译的脚本。 参数：着色器 ID，着色器脚本
        GLES20.glCompileShader(shaderId); // 编译着色器。参数：着色器 ID

        int[] compiled = new int[1]; //存放状态码
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compiled, 0); // 获取编译状态并存放在 compiled。参数：着色器 ID，状态类型，存放码
        if (compiled[0] == 0) { // 错误判断
            String error = GLES20.glGetShaderInfoLog(shaderId);
            Log.e("NE", "Error compiling shader: " + error);
            GLES20.glDeleteShader(shaderId); // 必须清除着色器
            shaderId = 0;
        }

        return shaderId;
    }

    /**
     * 使用自己创建的顶点着色器和片段着色器创建 GL 程序
     *
     * @param vertexShaderId   顶点着色器
     * @param fragmentShaderId 片段着色器
     */
    private void linkProgram(int vertexShaderId, int fragmentShaderId) {
        // 绑定顶点和片段着色器，并链接。 注：顺序为：vs->fs
        this.programId = GLES20.glCreateProgram(); // 创建自定义程序
        // Attaching both shaders before glLinkProgram is required, because linking uses whatever
        // is attached at that moment.
        GLES20.glAttachShader(this.programId, vertexShaderId);
        GLES20.glAttachShader(this.programId, fragmentShaderId);
        GLES20.glLinkProgram(this.programId);
        int[] errorcode = new int[1];
        GLES20.glGetProgramiv(this.programId, GLES20.GL_LINK_STATUS, errorcode, 0); // 错误判断，与着色器编译错误判断类似
        if (errorcode[0] == 0) {
            String error = GLES20.glGetProgramInfoLog(this.programId);
            Log.e("NE", "Error link shader: " + error);
            GLES20.glDeleteProgram(this.programId);
            this.programId = 0;
        }

        // 对象删除前会一直存在
        GLES20.glDeleteShader(vertexShaderId);
        GLES20.glDeleteShader(fragmentShaderId);
    }

    /**
     * 绑定纹理
     *
     * @param textureType  纹理单元
     * @param target       目标类型
     * @param textureId    纹理 ID
     * @param textureParam 纹理参数
     */
    private void bindTexture(int textureType, int target, int textureId, String textureParam) {
        // 纹理渲染过程
        GLES20.glActiveTexture(textureType); // 激活纹理，0~31
        GLES20.glBindTexture(target, textureId); // 绑定纹理到 target
        int textureParamId = getUniformLocation(textureParam); // 设置属性参数
        // glUniform1i writes to the program currently in use, so useProgram must come first. The
        // value 0 matches only texture unit GL_TEXTURE0, which is what bindExternalTexture passes.
        GLES20.glUniform1i(textureParamId, 0); // 将纹理单元 0 赋值给 textureParamId
    }

    /**
     * 顶点着色器脚本
     *
     * @return 顶点着色器脚本
     */
    public static final String getVertexShader() {
        // Copies a_texCoord to the fragment stage and places a_position at z 0, w 1, so positions
        // are used directly as clip coordinates.
        String shader =
                "attribute vec2 a_position;" +
                        "attribute vec2 a_texCoord;" +
                        "varying vec2 v_texCoord;" +
                        "void main() {" +
                        "v_texCoord = a_texCoord;" +
                        "gl_Position = vec4(a_position, 0.0, 1.0);" +
                        "}";

        return shader;
    }
}
