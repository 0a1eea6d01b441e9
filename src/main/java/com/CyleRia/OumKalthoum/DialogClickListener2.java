package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/** Handles button clicks in the Track Info dialog. */
final class DialogClickListener2 implements DialogInterface.OnClickListener {
	
	public DialogClickListener2(Audio95497 screen) {
		this.screen = screen;
	}
	
	/** Marks the dialog as closed upon a button click. */
	public void onClick(DialogInterface dialog, int which) {
		// Any button closes the dialog, so the flag is cleared regardless of which one.
		screen.showingTrackInfo = false;
	}
	
	final Audio95497 screen;
	
}
