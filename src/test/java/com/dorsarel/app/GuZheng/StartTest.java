package com.dorsarel.app.GuZheng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void startBuildsTheViewAndAsksForRegistration() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertTrue(content.getChildAt(0) instanceof GuZhengView);

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(219, started.requestCode);
    assertEquals(ShowUserRegActivity.class.getName(), started.intent.getComponent().getClassName());
  }
}
