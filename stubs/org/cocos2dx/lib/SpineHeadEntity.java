// Stand-in for the Cocos2d-x spine bridge's SpineHeadEntity (org.cocos2dx.lib, not served by any
// registry): an avatar bitmap to put on a bone of a spine animation.
package org.cocos2dx.lib;

import android.graphics.Bitmap;

public class SpineHeadEntity {
    public String boneName;
    public String spineName;
    public Bitmap bitmap;
}
