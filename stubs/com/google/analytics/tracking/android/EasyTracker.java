// Sostituto di EasyTracker di Google Analytics v2, che nessun registro serve:
// riceve l'avvio e l'arresto delle schermate e non invia nulla.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public void activityStart(Activity activity) {}

	public void activityStop(Activity activity) {}
}
