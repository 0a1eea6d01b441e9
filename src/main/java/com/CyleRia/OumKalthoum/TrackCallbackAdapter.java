/*
 * Routes load results for one item back to Audio95422. A ready result shows the track info with
 * its metadata. An error with code -3 or -1 stores the source in mLastHtml.
 */
package com.CyleRia.OumKalthoum;

    final class TrackCallbackAdapter
        implements LoadListener {
        @Override
        public final void onItemReady(StreamMetadata metadata) {
           audio.showTrackInfo(item, metadata);
        }

        @Override
        public final void onError(String source, int code) {
           String message = (new StringBuilder("onError: ")).append(code).append(" for: ").append(source).toString();
           // Codes other than -3 and -1 fall through the switch and change nothing.
           switch (code) {
               case -3:
               case -1:
                  audio.mLastHtml = source;
                  return;
           }
        }

        final Audio95422 audio;
        final AudioItem item;

        TrackCallbackAdapter(Audio95422 activity, AudioItem audioItem) {
            audio = activity;
            item = audioItem;
        }
    }
