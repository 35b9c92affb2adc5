/*
 * Listener for scan start, scan status changes and the captured result image.
 */
package dalravex.core;

import android.graphics.Bitmap;

import dalravex.cardrec.Status;

public interface ScanCallback {
    void onScanStart();

    void onScanStatus(Status status);

    void onImageCaptured(Bitmap resultImage);
}
