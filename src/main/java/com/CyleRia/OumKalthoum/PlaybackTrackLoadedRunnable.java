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
		audio.currentItem = null;
		// The pending item and task are cleared before the fields are filled.
		audio.infoTask = null;
		
		/* no track info, so fill the properties from the item alone */
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		
		audio.scrollY = 0;
		
		/* show the properties dialog */
		audio.showingTrackInfo = true;
		// propertiesShown was already set true before this call.
		audio.showDialog( 2 );
	}
}
