/*
 * Exercises the record and music buttons against the SD card that AppTest mounts. The tests cover
 * unregistered taps on buttons 1 to 4, saving records through the real file-name screen, and
 * loading records by filling view.recordFiles and calling FileSelectListener directly. They also
 * replay a loaded record on the view's handler and choose an accompaniment whose media info is
 * registered with ShadowMediaPlayer. Alerts are checked through the latest AlertDialog only, so
 * each check must follow the step that raises it.
 */
package com.dorsarel.app.GuZheng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.EditText;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Recording, choosing and playing records, and music: buttons 1 to 4. */
public class RecordTest extends AppTest {
  @Test
  public void unregisteredTheRecordButtonsShowTheNoticeAndChangeNothing() {
    new File(sdcard, "kugou/download").mkdirs();
    launch();
    Canvas frame = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
    for (int button = 1; button <= 4; button++) {
      view.onDraw(frame);
      // Buttons are 56 px apart from x 112: button 1 at 112, 2 at 168, 3 at 224 and 4 at 280, all
      // at y 28.
      tap(button * 56 + 56, 28);
      assertEquals(80, get("unregCountdown"));
      assertFalse(view.buttonPressed[button]);
    }
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertNull(shadowOf(activity).getNextStartedActivity());
    // A pluck after the refused taps must not have started a recording.
    tap(300, view.stringY[9]);
    assertEquals(0, view.recordCount);
  }

  @Test
  public void aNamedRecordIsSavedWithItsHeaderAndAnEmptyNameSavesNothing() throws Exception {
    launch();
    saveAs("song");
    // With nothing played, the record holds only its header line.
    assertEquals("7,7,\n", read(new File(sdcard, "gzjianpu/song.gzr")));
    assertEquals("保存记录文件 song成功!", alert());
    saveAs("");
    assertArrayEquals(new String[] {"song.gzr"}, new File(sdcard, "gzjianpu").list());
  }

  @Test
  public void recordNamesEndInGzrAndASecondSaveWritesTheFileAnew() throws Exception {
    launch();
    saveAs("song.gzr");
    // The second save of the same name overwrites the file rather than appending to it, so the
    // header appears once.
    saveAs("song.gzr");
    assertEquals("7,7,\n", read(new File(sdcard, "gzjianpu/song.gzr")));
    // A name that is only the suffix counts as empty and raises the alert.
    saveAs(".gzr");
    assertEquals("输入的文件名不能为空!", alert());
    assertArrayEquals(new String[] {"song.gzr"}, new File(sdcard, "gzjianpu").list());
  }

  /** A user's earlier recording: a touch right of the press zone on string 9, lifted 120 ms later. */
  @Test
  public void aChosenRecordLoadsAndPlaysBackOnTheTimer() throws Exception {
    write(new File(sdcard, "gzjianpu/tune.gzr"), "7,7,\n3,0,0.5555556,9,0\n5,0,0.5555556,9,120\n");
    launch();
    view.recordFiles = new File(sdcard, "gzjianpu").listFiles(new SuffixFilenameFilter(".gzr"));
    // Choosing index 0 loads the file at once; the header is not counted, so two event lines give
    // a recordCount of 2.
    new FileSelectListener(view).onClick(null, 0);
    assertTrue(view.recordLoaded);
    assertEquals(2, view.recordCount);

    // posted as togglePlay posts it
    view.buttonPressed[2] = true;
    view.playbackHandler.postDelayed(view.playbackRunnable, 100);
    tick(100);
    assertEquals(0, plays(9).size());
    // Only the start posted with a 100 ms delay has run so far; the next 120 ms lets the timed
    // event play string 9 once.
    tick(120);
    assertEquals(1, plays(9).size());
    tick(10);
    // 10 ms after the last event the playback ends and releases button 2.
    assertFalse(view.buttonPressed[2]);
  }

  @Test
  public void malformedRecordsAreRefusedWithAnAlert() throws Exception {
    // a.gzr has a one-field header and b.gzr a short event line; both must be refused.
    write(new File(sdcard, "gzjianpu/a.gzr"), "7\n");
    write(new File(sdcard, "gzjianpu/b.gzr"), "7,7,\n3,0,0.5\n");
    launch();
    for (String name : new String[] {"a.gzr", "b.gzr"}) {
      view.recordFiles = new File[] {new File(sdcard, "gzjianpu/" + name)};
      new FileSelectListener(view).onClick(null, 0);
      assertFalse(view.recordLoaded);
      assertEquals("数据格式不正确!", alert());
    }
  }

  @Test
  public void aChosenAccompanimentPlaysAndButtonFourPausesIt() throws Exception {
    File song = new File(sdcard, "kugou/download/song.mp3");
    write(song, "");
    // MediaInfo(60000, 0) gives the file a 60 s duration and no preparation delay, so the player
    // can start at once.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
        Uri.parse("file://" + song.getPath())), new ShadowMediaPlayer.MediaInfo(60000, 0));
    launch();
    view.musicFiles = song.getParentFile().listFiles(new SuffixFilenameFilter(".mp3"));
    new SoundFileDialogClickListener(view).onClick(null, 0);
    assertTrue(view.buttonPressed[4]);
    // The cancel listener releases button 4 without playing anything.
    new CancelSoundDialogClickListener(view).onClick(null, 0);
    assertFalse(view.buttonPressed[4]);

    new SoundFileDialogClickListener(view).onClick(null, 0);
    assertTrue(view.musicPlaying);
    assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(view.musicPlayer).getState());
    // 0.4 equals the stream volume AppTest sets, 6 of 15.
    assertEquals(0.4f, shadowOf(view.musicPlayer).getLeftVolume(), 1e-6);
    // x 280 is button 4.
    tap(280, 28);
    assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(view.musicPlayer).getState());
    assertFalse(view.musicPlaying);

    // a file the player can't open leaves the button up
    view.buttonPressed[4] = true;
    // bad.mp3 has no registered media info, so the shadow player cannot open it.
    view.musicFiles = new File[] {new File(sdcard, "kugou/download/bad.mp3")};
    new SoundFileDialogClickListener(view).onClick(null, 0);
    assertFalse(view.buttonPressed[4]);
    assertEquals("无法播放所选的伴奏文件!", alert());
  }

  /** The file-name screen, as onRecordToggle opens it, and its result delivered to MainActivity. */
  private void saveAs(String name) {
    InputFileNameActivity input = Robolectric.setupActivity(InputFileNameActivity.class);
    ((EditText) input.findViewById(R.id.edt_filename)).setText(name);
    input.findViewById(R.id.btn_inputname_ok).performClick();
    // Request code 221 is the one the record toggle uses; the screen's result is passed on
    // unchanged.
    activity.onActivityResult(221, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
  }

  private static String alert() {
    // Only the latest dialog is read, so earlier alerts are not checked.
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }
}
