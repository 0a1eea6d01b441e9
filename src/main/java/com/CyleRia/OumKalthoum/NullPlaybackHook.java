package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad network that never shows anything: it is not available, has no layout (0), and supports no view.
 */
public final class NullPlaybackHook extends AdNetwork {
  @Override
  public final boolean showInGroup(final Activity activity, final ViewGroup contentParent,
      final ScrollDirection scrollDirection) {
    // Always false, so nothing is ever added to the parent group.
    return false;
  }

  @Override
  protected final boolean isAvailable() {
    return false;
  }

  @Override
  protected final int getLayoutResId() {
    return 0;
  }

  @Override
  protected final boolean isViewSupported(final Activity activity, final View contentView) {
    return false;
  }
}
