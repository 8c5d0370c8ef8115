/*
 * Settings screen for volume, brightness, string count, background and key. It starts from values
 * passed in as string extras and returns them the same way. Each seek bar holds an offset from a
 * base, and the update methods add the base back, store the value and refresh a label. Ready flags
 * stop those methods from storing values while onCreate is still setting up the bars. Save returns
 * result code 11 with all five values, and Return sends code 12 with none.
 */
package com.dorsarel.app.GuZheng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

// ****************************************************************************** 
public class MainMenuActivity extends Activity {
  private TextView aboutText;

  private SeekBar volumeSeek;
  private SeekBar brightnessSeek;
  private SeekBar stringCountSeek;

  /**
   * These hold the chosen values, not the bar offsets, and are what OnBtn_SaveCfg returns.
   */
  private int volume;
  private int brightness;
  private int stringCount;
  private int minStringCount;
  int backgroundIndex;
  private TextView volumeLabel;
  private TextView brightnessLabel;
  private TextView stringCountLabel;
  /**
   * Bases are subtracted from values to get bar progress and added back in the update methods: 0
   * for volume, 10 for brightness, and the passed minimum for string count.
   */
  private int volumeBase;
  private int brightnessBase;
  private int stringCountBase;
  /**
   * False until onCreate has read and clamped the incoming values; while false, the update methods
   * change nothing.
   */
  private boolean volumeReady;
  private boolean brightnessReady;
  private boolean stringCountReady;

