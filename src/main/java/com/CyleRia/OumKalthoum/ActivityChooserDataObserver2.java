/*
 * Relays each onChanged notice, after the base DataSetObserver handling, to the held
 * ActivityChooserView through the static ActivityChooserView.onDataSetChanged.
 */
package com.CyleRia.OumKalthoum;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver2 extends DataSetObserver {
    final ActivityChooserView view;

    ActivityChooserDataObserver2(ActivityChooserView view) {
        this.view = view;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        ActivityChooserView.onDataSetChanged(this.view);
    }
}
