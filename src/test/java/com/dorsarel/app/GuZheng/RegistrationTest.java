/*
 * Drives the registration screen that MainActivity requests with code 219. Each test fakes the
 * Wi-Fi MAC before launch, waits 200 ms for the request, and builds ShowUserRegActivity from the
 * requesting intent. It then presses that screen's buttons and hands the result back to
 * MainActivity's onActivityResult.
 */
package com.dorsarel.app.GuZheng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.text.ClipboardManager;
import android.widget.EditText;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

public class RegistrationTest extends AppTest {
  @Test
  public void theUserIdComesFromTheMacAndATypedCodeIsSavedButTheAppStaysUnregistered() throws Exception {
    wifi = mac("A0:B1:C2:D3:E4:F5");
    ShowUserRegActivity reg = openRegistration();
    String id = ((EditText) reg.findViewById(R.id.edit_userid)).getText().toString();
    char[] digits = id.toCharArray();
    Arrays.sort(digits);
    // Sorted, the ID's characters are exactly the MAC's twelve hex digits in lower case, so the ID
    // is a rearrangement of them with the colons dropped.
    assertEquals("012345abcdef", new String(digits));
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals(id, clipboard.getText().toString());

    ((EditText) reg.findViewById(R.id.edit_regid)).setText("k3y4u");
    reg.findViewById(R.id.btn_unlock).performClick();
    deliver(reg);
    // The typed code is stored as it was typed.
    assertEquals("k3y4u", read(new File(activity.getFilesDir(), "gzuser.dat")));
    // Started again, the app still asks for registration.
    openRegistration();
  }

  @Test
  public void withoutAMacTheRetryTextShowsAndTheOtherButtonsShopOrReturn() {
    wifi = mac(null);
    ShowUserRegActivity reg = openRegistration();
    // A null MAC gives this retry text in place of an ID.
    assertEquals(" 无ID,开wifi重试", ((EditText) reg.findViewById(R.id.edit_userid)).getText().toString());
    reg.findViewById(R.id.btn_gotoshop).performClick();
    Intent shop = shadowOf(reg).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, shop.getAction());
    assertEquals("http://shop.example/", shop.getDataString());
    reg.findViewById(R.id.btn_notreg).performClick();
    // The not-registered button finishes with result code 12, and delivering that code creates no
    // code file.
    assertEquals(12, shadowOf(reg).getResultCode());
    deliver(reg);
    assertFalse(new File(activity.getFilesDir(), "gzuser.dat").exists());
  }

  private static WifiInfo mac(String address) {
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setMacAddress(address);
    return info;
  }

  /** Starts the app and the registration screen that it asks for after 200 ms. */
  private ShowUserRegActivity openRegistration() {
    launch();
    // The request is posted 200 ms after start, so the clock must advance before it can be found.
    tick(200);
    ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(219, asked.requestCode);
    return Robolectric.buildActivity(ShowUserRegActivity.class, asked.intent).setup().get();
  }

  private void deliver(ShowUserRegActivity reg) {
    assertTrue(reg.isFinishing());
    activity.onActivityResult(219, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
  }
}
