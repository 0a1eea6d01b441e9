/*
 * Replaces a view inside its parent with a newly inflated layout at the same child index and
 * returns the new view.
 */
package com.CyleRia.OumKalthoum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
    public static View replaceView(View view, int layout) {
        LayoutInflater inflater;
        ViewGroup parent;
        // Returns null and changes nothing when the view is null, no inflater is found or the view
        // has no parent.
        if (view != null && (inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)) != null && (parent = (ViewGroup) view.getParent()) != null) {
            int index = parent.indexOfChild(view);
            parent.removeView(view);
            // Inflating with attachToRoot false lets addView place the new view at the old index.
            View replacement = inflater.inflate(layout, parent, false);
            parent.addView(replacement, index);
            return replacement;
        }
        return null;
    }
}
