/*
 * Load callback for one track: a ready result is passed with the track to screen.postTrackInfo,
 * while an error with code -1 or -3 stores its message in screen.lastBadHtml.
 */
package com.CyleRia.OumKalthoum;

final class TrackLoadErrorListener implements LoadListener {
    final AudioItem track;
    final Audio95413 screen;
    
    TrackLoadErrorListener(Audio95413 screen, AudioItem track) {
        this.screen = screen;
        this.track = track;
    }
    
    @Override
    public final void onError(String msg, int errorCode) {
        String errorMsg = "onError: " + errorCode + " for: " + msg;
        switch (errorCode) {
            // Only codes -3 and -1 keep the message in lastBadHtml; other codes are ignored.
            case -3:
                // fallthrough
            case -1:
                screen.lastBadHtml = msg;
                break;
        }
    }
    
    @Override
    public final void onItemReady(StreamMetadata data) {
        // The track given at construction is paired with the data, so postTrackInfo knows which
        // item the result belongs to.
        screen.postTrackInfo(track, data);
    }
}
