/*
 * Declares attach, which takes an Activity and a View, and release.
 */
package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.view.View;

public interface ViewController
{

	public abstract void attach(Activity activity, View view);

	public abstract void release();
}
