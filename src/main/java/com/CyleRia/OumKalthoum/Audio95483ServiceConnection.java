/*
 * Connection callbacks that attach the bound AudioService to Audio95483 and reconcile the
 * playlists once the service is available. On connect, the service field and flag are set, and the
 * seek bar is refreshed. The screen's playlist is then either handed to an empty service or
 * replaced by the service's matching copy, and a pending first selection plays track 0. A
 * disconnect only clears serviceBound.
 */
package com.CyleRia.OumKalthoum;

/**
 * Binds the audio service to Audio95483 and hands it the album playlist.
 */
final class Audio95483ServiceConnection implements android.content.ServiceConnection {
    final Audio95483 audio;
    Audio95483ServiceConnection(Audio95483 audio) {
        this.audio = audio;
    }
    @Override
    public void onServiceConnected(android.content.ComponentName className, android.os.IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        // A service that is already paused restores the paused UI state.
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            audio.startPositionUpdates();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            // An empty service playlist takes this screen's list; otherwise the service's list is
            // adopted when it is a version of this one.
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                // After the swap, the service is reset and auto-play is switched off. The
                // matching-list branch below makes the same two calls.
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
            } else if (audio.playlist.isSameAs(serviceList)) {
                // The screen and its adapter both switch to the service's list, so each holds the
                // same object.
                audio.playlist = serviceList;
                audio.audioService.reset();
                audio.audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // The first selection waits for the service, since it needs the service's playlist.
            if (audio.initialSelectionPending) {
                // playTrack runs only when a playlist exists, because this whole block is skipped
                // when audio.playlist is null. The pending flag is cleared after the call.
                audio.playTrack(0);
                audio.initialSelectionPending = false;
            }
        }
        // The indicators are refreshed on every connect, whether or not a playlist was present.
        audio.updateIndicators();
    }
    @Override
    public void onServiceDisconnected(android.content.ComponentName className) {
        // audioService keeps the last service reference, so a non-null audioService alone does not
        // show a live binding.
        audio.serviceBound = false;
    }
}
