/*
 * Robolectric tests for the Register form against a real HTTP server. Before the class runs, a
 * separate JVM launches stubs/server/RegisterServer.java and writes its output to
 * target/register-server.log; the server is killed after all tests. Helpers open Register, fill
 * the form and tap save; salva reports sending as started when the loading bar is visible. The
 * tests cover a registration with prefilled Facebook data, a duplicate email refused by the
 * server, the local checks that block sending, and the back button.
 */
package com.renmerex;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private static final File LOG = new File("target/register-server.log");
	private static Process server;

	/** Il server di prova di stubs/, avviato come dice il README, sulla porta di R.string.url. */
	@BeforeClass
	public static void avviaServer() throws Exception {
		// Running a .java file directly uses the JDK's single-file source launcher. java.home must
		// therefore point to a JDK, not only a runtime.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/RegisterServer.java")
				.redirectErrorStream(true).redirectOutput(LOG).start();
		// Tries the port every 100 ms. After the 151st refused connection, about 15 s, the last
		// IOException is rethrown and the whole class fails.
		for (int tentativi = 0; ; tentativi++) {
			try (Socket prova = new Socket(InetAddress.getLoopbackAddress(), 8089)) {
				return;
			} catch (IOException e) {
				if (tentativi == 150) throw e;
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void fermaServer() {
		server.destroy();
	}

	/**
	 * Holds the activity most recently opened by apri. Every helper below reads it, so apri must
	 * be called first.
	 */
	private Register register;

	private Register apri() {
		return register = Robolectric.buildActivity(Register.class).setup().get();
	}

	private void scrivi(int campo, String testo) {
		((EditText) register.findViewById(campo)).setText(testo);
	}

	/** Compila il modulo; con email null lascia nome, città, CAP ed email come li ha messi Register. */
	private void compila(String email) {
		if (email != null) {
			scrivi(R.id.nome, "Anna");
			scrivi(R.id.citta, "Torino");
			scrivi(R.id.cap, "10121");
			scrivi(R.id.email, email);
		}
		scrivi(R.id.password, "segreta");
		scrivi(R.id.conferma_password, "segreta");
		((Spinner) register.findViewById(R.id.tipologia_utente)).setSelection(2);
		((CheckBox) register.findViewById(R.id.privacy)).setChecked(true);
	}

	/** Tocca salva e dice se il modulo parte (la ProgressBar si mostra). */
	private boolean salva() {
		register.findViewById(R.id.salva).performClick();
		return register.findViewById(R.id.loading).getVisibility() == View.VISIBLE;
	}

	private String messaggioErrore() {
		// Reads the newest dialog Robolectric recorded. If no dialog was ever shown, this throws
		// instead of returning a message.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void registraConIDatiDiFacebookEApreLogin() throws Exception {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit writes synchronously, so Register already finds these values when apri builds it.
		preference.edit().putString("fb_nome", "Carla").putString("fb_citta", "Bari").putString("fb_cap", "70121").putString("fb_email", "carla@esempio.it").commit();
		apri();
		compila(null);
		assertTrue(salva());

		// Sending does not finish within the click. This waits up to 10 s, idling the main looper,
		// until Register finishes.
		Attesa.finche(() -> register.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertEquals("carla@esempio.it", preference.getString("email", null));
		// The stored password is expected as the SHA-256 of the UTF-8 bytes, Base64-encoded with
		// no line breaks, never the plain text.
		assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest("segreta".getBytes("UTF-8")), Base64.NO_WRAP), preference.getString("password", null));
		assertEquals("si", preference.getString("registrazione", null));
		String referer = preference.getString("referer", "");
		// The server logs "registrata <n> <email>", where n is its account count after the insert.
		// The referer preference, read with an empty default, must therefore equal that count.
		assertTrue(Files.readString(LOG.toPath()).contains("registrata " + referer + " carla@esempio.it"));
	}

	@Test
	public void unaEmailGiaRegistrataVieneRifiutata() throws Exception {
		apri();
		// The server keeps accounts in its map until it is destroyed. So the second identical form
		// gets response "0" and is refused.
		compila("doppia@esempio.it");
		assertTrue(salva());
		Attesa.finche(() -> register.isFinishing());
		// Attesa only waits and never fails, so the condition is asserted again.
		assertTrue(register.isFinishing());

		apri();
		compila("doppia@esempio.it");
		assertTrue(salva());
		Attesa.finche(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// A server refusal shows the same compila_dati message as a locally incomplete form.
		assertEquals(register.getString(R.string.compila_dati), messaggioErrore());
		assertEquals(View.GONE, register.findViewById(R.id.loading).getVisibility());
		assertFalse(register.isFinishing());
	}

	@Test
	public void iControlliFermanoIlModuloPrimaDiInviarlo() {
		apri();
		compila("controlli@esempio.it");
		scrivi(R.id.conferma_password, "diversa");
		assertFalse(salva());
		assertEquals(register.getString(R.string.pass_uguali), messaggioErrore());

		scrivi(R.id.conferma_password, "segreta");
		((CheckBox) register.findViewById(R.id.privacy)).setChecked(false);
		assertFalse(salva());
		assertEquals(register.getString(R.string.privacy), messaggioErrore());

		((CheckBox) register.findViewById(R.id.privacy)).setChecked(true);
		scrivi(R.id.cap, "");
		assertFalse(salva());
		assertEquals(register.getString(R.string.compila_dati), messaggioErrore());

		scrivi(R.id.cap, "10121");
		((Spinner) register.findViewById(R.id.tipologia_utente)).setSelection(0);
		// Clears the recorded dialogs. Otherwise the compila_dati dialog from the previous step
		// would still be the latest and would pass this check without a new one.
		ShadowAlertDialog.reset();
		assertFalse(salva());
		assertEquals(register.getString(R.string.compila_dati), messaggioErrore());

		((Spinner) register.findViewById(R.id.tipologia_utente)).setSelection(2);
		// With no active network, every field check passes and only the connectivity check is left
		// to block sending.
		shadowOf((ConnectivityManager) register.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(salva());
		assertEquals(register.getString(R.string.devi_online), messaggioErrore());
	}

	@Test
	public void indietroApreLogin() {
		apri().onBackPressed();
		assertEquals(Login.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertTrue(register.isFinishing());
	}
}
