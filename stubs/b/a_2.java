// Stand-in for an unnamed media utility (package b, not served by any registry; its public name is
// not known, so it keeps the name the code uses): the frame size of the video file at a path, read
// from the file's metadata; 0 when it cannot be read.
package b;

import android.media.MediaMetadataRetriever;

public final class a_2 {

    private a_2() {
    }

    /** Video width of the file at path. */
    public static int a(String path) {
        return readDimension(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    /** Video height of the file at path. */
    public static int b(String path) {
        return readDimension(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    private static int readDimension(String path, int key) {
        if (path == null || path.isEmpty()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(key);
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
