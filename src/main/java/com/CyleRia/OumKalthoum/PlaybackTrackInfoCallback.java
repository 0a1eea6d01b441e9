package com.CyleRia.OumKalthoum;

/**
 * Fills the properties from the loaded track info and opens the properties dialog.
 */
final class PlaybackTrackInfoCallback implements TrackInfoListener2
{
	final Audio95490 audio;
	final AudioItem item;
	
	PlaybackTrackInfoCallback( Audio95490 activity, AudioItem reference )
	{
		audio = activity;	
		item = reference;
	}
	
	public void onTrackInfo( TrackInfo info )
	{
		/* drop the track info progress dialog */
		audio.removeDialog( 3 );
		audio.currentItem = null;				
		
		audio.trackInfoTitle = item.getTitle();
		
		// A null info gives empty strings, so the dialog never receives null fields.
		if( info != null )
		{
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
			
		}
		
		/* populate with empty strings, info's not there */
		else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		
		// The comment field is always left empty.
		audio.trackInfoShoutcast = "";
		
		audio.trackInfoDescription = item.getDescription();
		
		audio.scrollY = 0;
		
		/* show properties dailog */
		audio.showingTrackInfo = true;
		// The task is cleared here after the dialog fields are set.
		audio.infoTask = null;
		audio.showDialog( 2 );

	}
}
