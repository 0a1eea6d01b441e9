/*
 * When the lookup for its item finishes, this fills Audio95421's track-info fields and opens
 * dialog 2. Title and description are taken from the item, and artist, album and year from the
 * TrackInfo; pendingTrackItem and metadataTask are cleared.
 */
package com.CyleRia.OumKalthoum;

final class TrackInfoCallbackSecondary
	implements TrackInfoListener2
{
	final Audio95421 player;
	final AudioItem item;

	TrackInfoCallbackSecondary(Audio95421 audio95421, AudioItem audioitem)
	{
		player = audio95421;
		item = audioitem;
	}

	public final void onTrackInfo(TrackInfo trackinfo)
	{
		player.removeDialog(3);
		player.pendingTrackItem = null;
		player.trackInfoTitle = item.getTitle();
		// With a null TrackInfo the dialog still opens, showing empty artist, album and year.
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
		player.metadataTask = null;
		player.showDialog(2);
	}
}
