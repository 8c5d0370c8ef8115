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
    // Every decaying string loses one count per 50 ms tick and is redrawn, so a count of 10 lasts
    // 500 ms.
    for (i = view.firstString; i <= view.lastString; i++)
    {
      if (view.decayCount[i] > 0)
      {
        --view.decayCount[i];
        doneDecaying = false;
        view.updateString(i);
      }
    }

    // Reposting stops when decayRunning is cleared or every count reaches zero.
    if (view.decayRunning) {
      if (doneDecaying) {
        view.doneDecaying();
      } else {
        view.decayHandler.postDelayed (view.decayRunnable, 50L);
      }
    }
  };

};
