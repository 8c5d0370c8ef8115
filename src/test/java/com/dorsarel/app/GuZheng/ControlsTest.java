/*
 * Checks the main view's screen controls on a fresh 540x960 launch per test: taps near the
 * corners, then reads the string window and the view's private visibility flags through
 * AppTest.get. The last test seeds a saved configuration before launching.
 */
package com.dorsarel.app.GuZheng;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ControlsTest extends AppTest {
  @Test
  public void buttonZeroHidesTheBarAndTheTopRightCornerShowsIt() {
    launch();
    int top = view.stringY[view.firstString];
    tap(28, 28);
    assertFalse((Boolean) get("buttonBarVisible"));
    assertTrue(view.stringY[view.firstString] < top);
    tap(view.getWidth() - 28, 28);
    assertTrue((Boolean) get("buttonBarVisible"));
    assertEquals(top, view.stringY[view.firstString]);
  }

  /** 540x960: the slider's rows are 39 px high and its thumb starts at row 7. */
  @Test
  public void bottomRightCornerShowsTheSliderAndDraggingItShiftsTheStrings() {
    launch();
    assertEquals(7, view.firstString);
    assertEquals(13, view.lastString);
    tap(view.getWidth() - 28, view.getHeight() - 30);
    assertTrue((Boolean) get("sliderVisible"));
    int x = view.getWidth() - 28;
    touch(ACTION_DOWN, 0, x, 400);
    // From y 400 to 445 is 45 px, more than one 39 px row and less than two, so the window moves
    // by one string.
    touch(ACTION_MOVE, 0, x, 445);
    touch(ACTION_UP, 0, x, 445);
    assertEquals(8, view.firstString);
    assertEquals(14, view.lastString);
  }

  @Test
  public void aLargerWindowIsPinnedToEndAtTheLastString() throws Exception {
    writeConfig("0.5:0.5:7:0:13:2:true");
    launch();
    assertEquals(13, view.firstString);
    assertEquals(19, view.lastString);
    activity.onActivityResult(218, 11, settings("50", "50", "12", "0", "2"));
    // Asking for 12 strings keeps the last at 20, the highest string index, so first becomes 20 -
    // 12 + 1 = 9.
    assertEquals(9, view.firstString);
    assertEquals(20, view.lastString);
  }
}
