/*
 * Handles a pick in the record-file dialog. For an index inside recordFiles, it stores the chosen
 * path, stops any playback that is running, marks button 1 as pressed and loads the chosen record.
 */
package com.dorsarel.app.GuZheng;

import android.content.DialogInterface;

final class FileSelectListener
            implements android.content.DialogInterface.OnClickListener {
	
	FileSelectListener(GuZhengView guzhengview) {
		super();
		view = guzhengview;
	}
	
	final GuZhengView view;

    public final void onClick(DialogInterface dialoginterface, int i)  {
        if(i < view.recordFiles.length) {
            view.recordFileName = view.recordFiles[i].getPath();
            if(view.buttonPressed[2]) {
                view.stopPlayback();
            }
            view.buttonPressed[1] = true;
            view.recordLoaded = view.loadRecord(view.recordFileName);
        }
    }
}
