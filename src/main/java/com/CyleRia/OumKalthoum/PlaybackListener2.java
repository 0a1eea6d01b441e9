/*
 * Receives load results for one track. When the stream is ready, it passes the track and its
 * metadata to fetchTrackInfo. On error code -3 or -1, it stores the failing url in lastTrackHtml.
 */
package com.CyleRia.OumKalthoum;

/**
 * Starts actually playing track when it's ready.
 */

final class PlaybackListener2 implements LoadListener {
	
	final Audio94045 activity;
	final AudioItem track;

	PlaybackListener2(Audio94045 activity, AudioItem track) {
		super();
		this.activity = activity;
		this.track = track;
	}

	@Override
	public void onItemReady(StreamMetadata metadata) {
		activity.fetchTrackInfo(track, metadata);
	}

	@Override
	public void onError(String url, int errorCode) {
		String		error = "onError: " + errorCode + " for: " + url;
		
		// Any other error code leaves lastTrackHtml unchanged.
		switch (errorCode) {
			case -3:
			case -1:
				activity.lastTrackHtml = url;
				break;
		}
	}
}
