/*
 * When the info lookup for one item finishes, it fills the activity's track-info fields, removes
 * dialog 3 and shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

    final class TrackInfoCallbackAdapter
        implements TrackInfoListener2 {
        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
            audio.removeDialog(3);
            audio.mCurrentItem = null;
            audio.mTrackInfoTitle = item.getTitle();
            // A null result still shows the dialog, with artist, album and year blank. Title and
            // description always come from the item, and shoutcast is always blank.
            if (trackInfo != null) {
                audio.mTrackInfoArtist = trackInfo.getArtist();
                audio.mTrackInfoAlbum = trackInfo.getAlbum();
                audio.mTrackInfoYear = trackInfo.getYear();
            } else {
                audio.mTrackInfoArtist = "";
                audio.mTrackInfoAlbum = "";
                audio.mTrackInfoYear = "";
            }
            audio.mTrackInfoShoutcast = "";
            audio.mTrackInfoDescription = item.getDescription();
            audio.mTrackInfoScrollY = 0;
            audio.mShowingTrackInfo = true;
            // The task is cleared only here, so until the result arrives the cancel listener can
            // still cancel it.
            audio.mTrackInfoTask = null;
            audio.showDialog(2);
        }

        final Audio95422 audio;
        final AudioItem item;

        TrackInfoCallbackAdapter(Audio95422 activity, AudioItem audioItem) {
            audio = activity;
            item = audioItem;
        }
    }
