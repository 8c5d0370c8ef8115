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
            int i = view.recordString[view.playIndex];
            int j = view.recordPos[view.playIndex];
            Float float1 = view.recordFrac[view.playIndex];
            int k = view.recordKind[view.playIndex];
            // The delay before the next step comes from index playIndex + 1, so recordDelta needs
            // one more entry than the steps read.
            long l = view.recordDelta[view.playIndex + 1];
            view.playIndex = view.playIndex + 1;
            // Frets are clamped to 0..20, so stringY needs at least 21 entries.
            if(k < 0) {
                k = 0;
            }
            if(k >= 0x15) {
                k = 20;
            }
            int x;
            // Types 0-2 scale against a fixed 140; e.g. a scale of 0.5 gives x = 70. Other types
            // scale against the view width.
            if(i < 3) {
                x = (int)(float1.floatValue() * 140F);
            } else {
                x = (int)(float1.floatValue() * (float)view.stringArea.width());
            }
            int w = view.stringY[k];
            switch(i) {
            case 0:
                view.pluckString(j, k, x, w);
                break;

            case 1:
                view.updatePressure(j, k, x);
                break;

            case 2:
                view.onStringStop(j, k, x);
                break;

            case 3:
                view.onStringDown(j, x, w);
                break;

            case 4:
                view.onStringMove(j, x, w);
                break;

            case 5:
                view.onStringRelease(j, x, w);

            default:
                break;
            }
            // schedule the next step while playback is still active
            if(view.buttonPressed[2]) {
                view.playbackHandler.postDelayed(view.playbackRunnable, l);
            }
        }
    }
}
