package com.dorsarel.app.GuZheng;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;

//******************************************************************************
final class SoundFileDialogClickListener implements DialogInterface.OnClickListener
{
  final GuZhengView view;

  SoundFileDialogClickListener (GuZhengView guZhengView) 
  {
    view = guZhengView; 
  }

//-----------------------------------------------------------------------------
  @Override
  public final void onClick (DialogInterface dialogInterface, int i) {
    // Indexes beyond soundFiles are ignored. Any current player is stopped and released before the
    // chosen file starts.
    if (i < view.soundFiles.length) {
      view.soundPath = view.soundFiles[i].getPath();
      if (view.mediaPlayer != null) {
        view.mediaPlayer.stop();
        view.mediaPlayer.release();
      }
      view.mediaPlayer = MediaPlayer.create (view.context, Uri.parse ("file://" + view.soundPath));
      view.mediaPlayer.start();
      view.createVolumeSlider();
      // CancelSoundDialogClickListener clears this flag again.
      view.dialogFlags[4] = true;
    }
    return;
  }
};
