/*
 * Copies the spinner's selected position into the menu activity's backgroundIndex and has the
 * activity refresh its background label; when nothing is selected, nothing changes.
 */
package com.dorsarel.app.GuZheng;

import android.view.View;
import android.widget.AdapterView;

final class BackgroundSpinnerListener
            implements android.widget.AdapterView.OnItemSelectedListener {
	
	BackgroundSpinnerListener(MainMenuActivity mainmenuactivity) {
		super();
		activity = mainmenuactivity;
	}
	
	final MainMenuActivity activity;

    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)  {
        // Takes the position from the spinner itself rather than from the callback's i argument.
        activity.backgroundIndex = activity.backgroundSpinner.getSelectedItemPosition();
        activity.updateBackgroundLabel();
    }

    public final void onNothingSelected(AdapterView adapterview)  {
    }
}
