/*
 * Countdown tick for per-string flash counts. Each run decrements every positive flashCountdown in
 * the view's string range and refreshes that string's bounds. It reposts the view's fretRunnable
 * after 50 ms while fretPending is set.
 */
package com.dorsarel.app.GuZheng;

//******************************************************************************
final class DecayRunnable implements Runnable 
{
  final GuZhengView view;

  DecayRunnable (GuZhengView a) 
  {
    view = a; 
  }

//-----------------------------------------------------------------------------
  @Override
  public final void run() {
    boolean doneDecaying;
    int i;
    doneDecaying = true;
    // Strings outside firstString..lastString keep their counts, even if nonzero.
    for (i = view.firstString; i <= view.lastString; i++)
    {
      if (view.flashCountdown[i] > 0)
      {
        --view.flashCountdown[i];
        doneDecaying = false;
        view.stringBounds(i);
      }
    }

    // Reposting stops when fretPending is cleared or every count reaches zero.
    if (view.fretPending) {
      if (doneDecaying) {
        view.fretPending = false;
      } else {
        view.fretHandler.postDelayed (view.fretRunnable, 50L);
      }
    }
  };

};
