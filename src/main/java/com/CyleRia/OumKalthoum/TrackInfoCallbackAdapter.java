package com.CyleRia.OumKalthoum;

    /**
     * Shows the track info dialog for a local item, with blank tag fields when no info was read.
     */
    final class TrackInfoCallbackAdapter
        implements TrackInfoListener2 {
        @Override
        public final void onTrackInfoReady(TrackInfo trackInfo) {
            audio.removeDialog(3);
            Audio95422.clearTrackInfo(audio);
            audio.trackInfoTitle = item.getTitle();
            // A null trackInfo gives empty strings, so the dialog never shows null fields.
            if (trackInfo != null) {
                audio.trackInfoArtist = trackInfo.getArtist();
                audio.trackInfoAlbum = trackInfo.getAlbum();
                audio.trackInfoYear = trackInfo.getYear();
            } else {
                audio.trackInfoArtist = "";
                audio.trackInfoAlbum = "";
                audio.trackInfoYear = "";
            }
            // The Shoutcast field is always empty for these items.
            audio.trackInfoShoutcast = "";
            audio.trackInfoPath = item.getPath();
            Audio95422.refreshTrackInfo(audio);
            audio.showingTrackInfo = true;
            // Load state is reset before the dialog is shown, so a new request can start from it.
            Audio95422.resetLoadState(audio);
            audio.showDialog(2);
        }

        final Audio95422 audio;
        final AudioItem item;

        TrackInfoCallbackAdapter(Audio95422 activity, AudioItem audioItem) {
            audio = activity;
            item = audioItem;
        }
    }
