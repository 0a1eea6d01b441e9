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
	
	public void onTrackInfoLoaded( TrackInfo info )
	{
		/* drop the track info progress dialog */
		audio.removeDialog( 3 );
		audio.resetTrackInfoTask();				
		
		audio.propertyTitle = item.getTitle();
		
		// A null info gives empty strings, so the dialog never receives null fields.
		if( info != null )
		{
			audio.propertyArtist = info.getArtist();
			audio.propertyAlbum = info.getAlbum();
			audio.propertyGenre = info.getGenre();
			
		}
		
		/* populate with empty strings, info's not there */
		else
		{
			audio.propertyArtist = "";
			audio.propertyAlbum = "";
			audio.propertyGenre = "";
		}
		
		// The comment field is always left empty.
		audio.propertyComment = "";
		
		audio.propertyUrl = item.getUrl();
		
		audio.refreshPropertiesDialog();
		
		/* show properties dailog */
		audio.propertiesShown = true;
		// The timer is stopped here after the dialog fields are set.
		audio.stopTrackInfoTimer();
		audio.showDialog( 2 );

	}
}
