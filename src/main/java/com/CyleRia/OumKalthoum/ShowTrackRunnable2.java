/*
 * Swaps loading dialog 3 for track-info dialog 2 in Audio95498. Only the title and description
 * come from the item, and the other tag fields are blanked. The owner helpers access$5000,
 * access$5300 and access$4600 are called around the field updates.
 */
package com.CyleRia.OumKalthoum;

/** Shows the track-info dialog with only the item's title and description filled in. */
final class ShowTrackRunnable2 implements Runnable {
    final Audio95498 owner;
    final AudioItem item;

    ShowTrackRunnable2(Audio95498 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio95498.access$5000(owner);
        Audio95498.access$5300(owner);
        owner.trackInfoTitle = item.getTitle();
        // Blanking these keeps values from a previously shown item out of this dialog.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Audio95498.access$4600(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
