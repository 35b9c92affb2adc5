package com.quavatro.cyvozo.base.share.core;

/**
 * Where a share goes.
 */
public enum ShareTarget {
    WEIXIN,
    WEIXIN_MONMENT,
    QQ,
    QZONE,
    SYSTEM,
    /** Copies the text. */
    COPY,
    /** Copies the link. */
    COPY_LINK,
    /** Copies the text of a record. */
    RECORD,
    /** Copies an invite code. */
    INCODE,
    SAVE_PIC,
    GENERATE_PIC
}
