/*
 * Handles the reply to accepting a chorus request for a KtvChorusApplyView. A reply with a parsed
 * entity shows a success toast and closes that view's dialog. Any other non-null reply shows its
 * error message, and a null reply does nothing.
 */
package com.wellara.chorus.ktv.ui.room;

import com.wellara.chorus.utils.ToastUtils;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import rx.functions.Action1;

/**
 * 连麦申请接受回调
 *
 */
final class ApplyAcceptCallback implements Action1 {

  final KtvChorusApplyView applyView;

  ApplyAcceptCallback(KtvChorusApplyView view) {
    applyView = view;
  }

  @Override
  public void call(Object o) {
    JsonHttpResponse result = (JsonHttpResponse) o;
    if (result != null && result.getResultEntity() != null) {
      ToastUtils.show("接受成功");
      // 退出dialog
      if (applyView.dialog != null) {
        applyView.dialog.dismiss();
      }
    } else if (result != null) {
      ToastUtils.show(result.errorMessage);
    }
  }
}
