/*
 * Bottom-sheet dialog that hosts a share view. Dismissing first plays the view's hide animation,
 * and the dialog only closes once the view reports that the animation has finished. The closing
 * flag links these two steps, so repeated dismiss calls start just one animation and
 * onHideFinished closes the dialog only after a dismiss.
 */
package com.quavatro.cyvozo.webkit.share;

import android.app.Activity;

import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;
import com.quavatro.cyvozo.webkit.share.sharing.ShareModel;

public class UrlShareDialog extends CustomBottomSheetDialog implements UrlShareView.ShareDialogListener {

    private UrlShareView shareView;
    private boolean closing = false;      // 是否在关闭动画中

    // 构造函数，必须传入Activity
    public UrlShareDialog(Activity context) {
        super(context);
        this.setOwnerActivity(context);
        shareView = new UrlShareView(context);
        this.setContentView(shareView);
        shareView.setOnDialogCloseListener(this);
    }


    public void setShareItem(ShareModel model) {
        shareView.setShareItem(model);
    }

    @Override
    public void show() {
        super.show();
    }


    @Override
    public void dismiss() {
        /** 多次点击关闭，只需要执行一次关闭 */
        if (!closing) {
            closing = true;
            shareView.hideWithAnimation();
        }
    }

    /**
     * 关闭动画执行结束回调，直接调父类，彻底关闭
     */
    @Override
    public void onHideFinished() {
        if (closing) {
            closing = false;
            super.dismiss();
        }
    }

    @Override
    public void onShareClicked() {
        // Goes through dismiss so that a share click also plays the hide animation before closing.
        dismiss();
    }


    public int getShareType() {
        return shareView.getShareType();
    }

}
