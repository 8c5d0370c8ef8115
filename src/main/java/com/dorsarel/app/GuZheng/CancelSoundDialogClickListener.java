/*
 * Dialog button handler that only clears the view's button-pressed flag at index 4; the dialog
 * itself is not touched.
 */
package com.dorsarel.app.GuZheng;

import android.content.DialogInterface;

//******************************************************************************
final class CancelSoundDialogClickListener implements DialogInterface.OnClickListener
{
  /**
   * View whose button state the click clears, set once in the constructor.
   */
  final GuZhengView view;

//-----------------------------------------------------------------------------  
  CancelSoundDialogClickListener (GuZhengView guZhengView) 
  {
    view = guZhengView; 
  }

//-----------------------------------------------------------------------------  
  @Override
  public final void onClick (DialogInterface dialogInterface, int i) {
    view.buttonPressed[4] = false;
    return;
  }

};
