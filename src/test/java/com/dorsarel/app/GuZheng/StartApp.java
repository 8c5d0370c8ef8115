package com.dorsarel.app.GuZheng;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts the app as Android would, with Robolectric as the host, and saves a PNG of each screen
 * shown under target/screens. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void run() throws Exception {
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    GuZhengView view = (GuZhengView) ((ViewGroup) main.get().findViewById(android.R.id.content)).getChildAt(0);

    // The host's part: Android creates the surface and calls the view's callbacks, which start
    // the render thread.
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
      callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
    }

    // The registration screen that the app asks for after 200 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.onDraw(new Canvas(screen));
    save(screen, "main.png");

    Intent asked = shadowOf(main.get()).getNextStartedActivity();
    if (asked != null) {
      ShowUserRegActivity reg = Robolectric.buildActivity(ShowUserRegActivity.class, asked).setup().get();
      save(draw(reg.getWindow().getDecorView(), view.getWidth(), view.getHeight()), "userreg.png");
    }

    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceDestroyed(holder);
    }
    main.pause().stop().destroy();
  }

  private static Bitmap draw(View root, int width, int height) {
    root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    return bitmap;
  }

  private static void save(Bitmap bitmap, String name) throws Exception {
    File file = new File("target/screens", name);
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screen saved: " + file.getPath());
  }
}
