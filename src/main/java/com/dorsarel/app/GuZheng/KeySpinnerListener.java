/*
 * Copies the key spinner's selected position into the menu activity's keyIndex and refreshes the
 * key label; when nothing is selected, both stay unchanged.
 */
package com.dorsarel.app.GuZheng;

import android.view.View;
import android.widget.AdapterView;

final class KeySpinnerListener
            implements android.widget.AdapterView.OnItemSelectedListener {
	
	KeySpinnerListener(MainMenuActivity mainmenuactivity) {
		super();
		activity = mainmenuactivity;
	}
	
	final MainMenuActivity activity;

    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)  {
        activity.keyIndex = activity.keySpinner.getSelectedItemPosition();
        activity.updateKeyLabel();
    }

    public final void onNothingSelected(AdapterView adapterview)  {
    }
}
