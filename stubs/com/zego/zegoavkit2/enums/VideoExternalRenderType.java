// Stand-in for Zego's VideoExternalRenderType (com.zego.zegoavkit2.enums, not served by any
// registry).
package com.zego.zegoavkit2.enums;

public enum VideoExternalRenderType {
    DECODE_RENDER
}
