/*
 * Forwards a ready metadata result for its item to scheduleTrackInfo. On error, codes -3 and -1
 * record the URL in lastMetadataHtml, and every other code is ignored.
 */
package com.CyleRia.OumKalthoum;

final class ItemErrorListener
	implements LoadListener
{
	final Audio95420 player;
	final AudioItem item;

	ItemErrorListener(Audio95420 audio95420, AudioItem audioitem)
	{
		player = audio95420;
		item = audioitem;
	}

	public final void onItemReady(StreamMetadata streammetadata)
	{
		player.scheduleTrackInfo(item, streammetadata);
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
