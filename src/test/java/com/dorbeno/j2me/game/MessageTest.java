/*
 * Checks the start-up news message end to end. serve writes a message file and an empty page into
 * a temporary folder and hands the folder to MessageServer. start can seed the stored date of the
 * last message, then launches a Phone until the reader logs a stored or rejected message. The
 * tests then inspect the latest AlertDialog and the log: the stored date decides whether a message
 * shows again, and the dialog's buttons either open the link or just close.
 */
package com.dorbeno.j2me.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.microedition.midlet.FGNPerBlue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(GameTestRunner.class)
public class MessageTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String cLink = "https://www.app-messages.example/news.html?from=message", cShortLink = "https://www.app-messages.example/news.html";

	/**
	 * Each argument becomes one line of the file, joined by newline characters; news.html is
	 * created empty beside it, as the page the short link names.
	 */
	private void serve(String... lines) throws IOException
	{
		Files.write(new File(folder.getRoot(), "message-android-com.fgol.sharkfree.txt").toPath(), String.join("\n", lines).getBytes());
		new File(folder.getRoot(), "news.html").createNewFile();
		MessageServer.serve(folder.getRoot());
	}

	private static long logged(String start)
	{
		// Counts the matching entries under the tag "perblue" instead of finding one, so tests can
		// wait for a first entry and then assert exact totals.
		return ShadowLog.getLogsForTag("perblue").stream().filter(l -> l.msg.startsWith(start)).count();
	}

	/** Starts the phone with the date of the message seen last, as an earlier run left it, and waits until the message is read. */
	private static Phone start(String lastDate)
	{
		// With null the preference stays unset, as on a first run; commit writes it synchronously,
		// before the phone starts and reads it.
		if (lastDate != null)
			RuntimeEnvironment.getApplication().getSharedPreferences(GameApp.class.getName(), 0).edit().putString("FGN-PerBlue-Message-Date", lastDate).commit();
		// The wait ends on either outcome of reading the file, a stored message or a rejected
		// header, giving up after 3000.
		return new Phone().start().until(() -> logged("fgnWebsiteThread - storing") + logged("fgnWebsiteThread - Invalid Header") > 0, 3000);
	}

	private static AlertDialog message()
	{
		return (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewMessageShowsAndShowMeOpensItsLinkWithTheDeviceIdsAndPingsTheShortLink() throws Exception
	{
		serve("FGN-MESSAGE", "News", "A new sea.", cLink, "16/12/26", cShortLink);
		Phone phone = start(null);
		assertTrue(message().isShowing());
		assertEquals("News", shadowOf(message()).getTitle());
		assertEquals("A new sea.", shadowOf(message()).getMessage());
		assertEquals("16/12/26", phone.app.getPreferences(0).getString("FGN-PerBlue-Message-Date", null));
		MessageServer.delay = 1000;
		phone.press("Show Me");
		assertFalse(message().isShowing());
		// cLink already carries a query, so the ids are appended with "&": cLink, then
		// "&androidId=" and Phone.cAndroidId, then "&imei=" and Phone.cDeviceId.
		assertEquals(cLink + "&androidId=" + Phone.cAndroidId + "&imei=" + Phone.cDeviceId, shadowOf(phone.app).getNextStartedActivity().getDataString());
		// The ping waits for the server beside the game, not on the UI thread
		assertEquals(0, logged("Response from url "));
		// Polls up to 100 times with 100 ms sleeps, about ten seconds at most, for the ping's
		// response to be logged.
		for (int i = 0; i < 100 && logged("Response from url ") == 0; i++)
			Thread.sleep(100);
		assertEquals(1, logged("Response from url " + cShortLink + " = OK"));
	}

	@Test
	public void theDateSeenLastShowsNothing() throws IOException
	{
		serve("FGN-MESSAGE", "News", "A new sea.", cLink, "16/12/26", cShortLink);
		start("16/12/26");
		assertEquals(1, logged("fgnWebsiteThread - Already shown"));
		assertNull(message());
	}

	@Test
	public void aNewerDateShowsAgainAndDismissClosesIt() throws IOException
	{
		serve("FGN-MESSAGE", "More news", "Another sea.", cLink, "17/12/26", cShortLink);
		Phone phone = start("16/12/26");
		assertTrue(message().isShowing());
		phone.press("Dismiss");
		assertFalse(message().isShowing());
		assertNull(shadowOf(phone.app).getNextStartedActivity());
	}

	@Test
	public void anotherFirstLineOrTooFewLinesShowNothing() throws IOException
	{
		serve("FGN-NEWS", "News", "A new sea.", cLink, "16/12/26", cShortLink);
		Phone phone = start(null);
		assertNull(message());
		// Five lines, lacking the short link, are rejected with the same Invalid Header text, so
		// the total reaches 2.
		serve("FGN-MESSAGE", "News", "A new sea.", cLink, "16/12/26");
		new FGNPerBlue();	// as the next start does
		phone.until(() -> logged("fgnWebsiteThread - Invalid Header") == 2, 3000);
		assertEquals(2, logged("fgnWebsiteThread - Invalid Header"));
		assertNull(message());
	}
}
