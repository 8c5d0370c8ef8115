/*
 * Draws frames on a separate thread. While running is true, it locks the holder's canvas, has the
 * view draw into it and posts it, pacing the loop to at most one frame per 50 ms.
 */
package com.dorsarel.app.GuZheng;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

final class DrawThread extends Thread {
	private SurfaceHolder holder;
    /**
     * Checked before each frame, so setting it to false ends run after the frame in progress.
     */
    public boolean          running;
    final GuZhengView view;

    public DrawThread(GuZhengView guzhengview, SurfaceHolder surfaceholder) {
    	super();
        view = guzhengview;
        holder = surfaceholder;
        running = true;
    }

    public final void run() {
        while(running) 
        {
            Canvas canvas = null;
			try 
			{
				synchronized (holder) {
					long startTime = SystemClock.uptimeMillis();
					canvas = holder.lockCanvas();
					
					// If the canvas is null, drawing is skipped, and the finally block posts only
					// a canvas that was actually locked.
					if (canvas != null) {
						view.onDraw(canvas);
					}
					long elapsed = SystemClock.uptimeMillis() - startTime;
					// keep at most one frame every 50 ms
					if (elapsed < 50L) {
						// For example, a frame that takes 20 ms is followed by a 30 ms sleep, and
						// a frame that takes 50 ms or more gets no sleep.
						Thread.sleep(50L - elapsed);
					}
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}finally
			{
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);
			}
        }
    }
}
