package com.CyleRia.OumKalthoum;

/** Used by the audio service to notify the activity upon retrieval of track info. */
final class PlaybackListener implements LoadListener {
	
	public PlaybackListener(Audio95497 screen, AudioItem item) {
		this.screen = screen;
		this.item = item;
	}
	
	/** Called by the audio service when track information is available. */
	@Override
	final public void onItemReady(StreamMetadata metadata) {
		screen.showTrackInfo(item, metadata);
	}
	
	/** Called by the audio service when an error occurs trying to retrieve track info. */
	@Override
	final public void onError(String itemGuid, int errorCode) {
		String errorText = ("onError: " + errorCode + " for: " + itemGuid);
		// Only error codes -3 and -1 record the guid in lastErrorPath; other codes are ignored.
		switch (errorCode) {
		case -3:
		case -1:
			screen.lastErrorPath = itemGuid;
			break;
		}
	}
	
	final Audio95497 screen;
	final AudioItem item;
	
}
