// Stand-in for the publisher's message server: a small HTTPS server on port 443 of this machine
// that serves the files of one folder by name (stubs/messages for the start command, a test's own
// folder in the tests), 404 for anything else. stubs/hosts points www.app-messages.example here.
// Its certificate is made once by keytool (target/messages.p12), and the phone trusts it as it
// would the real server's. GameTestRunner keeps it out of Robolectric's sandboxes, so one server
// lasts the whole JVM.
package com.dorbeno.j2me.game;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class MessageServer
{
	private static HttpsServer server;
	private static volatile File folder;
	/** Test-only: how many ms late the server answers; serve sets it back to 0. */
	public static volatile int delay;

	/** Serves the files of the folder from now on, starting the server the first time. */
	public static synchronized void serve(File dir)
	{
		folder = dir;
		delay = 0;
		if (server != null)
			return;
		try
		{
			String password = "messages";
			File store = new File("target/messages.p12");
			if (!store.isFile()
					&& new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
							"-storetype", "PKCS12", "-storepass", password, "-alias", "messages", "-keyalg", "RSA", "-validity", "3650",
							"-dname", "CN=www.app-messages.example", "-ext", "SAN=dns:www.app-messages.example").inheritIO().start().waitFor() != 0)
				throw new IOException("keytool failed");
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store))
			{
				keys.load(in, password.toCharArray());
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			keyManagers.init(keys, password.toCharArray());
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			trustManagers.init(keys);
			SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
			server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		server.createContext("/", exchange -> {
			File f = new File(folder, exchange.getRequestURI().getPath());
			try
			{
				Thread.sleep(delay);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
			exchange.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		try
		{
			// A JVM's first TLS connection takes about as long as thousands of the phone's frames,
			// so it is made here, before the game asks for its message.
			((HttpsURLConnection)new URL("https://www.app-messages.example/").openConnection()).getResponseCode();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
