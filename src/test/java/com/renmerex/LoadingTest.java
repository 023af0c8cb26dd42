/*
 * Robolectric tests for the Loading splash. Each test sets which providers are on and their last
 * known fixes, then calls splash. splash checks the coordinates saved in the default preferences
 * and that exactly one location listener is registered. It also checks that within the wait
 * Loading starts Login, finishes and drops the listener. The two cases show the GPS fix winning
 * over the network fix, and the network fix being used when GPS has none.
 */
package com.renmerex;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

	/**
	 * JUnit builds a new test instance per method and Robolectric gives each test a fresh
	 * application. So this shadow belongs to that test's own LocationManager.
	 */
	private final ShadowLocationManager posizioni = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));

	private static Location posizione(String provider, double latitudine, double longitudine) {
		Location posizione = new Location(provider);
		posizione.setLatitude(latitudine);
		posizione.setLongitude(longitudine);
		return posizione;
	}

	/** Avvia lo splash, controlla la posizione salvata e che dopo l'attesa apra Login e smetta di seguire la posizione. */
	private void splash(String latitudine, String longitudine) throws InterruptedException {
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(loading);
		// The expected values are strings because the preferences hold the coordinates as text. A
		// null here would mean Loading saved nothing.
		assertEquals(latitudine, preference.getString("latitudine", null));
		assertEquals(longitudine, preference.getString("longitudine", null));
		assertEquals(1, posizioni.getLocationUpdateListeners().size());

		Attesa.finche(() -> shadowOf(loading).peekNextStartedActivity() != null);
		assertEquals(Login.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		assertTrue(loading.isFinishing());
		assertTrue(posizioni.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void salvaLaPosizioneGpsEApreLogin() throws Exception {
		posizioni.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		posizioni.setLastKnownLocation(LocationManager.GPS_PROVIDER, posizione(LocationManager.GPS_PROVIDER, 45.4642, 9.19));
		posizioni.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, posizione(LocationManager.NETWORK_PROVIDER, 41.9, 12.5));
		splash("45.4642", "9.19");
	}

	@Test
	public void senzaFixGpsPrendeLaPosizioneDiRete() throws Exception {
		posizioni.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPS is enabled but has no last fix. The network fix 41.9, 12.5 is therefore the one
		// expected in the preferences.
		posizioni.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, posizione(LocationManager.NETWORK_PROVIDER, 41.9, 12.5));
		splash("41.9", "12.5");
	}
}
