/*
 * Dialog button handler that does nothing on click; the stored view is never read.
 */
package com.dorsarel.app.GuZheng;

import android.content.DialogInterface;

//******************************************************************************
final class NoOpDialogClickListener implements DialogInterface.OnClickListener
{
  final GuZhengView view;
  
  NoOpDialogClickListener (GuZhengView guZhengView) {
  	view = guZhengView;
  }
  
  @Override
  public final void onClick (DialogInterface dialogInterface, int i) {
    return;
  }

};
