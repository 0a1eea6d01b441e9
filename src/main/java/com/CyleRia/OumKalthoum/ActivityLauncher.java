package com.CyleRia.OumKalthoum;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Responsible for starting activities triggered by other activities. */
public final class ActivityLauncher {
	
	public static void launch(Activity caller, Intent intent) {
		// The tracked activity stack is cleared before the new activity is started.
		ActivityTracker.clearStack();  // Clear stack.
		ActivityTracker.execute(caller, new StartActivityRunnable(caller, intent));
	}
	
	/** Starts an activity under a specific package name, given its unqualified class name. */
	public static void launchByName(Activity caller, String name, String callerName) {
		// The name must be unqualified; it is resolved inside the caller's package, e.g. name
		// "Player" becomes "<package>.Player".
		String qualName = (caller.getPackageName() + "." + name);
		try {
			// Launch as activity if derived from Activity; otherwise assume it is an
			// activity launcher class.
			Class cls = Class.forName(qualName);
			if (Activity.class.isAssignableFrom(cls)) {
				final Intent intent = new Intent(caller, cls);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  // Clear the activities above it if necessary.
				ActivityTracker.clearStack();  // Clear stack.
				ActivityTracker.execute(caller, new StartActivityRunnable(caller, intent));
			}
			else  // Assumed call-through launcher class; uses runIntent method.
			{
				// A non-Activity class needs a public no-argument constructor; instantiation and
				// access failures are silently ignored.
				Object instance = cls.newInstance();
				final Method[] methods = cls.getDeclaredMethods();
				for (Method method: methods) {
					// Every declared method named runIntent is invoked with the caller as its only
					// argument; exceptions it throws are swallowed.
					if (method.getName().equals("runIntent")) {
						try {
							method.invoke(instance, caller);
						}
						catch (InvocationTargetException exc) {}
					}
				}
			}
		}
		catch (ClassNotFoundException exc) {
			String errorMessage = ("Unknown class '" + qualName + "' for '" + callerName + "' activity.");
		}
		catch (InstantiationException exc) {}
		catch (IllegalAccessException exc) {}
	}
	
}
