package com.CyleRia.OumKalthoum;

/**
 * Wrapper class to pass item and metadata
 */
final class PlayTrackTask implements Runnable {
    final Audio95502 audio;
    final AudioItem item;
    final StreamMetadata loadResult;

    PlayTrackTask(Audio95502 audio, AudioItem item, StreamMetadata loadResult) {
        this.audio = audio;
        this.item = item;
        this.loadResult = loadResult;
    }

    @Override
    public final void run() {
        // Dialog 3 goes before dialog 2 is filled from the loaded metadata.
        audio.removeDialog(3);
        audio.setTrackInfo(item, loadResult);
        audio.scrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // After the dialog opens, the title is set from the item's id.
        audio.setTrackTitle(item.getId());
    }
}
