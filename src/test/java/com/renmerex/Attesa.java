package com.renmerex;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Aspetta, fino a 10 s, che i thread dell'app e il looper principale portino a una condizione. */
final class Attesa {

	static void finche(BooleanSupplier condizione) throws InterruptedException {
		// 100 rounds of 100 ms. A timeout returns quietly, so callers assert afterwards.
		for (int i = 0; i < 100 && !condizione.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}
}
