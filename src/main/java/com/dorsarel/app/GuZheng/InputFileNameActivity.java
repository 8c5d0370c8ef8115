/*
 * Small form that returns a typed file name to its caller: OK sends result code 11 with the text
 * under the key InputFileName_Rst, and Cancel sends code 12 with no extras.
 */
package com.dorsarel.app.GuZheng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

//****************************************************************************** 
public class InputFileNameActivity extends Activity
{
  EditText fileNameEdit;

//-----------------------------------------------------------------------------
  public void OnBtn_InputNameCancel (View v) {
    Intent intent = new Intent ();
    // Code 12 carries no name, since the intent has no extras.
    setResult (12, intent);
    finish();
    return;
  }

//-----------------------------------------------------------------------------
  public void OnBtn_InputNameOK (View v) {
    Intent intent = new Intent ();
    Bundle bundle = new Bundle();
    // Concatenating with an empty string turns the editable text into a String, so an empty field
    // gives an empty name rather than null.
    bundle.putString ("InputFileName_Rst", "" + fileNameEdit.getText());
    intent.putExtras (bundle);
    setResult (11, intent);
    finish();
    return;
  }

//-----------------------------------------------------------------------------
  @Override
  protected void onCreate (Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    setContentView (R.layout.inputfilename);
    fileNameEdit = (EditText)findViewById (R.id.edt_filename);
  }

};
