// Sostituto del server web dell'app, che qui non si può avere: serve solo
// POST /api/register.php e tiene gli account registrati finché gira.
// Avvio: java stubs/server/RegisterServer.java [porta]
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RegisterServer {

	static final String[] OBBLIGATORI = {"nome", "citta", "cap", "email", "password", "tipologia_utente"};
	static final Map<String, Map<String, String>> utenti = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		server.createContext("/api/register.php", scambio -> {
			// il client manda il modulo in ISO-8859-1, il default di UrlEncodedFormEntity
			String corpo = new String(scambio.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			Map<String, String> modulo = new HashMap<>();
			for (String coppia : corpo.split("&")) {
				String[] parti = coppia.split("=", 2);
				if (parti.length == 2) {
					modulo.put(URLDecoder.decode(parti[0], StandardCharsets.ISO_8859_1), URLDecoder.decode(parti[1], StandardCharsets.ISO_8859_1));
				}
			}
			String risposta = "0";
			synchronized (utenti) {
				boolean completo = "POST".equals(scambio.getRequestMethod());
				for (String campo : OBBLIGATORI) {
					completo &= !modulo.getOrDefault(campo, "").isEmpty();
				}
				if (completo && !utenti.containsKey(modulo.get("email"))) {
					utenti.put(modulo.get("email"), modulo);
					risposta = String.valueOf(utenti.size());
				}
			}
			System.out.println((risposta.equals("0") ? "rifiutata " : "registrata " + risposta + " ") + modulo.get("email"));
			byte[] uscita = risposta.getBytes(StandardCharsets.UTF_8);
			scambio.sendResponseHeaders(200, uscita.length);
			try (OutputStream out = scambio.getResponseBody()) {
				out.write(uscita);
			}
		});
		server.start();
		System.out.println("RegisterServer su http://localhost:" + porta + "/");
	}
}
