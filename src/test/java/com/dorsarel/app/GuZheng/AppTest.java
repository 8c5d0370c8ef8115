package com.dorsarel.app.GuZheng;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/** Starts MainActivity as Android would and drives its GuZhengView with touches and the clock. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  MainActivity activity;
  GuZhengView view;
  File sdcard;
  /** The Wi-Fi connection the device reports, when a test sets one. */
  WifiInfo wifi;

  /** The host's part: a mounted SD card. */
  @Before
  public void mountCard() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    sdcard = Environment.getExternalStorageDirectory();
  }

  /** The native pointer slots outlive a test. */
  @After
  public void freeSlots() {
    for (int slot; view != null && (slot = view.userReg.gzFunc_FindPtIdx(0)) >= 0; ) {
      view.userReg.gzFunc_DelPtIdx(slot);
    }
  }

  /** Starts the app with the music stream at 6 of 15. */
  void launch() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
    if (wifi != null) {
      shadowOf((WifiManager) controller.get().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }
    activity = controller.setup().get();
    view = (GuZhengView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  /** One touch event; xy holds x and y of every pointer down, index is the acting one. */
  void touch(int action, int index, int... xy) {
    int count = xy.length / 2;
    MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      props[i] = new MotionEvent.PointerProperties();
      props[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    long now = SystemClock.uptimeMillis();
    view.onTouchEvent(MotionEvent.obtain(now, now, action | (index << 8), count, props, coords,
        0, 0, 1, 1, 0, 0, 0, 0));
  }

  void tap(int x, int y) {
    touch(MotionEvent.ACTION_DOWN, 0, x, y);
    touch(MotionEvent.ACTION_UP, 0, x, y);
  }

  void tick(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /** The plays of string s's sample, gzxian_<octave>_<degree>. */
  List<ShadowSoundPool.Playback> plays(int s) {
    int res = activity.getResources().getIdentifier(
        "gzxian_" + (s / 5 + 1) + "_" + "12356".charAt(s % 5), "raw", activity.getPackageName());
    return shadowOf((SoundPool) get("soundPool")).getResourcePlaybacks(res);
  }

  /** The settings screen's result as MainMenuActivity.OnBtn_SaveCfg returns it. */
  static Intent settings(String volume, String bright, String count, String background, String key) {
    Bundle bundle = new Bundle();
    bundle.putString("CurrentVolumn_Rst", volume);
    bundle.putString("ScreenBright_Rst", bright);
    bundle.putString("XianViewCou_Rst", count);
    bundle.putString("BackgroundSelIdx_Rst", background);
    bundle.putString("ZhuanDiaoSel_Rst", key);
    return new Intent().putExtras(bundle);
  }

  /** Saved settings, as GuZhengView.saveConfig writes them, before the app starts. */
  static void writeConfig(String data) throws Exception {
    try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("GzConfig.dat", 0)) {
      out.write(data.getBytes());
    }
  }

  static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  static void write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
  }

  /** A private field of the view. */
  Object get(String name) {
    try {
      Field field = GuZhengView.class.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(view);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
