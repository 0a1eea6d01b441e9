package com.CyleRia.OumKalthoum;

/**
 * Fills the properties from the item alone and opens the properties dialog, with blanks for the
 * fields only track info could supply.
 */
final class PlayerTrackReadyRunnable implements Runnable
{
	final Audio95489 audio;
	final AudioItem item;
	
	PlayerTrackReadyRunnable( Audio95489  activity, AudioItem reference )
	{
		audio = activity;
		item = reference;
	}
	
	public final void run()	
	{			
		/* drop the track info progress dialog */
		audio.removeDialog( 3 );
		
		// The pending item and task are both cleared first, so neither can touch the dialogs after
		// the properties are shown.
		audio.pendingItem = null;
		audio.currentTask = null;
		
		/* no track info, so fill the properties from the item alone */
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";		
		audio.trackInfoDescription = item.getDescription();
		
		audio.trackInfoScrollY = 0;
		
		// Set before showDialog so the flag is already true while the dialog is up.
		audio.showingTrackInfo = true;

		/* properties dialog */
		audio.showDialog( 2 );	
	}
}
