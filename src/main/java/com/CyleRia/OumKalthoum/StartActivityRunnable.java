/*
 * Holds a context and an intent and calls startActivity with them when run, so the launch can be
 * deferred by posting the runnable.
 */
package com.CyleRia.OumKalthoum;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
	
	private final Context context;
	private final Intent intent;
	
	public StartActivityRunnable(final Context context,
			final Intent intent) {
		this.context = context;
		this.intent = intent;
	}
	
	@Override
	public final void run() {
		this.context.startActivity(this.intent);
	}
	
}
