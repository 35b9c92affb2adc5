/*
 * Extends the one-button dialog so that showing it starts a one-second RxJava timer. The timer
 * rewrites the confirm button as the stored button text plus the seconds left, then dismisses the
 * dialog when the count reaches zero. The subscription is held in a field so that any call to
 * dismiss, from the timer, the button or Back, stops the timer.
 */
package com.quavatro.cyvozo.base.ui.dialog;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * One-button dialog whose confirm button counts down and dismisses the dialog when the countdown ends
 */
public class InkeDialogCountDownOneButton extends InkeDialogOneButton {

    private int countdownSeconds = 5;
    private Subscription subscription;
    private String title;

    public InkeDialogCountDownOneButton(Context context) {
        super(context);
    }

    @Override
    public void setButtonText(String title) {
        // The plain text is kept so each tick can rebuild the label from it. Set it before show.
        this.title = title;
        super.setButtonText(title);
    }

    public void setCountdownSeconds(int seconds) {
        this.countdownSeconds = seconds;
    }

    @Override
    public void show() {
        super.show();

        subscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .takeUntil(new Func1() {
                    @Override
                    public Object call(Object tick) {
                        // takeUntil also emits the matching tick. With 5 seconds, ticks 0 through
                        // 5 arrive and show 5s down to 0s, and then the stream completes.
                        return countdownSeconds == (Long) tick;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                        // The field is cleared before dismiss so the override below does not
                        // unsubscribe a stream that has already finished.
                        subscription = null;
                        dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscription = null;
                        dismiss();
                    }

                    @Override
                    public void onNext(Object tick) {
                        updateCountdown((Long) tick);
                    }

                    private void updateCountdown(Long tick) {
                        confirmButton.setText(title + "(" + (countdownSeconds - tick) + "s)");
                    }
                });
    }

    @Override
    public void dismiss() {
        if (subscription != null) subscription.unsubscribe();
        subscription = null;
        super.dismiss();
    }
}
