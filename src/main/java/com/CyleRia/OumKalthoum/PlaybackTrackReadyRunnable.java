/*
 * Shows the stream metadata for an item: it drops the progress dialog, stores the details through
 * setTrackInfo, opens dialog 2 and finally passes the item id to isNewHtml.
 */
package com.CyleRia.OumKalthoum;

final class PlaybackTrackReadyRunnable implements Runnable
{
	final Audio95490 audio;
	final AudioItem item;
	final StreamMetadata track;
	
	PlaybackTrackReadyRunnable( Audio95490 activity, AudioItem reference, StreamMetadata metadata )
	{
		audio = activity;
		item = reference;
		track = metadata;
	}
	
	public void run()	
	{			
		/* drop the track info progress dialog */
		audio.removeDialog( 3 );		

		audio.setTrackInfo( item, track );
		// Starting at offset 0 makes the new dialog open at the top rather than at the last saved
		// scroll position.
		audio.scrollY = 0;
	
		audio.showingTrackInfo = true;

		/* properties dialog */
		audio.showDialog( 2 );
		
		audio.isNewHtml( item.getId() );
	}
}
