/*
 * Checks that tapping the registrati view on Login starts Register and finishes Login.
 */
package com.renmerex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void apreLaRegistrazione() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.registrati).performClick();
		// The click starts Register synchronously, so no Attesa wait is needed before reading the
		// recorded intent.
		assertEquals(Register.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}
}
