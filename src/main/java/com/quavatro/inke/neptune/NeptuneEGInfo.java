package com.quavatro.inke.neptune;

/**
 * What the native beauty engine is created with: frame size, the output texture and the directories of its
 * resources and temporary files.
 */
public class NeptuneEGInfo {
    public int width;
    public int height;
    public int texture_output;
    public String path_temp;
    public String path_resource;
}
