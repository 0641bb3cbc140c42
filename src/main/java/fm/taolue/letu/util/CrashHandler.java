/*
 * A lazily created singleton that, once init runs, sits in front of the earlier default handler.
 * It writes one error log line with the thread, version and device, then passes the same thread
 * and exception on.
 */
package fm.taolue.letu.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * 捕捉异常: logs every uncaught exception with the app's version and the device, then hands it
 * on to the handler that was in place before, which ends the app as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler previousHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Becomes the default uncaught-exception handler. Calling it again keeps the first previous
	 * handler rather than handing on to itself.
	 */
	public void init(Context context) {
		// The application context outlives any screen, so holding it in the singleton keeps no
		// activity alive; the passed context is used only when no application context is returned.
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			previousHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// context is still null if a crash comes before init; the catch below keeps that, or
			// any other failure here, from stopping the hand-on.
			Log.e(TAG, "Crash in thread " + thread.getName() + ", version " + PublicFunction.getVersionName(context)
					+ ", " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE, ex);
		} catch (Throwable t) {
			// logging must not hide the crash itself
		}
		// When there was no earlier handler, the log line is all that happens.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
