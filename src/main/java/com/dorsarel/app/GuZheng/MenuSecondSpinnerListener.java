package com.dorsarel.app.GuZheng;

import android.view.View;
import android.widget.AdapterView;

final class MenuSecondSpinnerListener
            implements android.widget.AdapterView.OnItemSelectedListener {
	
	MenuSecondSpinnerListener(MainMenuActivity mainmenuactivity) {
		super();
		activity = mainmenuactivity;
	}
	
	final MainMenuActivity activity;

    /**
     * Reads the spinner's own selection rather than the position argument.
     */
    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)  {
        activity.keyIndex = activity.keySpinner.getSelectedItemPosition();
        MainMenuActivity mainmenuactivity = activity;
        int j = activity.keyIndex;
        // The index is stored before the label update runs.
        mainmenuactivity.updateKeyLabel();
    }

    /**
     * Keeps the previous key index.
     */
    public final void onNothingSelected(AdapterView adapterview)  {
    }
}
