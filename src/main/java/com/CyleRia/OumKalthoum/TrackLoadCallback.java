package com.CyleRia.OumKalthoum;

final class TrackLoadCallback implements LoadListener {

    final Audio94055 player;
    final AudioItem item;

    TrackLoadCallback(Audio94055 audio, AudioItem audioitem) {
        player = audio;
        item = audioitem;
    }

    @Override
    public final void onError(String s, int i) {
        String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        boolean flag = false;
        switch (i) {
        // Only codes -3 and -1 keep the passed string as lastHtml; other codes are ignored, and
        // the built message is not used.
        case -3:
        case -1:
            flag = true;
            break;
        default:
            flag = false;
            break;
        }
        if (flag) {
            player.lastHtml = s;
        }
    }

    @Override
    public final void onItemReady(StreamMetadata streammetadata) {
        player.publishTrackInfo(item, streammetadata);
    }
}
