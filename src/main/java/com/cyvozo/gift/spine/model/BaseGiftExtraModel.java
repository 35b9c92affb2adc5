/*
 * Plain holder for the type, archive URL and MD5 that the resource models parse from their extra
 * JSON.
 */
package com.cyvozo.gift.spine.model;

public class BaseGiftExtraModel {

    public String zipUrl;

    public String md5;

    public int type;

    @Override
    public String toString() {
        return "BaseGiftExtraModel{" +
                "type=" + type +
                ", zip_url='" + zipUrl + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
