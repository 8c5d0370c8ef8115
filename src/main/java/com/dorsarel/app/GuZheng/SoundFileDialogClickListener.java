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
    // Indexes beyond musicFiles are ignored. Any current player is stopped and released before the
    // chosen file starts.
    if (i < view.musicFiles.length) {
      view.musicPath = view.musicFiles[i].getPath();
      if (view.musicPlayer != null) {
        view.musicPlayer.stop();
        view.musicPlayer.release();
      }
      view.musicPlayer = MediaPlayer.create (view.context, Uri.parse ("file://" + view.musicPath));
      // A file the player cannot open gives no player: the alert shows and the button is released.
      if (view.musicPlayer == null) {
        view.buttonPressed[4] = false;
        view.showAlert ("读取错误", "无法播放所选的伴奏文件!");
        return;
      }
      view.musicPlayer.start();
      view.onMusicStarted();
      // CancelSoundDialogClickListener clears this flag again.
      view.buttonPressed[4] = true;
    }
    return;
  }
};
