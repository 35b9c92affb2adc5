// Stand-in for Zego's ZegoVideoFilter (com.zego.zegoavkit2.videofilter, not served by any
// registry): the base of a video filter. The engine starts it with a Client, hands it frames
// (here as textures, onProcessCallback) and stops it; the filter passes each result on to the
// Client.
package com.zego.zegoavkit2.videofilter;

import android.graphics.SurfaceTexture;

import java.nio.ByteBuffer;

public abstract class ZegoVideoFilter {

    /** Where a filter sends its processed frames. */
    public interface Client {
        void destroy();

        void onProcessCallback(int textureId, int width, int height, long timestampNs);
    }

    protected abstract void allocateAndStart(Client client);

    protected abstract void stopAndDeAllocate();

    /** Buffer type the filter takes (a BUFFER_TYPE_* value of the engine). */
    protected abstract int supportBufferType();

    protected abstract int dequeueInputBuffer(int width, int height, int stride);

    protected abstract ByteBuffer getInputBuffer(int index);

    protected abstract void queueInputBuffer(int bufferIndex, int width, int height, int stride, long timestampNs);

    protected abstract SurfaceTexture getSurfaceTexture();

    protected abstract void onProcessCallback(int textureId, int width, int height, long timestampNs);
}
