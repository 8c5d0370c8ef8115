/*
 * Starts ShowUserRegActivity from the view's context with request code 219, passing the
 * registration display ID under the key UserReg_UserID.
 */
package com.dorsarel.app.GuZheng;

import android.content.Intent;
import android.os.Bundle;

final class UserRegLauncher
            implements Runnable {
	
	UserRegLauncher(GuZhengView view) {
		super();
		this.view = view;
	}
	
	final GuZhengView view;

    public final void run()  {
        String userId = view.userReg.getDisplayId();
        // The cast needs view.context to be a MainActivity; any other context throws
        // ClassCastException.
        MainActivity mainactivity = (MainActivity) view.context;
        Intent intent = new Intent(view.context, ShowUserRegActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("UserReg_UserID", userId);
        intent.putExtras(bundle);
        mainactivity.startActivityForResult(intent, 219);
    }
}
