package com.dorsarel.app.GuZheng;

/**
 * Plays one recorded step per call and reposts itself with that step's delay until recordCount steps
 * have run.
 */
final class PlaybackStepper
            implements Runnable {
	
	PlaybackStepper(GuZhengView guzhengview) {
		super();
		view = guzhengview;
	}
	
	final GuZhengView view;

    public final void run()  {
        if(view.playIndex >= view.recordCount) {
            view.buttonPressed[2] = false;
            view.stopPlayback();
        } else {
            int type = view.recordType[view.playIndex];
            int pointerId = view.recordPointer[view.playIndex];
            float frac = view.recordFrac[view.playIndex];
            int stringIdx = view.recordStringIdx[view.playIndex];
            // The delay before the next step comes from index playIndex + 1, so recordDelta needs
            // one more entry than the steps read.
            long delay = view.recordDelta[view.playIndex + 1];
            view.playIndex = view.playIndex + 1;
            // String indices are clamped to 0..20, so stringY needs at least 21 entries.
            if(stringIdx < 0) {
                stringIdx = 0;
            }
            if(stringIdx >= 21) {
                stringIdx = 20;
            }
            int x;
            // Types 0-2 scale against a fixed 140; e.g. a scale of 0.5 gives x = 70. Other types
            // scale against the view width.
            if(type < 3) {
                x = (int)(frac * 140F);
            } else {
                x = (int)(frac * view.stringArea.width());
            }
            int y = view.stringY[stringIdx];
            switch(type) {
            case 0:
                view.pluckString(pointerId, stringIdx, x, y);
                break;

            case 1:
                view.updatePressure(pointerId, stringIdx, x);
                break;

            case 2:
                view.onStringStop(pointerId, stringIdx, x);
                break;

            case 3:
                view.onStringDown(pointerId, x, y);
                break;

            case 4:
                view.onStringMove(pointerId, x, y);
                break;

            case 5:
                view.onStringRelease(pointerId, x, y);

            default:
                break;
            }
            // schedule the next step while playback is still active
            if(view.buttonPressed[2]) {
                view.playbackHandler.postDelayed(view.playbackRunnable, delay);
            }
        }
    }
}
