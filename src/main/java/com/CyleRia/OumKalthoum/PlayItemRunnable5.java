/*
 * Opens dialog 2 for an item using only its own title and description. It first removes dialog 3,
 * clears the pending item and task, blanks the artist, album, year and shoutcast fields, and
 * resets the scroll to the top.
 */
package com.CyleRia.OumKalthoum;

final class PlayItemRunnable5
	implements Runnable
{
	final Audio95420 player;
	final AudioItem item;

	PlayItemRunnable5(Audio95420 audio95420, AudioItem audioitem)
	{
		player = audio95420;
		item = audioitem;
	}

	public final void run()
	{
		player.removeDialog(3);
		player.pendingItem = null;
		player.trackInfoTask = null;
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
