/*
 * Launches the app unregistered and checks two start-up effects: a red notice line drawn under the
 * button bar, and, once 200 ms have passed, a request for ShowUserRegActivity with code 219.
 */
package com.dorsarel.app.GuZheng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class StartTest extends AppTest {
  @Test
  public void startShowsTheNoticeAndAsksForRegistration() {
    launch(); // fails unless MainActivity's content is a GuZhengView

    // The red notice line under the button bar.
    Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.onDraw(new Canvas(frame));
    int red = 0;
    for (int x = 4; x < 400; x++) {
      for (int y = 65; y < 85; y++) {
        red += frame.getPixel(x, y) == Color.RED ? 1 : 0;
      }
    }
    // The band from x 4 to 399 and y 65 to 84 must hold more than 100 pure red pixels.
    assertTrue(red > 100);

    tick(200);
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(219, started.requestCode);
    assertEquals(ShowUserRegActivity.class.getName(), started.intent.getComponent().getClassName());
  }
}
