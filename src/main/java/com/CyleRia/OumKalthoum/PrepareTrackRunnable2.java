/*
 * Shows the track-info dialog from the item alone. It removes dialog 3, clears the current item
 * and task, and fills title and description from the item. It blanks artist, album, year and
 * shoutcast, resets the scroll to the top, marks the info as showing and shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

    final class PrepareTrackRunnable2
        implements Runnable {
        @Override
        public final void run() {
            audio.removeDialog(3);
            audio.mCurrentItem = null;
            audio.mTrackInfoTask = null;
            audio.mTrackInfoTitle = item.getTitle();
            audio.mTrackInfoArtist = "";
            audio.mTrackInfoAlbum = "";
            audio.mTrackInfoYear = "";
            audio.mTrackInfoShoutcast = "";
            audio.mTrackInfoDescription = item.getDescription();
            audio.mTrackInfoScrollY = 0;
            audio.mShowingTrackInfo = true;
            audio.showDialog(2);
        }

        final Audio95422 audio;
        final AudioItem item;

        PrepareTrackRunnable2(Audio95422 activity, AudioItem audioItem) {
            audio = activity;
            item = audioItem;
        }
    }
