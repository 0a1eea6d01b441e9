package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class LoadCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio95503 player;

    LoadCancelListener4(Audio95503 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.player.infoTask != null) {
            this.player.infoTask.cancel(true);
            Audio95503.access$5300(this.player);
            Audio95503.access$5000(this.player);
            this.player.removeDialog(3);
        }
    }
}
