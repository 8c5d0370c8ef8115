/*
 * Round-trips the settings screen. Button 5, at x 336, starts MainMenuActivity with request 218
 * and the current volume. Each test moves that screen's sliders and spinners, presses save or
 * return, and passes the finished screen's result back to MainActivity. Other tests seed
 * GzConfig.dat before launch to check how stored values are clamped, or ignored when malformed.
 */
package com.dorsarel.app.GuZheng;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SettingsTest extends AppTest {
  @Test
  public void settingsSavedAreAppliedAndReturnChangesNothing() {
    launch();
    MainMenuActivity menu = openSettings("40");
    ((SeekBar) menu.findViewById(R.id.seekBar_vol)).setProgress(80);
    ((SeekBar) menu.findViewById(R.id.seekBar_scrbright)).setProgress(50);
    ((SeekBar) menu.findViewById(R.id.seekBar_xiandist)).setProgress(5);
    ((Spinner) menu.findViewById(R.id.spinner_bkselidx)).setSelection(2);
    ((Spinner) menu.findViewById(R.id.spinner_zhuangdiaosel)).setSelection(7);
    // Idling the main looper lets pending spinner callbacks run before the labels are read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("80%", label(menu, R.id.stc_vol_range));
    // Brightness progress 50 shows as 60% and is applied below as 0.6.
    assertEquals("60%", label(menu, R.id.stc_scr_Bright_range));
    assertEquals("红木", label(menu, R.id.stc_bkselidx_range));
    assertEquals("G  大调", label(menu, R.id.stc_zhuangdiaosel_range));
    menu.findViewById(R.id.btn_savecfg).performClick();
    deliver(menu);

    assertEquals(0.6f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
    // Count progress 5 gives 7 + 5 = 12 strings.
    assertEquals(12, view.lastString - view.firstString + 1);
    assertEquals(2, get("backgroundIndex"));
    int y = view.stringY[10];
    tap(300, y);
    // Volume 80% comes out as a left volume of 0.8 on the next pluck.
    assertEquals(0.8f, plays(10).get(0).leftVolume, 1e-6);
    // Unregistered: the new key is refused with the notice and nothing is saved.
    assertEquals(1.0f, plays(10).get(0).rate, 1e-6);
    assertTrue((Boolean) get("showUnregMsg"));
    assertFalse(new File(activity.getFilesDir(), "GzConfig.dat").exists());

    // The volume requested is now 80, the value just saved.
    menu = openSettings("80");
    ((SeekBar) menu.findViewById(R.id.seekBar_xiandist)).setProgress(0);
    menu.findViewById(R.id.btn_return).performClick();
    deliver(menu);
    // Return discards the slider change, so the 12 strings and the 0.6 brightness stay.
    assertEquals(12, view.lastString - view.firstString + 1);
    assertEquals(0.6f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
  }

  /** At 540x960 the fewest strings, at least 1.45 cm apart, are 7. */
  @Test
  public void stringCountLabelNamesStandardNormalAndFullScreen() {
    launch();
    MainMenuActivity menu = openSettings("40");
    SeekBar count = menu.findViewById(R.id.seekBar_xiandist);
    assertEquals("标准(07弦)", label(menu, R.id.stc_xian_dist_range));
    count.setProgress(5);
    assertEquals("普通(12弦)", label(menu, R.id.stc_xian_dist_range));
    count.setProgress(14);
    assertEquals("全屏(21弦)", label(menu, R.id.stc_xian_dist_range));
  }

  @Test
  public void savedSettingsAreTakenAtStartClamped() throws Exception {
    // Out-of-range values are clamped: 5.0 to volume 1.0, -1 to brightness 0, 99 to all 21 strings
    // from 0 to 20, and 42 to background 9.
    writeConfig("5.0:-1:99:42:-3:20:false");
    launch();
    assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
    assertEquals(0, view.firstString);
    assertEquals(20, view.lastString);
    assertEquals(9, get("backgroundIndex"));
    assertFalse((Boolean) get("buttonBarVisible"));
    tap(300, view.stringY[10]);
    assertEquals(1.0f, plays(10).get(0).leftVolume, 1e-6);
    // The clamped key raises the pitch by 9 semitones, a rate of 2^(9/12).
    assertEquals(Math.pow(2, 9 / 12.0), plays(10).get(0).rate, 1e-4);
  }

  @Test
  public void malformedSavedSettingsLeaveTheDefaults() throws Exception {
    // The non-numeric fourth value makes the whole line ignored, including the valid fields before
    // it.
    writeConfig("0.3:0.8:12:red:2:5:false");
    launch();
    assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
    assertEquals(7, view.lastString - view.firstString + 1);
    assertEquals(0, get("backgroundIndex"));
    tap(300, view.stringY[10]);
    assertEquals(0.4f, plays(10).get(0).leftVolume, 1e-6);
  }

  /** Button 5 asks for the settings screen with the current values. */
  private MainMenuActivity openSettings(String volume) {
    tap(336, 28);
    ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(218, asked.requestCode);
    // The current volume is passed as a percentage string: 40 for 6 of 15.
    assertEquals(volume, asked.intent.getStringExtra("CurrentVolumn"));
    return Robolectric.buildActivity(MainMenuActivity.class, asked.intent).setup().get();
  }

  private void deliver(MainMenuActivity menu) {
    ShadowActivity result = shadowOf(menu);
    assertTrue(menu.isFinishing());
    activity.onActivityResult(218, result.getResultCode(), result.getResultIntent());
  }

  private static String label(MainMenuActivity menu, int id) {
    return ((TextView) menu.findViewById(id)).getText().toString();
  }
}
