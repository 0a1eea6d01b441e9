/*
 * Shows fetched metadata for an item. It removes dialog 3, has postTrackInfo fill the fields from
 * the StreamMetadata, resets the scroll, marks the info as showing, opens dialog 2, and then
 * passes the URL to isNewMetadata.
 */
package com.CyleRia.OumKalthoum;

final class PlayPreparedRunnable
	implements Runnable
{
	final Audio95421 player;
	final AudioItem item;
	final StreamMetadata result;

	PlayPreparedRunnable(Audio95421 audio95421, AudioItem audioitem, StreamMetadata streammetadata)
	{
		player = audio95421;
		item = audioitem;
		result = streammetadata;
	}

	public final void run()
	{
		player.removeDialog(3);
		player.postTrackInfo(item, result);
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
		player.isNewMetadata(item.getUrl());
	}
}
