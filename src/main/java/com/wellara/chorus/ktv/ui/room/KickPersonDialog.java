/*
 * Shows a dialog that closes itself one second after show(). Tapping the leave view closes it at
 * once, after notifying the LeaveListener if one is set.
 */
package com.wellara.chorus.ktv.ui.room;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

/**
 * 踢人dialog
 *
 */
public class KickPersonDialog extends CommonDialog {

  private LeaveListener leaveListener;

  private Handler handler = new Handler(Looper.getMainLooper());

  Runnable autoDismissTask = this::dismiss;

  protected KickPersonDialog() {
    super(null);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    if (v.getId() == R.id.tv_kick_leave) {
      if (leaveListener != null) {
        leaveListener.onLeave();
      }
      try {
        dismiss();
      } catch (Exception e) {
        ThrowableExtension.printStackTrace(e);
      }
    }
  }

  @Override
  public void show() {
    super.show();
    // The delay is 1000 ms, so the dialog closes itself after one second unless it is closed
    // sooner.
    handler.postDelayed(autoDismissTask, 1000);
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Clearing every pending handler message drops the auto-dismiss task, so it cannot run again
    // on a closed dialog. Nulling the listener stops a later tap from calling onLeave.
    handler.removeCallbacksAndMessages(null);
    leaveListener = null;
  }

  public interface LeaveListener {
    void onLeave();
  }
}
