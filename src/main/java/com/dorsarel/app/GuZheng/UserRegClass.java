/*
 * Checks and stores the app's registration. checkRegistration builds a 12-character device ID from
 * the Wi-Fi MAC address and shuffles and lowercases it using positions from native code. It then
 * loads the stored code from a private file and has native code compare the two. isRegistered asks
 * the native side for that result, and saveRegFile writes a new code to the same file. The native
 * library loads when the class is initialized, before any native method is called.
 */
package com.dorsarel.app.GuZheng;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.ClipboardManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;

//******************************************************************************
public class UserRegClass
{
  static {
    System.loadLibrary ("guzhengfunc"); 
  }

  private final String fileName = "gzuser.dat";
  /**
   * Length of the ID and code being compared; both buffers have one extra byte for a trailing
   * zero.
   */
  private final int codeLength = 12;

  private Context context;
  /**
   * Set by checkRegistration from the native flag; isRegistered asks native code directly instead
   * of reading it.
   */
  public boolean registered;
  private byte[] regData;
  private byte[] macBytes;
  private boolean macValid;
  private String macAddress;

//-----------------------------------------------------------------------------
  public UserRegClass (Context ctx) {
    context = ctx;
    registered = false;
    regData = new byte [codeLength+1];
    macBytes = new byte [codeLength+1];
    macValid = false;
    macAddress = "";
  }

// native interface functions -------------------------------------------------
  native void gzFunc_CmpRegData (byte[] macBuf, byte[] regBuf, int dataLen);
  native boolean gzFunc_GetAppIsRegFlag ();
  native int gzFunc_FindPtIdx (int pt);
  native void gzFunc_AddPtIdx (int pt);
  native void gzFunc_DelPtIdx (int idx);
  native float gzFunc_GetSndValue (int stringIdx, int idx);
  native float gzFunc_GetZhuanDiaoSndRate (float coeRate, int zhuanDiaoIdx);
  native int gzFunc_GetRegPosData (int posIdx);

// private functions ----------------------------------------------------------
  private boolean loadRegFile() {
    boolean readSuccess;
    try {
      int minLength, i;
      FileInputStream inputStream = context.openFileInput (fileName);
      // Only the first 12 bytes are kept, and a shorter file leaves the rest of regData as it was.
      int fileLength = inputStream.available();
      byte[] buffer = new byte [fileLength];
      inputStream.read (buffer);
      minLength = codeLength;
      if (fileLength <= codeLength) { minLength = fileLength; }
      for (i = 0; i < minLength; i ++) { regData[i] = buffer[i]; }
      regData[codeLength] = 0;
      inputStream.close();
      readSuccess = true;
    }
    catch (Exception e) { readSuccess = false; }
    return readSuccess;
  }                                                                           

// public functions -----------------------------------------------------------
  public final boolean isRegistered() {
  	return gzFunc_GetAppIsRegFlag();
  }

//-----------------------------------------------------------------------------
  public final boolean saveRegFile (String regCode) {
    boolean writeSuccess;
    try {
      FileOutputStream outputStream = 
        context.openFileOutput (fileName, Context.MODE_PRIVATE);
      // getBytes uses the platform default charset, and the file holds the code with no
      // terminator.
      byte[] regCodeBytes = regCode.getBytes();
      outputStream.write (regCodeBytes);
      outputStream.close();
      writeSuccess = true;
    }
    catch (Exception e) { writeSuccess = false; }
    return writeSuccess;
  }

//-----------------------------------------------------------------------------
  public final void checkRegistration() {
    int i, j, macLen;
    boolean macValid0, macValid1;
    int[] regPosData = new int [codeLength];
    byte t;

    registered = false;
    for (i = 0; i < codeLength; i ++) {
      // Swap targets come from native code, one per position.
      regPosData [i] = gzFunc_GetRegPosData (i);
    }

    macAddress = null;
    macLen = 0;

    macAddress = null;
    WifiManager wifiManager = (WifiManager) context.getSystemService (Context.WIFI_SERVICE);
    macValid0 = false;
    if (wifiManager != null) {
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      if (wifiInfo != null) {
        macAddress = wifiInfo.getMacAddress();
        if (macAddress != null) {
          macValid0 = true;
        }
      }
    }

    // no MAC address yet: switch wifi on for a moment to read it
    if (!macValid0) {
      macAddress = null;
      wifiManager = (WifiManager) context.getSystemService (Context.WIFI_SERVICE);
      macValid1 = false;
      if (wifiManager != null) {
        boolean wifiValid = wifiManager.isWifiEnabled();
        // Wi-Fi is turned on only if it was off and is switched off again afterward; if switching
        // it off fails, the read counts as failed.
        if (wifiValid || wifiManager.setWifiEnabled (true)) {
          WifiInfo wifiInfo = wifiManager.getConnectionInfo();
          if (wifiInfo != null) {
            macAddress = wifiInfo.getMacAddress();
            if (macAddress != null) {
              macValid1 = true;
            }
          }
          if (!wifiValid) {
            if (!wifiManager.setWifiEnabled (false)) {
              macValid1 = false;
            }
          }
          if (macValid1) {
            if (macAddress == null) {
              macValid1 = false;;
            }
          }
        }
      }
      if (!macValid1) {
        macAddress = null;
      }
    }

    // collect the first 12 hex digits of the MAC address
    if (macAddress != null) {
      // Colons are skipped and other characters copied until 12 are collected, so
      // AA:BB:CC:DD:EE:FF gives AABBCCDDEEFF. A shorter address leaves macLen under 12, which
      // marks the ID invalid.
      for (i = 0; i < macAddress.length(); i ++) {
        char ch = macAddress.charAt (i);
        if (ch != ':') {
          macBytes[macLen++] = (byte)ch;
          if (macLen == codeLength) {
            break;
          }
        }
      }
    }

    if (macLen == codeLength) {
      macValid0 = true;
    }
    else {
      macValid0 = false;
    }

    if (macValid0 == false) {
    }
    else {
      // Each position i is swapped with position regPosData[i] in turn, so later swaps can move
      // bytes already swapped; every target must be 0..11.
      for (i = 0; i < codeLength; i ++) {
        j = regPosData [i];
        t = macBytes [i];
        macBytes [i] = macBytes [j];
        macBytes [j] = t;
      }
      for (i = 0; i < codeLength; i ++) {
        t = macBytes [i];
        // Only A-Z are lowered, by adding 32; digits and other bytes are unchanged.
        if ((t >= 'A') && (t <= 'Z')) {
          macBytes [i] = (byte)(t + 32);
        }
      }
      macBytes[codeLength] = 0;
    }

    if (macValid0 == false) {
      // Without a valid ID, the buffer is filled with 0x07 so the comparison still gets 12 defined
      // bytes.
      for (i = 0; i < codeLength; i ++) {
        macBytes [i] = 0x07;
      }
      macValid = false;
    }
    else {
      macValid = true;
    }

    if (!loadRegFile()) {
      // Without a readable file, the stored code becomes twelve bytes of 2.
      for (i = 0; i < codeLength; i ++) {
        regData [i] = 2;
      }
    }

    // The native result is not returned here; it is read back through the registration flag.
    gzFunc_CmpRegData (macBytes, regData, codeLength);
    if (gzFunc_GetAppIsRegFlag()) {
      registered = true;
    }

    return;
  }
  
//-----------------------------------------------------------------------------
  final String getDisplayId () {
  	String strDispId;
  	if (macValid) {
  		// substring drops the trailing zero byte, leaving the 12 shuffled, lowercased ID
  		// characters, which are also placed on the clipboard.
  		strDispId = (new String (macBytes)).substring (0, codeLength);
  		ClipboardManager myClipboard;
    	myClipboard = (ClipboardManager)context.getSystemService (Context.CLIPBOARD_SERVICE);
	  	myClipboard.setText (strDispId);
  	}
  	else {
  		// Without a valid ID, a fixed message is returned and the clipboard is left alone.
  		strDispId = " 无ID,开wifi重试";
  	}
  	return strDispId;
  }
};
