package com.dorsarel.app.GuZheng;

//******************************************************************************
final class PluckFadeRunnable implements Runnable 
{
  final GuZhengView view;

//-----------------------------------------------------------------------------
  PluckFadeRunnable (GuZhengView a) 
  {
    view = a; 
  }

//-----------------------------------------------------------------------------
  @Override
  public final void run() {
    boolean doneFade;
    int i;
    doneFade = true;
    // Each tick flips flashToggle for strings with flashFrames left. A count is spent only when the
    // flag turns back on, so one count costs two 60 ms ticks.
    for (i = view.firstString; i <= view.lastString; i++)
    {
      if (view.flashFrames[i] > 0)
      {
        view.flashToggle[i] = !view.flashToggle[i];
        if (view.flashToggle[i])
          --view.flashFrames[i];
        view.stringBounds(i);
        doneFade = false;
      }
    }

    // The runnable reposts only while drawTickPending is set, so clearing it ends the loop after this
    // tick.
    if (view.drawTickPending) {
      if (doneFade) {
        view.drawTickPending = false;
      } else {
        view.drawTickHandler.postDelayed (view.drawTickRunnable, 60L);
      }
    }
  };

};
