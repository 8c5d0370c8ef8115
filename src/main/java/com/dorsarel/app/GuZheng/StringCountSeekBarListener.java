/*
 * Forwards each string-count slider change to MainMenuActivity, which rewrites its label from the
 * raw progress value; touch start and stop do nothing.
 */
package com.dorsarel.app.GuZheng;

import android.widget.SeekBar;

final class StringCountSeekBarListener
            implements SeekBar.OnSeekBarChangeListener {
	
	StringCountSeekBarListener(MainMenuActivity mainmenuactivity) {
		super();
		activity = mainmenuactivity;
	}
	
	final MainMenuActivity activity;

    /**
     * Updates on every change, user-driven or programmatic, while dragging.
     */
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)  {
        // At 540x960, progress 0 gives 7 strings, 5 gives 12 and 14 gives 21.
        activity.updateStringCountLabel(i);
    }

    public final void onStartTrackingTouch(SeekBar seekbar)  {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)  {
    }
}
