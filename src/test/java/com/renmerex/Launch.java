/*
 * Smoke test that starts the app the way a launcher would. It resolves the package's launch intent
 * and runs that splash activity until it starts another. It then opens the next screen and prints
 * its class name and every visible text to standard output. Nothing is asserted, so a failure
 * shows only as an exception.
 */
package com.renmerex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** L'avvio dell'app in Robolectric: mvn -q test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void avvia() throws Exception {
		Intent avvio = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.renmerex");
		Activity splash = Robolectric.buildActivity(Class.forName(avvio.getComponent().getClassName()).asSubclass(Activity.class), avvio).setup().get();
		// Attesa waits up to 10 s and never fails on its own. If the splash starts nothing,
		// getNextStartedActivity returns null and the following line throws a
		// NullPointerException.
		Attesa.finche(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent prossima = shadowOf(splash).getNextStartedActivity();
		Activity schermata = Robolectric.buildActivity(Class.forName(prossima.getComponent().getClassName()).asSubclass(Activity.class), prossima).setup().get();
		System.out.println("Schermata aperta: " + schermata.getClass().getSimpleName());
		stampaTesti(schermata.getWindow().getDecorView());
	}

	private static void stampaTesti(View vista) {
		// isShown skips views hidden by themselves or by any ancestor. Buttons and EditTexts are
		// TextView subclasses, so their text is printed too.
		if (vista instanceof TextView && vista.isShown()) {
			System.out.println("  " + ((TextView) vista).getText());
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				stampaTesti(((ViewGroup) vista).getChildAt(i));
			}
		}
	}
}
