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
    // Touched strings follow the strum position. Released strings with strumCount left are stepped
    // three times per tick.
    for (i = view.firstString; i <= view.lastString; i++)
    {
      if (view.strumming[i])
      {
        view.setStrumPosition (i, view.strumPos[i]);
        view.refreshStrum (i);
        // A positive gain means the position moved toward bounds.right from where the strum
        // started.
        float gain = view.strumPos[i] - view.strumStart[i];
        view.strumGain[i] = 1.0F;
        // Bend gain scales with distance, toward bounds.right minus 60 px or toward x 180, and is
        // capped at 1. When moving right, it applies only after the touch has turned back from its
        // furthest point.
        if (view.strumBend[i]) {
          if (view.userReg.isRegistered()) {
            if (gain > 0) {
              // remember the furthest position until the touch moves back
              if (!view.strumWrapped[i]) {
                if (view.strumMax[i] > view.strumPos[i]) {
                  view.strumWrapped[i] = true;
                }
                else {
                  view.strumMax[i] = view.strumPos[i];
                }
              }
              if (view.strumWrapped[i]) {
                view.strumGain[i] = 
                  gain / (view.bounds.right - 56 - 4 - view.strumStart[i]);
              }
              else {
                view.strumGain[i] = 1.0F; 
              }
            }
            else {
              gain = - gain;
              view.strumGain[i] = gain / (view.strumStart[i] - 180);
            }
            if (view.strumGain[i] > 1.0F)
              view.strumGain[i] = 1.0F;
          }
        }
        else {
          if (view.userReg.isRegistered()) {
            if (gain > 0)
            {
              // For example, start 300, limit 1020 and a move of 360 give 15 - 10 * 0.5 = 10.
              // Moving left, 60 px from 300 gives 60 * 15 / 120 + 15 = 22.
              view.strumDelay =
                (int)(15.0F - 10.0F *
                      gain / (view.bounds.right - 56 - 4 - view.strumStart[i]));
            }
            else {
              gain = -gain;
              view.strumDelay =
                (int)(gain * 15.0F / (view.strumStart[i] - 180) + 15.0F);
            }
            if (view.strumDelay < 5)
              view.strumDelay = 5;
            if (view.strumDelay > 30) {
              view.strumDelay = 30;
            }
          }
          else {
            // Unregistered use always gets the default of 15.
            view.strumDelay = 15;
          }
        }
        view.updateStrumPosition (i);
        doneStrumming = false;
      }
      else if (view.strumCount[i] > 0)
      {
        view.stepString (i);
        view.stepString (i);
        view.stepString (i);
        view.refreshStrum (i);
        doneStrumming = false;
      }
    }

    if (view.strumRunning) {
      // The tick length is strumPeriod divided by strumDelay, so a larger strumDelay gives faster
      // ticks. For example, a period of 600 and a delay of 15 give 40 ms.
      view.strumDelayMs = (long)(view.strumPeriod / view.strumDelay);
      if (doneStrumming) {
        view.doneStrum();
      } else {
        view.strumHandler.postDelayed (view.strumRunnable, view.strumDelayMs);
      }
    }
  }

};
