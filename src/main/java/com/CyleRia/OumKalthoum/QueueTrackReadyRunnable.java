/*
 * Shows fetched stream metadata for an item: it removes the progress dialog, applies the metadata
 * with applyStreamMetadata, resets trackInfoScrollY to 0 so the dialog opens at the top, sets
 * showingTrackInfo, shows dialog 2, then calls isNewHtml.
 */
package com.CyleRia.OumKalthoum;

final class QueueTrackReadyRunnable implements Runnable
{
	final Audio95491 audio;
	final AudioItem item;
	final StreamMetadata track;
	
	QueueTrackReadyRunnable( Audio95491 activity, AudioItem reference, StreamMetadata metadata )
	{
		audio = activity;
		item = reference;
		track = metadata;
	}
	
	public void run()	
	{			
		/* drop the track info progress dialog */
		audio.removeDialog( 3 );		

		Audio95491.applyStreamMetadata( audio, item, track );
		audio.trackInfoScrollY = 0;
	
		audio.showingTrackInfo = true;

		/* properties dialog */
		audio.showDialog( 2 );
		
		audio.isNewHtml( item.getId() );
	}
}
