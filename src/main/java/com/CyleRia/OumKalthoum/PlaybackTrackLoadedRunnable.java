package com.CyleRia.OumKalthoum;

/**
 * Fills the properties from the item alone and opens the properties dialog.
 */
final class PlaybackTrackLoadedRunnable implements Runnable
{
	final Audio95490 audio;
	final AudioItem item;
	
	PlaybackTrackLoadedRunnable( Audio95490 activity, AudioItem reference )
	{
		audio = activity;
		item = reference;
	}
	
	public final void run()
	{
		/* drop the track info progress dialog */
		audio.removeDialog( 3 );
		audio.resetTrackInfoTask();
		// The task and timer are cleared before the properties are filled.
		audio.stopTrackInfoTimer();
		
		/* no track info, so fill the properties from the item alone */
		audio.propertyTitle = item.getTitle();
		audio.propertyArtist = "";
		audio.propertyAlbum = "";
		audio.propertyGenre = "";
		audio.propertyComment = "";
		audio.propertyUrl = item.getUrl();
		
		audio.refreshPropertiesDialog();
		
		/* show the properties dialog */
		audio.propertiesShown = true;
		// propertiesShown was already set true before this call.
		audio.showDialog( 2 );
	}
}
