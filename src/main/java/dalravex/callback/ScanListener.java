package dalravex.callback;

import dalravex.core.ScanCallback;

/**
 * The caller of RecCardManager.startScan: no camera (onScanStart), a status change, the image.
 */
public interface ScanListener extends ScanCallback {
}
