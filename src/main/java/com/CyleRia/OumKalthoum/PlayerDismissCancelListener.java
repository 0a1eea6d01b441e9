/*
 * Holds the Audio95489 activity given at construction and writes only its showingTrackInfo field,
 * setting it false on each cancel, whatever the dialog.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track-info dialog is cancelled.
 */
final class PlayerDismissCancelListener implements DialogInterface.OnCancelListener
{
	final Audio95489 audio;
	
	PlayerDismissCancelListener( Audio95489  activity )
	{
		audio = activity;
	}
	
	public final void onCancel( DialogInterface dialogInterface )
	{
		audio.showingTrackInfo = false;
	}
}
