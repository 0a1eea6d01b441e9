/*
 * Passes a ready metadata result, together with its item, to postPreparedTrack. On error, codes -3
 * and -1 store the URL in lastMetadataHtml, and all other codes are ignored.
 */
package com.CyleRia.OumKalthoum;

final class ItemErrorListenerSecondary
	implements LoadListener
{
	final Audio95421 player;
	final AudioItem item;

	ItemErrorListenerSecondary(Audio95421 audio95421, AudioItem audioitem)
	{
		player = audio95421;
		item = audioitem;
	}

	public final void onItemReady(StreamMetadata streammetadata)
	{
		player.postPreparedTrack(item, streammetadata);
	}

	public final void onError(String url, int errorCode)
	{
		String message = "onError: " + errorCode + " for: " + url;
		switch(errorCode)
		{
		case -3:
		case -1:
			player.lastMetadataHtml = url;
			break;

		default:
			break;
		}
	}
}
