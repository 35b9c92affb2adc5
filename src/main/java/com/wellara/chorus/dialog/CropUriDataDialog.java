/*
 * Uses a CropUriDataView as the whole dialog content; the view gets this dialog and is initialized
 * before it is set as content.
 */
package com.wellara.chorus.dialog;

import android.content.Context;

import com.wellara.chorus.ktv.ui.crop.CropUriDataView;

public class CropUriDataDialog extends CropBaseDialog {

    CropUriDataView cropView;

    public CropUriDataDialog(Context context) {
        super(context);
        cropView = new CropUriDataView(getContext());
        cropView.setDialog(this);
        cropView.initViews();
        setContentView(cropView);
    }
}
