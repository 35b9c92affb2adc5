/*
 * Bottom sheet base that sets getLayoutId() as content and calls initViews() in its constructor,
 * before subclass field initializers run.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import android.content.Context;

import com.galleza.common.ui.dialog.IkBottomSheetDialog;

public abstract class InkeBaseBottomSheetDialog extends IkBottomSheetDialog{

    public InkeBaseBottomSheetDialog(Context context) {
        super(context);
        setContentView(getLayoutId());
        initViews();
    }

    protected abstract void initViews();


    protected abstract int getLayoutId();

}
