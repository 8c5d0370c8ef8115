/*
 * Plays the strings through synthetic touches from AppTest and checks the sounds through
 * ShadowSoundPool. The tests cover plucks, a press that bends another finger's pluck, the timed
 * release of a press, glides replayed on the main looper, and pointer slots kept across lifts.
 * AppTest.touch gives each pointer an id equal to its array index, so ids shift when an earlier
 * finger lifts.
 */
package com.dorsarel.app.GuZheng;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class TouchTest extends AppTest {
  @Test
  public void pluckPlaysTheStringAndStartsItsFlash() {
    launch();
    int y = view.stringY[8];
    touch(ACTION_DOWN, 0, 300, y);
    touch(ACTION_UP, 0, 300, y);
    assertEquals(1, plays(8).size());
    // 0.4 is the stream volume AppTest sets, 6 of 15.
    assertEquals(0.4f, plays(8).get(0).leftVolume, 1e-6);
    assertEquals(20, view.flashCountdown[8]);
    assertEquals(4, view.flashFrames[8]);
  }

  /** Finger 0 presses string 9 (a 6: the next notes are 2 and 3 semitones up) and slides. */
  @Test
  public void pressSlidingRightBendsAPluckByAnotherFinger() {
    launch();
    int y = view.stringY[9];
    touch(ACTION_DOWN, 0, 10, y);
    assertEquals(1.0, secondFingerPluck(10, y), 1e-4);
    touch(ACTION_MOVE, 0, 65, y);
    assertEquals(Math.pow(2, 2 / 12.0), secondFingerPluck(65, y), 1e-4);
    touch(ACTION_MOVE, 0, 140, y);
    assertEquals(Math.pow(2, 3 / 12.0), secondFingerPluck(140, y), 1e-4);
    touch(ACTION_UP, 0, 140, y);
  }

  @Test
  public void pressLevelsBlendBetweenTheNotesAndStopAt140() {
    launch();
    int y = view.stringY[9];
    double r1 = Math.pow(2, 2 / 12.0), r2 = Math.pow(2, 3 / 12.0);
    touch(ACTION_DOWN, 0, 10, y);
    touch(ACTION_MOVE, 0, 35, y);
    // x 35 lands halfway between the open note and the first step; x 105 lands halfway between the
    // two steps.
    assertEquals((1 + r1) / 2, secondFingerPluck(35, y), 1e-4);
    touch(ACTION_MOVE, 0, 105, y);
    assertEquals((r1 + r2) / 2, secondFingerPluck(105, y), 1e-4);
    touch(ACTION_MOVE, 0, 200, y);
    assertEquals(140, view.pressOffset[9]);
    assertEquals(r2, secondFingerPluck(200, y), 1e-4);
    touch(ACTION_UP, 0, 200, y);
  }

  @Test
  public void liftedPressSlidesBackTwentyEveryFiftyMs() {
    launch();
    int y = view.stringY[9];
    touch(ACTION_DOWN, 0, 10, y);
    touch(ACTION_MOVE, 0, 70, y);
    touch(ACTION_MOVE, 0, 140, y);
    touch(ACTION_UP, 0, 140, y);
    // Lifting leaves the offset at 130, which is x 140 less the 10 where the press began. Each 50
    // ms then removes 20, and the last 250 ms covers the remaining 90, with the offset stopping at
    // 0.
    assertEquals(130, view.pressOffset[9]);
    tick(50);
    assertEquals(110, view.pressOffset[9]);
    tick(50);
    assertEquals(90, view.pressOffset[9]);
    tick(250);
    assertEquals(0, view.pressOffset[9]);
  }

  @Test
  public void glideReplaysTheStringUntilLiftedAndItsTrailShrinksAway() {
    launch();
    int y = view.stringY[10];
    touch(ACTION_DOWN, 0, 300, y);
    touch(ACTION_MOVE, 0, 330, y);
    touch(ACTION_MOVE, 0, 400, y);
    tick(200);
    int played = plays(10).size();
    // Within 200 ms the glide has played the string three times, and its trail holds four points.
    assertEquals(3, played);
    assertEquals(4, view.historyCount[10]);
    touch(ACTION_UP, 0, 400, y);
    tick(1000);
    // After the lift, a second of ticks adds no plays and empties the trail.
    assertEquals(played, plays(10).size());
    assertEquals(0, view.historyCount[10]);
    assertFalse(view.glidePending);

    touch(ACTION_DOWN, 0, 200, y);
    touch(ACTION_MOVE, 0, 230, y);
    touch(ACTION_MOVE, 0, 300, y);
    tick(100);
    // A new glide on the same string plays again, so a finished glide does not block the next one.
    assertTrue(plays(10).size() > played);
    touch(ACTION_UP, 0, 300, y);
  }

  @Test
  public void fingersKeepTheirSlotsWhenAnEarlierOneLifts() {
    launch();
    int a = view.stringY[8], b = view.stringY[10], c = view.stringY[12];
    touch(ACTION_DOWN, 0, 300, a);
    touch(ACTION_POINTER_DOWN, 1, 300, a, 300, b);
    touch(ACTION_POINTER_UP, 0, 300, a, 300, b);
    // Lifting the first finger plucks string 8 while the second still holds string 10.
    assertEquals(1, plays(8).size());
    // A new finger takes the lowest index and the slot freed by the first one.
    touch(ACTION_POINTER_DOWN, 0, 300, c, 300, b);
    // Id 0 now belongs to the new finger and maps to slot 0, which the first finger freed; id 1
    // still maps to slot 1.
    assertEquals(0, view.userReg.gzFunc_FindPtIdx(0));
    assertEquals(1, view.userReg.gzFunc_FindPtIdx(1));
    touch(ACTION_POINTER_UP, 0, 300, c, 300, b);
    assertEquals(1, plays(12).size());
    // The second finger, now at index 0, still finds its slot.
    touch(ACTION_UP, 0, 300, b);
    assertEquals(1, plays(10).size());
    // With every finger up, no slot is left for id 0.
    assertEquals(-1, view.userReg.gzFunc_FindPtIdx(0));
  }

  /** A second finger plucks the string right of the pressing first finger; returns the rate. */
  private double secondFingerPluck(int pressX, int y) {
    touch(ACTION_POINTER_DOWN, 1, pressX, y, 400, y);
    touch(ACTION_POINTER_UP, 1, pressX, y, 400, y);
    // Returns the rate of the latest play of string 9; the pluck at x 400 lies right of the press.
    return plays(9).get(plays(9).size() - 1).rate;
  }
}
