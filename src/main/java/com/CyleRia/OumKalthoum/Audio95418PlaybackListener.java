/*
 * Forwards load events for one item to the activity. onItemReady hands the metadata to
 * showTrackInfo. onError keeps the html only for error codes -3 and -1 and ignores every other
 * code.
 */
package com.CyleRia.OumKalthoum;

final class Audio95418PlaybackListener implements LoadListener {
	final Audio95418 audio;
	final AudioItem item;

	Audio95418PlaybackListener(Audio95418 audio,AudioItem item){
		this.audio = audio;
		this.item = item;
	}

    @Override
    public final void onItemReady(final StreamMetadata metadata) {
        this.audio.showTrackInfo(this.item, metadata);
    }

	@Override
	public final void onError(String html, int error) {
        String m = "onError: " + error + " for: " + html;

        switch (error) {
            case -3:
            case -1:
                this.audio.lastHtml = html;
            break;
        }
	}
}
