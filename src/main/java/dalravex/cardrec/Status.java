package dalravex.cardrec;

/**
 * Outcome of a card scan, reported to the ScanListener.
 */
public enum Status {
    SCAN_SUCCESS,
    SCAN_FAILED,
    SCAN_CANCEL
}
