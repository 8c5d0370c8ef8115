/*
 * Periodic task that eases released strings back to rest. Each run lowers the press offset of
 * every released string by 20, floored at 0, and refreshes its sound and bounds. It then reposts
 * the view's releaseRunnable after 50 ms until a run finds no string to move.
 */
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
      if (!view.stringPressed[i] && view.pressOffset[i] > 0)
      {
        // For example, an offset of 50 takes three runs: 30, then 10, then clamped to 0.
        view.pressOffset[i] -= 20;
        if (view.pressOffset[i] < 0)
          view.pressOffset[i] = 0;
        view.updateStringSound(i);
        view.stringBounds(i);
        doneDamping = false;
      }
    }

    if (!doneDamping)
      view.releaseHandler.postDelayed (view.releaseRunnable, 50L);
  }

}
