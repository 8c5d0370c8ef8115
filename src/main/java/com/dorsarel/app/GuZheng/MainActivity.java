/*
 * Launcher activity that builds one full-screen string view and routes sub-activity results to it.
 * On first creation it hides the title bar and measures the display, swapping width and height
 * when the display is landscape so the view is sized for portrait. It raises a quiet music stream
 * before passing a starting volume fraction to the view. Results go by request code to three view
 * handlers, other codes to the default handling, and each resume asks for portrait orientation
 * again.
 */
package com.dorsarel.app.GuZheng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

//****************************************************************************** 
public class MainActivity extends Activity
{
  String viewTag = "GuZhengView";
  public boolean initialized = false;

  private GuZhengView guZhengView = null;
  
//-----------------------------------------------------------------------------
  @Override
  protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    // Each known request code passes the result code and data to the view unchanged; the view must
    // already exist, which onCreate ensures.
    switch (requestCode) {
    
    case 218:
      guZhengView.handleMainResult (resultCode, data);
      break;
    
    case 219:
      guZhengView.handleUserRegResult (resultCode, data);
      break;
      
    case 221:
      guZhengView.handleInputFileResult (resultCode, data);
      break;
      
    default:
      super.onActivityResult (requestCode, resultCode, data);
      break;
    }
  }

//-----------------------------------------------------------------------------
  @Override
  public void onCreate (Bundle savedInstanceState) {
    initialized = true;
        
    if (guZhengView == null) {
      super.onCreate (savedInstanceState);

      requestWindowFeature (Window.FEATURE_NO_TITLE);
      getWindow().setFlags (
        WindowManager.LayoutParams.FLAG_FULLSCREEN
        , WindowManager.LayoutParams.FLAG_FULLSCREEN );

      DisplayMetrics dm = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(dm);
      int scr_WidthInPix = dm.widthPixels;
      int scr_HeightInPix = dm.heightPixels;
      int viewWidth, viewHeight;
      
      // dots per cm; Android only reports dots per inch
      double scr_DpcX = dm.densityDpi / 2.54;  

      // A landscape report becomes portrait dimensions. On displays at least 600 px wide with API
      // 11 or later, 48 px also moves from the long side to the short side: 1280x800 gives a view
      // 848 wide and 1232 high.
      if (scr_WidthInPix > scr_HeightInPix) {
        int sdk_int = Build.VERSION.SDK_INT;
        if ((scr_WidthInPix < 600) || (sdk_int < 11)) {
          viewWidth = scr_HeightInPix;
          viewHeight = scr_WidthInPix;
        }
        else {
          viewWidth = scr_HeightInPix + 48;
          viewHeight = scr_WidthInPix - 48;
        }
      }
      else {
        viewWidth = scr_WidthInPix;
        viewHeight = scr_HeightInPix;
      }

      AudioManager audioManager = (AudioManager)getSystemService (Context.AUDIO_SERVICE);
      int maxVolume = audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC);
      float currentVolume = audioManager.getStreamVolume (AudioManager.STREAM_MUSIC);
      // A stream below a quarter of its maximum is set to half, using integer division. For
      // example, with a maximum of 15, a volume of 3 is below 3.75, so the stream becomes 7. The
      // fraction computed below still uses the volume read before this change.
      if (currentVolume < maxVolume / 4.0f) {
        audioManager.setStreamVolume (AudioManager.STREAM_MUSIC, maxVolume / 2, AudioManager.FLAG_ALLOW_RINGER_MODES);
      }
      // The view gets a fraction of the maximum, capped at 0.5; for example, 12 of 15 gives 0.8,
      // which is cut to 0.5.
      currentVolume = currentVolume / maxVolume;
      if (currentVolume > 0.5) {
        currentVolume = 0.5f;
      }

      guZhengView = new GuZhengView (this, viewWidth, viewHeight, scr_DpcX, currentVolume);
      setContentView (guZhengView);
    }
  }

//-----------------------------------------------------------------------------
  @Override
  protected void onDestroy() {
    super.onDestroy();
    return;
  }

//-----------------------------------------------------------------------------
  @Override 
  protected void onResume() {
    // keep the activity in portrait orientation
    int orientation = getRequestedOrientation();
    if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    super.onResume();
  }

};
