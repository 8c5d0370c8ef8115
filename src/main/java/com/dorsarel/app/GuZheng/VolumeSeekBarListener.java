/*
 * Forwards each volume slider change to MainMenuActivity, which rewrites its label from the raw
 * progress value; touch start and stop do nothing.
 */
package com.dorsarel.app.GuZheng;

import android.widget.SeekBar;

final class VolumeSeekBarListener
            implements SeekBar.OnSeekBarChangeListener {
	
	VolumeSeekBarListener(MainMenuActivity mainmenuactivity) {
		super();
		activity = mainmenuactivity;
	}
	
	final MainMenuActivity activity;

    /**
     * Updates on every change, user-driven or programmatic, while dragging.
     */
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)  {
        // The progress passes through unchanged, so 80 shows as 80%.
        activity.updateVolumeLabel(i);
    }

    public final void onStartTrackingTouch(SeekBar seekbar)  {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)  {
    }
}
