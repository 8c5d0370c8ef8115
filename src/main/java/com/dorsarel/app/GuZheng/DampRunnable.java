package com.dorsarel.app.GuZheng;

//******************************************************************************
final class DampRunnable implements Runnable 
{
  final GuZhengView view;

  DampRunnable (GuZhengView a) 
  {
    view = a; 
  }

  @Override
  public final void run() {
    boolean doneDamping = true;
    for (int i = view.firstString; i <= view.lastString; i++)
    {
      // Held strings keep their damping. Released ones lose 20 per 50 ms tick down to 0, so 100
      // fades in five ticks.
      if (!view.dampHeld[i] && view.dampLevel[i] > 0)
      {
        view.dampLevel[i] -= 20;
        if (view.dampLevel[i] < 0)
          view.dampLevel[i] = 0;
        view.updateDamp(i);
        view.updateString(i);
        doneDamping = false;
      }
    }

    // There is no running flag, so the loop ends only when no released string has damping left.
    if (!doneDamping)
      view.dampHandler.postDelayed (view.dampRunnable, 50L);
  }

}
