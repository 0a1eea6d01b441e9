/*
 * Supplies the rows of an activity chooser list from a DataModel: one row per activity, up to
 * maxActivityCount, plus an optional "see all" footer row as the last position. getCount,
 * getItemViewType, getItem and getView all apply the same rules: the footer is the last row, and
 * the default activity is skipped when showDefaultActivity is off. The setters call
 * notifyDataSetChanged only when a value really changes. measureContentWidth lifts the row cap for
 * the time of one measurement, so the popup can be sized to its widest row.
 */
package com.CyleRia.OumKalthoum;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserAdapter extends BaseAdapter {
    final ActivityChooserView chooserView;
    private DataModel model;
    /**
     * When set, together with showDefaultActivity, row 0 is drawn activated on views where
     * ActivityChooserView.t holds.
     */
    private boolean highlightFirst;
    private int maxActivityCount;
    private boolean showDefaultActivity;
    private boolean showFooter;

    /**
     * The defaults are a cap of 4 activity rows and the default activity shown.
     */
    private ChooserAdapter(ActivityChooserView view) {
        this.maxActivityCount = 4;
        this.showDefaultActivity = true;
        this.chooserView = view;
    }

    ChooserAdapter(ActivityChooserView view, byte unused) {
        this(view);
    }

    @Override
    public final int getViewTypeCount() {
        // Three view types are declared, but getItemViewType only ever returns 0 for activity rows
        // and 1 for the footer.
        return 3;
    }

    /**
     * Temporarily raises the cap to Integer.MAX_VALUE so every activity row is counted and
     * measured, then puts the old cap back. One row view is reused across iterations, and each is
     * measured with UNSPECIFIED specs, so the result is the widest natural row width. With zero
     * rows it returns 0.
     */
    public final int measureContentWidth() {
        int oldMaxActivityCount = this.maxActivityCount;
        this.maxActivityCount = Integer.MAX_VALUE;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int n = getCount();
        View view = null;
        int contentWidth = 0;

        int count = n;

        for (n = 0; n < count; n++) {
            view = getView(n, view, null);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            contentWidth = Math.max(contentWidth, view.getMeasuredWidth());
        }

        this.maxActivityCount = oldMaxActivityCount;
        return contentWidth;
    }

    public final void setMaxActivityCount(int maxActivityCount) {
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
    }

    public final void setDataModel(DataModel dataModel) {
        // The model that gets unregistered is the one reached through chooserView.b, not this
        // adapter's own field.
        DataModel modelBeenSet = this.chooserView.b.model;

        if ((modelBeenSet != null) && (this.chooserView.isShown())) {
            try {
                // An IllegalStateException from unregistering is ignored, so replacing the model
                // never fails on this step.
                modelBeenSet.unregisterObserver(this.chooserView.k);
            } catch (IllegalStateException e) {
            }
        }

        this.model = dataModel;

        // The observer is registered only while the chooser view is shown, and a null model is
        // accepted.
        if ((this.model != null) && (this.chooserView.isShown())) {
            this.model.registerObserver(this.chooserView.k);
        }

        notifyDataSetChanged();
    }

    public final void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    public final void setShowDefaultActivity(boolean showDefaultActivity, boolean highlightFirst) {
        if ((this.showDefaultActivity != showDefaultActivity) || (this.highlightFirst != highlightFirst)) {
            this.showDefaultActivity = showDefaultActivity;
            this.highlightFirst = highlightFirst;
            notifyDataSetChanged();
        }
    }

    public final ResolveInfo getDefaultActivity() {
        return this.model.getDefaultActivity();
    }

    public final int getActivityCount() {
        return this.model.getActivityCount();
    }

    public final int getMaxActivityCount() {
        return this.maxActivityCount;
    }

    public final DataModel getDataModel() {
        return this.model;
    }

    public final boolean getShowDefaultActivity() {
        return this.showDefaultActivity;
    }

    /**
     * For example, 6 activities with the default hidden gives 5, the cap of 4 gives 4, and the
     * footer makes 5. The count is capped before the footer is added, so the footer is never cut
     * off.
     */
    public final int getCount() {
        int i = this.model.getActivityCount();
        if ((!this.showDefaultActivity) && (this.model.getDefaultActivity() != null)) {
            i--;
        }

        i = Math.min(i, this.maxActivityCount);

        if (this.showFooter) {
            i++;
        }

        return i;
    }

    public final Object getItem(int position) {
        switch (getItemViewType(position)) {
            case 0:
                // the hidden default activity is skipped
                if ((!this.showDefaultActivity) && (this.model.getDefaultActivity() != null)) {
                    // With the default activity hidden, every row maps to the next model index, so
                    // row 0 reads model position 1.
                    position++;
                }

                return this.model.getActivity(position);
            case 1:
                return null;
        }

        // This is reached only for a view type other than 0 or 1, which getItemViewType does not
        // produce.
        throw new IllegalArgumentException();
    }

    public final long getItemId(int position) {
        return position;
    }

    public final int getItemViewType(int position) {
        // The footer is always the last position, so it depends on getCount staying consistent
        // with showFooter.
        if ((this.showFooter) && (position == getCount() - 1)) {
            return 1;
        }
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                // A recycled view is reused only if it carries the list item id. A footer view,
                // whose id is 1, is therefore inflated again rather than rebound as an activity
                // row.
                if ((convertView == null) || (convertView.getId() != R.id.abs__list_item)) {
                    LayoutInflater inflater = LayoutInflater.from(this.chooserView.getContext());
                    convertView = inflater.inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);

                }

                PackageManager packageManager = this.chooserView.s.getPackageManager();
                ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);

                ResolveInfo activity = (ResolveInfo) getItem(position);

                iconView.setImageDrawable(activity.loadIcon(packageManager));

                ((TextView) convertView.findViewById(R.id.abs__title)).setText(activity.loadLabel(packageManager));

                // The activated state is set on both branches, so a recycled view never keeps the
                // highlight from an earlier position.
                if (ActivityChooserView.t) {
                    if ((this.showDefaultActivity) && (position == 0) && (this.highlightFirst)) {
                        convertView.setActivated(true);
                    } else {
                        convertView.setActivated(false);
                    }
                }
                break;
            case 1:
                // footer row, marked with id 1
                if ((convertView != null) && (convertView.getId() == 1)) break;
                convertView = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);

                convertView.setId(1);

                ((TextView) convertView.findViewById(R.id.abs__title)).setText(this.chooserView.s.getString(R.string.activity_chooser_view_see_all));

                break;
            default:
                throw new IllegalArgumentException();
        }

        return convertView;
    }
}
