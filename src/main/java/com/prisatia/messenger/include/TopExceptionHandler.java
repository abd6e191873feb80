package com.prisatia.messenger.include;

import android.app.Activity;
import android.util.Log;

/**
 * The uncaught exception handler every screen installs: records the crash through
 * SpellCheck.SendError, then hands it on to the handler that was the default before. It ends no
 * process itself.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler defaultUEH;
	// Only the screen's name is kept, so the static default handler holds no activity.
	private final String screenName;

	public TopExceptionHandler(Activity app) {
		screenName = app.getClass().getSimpleName();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Each screen installs a new handler; passing over the earlier one of this class records a
		// crash once and still reaches the handler that was there before the app's.
		if (previous instanceof TopExceptionHandler) {
			previous = ((TopExceptionHandler) previous).defaultUEH;
		}
		defaultUEH = previous;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		Log.e("TopExceptionHandler", "Uncaught exception in " + screenName + " on thread " + t.getName());
		SpellCheck.SendError(e instanceof Exception ? (Exception) e : new Exception(e));
		if (defaultUEH != null) {
			defaultUEH.uncaughtException(t, e);
		}
	}
}
