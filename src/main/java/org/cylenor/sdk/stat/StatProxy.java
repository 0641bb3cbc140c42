/*
 * Builds a StatThread, reading device data now, then starts its upload thread.
 */
package org.cylenor.sdk.stat;

import android.content.Context;

public class StatProxy {
	public static void startStartThread(Context context) {
		StatThread statThread = new StatThread(context);
		statThread.start();
	}
}
