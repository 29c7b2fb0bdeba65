package com.zentavo.zentavo.helper;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for step buttons: a press clicks once at once, then again every repeatInterval
 * ms after initialInterval ms, until the finger lifts. It consumes the touch, so the view's own
 * click listener does not fire a second step.
 */
public class RepeatListener implements View.OnTouchListener {

    private Handler handler = new Handler(Looper.getMainLooper());
    private int initialInterval;
    private int repeatInterval;
    private View.OnClickListener clickListener;
    private View downView;

    private Runnable repeat = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, repeatInterval);
            clickListener.onClick(downView);
        }
    };

    public RepeatListener(int initialInterval, int repeatInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.repeatInterval = repeatInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(repeat);
                downView = view;
                view.setPressed(true);
                handler.postDelayed(repeat, initialInterval);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                view.setPressed(false);
                downView = null;
                return true;
        }
        return false;
    }
}
