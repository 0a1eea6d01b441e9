/*
 * One listener for the chooser view's button clicks, long clicks, list-row clicks and popup
 * dismissal, reading and writing the fields of the ActivityChooserView it wraps. A click on h
 * launches the data model's default activity, while a long click on h sets o and calls access$2500
 * with p. A row tap then launches the chosen activity, or sets it as default while o is set.
 * Unexpected views or row types raise IllegalArgumentException.
 */
package com.CyleRia.OumKalthoum;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    final ActivityChooserView chooserView;

    private ChooserListener(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    /**
     * The byte argument is ignored.
     */
    ChooserListener(ActivityChooserView activityChooserView, byte b) {
        this(activityChooserView);
    }

    @Override
    public final void onClick(View v) {
        if (v == this.chooserView.h) {
            this.chooserView.b();
            // The intent is found through the default activity's index in the data model; a null
            // intent starts nothing.
            Intent launchIntent = this.chooserView.b.getDataModel().getIntent(this.chooserView.b.getDataModel().indexOf(this.chooserView.b.getDefaultActivity()));
            if (launchIntent != null) {
                this.chooserView.s.startActivity(launchIntent);
            }
        } else if (v == this.chooserView.f) {
            // Clearing o before access$2500 means later row taps launch activities instead of
            // changing the default.
            this.chooserView.o = false;
            ActivityChooserView.access$2500(this.chooserView, this.chooserView.p);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final void onDismiss() {
        if (this.chooserView.n != null) {
            this.chooserView.n.onDismiss();
        }
        if (this.chooserView.a != null) {
            this.chooserView.a.subUiVisibilityChanged(false);
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (((ChooserAdapter) adapterView.getAdapter()).getItemViewType(position)) {
            case 0:
                this.chooserView.b();
                if (!this.chooserView.o) {
                    // Example: when isShowDefaultActivity() is false, positions are shifted by
                    // one, so row 0 launches data-model index 1.
                    Intent launchIntent = this.chooserView.b.getDataModel().getIntent(this.chooserView.b.isShowDefaultActivity() ? position : position + 1);
                    if (launchIntent != null) {
                        this.chooserView.s.startActivity(launchIntent);
                        return;
                    }
                    return;
                } else if (position > 0) {
                    this.chooserView.b.getDataModel().setDefaultActivity(position);
                    return;
                } else {
                    return;
                }
            case 1:
                // Rows of type 1 pass Integer.MAX_VALUE to access$2500 instead of p.
                ActivityChooserView.access$2500(this.chooserView, Integer.MAX_VALUE);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        if (v != this.chooserView.h) {
            throw new IllegalArgumentException();
        } else if (this.chooserView.b.getCount() <= 0) {
            return true;
        } else {
            this.chooserView.o = true;
            ActivityChooserView.access$2500(this.chooserView, this.chooserView.p);
            return true;
        }
    }
}
