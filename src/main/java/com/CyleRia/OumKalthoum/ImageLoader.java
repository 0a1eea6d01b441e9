/*
 * Sets a drawable resource on an image view in one call; the private constructor keeps it a static
 * helper that is never instantiated.
 */
package com.CyleRia.OumKalthoum;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Puts a drawable resource, such as an album's background image, into an image view.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    public static void loadImage(ImageView imageView, Resources resources, int resId) {
        imageView.setImageDrawable(resources.getDrawable(resId));
    }
}
