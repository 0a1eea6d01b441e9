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
		
		// The task and its timer are both cleared first, so neither can touch the dialogs after
		// the properties are shown.
		audio.resetTrackInfoTask();
		audio.stopTrackInfoTimer();
		
		/* no track info, so fill the properties from the item alone */
		audio.propertyTitle = item.getTitle();
		audio.propertyArtist = "";
		audio.propertyAlbum = "";
		audio.propertyGenre = "";
		audio.propertyComment = "";		
		audio.propertyUrl = item.getUrl();
		
		audio.refreshPropertiesDialog();
		
		// Set before showDialog so the flag is already true while the dialog is up.
		audio.propertiesShown = true;

		/* properties dialog */
		audio.showDialog( 2 );	
	}
}
