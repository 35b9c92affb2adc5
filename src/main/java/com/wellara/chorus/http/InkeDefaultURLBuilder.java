/*
 * Same builder as its parent, but getReqType reports request type zero.
 */
package com.wellara.chorus.http;

public class InkeDefaultURLBuilder extends InkeURLBuilder {

    @Override
    public byte getReqType() {
        return 0;
    }

}