  Spinner backgroundSpinner;
  private TextView backgroundLabel;
  private TextView keyLabel;
  /**
   * Position in the twelve-key list; it starts at 2 and is replaced by the passed index.
   */
  int keyIndex;
  Spinner keySpinner;
  
//-----------------------------------------------------------------------------
  public void OnBtn_Return (View v) {
    Intent intent = new Intent ();
    // Code 12 returns no values, since the intent has no extras.
    setResult (12, intent);
    finish();
    return;
  }

//-----------------------------------------------------------------------------
  public void OnBtn_SaveCfg (View v) {
    Intent intent = new Intent ();
    Bundle bundle = new Bundle();
    
    // Each value goes back as a decimal string, the same form in which this screen reads its
    // inputs.
    bundle.putString ("CurrentVolumn_Rst", Integer.toString (volume));
    bundle.putString ("ScreenBright_Rst", Integer.toString (brightness));
    bundle.putString ("XianViewCou_Rst", Integer.toString (stringCount));
    bundle.putString ("BackgroundSelIdx_Rst", Integer.toString (backgroundIndex));
    bundle.putString ("ZhuanDiaoSel_Rst", Integer.toString (keyIndex));
    intent.putExtras (bundle);
    setResult (11, intent);
    finish();
    return;
  }

//-----------------------------------------------------------------------------
  AdapterView.OnItemSelectedListener backgroundSelectListener
  = new BackgroundSpinnerListener (this);

//-----------------------------------------------------------------------------
  final void updateBackgroundLabel () {
    // getSelectedItem is null when the spinner has no items, so this is called after the adapter
    // and selection are set.
    String selText = backgroundSpinner.getSelectedItem().toString();
    backgroundLabel.setText (selText);
  }
  
//-----------------------------------------------------------------------------
  SeekBar.OnSeekBarChangeListener volumeSeekListener = new VolumeSeekBarListener (this);

//-----------------------------------------------------------------------------
  final void updateVolumeLabel (int progress) {
    if (volumeReady) {      // set once onCreate has loaded the values
      // For example, a progress of 35 with base 0 stores 35 and shows 35%.
      volume = volumeBase + progress;
      volumeLabel.setText (Integer.toString (volume) + "%");
    }
  }

//-----------------------------------------------------------------------------
  AdapterView.OnItemSelectedListener keySelectListener
  = new KeySpinnerListener (this);

//-----------------------------------------------------------------------------
  final void updateKeyLabel () {
    String selText = keySpinner.getSelectedItem().toString();
    keyLabel.setText (selText);
  }
  
//-----------------------------------------------------------------------------
  SeekBar.OnSeekBarChangeListener brightnessSeekListener = new BrightnessSeekBarListener (this);

//-----------------------------------------------------------------------------
  final void updateBrightnessLabel (int progress) {
    if (brightnessReady) {      // set once onCreate has loaded the values
      // With base 10, progress 0 stores 10, so brightness stays at 10% or more; the bar's top of
      // 90 gives 100.
      brightness = brightnessBase + progress;
      brightnessLabel.setText (Integer.toString (brightness) + "%");
    }
  }

//-----------------------------------------------------------------------------
  SeekBar.OnSeekBarChangeListener stringCountSeekListener = new StringCountSeekBarListener (this);

//-----------------------------------------------------------------------------
  final void updateStringCountLabel (int progress) {
    if (stringCountReady) {     // set once onCreate has loaded the values
      // The count is the base plus progress, from minStringCount to 21, and a count below 10 gets
      // a leading zero inside the parentheses.
      stringCount = stringCountBase + progress;
      String strCount = "";
      if (stringCount < 10) {
        strCount = "(" + "0" + stringCount + "弦)";
      }
      else {
        strCount = "(" + stringCount + "弦)";
      }
      
      String strKind = "";
      // The label word depends on the count: one for the minimum, one for 21 and a third for
      // counts in between. When the minimum is 21, the minimum's word is used.
      if (stringCount == minStringCount) {
        strKind = "标准";
      }
      else {
        if (stringCount == 21) {
          strKind = "全屏";
        }
        else {
          strKind = "普通";
        }
      }
      strKind += strCount;

      stringCountLabel.setText (strKind);
    }
  }

//-----------------------------------------------------------------------------
  @Override
  protected void onCreate (Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    requestWindowFeature (Window.FEATURE_NO_TITLE);
    setContentView (R.layout.mainmenu);
    
    // Cleared first so progress changes fired while the bars are set up leave the stored values
    // alone.
    volumeReady = false;
    brightnessReady = false;
    stringCountReady = false;

    aboutText = (TextView)findViewById (R.id.About);
    // All widget setup depends on the About text existing; without it, the screen shows with no
    // listeners and no values.
    if (aboutText != null) {
      aboutText.setText ("古筝" + "   "+getString(R.string.app_ver) + 
		      "版\t作者:ExampleDev QQ:12345678  手机:10000000000");

      // Background choices in the order whose positions are the backgroundIndex values.
      ArrayAdapter<String> adapter =
        new ArrayAdapter<String> (MainMenuActivity.this
                                  , android.R.layout.simple_dropdown_item_1line);
      adapter.add ("无背景");
      adapter.add ("原木");
      adapter.add ("红木");
      adapter.add ("黄木");
      adapter.add ("铜面");
      adapter.add ("铝面");
      adapter.add ("粉色");

      volumeSeek = (SeekBar)findViewById (R.id.seekBar_vol);
      brightnessSeek = (SeekBar)findViewById (R.id.seekBar_scrbright);
      stringCountSeek = (SeekBar)findViewById (R.id.seekBar_xiandist);
      volumeLabel = (TextView)findViewById (R.id.stc_vol_range);
      brightnessLabel = (TextView)findViewById (R.id.stc_scr_Bright_range);
      stringCountLabel = (TextView)findViewById (R.id.stc_xian_dist_range);
      backgroundSpinner = (Spinner)findViewById (R.id.spinner_bkselidx);
      backgroundLabel = (TextView)findViewById (R.id.stc_bkselidx_range);
  
      backgroundSpinner.setAdapter (adapter);

      volumeSeek.setOnSeekBarChangeListener (volumeSeekListener);
      brightnessSeek.setOnSeekBarChangeListener (brightnessSeekListener);
      stringCountSeek.setOnSeekBarChangeListener (stringCountSeekListener);
      backgroundSpinner.setOnItemSelectedListener (backgroundSelectListener);

      keyLabel = (TextView)findViewById (R.id.stc_zhuangdiaosel_range);
      keySpinner = (Spinner)findViewById (R.id.spinner_zhuangdiaosel);

      // Twelve keys from C to B in semitone order; the position is the key index returned with the
      // other values.
      ArrayAdapter<String> adapter1 =
        new ArrayAdapter<String> (MainMenuActivity.this
                                  , android.R.layout.simple_dropdown_item_1line);
      adapter1.add ("C  大调");
      adapter1.add ("C# 大调");
      adapter1.add ("D  大调");
      adapter1.add ("D# 大调");
      adapter1.add ("E  大调");
      adapter1.add ("F  大调");
      adapter1.add ("F# 大调");
      adapter1.add ("G  大调");
      adapter1.add ("G# 大调");
      adapter1.add ("A  大调");
      adapter1.add ("A# 大调");
      adapter1.add ("B  大调");
      keyIndex = 2;
      keySpinner.setAdapter (adapter1);
      keySpinner.setOnItemSelectedListener (keySelectListener);

      // Every extra must be present and numeric, since a missing key passes null to parseInt,
      // which throws NumberFormatException.
      Bundle extras = getIntent().getExtras();
      volume = Integer.parseInt (extras.getString ("CurrentVolumn"));
      brightness = Integer.parseInt (extras.getString ("ScreenBright"));
      stringCount = Integer.parseInt (extras.getString ("XianViewCou"));
      minStringCount = Integer.parseInt (extras.getString ("MinXianViewCou"));
      backgroundIndex = Integer.parseInt (extras.getString ("BackgroundSetIdx"));
      backgroundSpinner.setSelection (backgroundIndex);
      keyIndex = Integer.parseInt (extras.getString ("ZhuanDiaoSelIdx"));
      keySpinner.setSelection (keyIndex);

      // Each bar's maximum is its top value minus its base, so progress 0 stands for the base:
      // volume 0..100, brightness 10..100 and string count from the minimum to 21.
      volumeBase = 0;
      volumeSeek.setMax (100-volumeBase);
      brightnessBase = 10;
      brightnessSeek.setMax (100-brightnessBase);
      stringCountBase = minStringCount;
      stringCountSeek.setMax (21-stringCountBase);

      // Values below a base are raised to it, so the progress set below is never negative.
      if (volume < volumeBase) {
        volume = volumeBase;
      }
      if (brightness < brightnessBase) {
        brightness = brightnessBase;
      }
      if (stringCount < minStringCount) {
        stringCount = minStringCount;
      }

      volumeReady = true;
      brightnessReady = true;
      stringCountReady = true;

      volumeSeek.setProgress (volume-volumeBase);
      brightnessSeek.setProgress (brightness-brightnessBase);
      // For example, a minimum of 16 and a count of 18 give a bar maximum of 5 and a progress of
      // 2.
      stringCountSeek.setProgress (stringCount-stringCountBase);

      // Labels are refreshed directly because SeekBar reports no change when setProgress is given
      // the progress the bar already has.
      updateVolumeLabel (volume-volumeBase);
      updateBrightnessLabel (brightness-brightnessBase);
      updateStringCountLabel (stringCount-stringCountBase);
      updateBackgroundLabel();
  		updateKeyLabel();
    } 
  }

}
;
