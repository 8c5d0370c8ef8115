package com.dorsarel.app.GuZheng;

//******************************************************************************
final class StringStrumRunnable implements Runnable 
{
  final GuZhengView view;

  StringStrumRunnable (GuZhengView a)
  {
    view = a;
  }

  @Override
  public final void run() {
    boolean doneStrumming;
    int i;
    doneStrumming = true;
    // Touched strings follow the strum position. Released strings with historyCount left are stepped
    // three times per tick.
    for (i = view.firstString; i <= view.lastString; i++)
    {
      if (view.stringDecayingFlags[i])
      {
        view.addHistory (i, view.lastPosition[i]);
        view.expandedBounds (i);
        // A positive gain means the position moved toward stringArea.right from where the strum
        // started.
        float gain = view.lastPosition[i] - view.stringX[i];
        view.decayRate[i] = 1.0F;
        // Bend gain scales with distance, toward stringArea.right minus 60 px or toward x 180, and is
        // capped at 1. When moving right, it applies only after the touch has turned back from its
        // furthest point.
        if (view.glideRight[i]) {
          if (view.userReg.isRegistered()) {
            if (gain > 0) {
              // remember the furthest position until the touch moves back
              if (!view.glideTurnedBack[i]) {
                if (view.glideFurthestX[i] > view.lastPosition[i]) {
                  view.glideTurnedBack[i] = true;
                }
                else {
                  view.glideFurthestX[i] = view.lastPosition[i];
                }
              }
              if (view.glideTurnedBack[i]) {
                view.decayRate[i] = 
                  gain / (view.stringArea.right - 56 - 4 - view.stringX[i]);
              }
              else {
                view.decayRate[i] = 1.0F; 
              }
            }
            else {
              gain = - gain;
              view.decayRate[i] = gain / (view.stringX[i] - 180);
            }
            if (view.decayRate[i] > 1.0F)
              view.decayRate[i] = 1.0F;
          }
        }
        else {
          if (view.userReg.isRegistered()) {
            if (gain > 0)
            {
              // For example, start 300, limit 1020 and a move of 360 give 15 - 10 * 0.5 = 10.
              // Moving left, 60 px from 300 gives 60 * 15 / 120 + 15 = 22.
              view.glideFrames =
                (int)(15.0F - 10.0F *
                      gain / (view.stringArea.right - 56 - 4 - view.stringX[i]));
            }
            else {
              gain = -gain;
              view.glideFrames =
                (int)(gain * 15.0F / (view.stringX[i] - 180) + 15.0F);
            }
            if (view.glideFrames < 5)
              view.glideFrames = 5;
            if (view.glideFrames > 30) {
              view.glideFrames = 30;
            }
          }
          else {
            // Unregistered use always gets the default of 15.
            view.glideFrames = 15;
          }
        }
        view.playString (i);
        doneStrumming = false;
      }
      else if (view.historyCount[i] > 0)
      {
        view.popHistory (i);
        view.popHistory (i);
        view.popHistory (i);
        view.expandedBounds (i);
        doneStrumming = false;
      }
    }

    if (view.glidePending) {
      // The tick length is baseDelay divided by glideFrames, so a larger glideFrames gives faster
      // ticks. For example, a period of 600 and a delay of 15 give 40 ms.
      view.glideDelayMs = (long)(view.baseDelay / view.glideFrames);
      if (doneStrumming) {
        view.glidePending = false;
      } else {
        view.glideHandler.postDelayed (view.glideRunnable, view.glideDelayMs);
      }
    }
  }

};
