package com.CyleRia.OumKalthoum;

final class AudioServiceConnection2 implements android.content.ServiceConnection {
    final Audio95484 audio;
    AudioServiceConnection2(Audio95484 audio) {
        this.audio = audio;
    }
    @Override
    public void onServiceConnected(android.content.ComponentName className, android.os.IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio95484.refreshPlaybackState();
        // A service that is already paused restores the paused UI state.
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio95484.resumeFromPause(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            // An empty service playlist takes this screen's list; otherwise the service's list is
            // adopted when canAdopt allows it.
            if (serviceList == null || serviceList.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.onPlaylistChanged();
                audio.audioService.setPlayMode(Audio95484.getSavedPlayMode());
            } else if (audio.playlist.canAdopt(serviceList)) {
                // The screen and its adapter both switch to the service's list, so each holds the
                // same object.
                audio.playlist = serviceList;
                audio.audioService.onPlaylistChanged();
                audio.audioService.setPlayMode(Audio95484.getSavedPlayMode());
                Audio95484.getSavedPlayMode();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            Audio95484.getSavedPlayMode();
            // The first selection waits for the service, since it needs the service's playlist.
            if (audio.initialSelectionPending) {
                Audio95484.selectInitialTrack(audio);
                Audio95484.scrollToSelection(audio);
            }
        }
        Audio95484.finishServiceConnect(audio);
    }
    @Override
    public void onServiceDisconnected(android.content.ComponentName className) {
        audio.serviceBound = false;
    }
}
