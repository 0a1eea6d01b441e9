/*
 * Receives fetched track info for one item and shows it. It removes dialog 3 and clears the
 * pending request. It then fills the activity's trackInfo fields from the item and the result, and
 * opens dialog 2. A null trackInfo leaves artist, album and year as empty strings.
 */
package com.CyleRia.OumKalthoum;

final class Audio95418LoadCallback implements TrackInfoListener2 {
	final Audio95418 audio;
	final AudioItem item;

	Audio95418LoadCallback(Audio95418 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.audio.removeDialog(3);
		this.audio.gettingTrackItem = null;
		this.audio.trackInfoTitle = this.item.getTitle();

        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        }
        else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }

		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		// Reset so that the dialog's scroll view starts at the top rather than at an offset kept
		// from an earlier item.
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.trackInfoTask = null;
		this.audio.showDialog(2);
	}
}
