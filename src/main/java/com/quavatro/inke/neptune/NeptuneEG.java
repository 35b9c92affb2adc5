/*
 * Connects Java to the native NeptuneEG library, which draws from an input texture into an output
 * texture created here, and copies asset files to app storage for it to read. create builds the
 * output texture, passes its size, id and paths to native create, then enables a native option and
 * loads two files from the given directory. For each frame, updateThenDraw feeds an input texture
 * through native update and draw and returns the texture to display. Face points are staged in
 * points and sent in one call by setFaceDetectData.
 */
package com.quavatro.inke.neptune;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class NeptuneEG {
    private static final String TAG = "NeptuneEG";
    public static final int COUNT_DETECT_FACE_POINT = 106;

    private long m_native_handle = 0;
    private boolean m_isCreated = false;
    private int[] textureOutputID = null;
    /**
     * Holds 106 points as interleaved x,y values, 212 floats in all.
     */
    private float[] points = new float[COUNT_DETECT_FACE_POINT * 2];

    /**
     * Treats srcDir as a directory when AssetManager.list returns entries and recurses into each
     * one. Otherwise srcDir is copied as a single file. A destination file that already exists is
     * left alone and counts as success. Any exception returns false.
     */
    public static boolean copyFileOrDirFromAssets(Context context, String srcDir, String desDir) {
        try {
            if (srcDir == null || desDir == null || srcDir.isEmpty() || desDir.isEmpty()) {
                return false;
            }
            String[] fileNames = context.getAssets().list(srcDir);
            File des = new File(desDir);
            if (fileNames.length > 0) {
                des.mkdirs();
                boolean ok = true;
                for (String fileName : fileNames) {
                    // The call is placed before && ok so every child is still copied after a
                    // failure, while ok becomes false if any child fails.
                    ok = copyFileOrDirFromAssets(context, srcDir + File.separator + fileName, desDir + File.separator + fileName) && ok;
                }
                return ok;
            } else {
                if (!des.exists()) {
                    InputStream is = context.getAssets().open(srcDir);
                    try {
                        FileOutputStream fos = new FileOutputStream(des);
                        try {
                            // Copies in 1 KB chunks until read returns -1 at the end of the
                            // stream.
                            byte[] buffer = new byte[1024];
                            int byteCount = -1;
                            while ((byteCount = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, byteCount);
                            }
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                    } finally {
                        is.close();
                    }
                    return true;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean copyResources(Context context, String[] names, String desDir) {
        if (context == null || desDir == null || desDir.isEmpty()) {
            return false;
        }

        boolean ret = true;
        File des = new File(desDir);
        if (!des.exists()) {
            try {
                des.mkdirs();
            } catch (Exception e) {
                Log.e(TAG, "failed make dir:" + desDir);
            }
        }

        // Unlike the recursive copy, this stops at the first name that fails and logs that path.
        for (int i = 0; i < names.length; ++i) {
            ret = copyFileOrDirFromAssets(context, names[i], desDir + File.separator + names[i]) && ret;
            if (!ret) {
                Log.e(TAG, "failed: load Neptune files " + desDir + File.separator + names[i]);
                break;
            }
        }

        return ret;
    }

    public static boolean copyResources(Context context, String[] names) {
        String desDir = pathResource(context);
        return copyResources(context, names, desDir);
    }

    /**
     * The default target is the "neptune" folder inside the app's external files directory.
     */
    public static String pathResource(Context context) {
        if (context != null) {
            return context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "neptune";
        }
        return null;
    }

    /**
     * Creates a GL texture, so this must run on a thread with a current GL context. Native create
     * runs before the enable call and the file loads that depend on it.
     */
    public void create(int width, int height, String path_temp) {
        textureOutputID = TextureHelper.createTexture(width, height);

        NeptuneEGInfo neptuneEGInfo = new NeptuneEGInfo();
        neptuneEGInfo.width = width;
        neptuneEGInfo.height = height;
        neptuneEGInfo.texture_output = textureOutputID[0];
        neptuneEGInfo.path_temp = path_temp;
        // The same directory serves as both the temporary path and the resource path, so files are
        // expected directly under path_temp, for example path_temp/face_reshape.model.
        neptuneEGInfo.path_resource = path_temp;

        create(neptuneEGInfo);
        enableBeautySmooth360(true);
        loadResourcePath(1, path_temp + File.separator + "face_reshape.model");
        loadResourcePath(4, path_temp + File.separator + "face_white.png");
    }

    /**
     * Frees only the Java-created output texture. Native destroy is a separate call.
     */
    public void release() {
        TextureHelper.deleteTextures(textureOutputID);
        textureOutputID = null;
    }

    public boolean isCreated() {
        return m_isCreated;
    }

    public int updateThenDraw(int texture_id) {
        setTextureInput(texture_id);
        update();
        draw();
        GlProgram.checkGlError("draw");

        // When m_isCreated is false, the input texture id is returned unchanged, so callers still
        // get something drawable.
        return m_isCreated ? textureOutputID[0] : texture_id;
    }

    /**
     * Point i fills slots 2i and 2i+1, so point 5 writes indexes 10 and 11. Valid points run from
     * 0 to 105.
     */
    public void setFaceDetectDataPoint(int point, float x, float y) {
        points[point * 2] = x;
        points[point * 2 + 1] = y;
    }

    public void setFaceDetectData(int count, float countMaxPerFrame, float countMax, float rotateFlip, float faceOrient) {
        // Sends the whole 212-float array whatever the count, so slots left from earlier calls are
        // sent as well.
        setFaceDetectDataJNI(count, countMaxPerFrame, countMax, rotateFlip, faceOrient, points);
    }

    public native void create(NeptuneEGInfo neptuneEGInfo);

    public native void destroy();

    public native void update();

    public native void draw();

    public native void setTextureInput(int texture_id);

    public native void setParamBeauty(int param, float value);

    public native void setParamReshape(int param, float value);

    public native void enable(int type, boolean enable); // 功能开关

    public native boolean loadResourcePath(int type, String path);

    public native void enableBeautySmooth360(boolean enable);

    private native void setFaceDetectDataJNI(int count, float countMaxPerFrame, float countMax, float rotateFlip, float faceOrient, float[] points);

    public native int faceDetectCount();

    public native void setFaceDetectCount(int count);

    public native void setFaceDetectCountMax(int count);

    public native void start();

    public native void stop();

    static {
        // Loads the NeptuneEG native library when the class is first initialized. Calling a native
        // method fails with UnsatisfiedLinkError if the library could not be bound.
        System.loadLibrary("NeptuneEG");
    }
}
