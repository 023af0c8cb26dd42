// Sostituto del ricevitore della libreria client GCM, che nessun registro serve:
// avvia il GCMIntentService dell'app con l'intent del servizio push.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		// No wake lock, unlike the library.
		context.startService(intent);
	}
}
