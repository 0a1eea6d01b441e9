package com.CyleRia.OumKalthoum;

    /**
     * Shows the track info dialog at once with only title and path, before any tags are loaded.
     */
    final class PrepareTrackRunnable2
        implements Runnable {
        @Override
        public final void run() {
            audio.removeDialog(3);
            Audio95422.clearTrackInfo(audio);
            // Load state is reset before the fields are filled, so an earlier request does not
            // carry over.
            Audio95422.resetLoadState(audio);
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
            audio.trackInfoShoutcast = "";
            audio.trackInfoPath = item.getPath();
            Audio95422.refreshTrackInfo(audio);
            audio.showingTrackInfo = true;
            audio.showDialog(2);
        }

        final Audio95422 audio;
        final AudioItem item;

        PrepareTrackRunnable2(Audio95422 activity, AudioItem audioItem) {
            audio = activity;
            item = audioItem;
        }
    }
