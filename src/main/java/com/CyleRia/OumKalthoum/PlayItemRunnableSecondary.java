/*
 * Opens dialog 2 for an item using only its title and description. Before that it removes dialog
 * 3, clears pendingTrackItem and metadataTask, empties the artist, album, year and shoutcast
 * fields, and resets the scroll to the top.
 */
package com.CyleRia.OumKalthoum;

final class PlayItemRunnableSecondary
	implements Runnable
{
	final Audio95421 player;
	final AudioItem item;

	PlayItemRunnableSecondary(Audio95421 audio95421, AudioItem audioitem)
	{
		player = audio95421;
		item = audioitem;
	}

	public final void run()
	{
		player.removeDialog(3);
		player.pendingTrackItem = null;
		player.metadataTask = null;
		player.trackInfoTitle = item.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
