/*
 * Handles load results for one audio item: a ready track goes to postTrackInfo together with that
 * item, and error codes -3 and -1 record the failing hash in lastBadHtml.
 */
package com.CyleRia.OumKalthoum;

final class PlaybackCallbacks implements LoadListener
{
	final Audio95490 audio;
	final AudioItem item;
	
	PlaybackCallbacks( Audio95490 activity, AudioItem reference )
	{
		audio = activity;
		item = reference;
	}
	
	public void onItemReady( StreamMetadata track )
	{
		audio.postTrackInfo( item, track );
	}
	
	public void onError( String hash, int reason )
	{
		String message = "onError: " + reason + " for: " + hash;
		
		/* remember the item that failed for these errors */
		switch( reason )
		{
			// Any other reason code leaves lastBadHtml as it was.
			case -3 :
			case -1 :
				audio.lastBadHtml = hash;
				break;
			
			default :
				break;
		}
	}
}
