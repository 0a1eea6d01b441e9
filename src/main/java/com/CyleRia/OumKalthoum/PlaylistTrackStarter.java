package com.CyleRia.OumKalthoum;

/** Shows a loaded track page in the track-info dialog and requests the item's metadata. */
final class PlaylistTrackStarter implements Runnable {
    final Audio95499 owner;
    final AudioItem item;
    final StreamMetadata callback;

    PlaylistTrackStarter(Audio95499 owner, AudioItem item, StreamMetadata callback) {
        this.owner = owner;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the page fills dialog 2.
        owner.removeDialog(3);
        owner.setTrackInfo(item, callback);
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        // Metadata is requested after the dialog is shown, so the page appears first and the
        // metadata follows.
        owner.isNewMetadata(item.getId());
    }
}
