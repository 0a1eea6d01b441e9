/*
 * When a lookup for its item completes, this fills Audio95420's track-info fields and opens dialog
 * 2. Title and description come from the item, and artist, album and year from the TrackInfo; the
 * pending item and the task are cleared.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoCallback10
	implements TrackInfoListener2
{
	final Audio95420 player;
	final AudioItem item;

	TrackInfoCallback10(Audio95420 audio95420, AudioItem audioitem)
	{
		player = audio95420;
		item = audioitem;
	}

	public final void onTrackInfo(TrackInfo trackinfo)
	{
		player.removeDialog(3);
		player.pendingItem = null;
		player.trackInfoTitle = item.getTitle();
		// A null TrackInfo still opens the dialog, with blank artist, album and year.
		if(trackinfo != null)
		{
			player.trackInfoArtist = trackinfo.getArtist();
			player.trackInfoAlbum = trackinfo.getAlbum();
			player.trackInfoYear = trackinfo.getYear();
		} else
		{
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.trackInfoTask = null;
		player.showDialog(2);
	}
}
