/*
 * Wraps a SeekBar change listener. All three callbacks pass through to the app's listener, but a
 * click is recorded only when a touch drag ends.
 */
package com.reyun.solar.engine.autotrack.hook;

import android.widget.SeekBar;

import com.reyun.solar.engine.util.CheckUtil;

public class SeekBarListenerWrapper implements SeekBar.OnSeekBarChangeListener {

    private SeekBar.OnSeekBarChangeListener delegate;

    SeekBarListenerWrapper(SeekBar.OnSeekBarChangeListener delegate) {

        this.delegate = delegate;

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Progress changes are not tracked, so a drag that moves the thumb through 40 steps yields
        // one event, not 40, and setProgress from code yields none.
        if (null != this.delegate) {

            this.delegate.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        if (null != this.delegate) {

            this.delegate.onStartTrackingTouch(seekBar);

        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (CheckUtil.isNotNull(this.delegate)) {

            this.delegate.onStopTrackingTouch(seekBar);

            /* App内点击 */
            HookUtil.trackAppClick(seekBar);
        }
    }
}
