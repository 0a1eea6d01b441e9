package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/** Handles the cancellation of the Track Info dialog. */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
	
	public DialogCancelListener2(Audio95497 screen) {
		this.screen = screen;
	}
	
	/** Marks the dialog as closed upon cancellation. */
	public void onCancel(DialogInterface dialog) {
		// Clearing the flag keeps the screen from treating the dialog as still open.
		screen.showingTrackInfo = false;
	}
	
	final Audio95497 screen;
	
}
