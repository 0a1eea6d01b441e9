/*
 * Relays data-set events to the object held in the view's field b, calling the matching
 * notifyDataSetChanged or notifyDataSetInvalidated after the base observer's own handling runs.
 */
package com.CyleRia.OumKalthoum;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver extends DataSetObserver
{
    final ActivityChooserView view;

    ActivityChooserDataObserver(ActivityChooserView view)
    {
        super();
        this.view = view;
    }

    @Override
    public final void onChanged()
    {
        super.onChanged();
        view.b.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated()
    {
        super.onInvalidated();
        view.b.notifyDataSetInvalidated();
    }
}
