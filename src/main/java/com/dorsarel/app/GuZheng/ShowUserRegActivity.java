/*
 * Registration screen that shows a read-only user ID passed in as UserReg_UserID, explains how to
 * register, and returns the typed code. One button opens a web page in a browser. Another returns
 * result code 12, and a third returns code 11 with the code added to the launching intent's extras
 * under UserReg_UserID_Rst.
 */
package com.dorsarel.app.GuZheng;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

// ****************************************************************************** 
public class ShowUserRegActivity extends Activity {
  private TextView flagText, methodText;
  private EditText userIdEdit, regCodeEdit;

//------------------------------------------------------------------------------
  public void OnBtn_GoToShop (View v) {
    Uri uri = Uri.parse ("http://shop.example/");
    Intent shopIntent = new Intent (Intent.ACTION_VIEW, uri);
    startActivity (shopIntent);
  }

//------------------------------------------------------------------------------
  public void OnBtn_NotReg (View v) {
    Intent intent = getIntent();
    // Code 12 returns the launching intent as it came, with no code added.
    setResult (12, intent);
    finish();
    return;
  }

//------------------------------------------------------------------------------
  public void OnBtn_Unlock (View v) {
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    // The code is read from the registration-code field, not the user-ID field, and is stored with
    // putExtras next to the original extras.
    String regId = regCodeEdit.getText().toString();
    bundle.putString ("UserReg_UserID_Rst", regId);
    intent.putExtras (bundle);
    setResult (11, intent);
    finish();
  }

//------------------------------------------------------------------------------
  @Override
  protected void onCreate (Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    requestWindowFeature (Window.FEATURE_NO_TITLE);
    setContentView (R.layout.userreg);

    flagText = (TextView)findViewById (R.id.reg_flag);
    methodText = (TextView)findViewById (R.id.reg_method);
    userIdEdit = (EditText)findViewById (R.id.edit_userid);
    regCodeEdit = (EditText)findViewById (R.id.edit_regid);

    Bundle extras = getIntent().getExtras();
    String userId = extras.getString ("UserReg_UserID");

    flagText.setTextSize (16);
    // Warning text is drawn in opaque red at size 16.
    flagText.setTextColor (0xffff0000);
    flagText.setText ("古筝 android " + getString (R.string.app_ver) + "版 \n\n" +
      "软件未注册,参数不能保存,滑音和摇指变音不可用!"
    );

    String s2 =
      "   若要注册,请购买[解密密码]进行解密!\n" +
      "\n" +
      "注册方法:\n" +
      "  1.将[用户ID号]记下来\n" +
      "  2.请点击下面的第一个按钮到淘宝购买或联系qq:12345678,购买时提供[用户ID号]\n" +
      "   3.将购买的密码输入[解密密码]框中\n" +
      "  4.点击[注册软件]按钮,重启软件,无注册提示则成功!";
    methodText.setTextSize (16);
    methodText.setText (s2);

    // The ID field cannot be focused or edited, so it can only be read.
    userIdEdit.setCursorVisible (false);
    userIdEdit.setFocusable (false);
    userIdEdit.setFocusableInTouchMode (false);
    userIdEdit.setText (userId);
  }

};
