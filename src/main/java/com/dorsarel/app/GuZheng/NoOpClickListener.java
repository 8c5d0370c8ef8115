/*
 * A dialog click listener that ignores every click; it keeps a view reference but never uses it.
 */
package com.dorsarel.app.GuZheng;

import android.content.DialogInterface;

final class NoOpClickListener
            implements android.content.DialogInterface.OnClickListener {
	
	NoOpClickListener(GuZhengView guzhengview) {
		super();
		view = guzhengview;
	}
	
	final GuZhengView view;

    public final void onClick(DialogInterface dialoginterface, int i)  {
    }
}
