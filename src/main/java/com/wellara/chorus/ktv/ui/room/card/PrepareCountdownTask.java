package com.wellara.chorus.ktv.ui.room.card;

final class PrepareCountdownTask implements Runnable {
    final KtvPrepareLinkView view;

    PrepareCountdownTask(KtvPrepareLinkView ktvPrepareLinkView) {
        this.view = ktvPrepareLinkView;
    }

    @Override
    public void run() {
        // Clearing the cancelled flag before the first tick lets a countdown run again after
        // cancel().
        this.view.cancelled = false;
        this.view.countdownSeconds--;
        this.view.timeLeftView.setText(String.valueOf(this.view.countdownSeconds));
        if (this.view.countdownSeconds > 0) {
            this.view.postDelayed(this.view.countdownRunnable, 1000);
        } else {
            this.view.postDelayed(this.view.prepareEventRunnable, 1000);
        }
    }
}
