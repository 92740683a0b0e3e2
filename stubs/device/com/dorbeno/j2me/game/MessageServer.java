// Stand-in for the publisher's message server: a small HTTP server on port 80 of this machine
// that serves the files of one folder by name (stubs/messages for the start command, a test's own
// folder in the tests), 404 for anything else. stubs/hosts points www.app-messages.example here.
// GameTestRunner keeps it out of Robolectric's sandboxes, so one server lasts the whole JVM.
package com.dorbeno.j2me.game;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MessageServer
{
	private static HttpServer server;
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
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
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
	}
}
